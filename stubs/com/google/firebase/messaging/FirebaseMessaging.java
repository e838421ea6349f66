/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging, not served here): the
 * topics this install is subscribed to, kept in memory for the process (the push server would keep them).
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public void subscribeToTopic(String topic) {
		topics.add(topic);
		Log.d("FirebaseMessaging", "subscribed to " + topic);
	}

	public void unsubscribeFromTopic(String topic) {
		topics.remove(topic);
		Log.d("FirebaseMessaging", "unsubscribed from " + topic);
	}

	/** The topics subscribed to now. */
	public Set<String> getTopics() {
		synchronized (topics) {
			return new LinkedHashSet<String>(topics);
		}
	}
}
