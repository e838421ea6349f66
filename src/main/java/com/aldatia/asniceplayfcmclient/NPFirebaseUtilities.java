/*
 * Sends the device's push token to one of two server endpoints as a URL-encoded form POST over
 * HttpURLConnection, blocking the calling thread for up to the connect and read timeouts. register
 * and unregister differ only in the endpoint they pass to post. post builds the body from the
 * token, the stored user uid and the package name, and reports success only for status 200. Both
 * public methods drop that boolean, so the log is the only record of a failed post.
 */
package com.aldatia.asniceplayfcmclient;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the push server about this device's token: register sends it with the user uid,
 * unregister asks the server to forget it. Both block, so callers run them off the main thread.
 */
public class NPFirebaseUtilities {
    private static final String TAG = "NPFirebaseUtilities";
    /**
     * The two endpoints are on different hosts. post uses whichever string it is given as
     * serverUrl and adds no path or query to it.
     */
    static final String SERVER_URL = "https://api2.push-service.example/api/FcmRegister/";
    static final String SERVER_URL_UNREGISTER = "https://api.push-service.example/api/Push/FcmUnregister";

    public static void register(Context context, String token) {
        Log.i(TAG, "registering device (token = " + token + ")");
        // The result of post is not used here, so a failed registration shows only in the log.
        post(context, SERVER_URL, token);
    }

    public static void unregister(Context context, String regID) {
        Log.i(TAG, "unregistering device (token = " + regID + ")");
        post(context, SERVER_URL_UNREGISTER, regID);
    }

    /**
     * Posts the token, the uid the SDK stored at sign-in ("" before one) and the package name as a
     * form; returns true on HTTP 200. Failures are only logged.
     */
    protected static boolean post(Context context, String serverUrl, String regId) {
        // LinkedHashMap keeps insertion order, so the body always reads regId, uid, packagename in
        // that order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("regId", regId);
        params.put("uid", NPFirebaseLocalData.getUserUidV3(context));
        params.put("packagename", context.getPackageName());
        StringBuilder body = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The '&' goes only between pairs, never before the first, e.g.
                // regId=a&uid=b&packagename=c.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only the values are encoded, because the keys are fixed ASCII names. A null
                // token or uid makes URLEncoder.encode throw, and the catch below turns that into
                // false.
                body.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // The body is encoded once, up front, so that its exact byte count is known for
            // setFixedLengthStreamingMode.
            byte[] bytes = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it. Writing more or fewer bytes than declared fails.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // The call blocks here for the server's reply. Timeouts and network errors surface as
            // exceptions caught below.
            int status = conn.getResponseCode();
            // Only exactly 200 counts as success. Other 2xx codes such as 201 or 204 are treated
            // as failures.
            if (status != 200) {
                Log.e(TAG, "Post to " + serverUrl + " failed with error code " + status);
                return false;
            }
            // The reply body is read only to be logged. Its content does not affect the result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                reply.append(line);
            }
            reader.close();
            Log.i(TAG, "Post to " + serverUrl + " reply " + reply);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Post to " + serverUrl + " error " + e.toString());
            return false;
        } finally {
            if (conn != null) {
                // This runs on every path, including the early return on a non-200 status and the
                // exception path.
                conn.disconnect();
            }
        }
    }
}
