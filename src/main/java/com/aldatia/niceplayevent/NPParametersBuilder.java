/*
 * Builds the JSON body of one analytics event from a single shared builder. getInstance creates
 * the builder once and, on each call, refreshes the process-wide application context, the package
 * version fields and whether an AppsFlyer id is added. getEventParameters then reads those fields,
 * the activity's resources and the caller's Bundle into a fresh JSONObject.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;

/**
 * Builds the JSON an event is sent with: the event name as "EventCommand", the game's app id,
 * version and device, the value and every parameter the caller gave.
 */
public class NPParametersBuilder {
    private static final String TAG = "NPParametersBuilder";
    /**
     * Shared by every caller; it is created on the first getInstance call and reused after that.
     */
    private static NPParametersBuilder instance;
    private static Context appContext;
    public static int versionCode = 0;
    private static String versionName = "";
    private boolean isAppsflyer;

    private NPParametersBuilder(boolean isAppsflyer) {
        this.isAppsflyer = isAppsflyer;
    }

    public static NPParametersBuilder getInstance(Activity activity, boolean isAppsflyer) {
        if (instance == null) {
            instance = new NPParametersBuilder(isAppsflyer);
        }
        // Set on every call, so the most recent caller decides whether AFID is added, even on an
        // instance created earlier.
        instance.isAppsflyer = isAppsflyer;
        appContext = activity.getApplicationContext();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // If the package lookup throws, the version fields keep their previous values, which
            // are 0 and an empty name before any successful read.
            versionCode = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo " + e.toString());
        }
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The parameters are copied as text; a parameter that is not a string is sent as its
     * String.valueOf form.
     */
    public JSONObject getEventParameters(Activity activity, String eventName, double valueToSum, Bundle parameters) throws Exception {
        JSONObject json = new JSONObject();
        json.put("EventCommand", eventName);
        json.put("UtcTimeStamp", System.currentTimeMillis());
        // getIdentifier returns 0 when no string named aldatia_app_name exists, and AppID is then
        // sent empty.
        int resId = activity.getResources().getIdentifier("aldatia_app_name", "string", activity.getPackageName());
        json.put("AppID", resId == 0 ? "" : activity.getResources().getString(resId));
        json.put("PackageName", activity.getPackageName());
        json.put("VersionCode", versionCode);
        json.put("VersionName", versionName);
        json.put("Platform", "Android");
        json.put("OSVersion", Build.VERSION.RELEASE);
        json.put("DeviceModel", Build.MODEL);
        if (isAppsflyer) {
            json.put("AFID", AppsFlyerLib.getInstance().getAppsFlyerUID(activity.getApplicationContext()));
        }
        json.put("ValueToSum", valueToSum);
        if (parameters != null) {
            // Caller keys are put after the fixed fields, so a key such as AppID replaces the
            // value set above. For example, {level: 5, tag: null} becomes "level":"5", "tag":"".
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                json.put(key, value == null ? "" : String.valueOf(value));
            }
        }
        return json;
    }
}
