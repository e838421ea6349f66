/*
 * Sends the JSON text given to send as the body of a single POST on the AsyncTask background
 * thread, then logs the server's reply on the UI thread in onPostExecute.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one event, or an "EventStackEvent" batch, as JSON to the event server in the background;
 * fire and forget, a failure is only logged.
 */
public class AsyncTaskEvent extends AsyncTask<String, Void, String> {
    private static final String TAG = "AsyncTaskEvent";
    private static final String EventUrl = "https://api-sdk.gamesdk.example/api/Log/SetEvent";
    private Activity mAct;

    public AsyncTaskEvent(Activity activity) {
        mAct = activity;
    }

    /**
     * Calls execute, so each instance sends only once; AsyncTask throws if execute is called a
     * second time, so every event needs a new AsyncTaskEvent.
     */
    public void send(String json) {
        execute(json);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // The length is counted in UTF-8 bytes, not characters ("é" is one char but two
            // bytes), so setFixedLengthStreamingMode gets the length that is actually written.
            byte[] bytes = params[0].getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(EventUrl).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200 returns null without reading the body.
            if (status != 200) {
                Log.e(TAG, "event post failed, http " + status);
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            for (String line; (line = reader.readLine()) != null;) {
                reply.append(line);
            }
            reader.close();
            return reply.toString();
        } catch (Exception e) {
            Log.e(TAG, "event post error " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // result is null after any failure and is then logged as "null"; mAct is used only for the
        // package name.
        Log.d(TAG, (mAct == null ? "" : mAct.getPackageName()) + " event reply " + result);
    }
}
