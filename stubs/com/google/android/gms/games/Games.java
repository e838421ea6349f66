/*
 * Stand-in for Play Games' Games entry point (needs the Play services app): hands out the clients of the signed-in
 * stand-in account (see auth.api.signin.GoogleSignIn). Its player, achievements, leaderboard scores and event
 * counts are kept in the app's own preferences, one set per account.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

	private static final String PREFS = "com.google.android.gms.games.standin.";

	private Games() {
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient(activity.getApplicationContext(), account);
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
		return new GamesClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(store(activity, account));
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(store(activity, account));
	}

	public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
		return new EventsClient(store(activity, account));
	}

	private static SharedPreferences store(Activity activity, GoogleSignInAccount account) {
		return activity.getApplicationContext().getSharedPreferences(PREFS + account.getId(), Context.MODE_PRIVATE);
	}
}
