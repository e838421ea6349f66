/*
 * Stand-in for Play Games' EventsClient (needs the Play services app): counts the signed-in account's events in the
 * app's preferences, under "event.count.ID".
 */
package com.google.android.gms.games;

import android.content.SharedPreferences;

public class EventsClient {

	static final String COUNT = "event.count.";

	private final SharedPreferences store;

	EventsClient(SharedPreferences store) {
		this.store = store;
	}

	public void increment(String eventId, int incrementAmount) {
		store.edit().putLong(COUNT + eventId, store.getLong(COUNT + eventId, 0) + incrementAmount).commit();
	}
}
