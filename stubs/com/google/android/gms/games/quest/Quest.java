/*
 * Stand-in for Play Games' Quest (needs the Play services app): a quest, of which the SDK reads the current
 * milestone.
 */
package com.google.android.gms.games.quest;

public interface Quest {

	Milestone getCurrentMilestone();
}
