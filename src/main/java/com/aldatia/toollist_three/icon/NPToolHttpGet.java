/*
 * Fetches a URL's text body off the UI thread and hands it to a Handler. doInBackground treats the
 * first parameter as the URL and reads the body through connectHttpGet; on any exception it logs
 * and returns an empty string. onPostExecute then puts the result under the "data" key of a
 * Message bundle and sends it. sethandler must be called before execute, because onPostExecute
 * uses mhandler without a null check.
 */
package com.aldatia.toollist_three.icon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NPToolHttpGet extends AsyncTask<String, Void, String>{
	
	private String TAG = "NPToolListService";
	private Handler mhandler;
	
	public void sethandler(Handler mhandler)
	{
		this.mhandler = mhandler;
	}

	@Override
	protected String doInBackground(String... params) {
		Log.i(TAG,"URL " +params[0]);
		String result = "";
		try {
			result = connectHttpGet(params[0]);
			Log.i(TAG,"URL " +result);
		} catch (Exception e) {
			Log.i(TAG,"DOINBACK "+e.toString());
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);
		mhandler.sendMessage(msg);
		
	}
	
	private String connectHttpGet(String myURL) throws Exception {
		HttpURLConnection conn = null;
		String strResult = "";
		URL url = null;
		url = new URL(myURL);
		conn = (HttpURLConnection) url.openConnection();

		conn.setDoInput(true);

		conn.setRequestMethod("GET");
		// The status code is only logged; a status of 400 or above makes getInputStream throw,
		// which doInBackground turns into an empty result.
		int responseCode = conn.getResponseCode();
		Log.i(TAG, "responseCode = " + responseCode);

		InputStreamReader in = new InputStreamReader(conn.getInputStream(),
				"UTF-8");
		BufferedReader buff = new BufferedReader(in);
		String line = null;
		while ((line = buff.readLine()) != null) {
			strResult = strResult + line + "\n";
		}

		if (!strResult.equals("")) {
			Log.i(TAG, "result = " + strResult);
		} else {
			Log.i(TAG, "result = " + "");
			strResult = "";
		}
		in.close();
		conn.disconnect();

		return strResult;
	}

}
