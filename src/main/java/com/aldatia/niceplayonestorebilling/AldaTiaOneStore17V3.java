/*
 * Runs one ONE store purchase and hands back its outcome. onCreate checks the extras, replays kept
 * receipts and connects mPurchaseClient, and onConnected then starts TradeTask. TradeTask saves
 * the trade id to preferences and passes it as the payload to the purchase flow.
 * purchaseFlowListener checks that payload, keeps the receipt and starts VerifyTask. mTradeID
 * links these steps, and finishWithResult ends the activity, with only its first call taking
 * effect.
 */
package com.aldatia.niceplayonestorebilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONObject;

/**
 * ONE store (IAP v17) purchase screen: asks the billing server for a trade id, runs the store's purchase flow with
 * the trade id as payload, keeps the paid order, has the server verify its receipt and hands the result back to
 * the caller (extras Code, Message, Tradeid; codes from NPOneStoreErrorCode). Orders kept from earlier runs whose
 * receipts were not verified are replayed first.
 */
public class AldaTiaOneStore17V3 extends Activity {

	// extras the caller puts
	public static final String OneStoreAPPID = "OneStoreAPPID";
	/**
	 * Missing string extras default to an empty string; ItemID, AldaTiaAppid and PublicKey must be
	 * non-empty, or onCreate ends at once.
	 */
	public static final String ItemID = "ItemID";
	public static final String ItemName = "ItemName";
	public static final String ItemPrice = "ItemPrice";
	public static final String PublicKey = "PublicKey";
	public static final String AldaTiaAppid = "AldaTiaAppid";
	public static final String User_ID_9s = "User_ID_9s";
	public static final String Server = "Server";
	public static final String Role = "Role";
	public static final String Order = "Order";
	public static final String DebugMode = "DebugMode";

	// extras of the result
	public static final String Code = "Code";
	public static final String Message = "Message";
	public static final String Tradeid = "Tradeid";

	private static final int IAP_API_VERSION = 5;
	/**
	 * Given to launchPurchaseFlowAsync and matched in onActivityResult, so that only the purchase
	 * answer reaches handlePurchaseData.
	 */
	private static final int PURCHASE_REQUEST_CODE = 1001;
	private static final String PRODUCT_TYPE_INAPP = "inapp";

	private PurchaseClient mPurchaseClient;
	private String mOneStoreAppID, mItemID, mItemName, mItemPrice, mPublicKey, mAppID, mUserID, mServer, mRole, mOrder;
	/**
	 * Empty until TradeTask gets a TradeID, so failures before that point report an empty trade
	 * id.
	 */
	private String mTradeID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// No extras at all ends the activity with ValueWrong before anything else runs.
		if (b == null) {
			finishWithResult(NPOneStoreErrorCode.ValueWrong.getIntValue(), "No purchase data", "");
			return;
		}
		NPOBLog.SetDebugMode(b.getBoolean(DebugMode, false));
		mOneStoreAppID = b.getString(OneStoreAPPID, "");
		mItemID = b.getString(ItemID, "");
		mItemName = b.getString(ItemName, "");
		mItemPrice = b.getString(ItemPrice, "");
		mPublicKey = b.getString(PublicKey, "");
		mAppID = b.getString(AldaTiaAppid, "");
		mUserID = b.getString(User_ID_9s, "");
		mServer = b.getString(Server, "");
		mRole = b.getString(Role, "");
		mOrder = b.getString(Order, "");
		NPOBLog.d("OneStore purchase " + mItemID + " (" + mItemName + ", " + mItemPrice + ") for " + mUserID + " of app " + mAppID
				+ " / " + mOneStoreAppID);

		if (mItemID.length() == 0 || mAppID.length() == 0 || mPublicKey.length() == 0) {
			finishWithResult(NPOneStoreErrorCode.ValueWrong.getIntValue(), "ItemID, AppID or PublicKey is empty", "");
			return;
		}

		// orders paid earlier whose receipts the server has not yet verified
		new NPOSBillingBackGroundV3().CheckBackground(this);

		mPurchaseClient = new PurchaseClient(this, mPublicKey);
		// Each listener callback either starts the trade or ends the activity with a store error
		// code.
		mPurchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
			@Override
			public void onConnected() {
				NPOBLog.d("ONE store service connected");
				// The trade is created only after the connection exists, because TradeTask's
				// onPostExecute launches the purchase through mPurchaseClient.
				new TradeTask().execute();
			}

			@Override
			public void onDisconnected() {
				finishWithResult(NPOneStoreErrorCode.ServiceDisconnected.getIntValue(), "ONE store service disconnected", "");
			}

