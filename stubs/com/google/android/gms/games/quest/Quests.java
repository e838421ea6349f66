/*
 * Stand-in for Play Games' Quests (needs the Play services app; quests are gone from Play Games): only the result
 * type of claiming a quest milestone, which the SDK's handler reads. Nothing hands one out.
 */
package com.google.android.gms.games.quest;

import com.google.android.gms.common.api.Result;

public interface Quests {

	interface ClaimMilestoneResult extends Result {
		Quest getQuest();
	}
}
