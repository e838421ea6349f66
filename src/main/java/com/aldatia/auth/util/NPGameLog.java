/*
 * Wraps android.util.Log so that debug, error and info messages are written only when
 * NPPlayGameSDK.SDKLogState equals 1 or setDebugMode(true) has been called; otherwise each call is
 * dropped.
 */
package com.aldatia.auth.util;

import android.util.Log;

import com.aldatia.authclient_three.NPPlayGameSDK;

public class NPGameLog {

	private static boolean DebugMode = false;

	public static void setDebugMode(boolean mode) {
		DebugMode = mode;
	}

	public static void d(String TAG, String message) {

		/*
		 * SDKLogState = 0 時，為不顯示 SDKLogState = 1 時，為顯示
		 */
		if ((NPPlayGameSDK.SDKLogState == 1) || (DebugMode))
			Log.d(TAG, message);

	}

	public static void e(String TAG, String message) {
		if ((NPPlayGameSDK.SDKLogState == 1) || (DebugMode))
			Log.e(TAG, message);
	}

	public static void i(String TAG, String message) {

		if ((NPPlayGameSDK.SDKLogState == 1) || (DebugMode))
			Log.i(TAG, message);

	}

}
