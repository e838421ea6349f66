/*
 * Stand-in for Play Games' Milestone (needs the Play services app): a quest milestone and the reward data the game
 * gets for completing it.
 */
package com.google.android.gms.games.quest;

public interface Milestone {

	byte[] getCompletionRewardData();
}