			@Override
			public void onErrorNeedUpdateException() {
				finishWithResult(NPOneStoreErrorCode.NeedUpdate.getIntValue(), "ONE store needs an update", "");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PURCHASE_REQUEST_CODE && mPurchaseClient != null) {
			mPurchaseClient.handlePurchaseData(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// mPurchaseClient is still null when onCreate returned early, hence the check.
		if (mPurchaseClient != null) {
			mPurchaseClient.terminate();
		}
		super.onDestroy();
	}

	private void finishWithResult(int code, String message, String tradeID) {
		// Only the first call takes effect; later callbacks from the tasks or the store cannot
		// replace a result that is already set.
		if (isFinishing()) {
			return;
		}
		NPOBLog.d("OneStore result " + code + " " + message + " " + tradeID);
		Intent data = new Intent();
		data.putExtra(Code, code);
		data.putExtra(Message, message);
		data.putExtra(Tradeid, tradeID);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Asks the billing server for a trade id, then starts the store's purchase with it as payload. */
	private class TradeTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			Bundle trade = new Bundle();
			trade.putString("GameUID", mUserID);
			trade.putString("ItemID", mItemID);
			trade.putString("AppID", mAppID);
			trade.putString("ServerID", mServer);
			trade.putString("RoleID", mRole);
			trade.putString("Order", mOrder);
			return NPOneStoreV3ServerUtilities.getTradeInfoWithGet(getApplicationContext(), trade,
					NPOneStoreV3ServerUtilities.TradeInfoURL);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Skips the purchase when an earlier callback has already ended the activity.
			if (isFinishing()) {
				return;
			}
			// For example, Status 1 with an empty TradeID still fails with TradeIDCreateFailed,
			// using the server's Message or the default text.
			if (result == null || result.optInt("Status") != 1 || result.optString("TradeID").length() == 0) {
				finishWithResult(NPOneStoreErrorCode.TradeIDCreateFailed.getIntValue(),
						result == null ? "TradeID create failed" : result.optString("Message", "TradeID create failed"), "");
				return;
			}
			mTradeID = result.optString("TradeID");
			// The trade id is written to preferences with commit before the purchase starts;
			// onSuccess compares the purchase payload with this stored value.
			getSharedPreferences(NPReplaceOrder.Data, Context.MODE_PRIVATE).edit()
					.putString(AppConstant.KEY_PAYLOAD, mTradeID).commit();
			// The trade id serves as the developer payload; the result arrives through
			// onActivityResult and then purchaseFlowListener.
			mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, AldaTiaOneStore17V3.this, PURCHASE_REQUEST_CODE, mItemID,
					mItemName, PRODUCT_TYPE_INAPP, mTradeID, "", false, purchaseFlowListener);
		}
	}

	private final PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
		@Override
		public void onSuccess(PurchaseData purchaseData) {
			SharedPreferences prefs = getSharedPreferences(NPReplaceOrder.Data, Context.MODE_PRIVATE);
			String payload = prefs.getString(AppConstant.KEY_PAYLOAD, "");
			// A payload that differs from the stored trade id ends with VerifyReceiptFailed, and
			// the receipt is neither kept nor sent.
			if (!payload.equals(purchaseData.getDeveloperPayload())) {
				finishWithResult(NPOneStoreErrorCode.VerifyReceiptFailed.getIntValue(), "Purchase payload does not match the trade",
						mTradeID);
				return;
			}
			Bundle receipt = new Bundle();
			receipt.putString("tradeid", mTradeID);
			receipt.putString("ItemID", purchaseData.getProductId());
			receipt.putString("txid", purchaseData.getOrderId());
			receipt.putString("receipt", purchaseData.getPurchaseData());
			// A failed save is only logged; verification is still attempted below.
			try {
				// kept until the server has verified it, so a lost answer is replayed next time
				NPOSBillingBackGroundV3.saveData(getApplicationContext(), NPOneStoreV3ServerUtilities.VerifyReceiptURL,
						NPOSBillingBackGroundV3.BundletoJson(receipt));
			} catch (Exception e) {
				NPOBLog.e("saveData " + e.toString());
			}
			new VerifyTask().execute(receipt);
		}

		@Override
		public void onError(IapResult result) {
			// A user cancel maps to UserCanceled; any other IapResult maps to Error, with its own
			// description as the message.
			int code = result == IapResult.RESULT_USER_CANCELED ? NPOneStoreErrorCode.UserCanceled.getIntValue()
					: NPOneStoreErrorCode.Error.getIntValue();
			finishWithResult(code, result.getDescription(), mTradeID);
		}

		@Override
		public void onErrorRemoteException() {
			finishWithResult(NPOneStoreErrorCode.ServiceDisconnected.getIntValue(), "ONE store service unreachable", mTradeID);
		}

		@Override
		public void onErrorSecurityException() {
			finishWithResult(NPOneStoreErrorCode.Error.getIntValue(), "Application is not allowed to pay", mTradeID);
		}

		@Override
		public void onErrorNeedUpdateException() {
			finishWithResult(NPOneStoreErrorCode.NeedUpdate.getIntValue(), "ONE store needs an update", mTradeID);
		}
	};

	/** Has the billing server verify the receipt; a verified order is dropped from the kept ones. */
	private class VerifyTask extends AsyncTask<Bundle, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Bundle... params) {
			return NPOneStoreV3ServerUtilities.getTradeInfoWithGet(getApplicationContext(), params[0],
					NPOneStoreV3ServerUtilities.VerifyReceiptURL);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result reads as status 0 and takes the failure branch.
			int status = result == null ? 0 : result.optInt("Status");
			// -410: the server verified this receipt before
			if (status == 1 || status == -410) {
				// Removes the receipt kept in onSuccess, keyed by the trade id, so that it is not
				// replayed.
				NPOSBillingBackGroundV3.deleteData(getApplicationContext(), mTradeID);
				finishWithResult(NPOneStoreErrorCode.Success.getIntValue(), "Success", mTradeID);
			} else {
				// On failure the kept receipt stays stored, and the server's Message or the
				// default text is reported.
				finishWithResult(NPOneStoreErrorCode.VerifyReceiptFailed.getIntValue(),
						result == null ? "VerifyReceipt failed" : result.optString("Message", "VerifyReceipt failed"), mTradeID);
			}
		}
	}
}
