package com.aldatia.niceplayevent;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.aldatia.authclient_three.LocalData;

/**
 * Stores the AppsFlyer first-launch data where LocalData.getAFInfo reads it and clearAFInfo
 * clears it: preferences "DATA", key "NPAFINFO", encrypted with LocalData's cipher and its key for
 * values other than NPUID.
 */
public class EventLocalData {
    private static final String TAG = "EventLocalData";
    private static final String PREFS_NAME = "DATA";
    private static final String AF_INFO = "NPAFINFO";
    /**
     * This key must equal the one LocalData decrypts with for values other than NPUID. Otherwise
     * getAFInfo cannot read the data back.
     */
    private static final String AES_KEY = "YOUR_AES_KEY_HERE";

    /**
     * If encryption throws, nothing is written and the exception reaches the caller.
     */
    public static void saveAndEncryptNPAFInfo(Application application, String json) throws Exception {
        SharedPreferences.Editor editor = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(AF_INFO, LocalData.encryptTest(json, AES_KEY));
        // commit writes before returning, so the data is stored by the time this method ends.
        editor.commit();
        Log.d(TAG, "saveAndEncryptNPAFInfo " + json);
    }
}
