/*
 * Sets up Firebase from the bundled google-services.json asset and registers or unregisters this
 * device's messaging token. initFirebase builds FirebaseOptions from values that resolve parses
 * into a static map shared by every call. register checks connectivity, fetches the instance ID,
 * then on a background task hands the token to NPFirebaseUtilities and stores it through
 * NPFirebaseLocalData. unregister reads that stored ID back, sends it and clears it. register
 * relies on a default FirebaseApp existing, which initFirebase creates when none exists.
 */
package com.aldatia.asniceplayfcmclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NPFirebaseClinet {
    private static final String TAG = "NPFirebaseClinet";
    private AsyncTask<Void, Void, Void> nRegisterTask;
    /**
     * Shared by all calls; resolve returns this same instance, so a failed parse leaves whatever
     * earlier calls put there, possibly nothing, and the builder then receives nulls.
     */
    private static HashMap<String, String> hashMap = new HashMap<String, String>();

    public static void initFirebase(Context context) {
        Log.d("MyFirebaseMsgService", "FirebaseApp.getApps(context) = " + FirebaseApp.getApps(context));
        // Only builds an app when none exists, so repeated calls do nothing and an app set up
        // elsewhere is kept.
        if (FirebaseApp.getApps(context).isEmpty()) {
            HashMap<String, String> options = NPFirebaseClinet.resolve(context);
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            builder.setApiKey(options.get("ApiKey"));
            builder.setApplicationId(options.get("ApplicationId"));
            builder.setDatabaseUrl(options.get("DatabaseUrl"));
            builder.setGcmSenderId(options.get("GcmSenderId"));
            builder.setStorageBucket(options.get("StorageBucket"));
            builder.setProjectId(options.get("ProjectId"));
            FirebaseApp.initializeApp(context, builder.build());
        }
    }

    /**
     * Reads the whole asset into memory, then parses it; a missing file or bad JSON is printed and
     * swallowed rather than thrown.
     */
    protected static HashMap<String, String> resolve(Context context) {
        try {
            InputStream inputStream = context.getResources().getAssets().open("google-services.json");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.flush();
            // ISO-8859-1 maps each byte to one char, so ASCII JSON comes through unchanged.
            NPFirebaseClinet.createHashMap(new String(byteArrayOutputStream.toByteArray(), "ISO-8859-1"));
            byteArrayOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Only the first client and its first api_key entry are used. Each lookup throws when a field
     * is missing, stopping the puts at that point: without firebase_url, ProjectId, ApiKey and
     * ApplicationId are stored but the last three keys are not.
     */
    private static void createHashMap(String json) throws Exception {
        JSONObject root = new JSONObject(json);
        JSONObject projectInfo = root.getJSONObject("project_info");
        JSONObject client = root.getJSONArray("client").getJSONObject(0);
        JSONObject apiKey = client.getJSONArray("api_key").getJSONObject(0);
        hashMap.put("ProjectId", projectInfo.getString("project_id"));
        hashMap.put("ApiKey", apiKey.getString("current_key"));
        hashMap.put("ApplicationId", client.getJSONObject("client_info").getString("mobilesdk_app_id"));
        hashMap.put("DatabaseUrl", projectInfo.getString("firebase_url"));
        // The project number serves as the GCM sender ID.
        hashMap.put("GcmSenderId", projectInfo.getString("project_number"));
        hashMap.put("StorageBucket", projectInfo.getString("storage_bucket"));
        for (Map.Entry entry : hashMap.entrySet()) {
            Log.d("MyFirebaseMsgService", "key = " + (String) entry.getKey() + " , value = " + (String) entry.getValue());
        }
    }

    private static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 1 = wifi, 0 = mobile
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
        // Tries wifi first, then reuses networkInfo for mobile; either network connected or still
        // connecting counts as available.
        if ((networkInfo != null && networkInfo.isConnectedOrConnecting()) || ((networkInfo = connectivityManager.getNetworkInfo(0)) != null && networkInfo.isConnectedOrConnecting())) {
            return true;
        }
        return false;
    }

    public static void register(final Context context) {
        // Offline calls return without retrying later.
        if (!NPFirebaseClinet.isInternetAvailable(context)) {
            Log.d(TAG, "Internet fail");
            return;
        }
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        if (firebaseInstanceId == null) {
            Log.d(TAG, "firebaseInstanceId null");
            return;
        }
        firebaseInstanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed token request is logged and dropped.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                final String token = task.getResult().getToken();
                Log.d(TAG, "firebase token: " + token);
                if (!token.isEmpty()) {
                    // The server call and local save run off the main thread; the three null
                    // params passed to execute are ignored by doInBackground.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            NPFirebaseUtilities.register(context, token);
                            // Saved after the server call returns, so a later unregister can find
                            // this token.
                            NPFirebaseLocalData.saveRegIDAndAppVersion(token, context);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute(new Void[]{null, null, null});
                }
            }
        });
    }

    public static void unregister(final Context context) {
        if (!isInternetAvailable(context)) {
            Log.d(TAG, "Internet fail");
            return;
        }
        final String regID = NPFirebaseLocalData.GetRegIDString(context);
        // An empty stored ID means nothing is registered, so there is nothing to send.
        if (regID.equalsIgnoreCase("")) return;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                NPFirebaseUtilities.unregister(context, regID);
                // Storing an empty string makes a second unregister stop at the empty-ID check.
                NPFirebaseLocalData.saveRegIDAndAppVersion("", context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute(new Void[]{null, null, null});
    }
}
