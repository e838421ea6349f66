package com.aldatia.niceplaygcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper classes.
 */
public final class CommonUtilities {
    
    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "niceplaygcm";

    /**
     * Receivers registered for this action get the text in the EXTRA_MESSAGE extra; the register
     * side listens on the same string, so both must change together.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.aldatia.niceplaygcm.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";
    
    static String version;
    static final String SERVER_URL = "https://api2.push-service.example/api/PushRegister/" ;
    static final String SERVER_URL_UNREGISTER = "https://api.push-service.example/api/Push/PushUnregister";
    /**
     * GCM Version
     */
    static {
    	// Only logged at registration time; nothing shown compares it.
    	version = "1040623"; 
    };
    
    

    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
