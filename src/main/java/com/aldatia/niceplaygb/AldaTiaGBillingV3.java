/*
 * Runs one Google Play in-app purchase as a short-lived activity and returns its outcome to the
 * caller. onCreate reads the extras and shows a progress dialog, and CreateTradeTask obtains a
 * trade id. NPGBAIDLHelper then starts the purchase with that id, onActivityResult checks the
 * store's answer, and VerifyReceiptTask asks the server to accept the receipt. mTradeid and
 * mProgressDialog are shared by these steps, and each outcome is reported through
 * finishWithResult, which closes the dialog and finishes.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.aldatia.util.Security;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：Google Play 購買流程
 * 建立訂單 (MobileCreate) → Google Play 購買 → 驗證簽章與訂單 → 驗單 (MobileReceipt) → 消耗商品。
 * 未完成驗單的收據存入 AldaTiaGBillingInBackGroundV3，下次啟動時補驗。
 * 結果以 setResult 回傳：code（1 成功）、message、Tradeid、Order（Google 訂單編號）。
 * 
 */
public class AldaTiaGBillingV3 extends Activity {

	public static int GBilling_REQUEST = 10001;

	// 傳入參數
	public static String base64EncodedPublicKey = "base64EncodedPublicKey";
	public static String ItemID = "ItemID";
	public static String User_ID_9s = "User_ID_9s";
	public static String DebugMode = "DebugMode";
	public static String APPID = "APPID";
	public static String Server = "Server";
	public static String Role = "Role";
	/**
	 * Order is both an input key, holding the caller's order sent to MobileCreate, and the result
	 * key that carries the Google order id.
	 */
	public static String Order = "Order";

	// 回傳參數
	public static String code = "code";
	/**
	 * The code extra holds 1 on success; otherwise it holds one of the negative codes below or a
	 * Status passed through from the server.
	 */
	public static String message = "message";
	public static String Tradeid = "Tradeid";

	// 錯誤碼
	private static final int RESULT_NETWORK_ERROR = -1;
	private static final int RESULT_BAD_RESPONSE = -1002;
	private static final int RESULT_VERIFICATION_FAILED = -1003;
	private static final int RESULT_USER_CANCELLED = -1005;
	private static final int RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int STATUS_OK = 1;
	private static final int STATUS_ALREADY_VERIFIED = -410;

	private String mPublicKey;
	private String mItemID;
	private String mUserID;
	private String mAppID;
	private String mServer;
	private String mRole;
	private String mLevel;
	private String mOrder;
	/**
	 * Empty until MobileCreate returns a TradeID, so failures before that point report an empty
	 * trade id.
	 */
	private String mTradeid = "";

	private NPGBCustomProgressDialogV3 mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		// With no extras, every string field below falls back to an empty string and debug mode
		// falls back to false.
		if (extras == null) {
			extras = new Bundle();
		}
		NPGBLog.SetDebugMode(extras.getBoolean(DebugMode, false));
		mPublicKey = extras.getString(base64EncodedPublicKey, "");
		mItemID = extras.getString(ItemID, "");
		mUserID = extras.getString(User_ID_9s, "");
		mAppID = extras.getString(APPID, "");
		mServer = extras.getString(Server, "");
		mRole = extras.getString(Role, "");
		mLevel = extras.getString("Level", "");
		mOrder = extras.getString(Order, "");
		NPGBLog.d("AldaTiaGBillingV3 ItemID = " + mItemID + " User = " + mUserID);

		mProgressDialog = NPGBCustomProgressDialogV3.createDialog(this);
		mProgressDialog.setMessage(NPGBToolsV3.getStringByName(this, "loading"));
		// The dialog cannot be cancelled while the trade is being created; it becomes cancelable
		// only once the purchase has started.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// 補驗上次未完成的收據，並回報、消耗已購買未消耗的商品
		AldaTiaGBillingInBackGroundV3.CheckBackground(getApplicationContext());
		new NPGBAIDLHelper(this).checkOwnedItem();

