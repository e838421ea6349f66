/*
 * Retries verification of orders kept on the device. CheckBackground has NPReplaceOrder load the
 * stored orders. nextVerifyOrderAndPost then takes one order at a time and posts its fields, plus
 * a timestamp and an MD5 sign, to that order's verify URL on a background task; the result then
 * drives the next step. Status 1 or -410 sends the TradeID to deleteAndPushOrderData. Any other
 * status, a parse error or a failed request moves straight on to the next order. mAct and
 * VerifyUrl are shared with the task, so CheckBackground must run before any post.
 */
package com.aldatia.niceplayonestorebilling;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
* Use java http connection to verify stored orders
*/
public class NPOSBillingBackGroundV3 {
	private final static String TAG = "NPOneStoreBackGround";
	private Activity mAct;
	private NPReplaceOrder npReplaceOrder;
	/**
	 * URL of the order being posted. It is overwritten for each order just before its task starts
	 * and is read by PostVerifyOrder in the background.
	 */
	private String VerifyUrl = "";

	/**
	 * The chain starts only when the read reports a nonzero code; read errors are only logged.
	 */
	public void CheckBackground(Activity act) {
		mAct = act;
		if (npReplaceOrder == null) {
			npReplaceOrder = new NPReplaceOrder();
		}
		npReplaceOrder.readOrderData(act.getApplicationContext(), new NPReplaceOrder.OnReadDataListener() {

			@Override
			public void success(int OrderResponseCode) {

				if (OrderResponseCode != 0) {
					nextVerifyOrderAndPost();
				}
			}

			@Override
			public void error(Exception exception) {
				Log.d(TAG, exception.toString());
			}
		});

	}

	public NPOSBillingBackGroundV3() {
		if (npReplaceOrder == null) {
			npReplaceOrder = new NPReplaceOrder();
		}
	}

