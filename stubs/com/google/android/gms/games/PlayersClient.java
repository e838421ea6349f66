/*
 * Stand-in for Play Games' PlayersClient (needs the Play services app): the current player is the one of the
 * signed-in stand-in account, its id and name made from the account's id.
 */
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

	private final GoogleSignInAccount account;

	PlayersClient(GoogleSignInAccount account) {
		this.account = account;
	}

	public Task<Player> getCurrentPlayer() {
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
