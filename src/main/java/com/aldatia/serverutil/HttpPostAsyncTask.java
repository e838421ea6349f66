/*
 * Runs one POST off the main thread. doInBackground sends postMap to the first url passed to
 * execute, and onPostExecute hands the reply text, or null after any exception, to the listener on
 * the main thread.
 */
package com.aldatia.serverutil;

import android.os.AsyncTask;
import android.util.Log;

import com.aldatia.niceplaygb.NPConnectJavaHttp;

import java.util.Map;

/**
 * 類說明：以 POST 送出表單參數，結果為伺服器回應的內容（失敗時為 null）
 */
public class HttpPostAsyncTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "HttpPostAsyncTask";
	private Map<String, String> postMap;
	private OnHttpPostListener onHttpPostListener;

	/**
	 * 回應到達時的監聽器（可為 null）
	 */
	public interface OnHttpPostListener {
		public void onPostFinished(String result);
	}

	public HttpPostAsyncTask(Map<String, String> postMap, OnHttpPostListener listener) {
		this.postMap = postMap;
		this.onHttpPostListener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// Only urls[0] is used; the reply is the second element of the array httpPost returns.
			return NPConnectJavaHttp.httpPost(urls[0], postMap)[1];
		} catch (Exception e) {
			Log.d(TAG, "Exception : " + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (onHttpPostListener != null) {
			onHttpPostListener.onPostFinished(result);
		}
	}
}
