/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents, not served here): app events and
 * purchases logged for Facebook's analytics are kept in memory for the process, in order, each as {name, value
 * (or null), parameters}; a purchase is logged as "fb_mobile_purchase" with its currency in "fb_currency".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

	/** The events logged so far, each as {name, value or null, parameters}. */
	public static final List<Object[]> logged = new ArrayList<Object[]>();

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

	private static void log(String eventName, Double valueToSum, Bundle parameters) {
		Log.d("AppEventsLogger", "logEvent " + eventName + " " + valueToSum + " " + parameters);
		synchronized (logged) {
			logged.add(new Object[] { eventName, valueToSum, parameters == null ? new Bundle() : new Bundle(parameters) });
		}
	}
}
