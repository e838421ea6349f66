/*
 * Stand-in for AppsFlyer's AppsFlyerLib (com.appsflyer, not served here). startTracking reports the install's
 * attribution to the conversion listener as the service would for an organic install ("is_first_launch" is "true"
 * only on the install's first start, remembered in the app's preferences); the AppsFlyer id is made at random per
 * install. What would go to AppsFlyer's servers is kept in memory: the tracked in-app events (each as {name,
 * values, currency}) and the uninstall token.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";
	private static final String PREFS = "com.appsflyer.AppsFlyerLib";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	/** The in-app events tracked so far, each as {event name, values, currency code}. */
	public final List<Object[]> trackedEvents = new ArrayList<Object[]>();
	/** The last token handed on for uninstall measurement, or null. */
	public volatile String uninstallToken;

	private String devKey;
	private AppsFlyerConversionListener conversionListener;
	private String currencyCode = "USD";

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
		devKey = key;
		conversionListener = listener;
		return this;
	}

	public void startTracking(Application application) {
		if (devKey == null) {
			Log.e(TAG, "startTracking before init");
			return;
		}
		SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean firstLaunch = !prefs.getBoolean("launched", false);
		prefs.edit().putBoolean("launched", true).commit();
		final Map<String, String> data = new HashMap<String, String>();
		data.put("af_status", "Organic");
		data.put("is_first_launch", String.valueOf(firstLaunch));
		final AppsFlyerConversionListener listener = conversionListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInstallConversionDataLoaded(data);
				}
			});
		}
	}

	public String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (this) {
			String uid = prefs.getString("uid", null);
			if (uid == null) {
				uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
				prefs.edit().putString("uid", uid).commit();
			}
			return uid;
		}
	}

	public void updateServerUninstallToken(Context context, String token) {
		Log.d(TAG, "uninstall token " + token);
		uninstallToken = token;
	}

	public void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
		synchronized (trackedEvents) {
			trackedEvents.add(new Object[] { eventName, new HashMap<String, Object>(eventValues), currencyCode });
		}
	}
}
