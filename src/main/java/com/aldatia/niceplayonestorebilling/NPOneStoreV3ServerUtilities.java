/*
 * Sends billing requests to a remote server and parses each reply as JSON. getTradeInfoWithGet
 * first signs the caller's Bundle in place by adding ts and sign entries. It then POSTs the Bundle
 * for the receipt URL, or sends a GET with the Bundle as a query string for any other URL. GET
 * attempts that throw are retried with a growing, jittered delay, and null is returned once every
 * attempt has failed.
 */
package com.aldatia.niceplayonestorebilling;

import android.content.Context;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public final class NPOneStoreV3ServerUtilities {

	public static final String TradeInfoURL = "https://api.billing.example/IAP/MobileCreate";
	public static final String VerifyReceiptURL = "https://api.billing.example/IAP/MobileReceipt";

	/**
	 * Adds up to 999 ms of jitter to the first backoff delay.
	 */
	private static final Random random = new Random();
	/**
	 * Number of retries after the first server attempt.
	 */
	private static final int MAX_ATTEMPTS = 2;

	/**
	 * Base backoff time between server attempts.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	public static JSONObject getTradeInfoWithGet(Context context,
			Bundle mBundle, String serverUrl) {
		// The first delay is 2000–2999 ms; for example, a draw of 500 gives a 2500 ms wait after
		// the first failure and 5000 ms after the second.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		// Signing runs once, outside the loop, so every retry sends the same ts and sign.
		String getServerUrl = generateHttpGetURL(context, mBundle, serverUrl); // 這邊要注意若加密過不能傳入兩次，因為Bundle值會重複改變
		// Runs MAX_ATTEMPTS + 1 = 3 attempts in total.
		for (int i = 0; i <= MAX_ATTEMPTS; i++) {
			try {
				// 驗單用POST，其餘用GET
				if (serverUrl
						.equals("https://api.billing.example/IAP/MobileReceipt")) {
					return httpPostStart(serverUrl, mBundle);
				} else {
					return httpGetStart(getServerUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// There is no sleep after the final failure; the loop exits and null is returned.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag so callers can see it, and gives up instead of
					// retrying.
					Thread.currentThread().interrupt();
					break;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		return null;
	}

	/**
	 * Copies every Bundle key into a string map used as the form body; any exception here is
	 * caught and turned into a null result rather than rethrown.
	 */
	private static JSONObject httpPostStart(String serverUrl, Bundle mBundle) {

		Map<String, String> paramsBody = new HashMap<String, String>();
		Set<String> itBundle = mBundle.keySet();
		for (String key : itBundle) {
			paramsBody.put(key, mBundle.getString(key));
		}
		NPOBLog.d("Post Body " + paramsBody.toString());
		try {
			String[] resultStrings = NPConnectJavaHttp.httpPost(serverUrl,
					paramsBody);
			// Only the second element of the response array is parsed as the JSON body.
			String result = resultStrings[1];

			NPOBLog.d("Post result " + result);
			return new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Rethrows after logging so getTradeInfoWithGet counts the failure and retries.
	 */
	private static JSONObject httpGetStart(String serverUrl) throws Exception {
		NPOBLog.d("Get = " + serverUrl);
		try {
			String result = NPConnectJavaHttp.httpGet(serverUrl);
			NPOBLog.d("back result = " + result);
			return new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Always mutates mBundle through processBundle, even for the receipt URL, where the URL itself
	 * is returned unchanged.
	 */
	private static String generateHttpGetURL(Context context, Bundle mBundle,
			String serverUrl) {
		processBundle(context, mBundle,
				serverUrl.equals(VerifyReceiptURL) ? true : false);
		// 如果是POST送過去的話URL就不會改變
		if (serverUrl.equals(VerifyReceiptURL))
			return serverUrl;

		// Builds serverUrl?key1=v1&key2=v2, appending values as the Bundle holds them and putting
		// an ampersand only between pairs.
		StringBuilder urlBuilder = new StringBuilder(serverUrl + "?");
		Set<String> itBundle = mBundle.keySet();
		Iterator<String> value = itBundle.iterator();
		while (value.hasNext()) {
			String key = value.next();
			urlBuilder.append(key + "=" + mBundle.getString(key));

			if (value.hasNext())
				urlBuilder.append("&");
		}
		return urlBuilder.toString();
	}

	/**
	 * Returns the lowercase hex MD5 of the text, or an empty string if the digest is unavailable.
	 */
	private static String MD5(String sourceStr) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char source[] = sourceStr.toCharArray();
		byte byte_source[] = new byte[source.length];
		for (int i = 0; i < source.length; i++) {
			// Casting keeps only the low 8 bits of each char.
			byte_source[i] = (byte) source[i];
		}
		byte[] result = md.digest(byte_source);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			int tmp = result[i] & 255; // 轉成無號數值
			// Pads single-digit values, so 0x0a becomes "0a" rather than "a" and the result stays
			// 32 hex characters.
			if (tmp < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(tmp));
		}
		return buf.toString();
	}

	private static String getTimestamp() {
		// timestamp 13位
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Overwrites ts and sign in mBundle. A missing key reads as null and is concatenated as the
	 * text "null" into the signed string.
	 */
	private static void processBundle(Context context, Bundle mBundle,
			boolean isVerifyReceipt) {
		// 依是否為驗單，決定需要加密的參數種類
		if (isVerifyReceipt) {
			String ts = getTimestamp();
			mBundle.putString("ts", ts); // 驗單的timestamp 13位
			// The receipt signature is MD5(tradeid + ts + "buy").
			mBundle.putString(
					"sign",
					MD5(mBundle.getString("tradeid") + ts
							+ "buy"));
		} else {
			// 訂單
			String ts = getTimestamp();
			String packageName = context.getPackageName();
			mBundle.putString("ts", ts); // 訂單的timestamp 13位
			// The order signature joins GameUID, the literal ONESTORE, the app package name,
			// ItemID, ts and AppID in that order before hashing.
			mBundle.putString(
					"sign",
					MD5(mBundle.getString("GameUID") + "ONESTORE"
							+ packageName + mBundle.getString("ItemID") + ts
							+ mBundle.getString("AppID")));
		}
	}

}
