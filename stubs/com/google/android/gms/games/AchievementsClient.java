/*
 * Stand-in for Play Games' AchievementsClient (needs the Play services app): keeps the signed-in account's
 * achievements (unlocked flags, steps of incremental ones) in the app's preferences; the achievements screen's
 * Intent carries them, as the screen would show them.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class AchievementsClient {

	static final String UNLOCKED = "achievement.unlocked.";
	static final String STEPS = "achievement.steps.";

	private final SharedPreferences store;

	AchievementsClient(SharedPreferences store) {
		this.store = store;
	}

	public void unlock(String id) {
		store.edit().putBoolean(UNLOCKED + id, true).commit();
	}

	/**
	 * Steps grow without limit and never unlock here; Play Games stops at the total and unlocks
	 * the achievement.
	 */
	public void increment(String id, int numSteps) {
		store.edit().putInt(STEPS + id, store.getInt(STEPS + id, 0) + numSteps).commit();
	}

	/** The achievements screen; its extras hold "achievement.unlocked.ID" and "achievement.steps.ID" of each. */
	public Task<Intent> getAchievementsIntent() {
		Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		intent.setPackage("com.google.android.gms");
		Bundle achievements = new Bundle();
		for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
			if (entry.getKey().startsWith(UNLOCKED)) {
				achievements.putBoolean(entry.getKey(), (Boolean) entry.getValue());
			} else if (entry.getKey().startsWith(STEPS)) {
				achievements.putInt(entry.getKey(), (Integer) entry.getValue());
			}
		}
		intent.putExtras(achievements);
		return Tasks.forResult(intent);
	}
}
