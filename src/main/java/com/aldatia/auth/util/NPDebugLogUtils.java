/*
 * Reports a debug event to a fixed logging endpoint without blocking the caller.
 * sendDebugLogToServer starts an AsyncTask, and on its worker thread sendDebugLog, httpPostStart
 * and httpPost run in sequence. The request is a form-encoded POST of appid, projectname "Auth",
 * features, functionname, uid, key1, status and message. Any reply is parsed as JSON but then
 * discarded, and failures are only logged, so callers get no result or error signal.
 */
package com.aldatia.auth.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NPDebugLogUtils {
	private static final String TAG = "NPDebugLogUtils";
	private static String DebugLogUrl = "https://api-sdk.gamesdk.example/api/Log/SetLog";


	public static void sendDebugLogToServer(final Activity mAct, final String features, final String functionname, final String key1, final String status, final String message) {

		// doInBackground returns null and onPostExecute only calls super, so nothing comes back to
		// the UI thread.
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				NPDebugLogUtils.sendDebugLog(mAct, features, functionname, key1, status, message);

				return null;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);

			}

		}.execute(null, null, null);

	}

	private static void sendDebugLog(Activity mAct, String features, String functionname, String key1, String stauts, String message) {

		Bundle bd = new Bundle();

		bd.putString("appid", AuthHttpClient.AppID);
		bd.putString("projectname", "Auth");
		bd.putString("features", features);
		bd.putString("functionname", functionname);

		// uid is sent empty when the lookup with false yields an empty string; otherwise the value
		// from the lookup with true is sent.
		if (LocalData.getNPGameUid(mAct, false).compareTo("") == 0 || LocalData.getNPGameUid(mAct, false).length() == 0)
			bd.putString("uid", "");
		else
			bd.putString("uid", LocalData.getNPGameUid(mAct, true));
		bd.putString("key1", key1);
		bd.putString("status", stauts);
		bd.putString("message", message);

		httpPostStart(DebugLogUrl, bd);

	}

	private static JSONObject httpPostStart(String url, Bundle bd) {

		JSONObject jobj;
		Map<String, String> bodys = new HashMap<String, String>();

		// Every entry was stored with putString, so getString returns each value as given.
		for (String key : bd.keySet())
			bodys.put(key, bd.getString(key));

		NPGameLog.d(TAG, "Post Body " + bodys.toString());

		try {
			String[] response = httpPost(url, bodys);
			// An empty reply arrives as {"-100000", ""} and returns null here, before JSON
			// parsing.
			if (response[1].compareTo("") == 0)
				return null;

			jobj = new JSONObject(response[1]);

			return jobj;
		} catch (Exception e) {
			// Connection errors, timeouts and non-JSON replies all end here and are only logged.
			NPGameLog.d(TAG, "Exception e1 " + e.toString());
			e.printStackTrace();
		}

		return null;
	}

	private static String[] httpPost(String targetUrl, Map<String, String> params) throws Exception {
		Log.i(TAG, "httpPost start");
		URL mURL;
		String encoding = "UTF-8";
		byte[] content;
		String sRet = "";

		mURL = new URL(targetUrl);

		HttpURLConnection con;
		con = (HttpURLConnection) mURL.openConnection();

		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setRequestProperty("charset", "utf-8");
		// Both connecting and reading give up after 10 seconds.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);

		String message = "";
		for (String s : params.keySet()) {
			String key = s;
			String value = params.get(s);
			message = message + key + "=" + URLEncoder.encode(value, encoding) + "&";
		}

		if (!message.isEmpty()) {
			message = deleteLastChar(message);
		}

		content = message.getBytes(Charset.forName("UTF-8"));

		con.setRequestProperty("Content-Length", Integer.toString(content.length));
		con.connect();

		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.write(content);
		wr.flush();
		wr.close();

		// read responses
		BufferedReader br = new BufferedReader(
				new InputStreamReader(
						con.getInputStream()));

		String tmp = "";
		while ((tmp = br.readLine()) != null)
			sRet += tmp + "\n";

		br.close();

		con.disconnect();

		if (sRet.equals("")) {
			sRet = "-100000";
			return new String[] { sRet, "" };
		}

		br.close();
		con.disconnect();

		// "200" is a fixed marker, not the status code the server sent.
		return new String[] { "200", sRet };
	}

	private static String deleteLastChar(String str) {
		if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x') {
			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

}