		Bundle bundle = new Bundle();
		bundle.putString("AppID", mAppID);
		bundle.putString("GameUID", mUserID);
		bundle.putString("ItemID", mItemID);
		bundle.putString("ServerID", mServer);
		bundle.putString("RoleID", mRole);
		bundle.putString("Level", mLevel);
		bundle.putString("Order", mOrder);
		// THREAD_POOL_EXECUTOR lets the request run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		new CreateTradeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
	}

	/**
	 * 建立訂單 (MobileCreate)，成功後以訂單編號為 payload 向 Google Play 購買
	 */
	private class CreateTradeTask extends AsyncTask<Bundle, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Bundle... bundles) {
			return NPGBServerUtilitiesV3.getTradeInfoWithGet(getApplicationContext(), bundles[0],
					NPGBServerUtilitiesV3.TradeInfoUrl);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result is treated as a network failure, and the activity ends only after the
			// user confirms the error dialog.
			if (result == null) {
				showNetworkErrorDialog();
				return;
			}
			NPGBLog.d("MobileCreate result : " + result.toString());
			// A reply without Status counts as RESULT_BAD_RESPONSE (-1002), so it ends here with
			// that code and an empty trade id.
			int status = result.optInt("Status", RESULT_BAD_RESPONSE);
			if (status != STATUS_OK) {
				finishWithResult(status, result.optString("Message"), "", "");
				return;
			}
			mTradeid = result.optString("TradeID");
			mProgressDialog.setMessage(NPGBToolsV3.getStringByName(AldaTiaGBillingV3.this, "payingprogressmsg"));
			// 商店沒有回應時（例如商品不存在），使用者可按返回鍵取消
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finishWithResult(RESULT_USER_CANCELLED, "User canceled.", mTradeid, "");
				}
			});
			// The trade id is passed as the developer payload, which onActivityResult later
			// compares against mTradeid.
			new NPGBAIDLHelper(AldaTiaGBillingV3.this).startBuyItem(mItemID, mTradeid);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored and leave the activity open.
		if (requestCode != NPGBAIDLHelper.googleIAPRequestCode) {
			return;
		}
		// Back can no longer cancel once the store has answered, so verification cannot be cut
		// short.
		mProgressDialog.setCancelable(false);
		if (data == null) {
			finishWithResult(RESULT_BAD_RESPONSE, "Null data in IAB result", mTradeid, "");
			return;
		}
		// A missing RESPONSE_CODE reads as 0, which together with RESULT_OK is treated as a
		// successful purchase.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		NPGBLog.d("Purchase result : " + resultCode + " response : " + responseCode);
		if (resultCode == Activity.RESULT_CANCELED) {
			finishWithResult(RESULT_USER_CANCELLED, "User canceled. (response: " + responseCode + ")", mTradeid, "");
			return;
		}
		// For example, RESULT_OK with response 7 fails here with -1006, and the response is
		// included in the message.
		if (resultCode != Activity.RESULT_OK || responseCode != 0) {
			finishWithResult(RESULT_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item. (response: " + responseCode + ")",
					mTradeid, "");
			return;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		String orderId = "";
		String payload = "";
		String productId = "";
		// If parsing fails, orderId, payload and productId stay empty, so the payload check below
		// fails whenever mTradeid is not empty.
		try {
			JSONObject purchase = new JSONObject(purchaseData);
			orderId = purchase.optString("orderId");
			payload = purchase.optString("developerPayload");
			productId = purchase.optString("productId");
		} catch (Exception e) {
			NPGBLog.e("Purchase data error : " + e.toString());
		}

		if (!Security.verifyPurchase(mPublicKey, purchaseData, signature)) {
			sendDebugLogToServer("onActivityResult", mTradeid, "Error", "Signature verification failed");
			finishWithResult(RESULT_VERIFICATION_FAILED, "Signature verification failed", mTradeid, orderId);
			return;
		}
		// The purchase must carry this activity's trade id as its payload and must be for the
		// requested item; either mismatch reports -1003.
		if (!payload.equals(mTradeid) || !productId.equals(mItemID)) {
			sendDebugLogToServer("onActivityResult", mTradeid, "Error", "Developer payload verification failed");
			finishWithResult(RESULT_VERIFICATION_FAILED, "Developer payload verification failed", mTradeid, orderId);
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("tradeid", mTradeid);
		bundle.putString("receipt", purchaseData);
		bundle.putString("signature", signature);
		// The receipt is stored before the request so that a lost answer can be replayed later. A
		// save failure is only logged, and verification still goes ahead.
		try {
			// 先存起來，驗單未完成時由 AldaTiaGBillingInBackGroundV3 補驗
			AldaTiaGBillingInBackGroundV3.saveData(getApplicationContext(), NPGBServerUtilitiesV3.VerifyReceiptUrl,
					AldaTiaGBillingInBackGroundV3.BundletoJson(bundle));
		} catch (JSONException e) {
			NPGBLog.e("saveData error : " + e.toString());
		}
		mProgressDialog.setMessage(NPGBToolsV3.getStringByName(this, "payingprogressmsg"));
		// orderId is handed to the task because it is local to this callback and is needed in the
		// result.
		new VerifyReceiptTask(orderId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
	}

	/**
	 * 驗單 (MobileReceipt)：Status 1 或 -410 為已驗證，刪除存檔並消耗商品
	 */
	private class VerifyReceiptTask extends AsyncTask<Bundle, Void, JSONObject> {
		private String orderId;

		VerifyReceiptTask(String orderId) {
			this.orderId = orderId;
		}

		@Override
		protected JSONObject doInBackground(Bundle... bundles) {
			return NPGBServerUtilitiesV3.getTradeInfoWithGet(getApplicationContext(), bundles[0],
					NPGBServerUtilitiesV3.VerifyReceiptUrl);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				showNetworkErrorDialog();
				return;
			}
			NPGBLog.d("MobileReceipt result : " + result.toString());
			int status = result.optInt("Status", RESULT_BAD_RESPONSE);
			// -410 means the server verified this receipt before; both -410 and 1 are reported to
			// the caller as code 1.
			if (status == STATUS_OK || status == STATUS_ALREADY_VERIFIED) {
				// Removes the receipt saved in onActivityResult, keyed by the trade id.
				AldaTiaGBillingInBackGroundV3.deleteVerifyFinishData(getApplicationContext(), mTradeid);
				new NPGBAIDLHelper(AldaTiaGBillingV3.this).checkOwnedItem();
				finishWithResult(1, result.optString("Message"), mTradeid, orderId);
			} else {
				sendDebugLogToServer("VerifyReceipt", mTradeid, "Error", "Status : " + status);
				// The server's Status is passed through unchanged as the result code.
				finishWithResult(status, result.optString("Message"), mTradeid, orderId);
			}
		}
	}

	/**
	 * Replaces the progress dialog with a non-cancelable error dialog. The activity finishes with
	 * -1 only when the dialog's button is pressed.
	 */
	private void showNetworkErrorDialog() {
		dismissProgressDialog();
		final NPGBCustomDialogV3 dialog = new NPGBCustomDialogV3(this);
		dialog.setMessage(NPGBToolsV3.getStringByName(this, "loadingchecknetwork"));
		dialog.setCancelable(false);
		dialog.setCustomDialogConfirmListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finishWithResult(RESULT_NETWORK_ERROR, NPGBToolsV3.getStringByName(AldaTiaGBillingV3.this,
						"loadingchecknetwork"), mTradeid, "");
			}
		});
		dialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void finishWithResult(int resultCode, String resultMessage, String tradeid, String orderId) {
		NPGBLog.d("finish code = " + resultCode + " message = " + resultMessage);
		dismissProgressDialog();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(code, resultCode);
		bundle.putString(message, resultMessage);
		bundle.putString(Tradeid, tradeid);
		bundle.putString(Order, orderId);
		intent.putExtras(bundle);
		// Only code 1 maps to RESULT_OK; every other code returns RESULT_CANCELED, still with the
		// extras attached. For example, -1005 gives RESULT_CANCELED with code -1005.
		setResult(resultCode == 1 ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Sends the log on a new thread and does not wait for it; because the method is static, it
	 * needs no activity instance.
	 */
	public static void sendDebugLogToServer(final String functionname, final String key1, final String status,
			final String message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NPGBServerUtilitiesV3.sendDebugLog(functionname, key1, status, message);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the window goes away, covering exits that did not pass through
		// finishWithResult.
		dismissProgressDialog();
		super.onDestroy();
	}
}
