package com.aldatia.sdk.android;

import android.app.Application;
import android.util.Log;

import com.aldatia.asniceplayfcmclient.NPFirebaseClinet;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;

/**
 * The game's Application: makes the SDK's start-up calls that nothing else makes, before LaunchActivity is created.
 */
public class App extends Application {
    public static final String TAG = "AldaTiaApp";

    private static App instance;

    /**
     * Null until onCreate below sets it.
     */
    public static App getIntance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "App onCreate()");
        // Set before the SDK start-up calls, so getIntance() is already non-null while they run.
        instance = this;

        // The same app id and key that LaunchActivity reads
        String appId = getString(getResources().getIdentifier("aldatia_app_name", "string", getPackageName()));
        String appKey = getString(getResources().getIdentifier("aldatia_app_id", "string", getPackageName()));
        // LaunchActivity is passed by class name, so renaming or moving it must keep this in step.
        NPPlayGameSDK.getInstance().initPlayGameServices(this, appId, appKey, LaunchActivity.class.getName());
        AldaTiaEvent.initAppsFlyerSDK(this);
        NPFirebaseClinet.initFirebase(this);
    }
}
