/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics, not served here): the event
 * and parameter names the SDK logs with, and logEvent, which writes each event to the log (the analytics service would
 * receive them).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * This stub only writes the event to the log, while the real SDK sends it to the analytics
	 * service.
	 */
	public void logEvent(String name, Bundle params) {
		Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
	}

	public static class Event {
		public static final String ADD_TO_WISHLIST = "add_to_wishlist";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
		public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
		public static final String LEVEL_UP = "level_up";
		public static final String LOGIN = "login";
		public static final String POST_SCORE = "post_score";
		public static final String SIGN_UP = "sign_up";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
		public static final String TUTORIAL_COMPLETE = "tutorial_complete";
	}

	public static class Param {
		public static final String ITEM_NAME = "item_name";
		public static final String LEVEL = "level";
		public static final String METHOD = "method";
		public static final String SCORE = "score";
		public static final String SIGN_UP_METHOD = "sign_up_method";
		public static final String VALUE = "value";
		public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
	}
}
