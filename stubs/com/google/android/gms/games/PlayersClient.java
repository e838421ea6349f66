/*
 * Stand-in for Play Games' PlayersClient (needs the Play services app): the current player is the one of the
 * signed-in stand-in account, its id and name made from the account's id. Loading it needs the network: without a
 * connection it fails with NETWORK_ERROR (7).
 */
package com.google.android.gms.games;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

	private final Context context;
	private final GoogleSignInAccount account;

	PlayersClient(Context context, GoogleSignInAccount account) {
		this.context = context;
		this.account = account;
	}

	public Task<Player> getCurrentPlayer() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
		}
		final String id = account.getId();
		return Tasks.<Player>forResult(new Player() {
			@Override
			public String getPlayerId() {
				return "g" + id.substring(id.length() - 20);
			}

			@Override
			public String getDisplayName() {
				return "Player" + id.substring(id.length() - 4);
			}

			@Override
			public Uri getIconImageUri() {
				return Uri.parse("content://com.google.android.gms.games.background/images/player/" + getPlayerId());
			}
		});
	}
}
