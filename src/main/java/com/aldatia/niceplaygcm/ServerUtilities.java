package com.aldatia.niceplaygcm;

import android.content.Context;
import android.util.Log;

import com.aldatia.asniceplayfcmclient.NPFirebaseUtilities;

/**
 * Tells the push server about this device's GCM registration id, at CommonUtilities' URLs; the
 * request is the FCM client's. Both block, so callers run them off the main thread.
 */
public final class ServerUtilities extends NPFirebaseUtilities {

	public static void register(Context context, String regId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		post(context, CommonUtilities.SERVER_URL, regId);
	}

	public static void unregister(Context context, String regId) {
		Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
		// This is the same request as register with only the URL changed, so the server tells the
		// two apart by path.
		post(context, CommonUtilities.SERVER_URL_UNREGISTER, regId);
	}
}
