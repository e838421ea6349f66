/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents, not served here): app events and
 * purchases for Facebook's analytics go to the log; a purchase is logged as "fb_mobile_purchase" with its currency
 * in "fb_currency".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		log(eventName, null, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum) {
		log(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currency.getCurrencyCode());
		log("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
	}

	/**
	 * Events only go to logcat here; the real SDK queues them and sends them to Facebook.
	 */
	private static void log(String eventName, Double valueToSum, Bundle parameters) {
		Log.d("AppEventsLogger", "logEvent " + eventName + " " + valueToSum + " " + parameters);
	}
}
