/*
 * Stand-in for Play Games' LeaderboardsClient (needs the Play services app): keeps the signed-in account's best
 * score on each leaderboard in the app's preferences; the leaderboard screen's Intent carries it.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

	static final String SCORE = "leaderboard.score.";

	private final SharedPreferences store;

	LeaderboardsClient(SharedPreferences store) {
		this.store = store;
	}

	/** A score below the account's best on that leaderboard leaves the best in place. */
	public void submitScore(String leaderboardId, long score) {
		// A higher score always counts as better here; Play Games leaderboards can also rank lower
		// scores first.
		if (!store.contains(SCORE + leaderboardId) || score > store.getLong(SCORE + leaderboardId, 0)) {
			store.edit().putLong(SCORE + leaderboardId, score).commit();
		}
	}

	/** The leaderboard's screen: extras "com.google.android.gms.games.LEADERBOARD_ID" and, once there is one,
	 * "leaderboard.score.ID" with the account's best score. */
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
		intent.setPackage("com.google.android.gms");
		intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		if (store.contains(SCORE + leaderboardId)) {
			intent.putExtra(SCORE + leaderboardId, store.getLong(SCORE + leaderboardId, 0));
		}
		return Tasks.forResult(intent);
	}
}
