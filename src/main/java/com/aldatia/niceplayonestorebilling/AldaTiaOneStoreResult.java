/*
 * Routes a ONE store status code: -15 starts PurchaseClient's update-or-install flow for the given
 * activity, and every other code is only logged with its message.
 */
package com.aldatia.niceplayonestorebilling;

import android.app.Activity;
import android.util.Log;

import com.onestore.iap.api.PurchaseClient;

public class AldaTiaOneStoreResult {
	// 處理錯誤回應狀態碼
	public static void handleErrorStatus(Activity activity, int statusCode, String message) {
		switch (statusCode) {
		// 啟動ONE store更新或安裝流程
		case -15:
			PurchaseClient.launchUpdateOrInstallFlow(activity);
			break;
		default:
			Log.d("NPOneStoreResult", "NPOneStore ResultCode = " + statusCode + " , Message = " + message);
			break;
		}
	}
}
