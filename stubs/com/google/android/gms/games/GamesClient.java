/*
 * Stand-in for Play Games' GamesClient (needs the Play services app): where its pop-ups (achievement unlocked and
 * the like) would show. The stand-in shows none and only keeps the settings.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

	private int gravity;
	private View popupView;

	GamesClient() {
	}

	public Task<Void> setGravityForPopups(int gravity) {
		this.gravity = gravity;
		return Tasks.forResult(null);
	}

	public Task<Void> setViewForPopups(View view) {
		this.popupView = view;
		return Tasks.forResult(null);
	}
}