	/**
	 * Handles one order per call. The next call comes from onPostExecute, so the orders of one
	 * chain are posted one after another. Returns quietly when getNextOrderData yields null or
	 * reading the order throws.
	 */
	private void nextVerifyOrderAndPost() {
		if (npReplaceOrder == null) {
			return;
		}
		try {

			NPOneStoreOrder Order = npReplaceOrder.getNextOrderData();
			if (Order == null) {
				Log.d(TAG, "ReplaceOrder End");
				return;
			} else {
				VerifyUrl = Order.getVerifyUrl();
				Bundle pay_params = jSONtoBundle(Order.getOrderInfo());
				PostVerifyOrder as = new PostVerifyOrder();
				as.execute(pay_params);
			}

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

	}

	/**
	 * Every value is read with getString, so numbers and booleans become their text, e.g.
	 * {"price":100} gives the string "100".
	 */
	private Bundle jSONtoBundle(JSONObject info) throws JSONException {
		Bundle params = new Bundle();
		Iterator<String> it = info.keys();
		while (it.hasNext()) {
			String key = it.next();
			params.putString(key, info.getString(key));
		}
		return params;
	}

	/**
	 * Reads each entry with Bundle.getString, so a non-string entry comes back as null, and
	 * JSONObject.put with a null value drops that key.
	 */
	public static JSONObject BundletoJson(Bundle infoBundle) throws JSONException {
		JSONObject json = new JSONObject();
		for (String key : infoBundle.keySet()) {
			json.put(key, infoBundle.getString(key));
		}
		return json;
	}

	/**
	 * doInBackground runs the network call off the UI thread; onPostExecute runs on the UI thread
	 * and decides whether to continue the chain.
	 */
	class PostVerifyOrder extends AsyncTask<Bundle, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Bundle... params) {
			Bundle pay_params = params[0];
			JSONObject jObj = getTradeInfoWithGet(mAct.getApplicationContext(), pay_params, VerifyUrl);
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject jObj) {
			super.onPostExecute(jObj);

			if (jObj != null) {
				NPOBLog.d("NPOneStoreBackGroundonPostExecute msg:" + jObj.toString());
				try {
					int verifyCode = jObj.getInt("Status");
					String mTradeID = jObj.getString("TradeID");
					if (verifyCode == 1 || verifyCode == -410) {
						NPOBLog.d(TAG + " VerifyReceiptCode: " + verifyCode);
						NPOBLog.d(TAG + " VerifyReceipt success");

						if (npReplaceOrder != null) {
							int delfinish = npReplaceOrder.deleteAndPushOrderData(mAct.getApplicationContext(),
									mTradeID);

							// A zero result from deleteAndPushOrderData ends the chain here.
							if (delfinish != 0) {
								nextVerifyOrderAndPost();
							}

						}
					} else {
						// The unverified order is not deleted here; the chain just moves on.
						nextVerifyOrderAndPost();
						NPOBLog.d(TAG + " VerifyReceiptCode: " + verifyCode);
					}
				} catch (JSONException e) {
					NPOBLog.d(TAG + " JSONException " + e.toString());
					nextVerifyOrderAndPost();
				}

			} else {
				NPOBLog.d("jObj == null");
				nextVerifyOrderAndPost();
			}

		}

	}

	/**
	 * Adds a timestamp and an MD5 sign (tradeid + ts + key) to the params and posts them.
	 */
	public JSONObject getTradeInfoWithGet(Context context, Bundle params, String urls) {
		Bundle infoBundle = processBundle(params);
		return httpPostStart(urls, infoBundle);
	}

	private JSONObject httpPostStart(String urls, Bundle infoBundle) {

		Map<String, String> pairs = new HashMap<String, String>();

		for (String key : infoBundle.keySet()) {
			pairs.put(key, infoBundle.getString(key));
		}

		NPOBLog.d("Post Body " + pairs.toString());
		try {
			final String result[] = NPConnectJavaHttp.httpPost(urls, pairs);
			// result[1] is empty only for an empty reply. A body that is not valid JSON throws
			// JSONException, which is caught below, and null is returned.
			if (result[1].compareTo("") != 0) {
				return new JSONObject(result[1]);
			} else {
				return null;
			}

		} catch (Exception e) {
			Log.d(TAG, "Exception e1 " + e.toString());
			e.printStackTrace();
			return null;
		}
	}

	private String getTimestamp() {
		long timestamp = System.currentTimeMillis();
		return String.valueOf(timestamp);
	}

	/**
	 * Changes and returns the same Bundle. For example, tradeid "T1" at ts "123" hashes
	 * "T1123buy". A missing tradeid is concatenated as "null".
	 */
	private Bundle processBundle(Bundle params) {
		String timestamp = getTimestamp();
		params.putString("ts", timestamp);
		String sign = MD5(params.getString("tradeid") + timestamp + "buy");
		params.putString("sign", sign);
		return params;
	}

	/**
	 * Returns 32 lowercase hex characters, padding each byte to two digits, e.g. 0x0a becomes
	 * "0a". Returns "" if no MD5 digest is available.
	 */
	private String MD5(String forHash) {
		MessageDigest md = null;
		byte[] ret;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// each char is truncated to its low byte before hashing
		char[] chars = forHash.toCharArray();
		byte[] input = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			input[i] = (byte) chars[i];
		}
		ret = md.digest(input);
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < ret.length; i++) {
			int i2 = ret[i] & 0xFF;
			if (i2 < 0x10)
				hexString.append("0");
			hexString.append(Integer.toHexString(i2));
		}

		return hexString.toString();
	}

	/**
	 * Uses a fresh NPReplaceOrder and only logs failures, so the caller cannot tell whether the
	 * save succeeded.
	 */
	public static void saveData(Context ctx, String mTradeID, JSONObject jObj) {
		try {
			new NPReplaceOrder().saveData(ctx, mTradeID, jObj);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Same pattern as saveData: a throwing delete is logged and otherwise ignored.
	 */
	public static void deleteData(Context ctx, String mTradeID) {
		try {
			new NPReplaceOrder().deleteVerifyFinishData(ctx, mTradeID);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

}
