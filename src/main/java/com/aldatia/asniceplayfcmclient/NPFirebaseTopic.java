/*
 * Thin wrappers that subscribe or unsubscribe this app's Firebase Messaging instance to a named
 * topic, then log the topic.
 */
package com.aldatia.asniceplayfcmclient;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public class NPFirebaseTopic {

    private static final String TAG = "NPFirebaseTopic";

    public static void subscribeToTopic(String topic){
        // The returned task is not awaited, so the log records only that the request was issued.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        Log.i(TAG, "subscribeToTopic Topic = "+topic);
    }

    public static void unsubscribeFromTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        Log.i(TAG, "unsubscribeFromTopic Topic = "+topic);
    }
}
