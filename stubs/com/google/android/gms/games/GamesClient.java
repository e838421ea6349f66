/*
 * Stand-in for Play Games' GamesClient (needs the Play services app): where its pop-ups (achievement unlocked and
 * the like) would show. The stand-in shows none.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

	GamesClient() {
	}

	public Task<Void> setGravityForPopups(int gravity) {
		return Tasks.forResult(null);
	}

	public Task<Void> setViewForPopups(View view) {
		return Tasks.forResult(null);
	}
}
