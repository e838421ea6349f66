/*
 * Fetches the body of a URL with an HTTP GET on a background thread and sends that text to a
 * caller-supplied Handler as the "data" string of a Message. Any exception turns into an empty
 * string.
 */
package com.aldatia.niceplaytoollist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class NPToolHttpGet extends AsyncTask<String, Void, String> {
	private String TAG = "NPToolListService"; 
	private Handler mhandler;
	/**
	 * This must be set before the task finishes, because onPostExecute sends its message through
	 * this handler.
	 */
	public void sethandler(Handler handler){
		this.mhandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = "";
		// Only the first execute argument is used.
		String url = params[0]; 
		Log.i(TAG,"URL "+url);
		try {
			String responseData = connectHttpGet(url);
			result = responseData;
			Log.i(TAG,"URL "+responseData);
		}
		catch (Exception e) {
			Log.i(TAG,"DOINBACK "+e.toString());
			// An exception gives the same empty string that an empty response body would.
			return "";
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		message.setData(bundle);
		// This runs on the UI thread after doInBackground, and the message carries only the
		// Bundle.
		mhandler.sendMessage(message);
	}
	private String connectHttpGet(String url) throws IOException,
	JSONException {
		String response = "";
		String respone_string = "";
		
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		
		HttpResponse httpResponse;
		
		try {
			httpResponse = client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} 
		// The status code is not checked, so the body of any response is returned.
		respone_string = EntityUtils.toString(httpResponse.getEntity());
		response = respone_string;
		return response;
	}
}
