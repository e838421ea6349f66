/*
 * Drives Google Play in-app billing version 3 through its bound AIDL service. Both public entry
 * points, checkOwnedItem and startBuyItem, only bind; the work happens in the connection callback.
 * That callback checks billing support and then either launches the purchase flow or walks the
 * owned purchases, depending on isBuyItem. Each owned purchase is posted to the payment server and
 * consumed only when the server answers with code 1, and then the service is unbound. The buy flow
 * hands the Play purchase screen to the Activity, whose onActivityResult receives the result under
 * googleIAPRequestCode.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.aldatia.serverutil.HttpPostAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NPGBAIDLHelper {
	
	/**
	 * Static, so every instance shares the most recently connected service. It is null before the
	 * first connection and after a disconnect.
	 */
	private static IInAppBillingService mService;
	private Activity activity;
	private String sku;
	private String payload;
	/**
	 * Chooses the branch taken after binding. Only startBuyItem sets it, and nothing here clears
	 * it, so once an instance has bought, later checkOwnedItem calls on it also take the buy
	 * branch.
	 */
	private boolean isBuyItem = false;
	private final int GOOGLE_BILLING_API_VERSION = 3;
	private final String IN_APP_TYPE = "inapp";
	private final int BILLING_SUPPORT_OK = 0;
	/**
	 * This is the value of the server's "code" field that means the purchase was recorded; only
	 * then is the item consumed.
	 */
	private final int NINES_PURCHASE_ADD_OK = 1;
	private final String NINES_PURCHASE_URL = "https://api.payment-host.example/api/Google/Purchase";
	private final String NINES_PURCHASE_TEST_URL = "https://apitest.payment-host.example/api/Google/Purchase";
	private final String GOOGLE_IN_APP = "inapp";
	/**
	 * Callers compare the request code in onActivityResult against this value to recognise
	 * purchase results.
	 */
	public static int googleIAPRequestCode = 1001;
	
	public NPGBAIDLHelper(Activity activity) {
		this.activity = activity;
	}

	public void checkOwnedItem() {
		bindBillingService();
	}

	public void startBuyItem(String sku, String payload) {
		this.sku = sku;
		this.payload = payload;
		isBuyItem = true;
		bindBillingService();
	}

	private void bindBillingService() {
		// setPackage pins the intent to the Play Store app, because newer Android releases reject
		// implicit intents for binding a service by action.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, billingServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection billingServiceConnection = new ServiceConnection() {
		private boolean isServiceConnected = false;

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isServiceConnected = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			NPGBLog.d("MyServiceRunning : " + mService.getClass());
			NPGBLog.d("billingServiceConnection");
			isServiceConnected = true;

			// When billing is unsupported or the check throws, neither branch runs.
			if (checkBillingSupport()) {
				if (isBuyItem) {
					buyItem();
				}
				else {
					getOwnedItem();
				}
			}
		}
	};
	
	private boolean checkBillingSupport() {
		try {
			// The package scan only feeds this debug log; the decision rests on isBillingSupported
			// below.
			NPGBLog.d("isHavingGooglePlay : " + isHavingGooglePlay(activity, "com.android.vending"));
			
			int response = mService.isBillingSupported(GOOGLE_BILLING_API_VERSION, 
					activity.getPackageName(), IN_APP_TYPE);

			// 0 is the billing API's OK result for this app package and the "inapp" type.
			if (response == BILLING_SUPPORT_OK) {
				NPGBLog.d("isBillingSupport : OK");
				return true;
			}
			else {
				NPGBLog.d("isBillingSupport : " + response);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	protected boolean isHavingGooglePlay(Context cx, String packageName) {
		PackageManager manager = cx.getPackageManager();

		// Flag 0 asks for basic info on every installed package, and the collected names are then
		// searched for an exact package-name match.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		List<String> pkgNames = new ArrayList<String>();
		if (pkgList != null) {
			for(int i =0; i < pkgList.size(); i++) {
				PackageInfo pkgInfo = pkgList.get(i);
		        pkgNames.add(pkgInfo.packageName);
			}
		}
		if (pkgNames.contains(packageName)) {
			return true;
		}

		return false;
	}

	private void getOwnedItem() {
		try{
			// A null continuation token requests the first batch of owned in-app purchases. The
			// reply is a Bundle keyed by the billing API's names.
			Bundle getInfo = mService.getPurchases(GOOGLE_BILLING_API_VERSION, activity.getPackageName(), IN_APP_TYPE, null);
			
			int response = getInfo.getInt("RESPONSE_CODE");
			
			if (response == 0) {
				ArrayList<String> ownedDatas = getInfo.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				
				// Each entry is a JSON purchase record, and fields missing from it become ""
				// through getJsonString. A record that is not valid JSON jumps to the
				// JSONException handler, which skips every later item.
				for (int i=0; i < ownedDatas.size(); i++) {
					String purchaseData = ownedDatas.get(i);
					JSONObject jsob = new JSONObject(purchaseData);
					NPGBLog.d("purchaseData : " + purchaseData);
					
					//儲存已購買之資料
					NPGBOwnedItem item = new NPGBOwnedItem();
					item.setOrderId(getJsonString(jsob, "orderId"));
					item.setPackageName(getJsonString(jsob, "packageName"));
					item.setProductId(getJsonString(jsob, "productId"));
					item.setPurchaseTime(getJsonString(jsob, "purchaseTime"));
					item.setPurchaseState(getJsonString(jsob, "purchaseState"));
					item.setDeveloperPayload(getJsonString(jsob, "developerPayload"));
					item.setPurchaseToken(getJsonString(jsob, "purchaseToken"));
					
					sendOwnedItemInfoToServer(item);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			NPGBLog.e("IInAppBillingService not initialized");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after every path through the try, so the binding made by checkOwnedItem is released
		// once the owned items are processed.
		unbindBillingService();
	}

	/**
	 * Returns "" instead of throwing when the key is missing. Android's org.json coerces other
	 * value types, such as the numeric purchaseTime, to strings.
	 */
	private String getJsonString(JSONObject jsob, String key) {
		String str = "";
		
		try {
			str = jsob.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	private void sendOwnedItemInfoToServer(NPGBOwnedItem item) {
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("orderId", item.getOrderId());
		postMap.put("packageName", item.getPackageName());
		postMap.put("productId", item.getProductId());
		postMap.put("purchaseTime", item.getPurchaseTime());
		postMap.put("purchaseState", item.getPurchaseState());
		postMap.put("developerPayload", item.getDeveloperPayload());
		postMap.put("purchaseToken", item.getPurchaseToken());
		
		HttpPostAsyncTask task = new HttpPostAsyncTask(postMap, null);
		
		// The result is read with get() before this method returns, so the consume decision for
		// one item is made before the next item is processed.
		task.execute(NINES_PURCHASE_URL);
		
		try {
			String postResult = task.get();
			if (postResult != null) {
				NPGBLog.d("post result : " + postResult);
				JSONObject jsob = new JSONObject(postResult);
				
				try {
					int serverCode = jsob.getInt("code");
					// Only a server code of 1 consumes the purchase. Any other code, a null result
					// or an unparsable reply leaves it owned, so Play keeps listing it and it is
					// reported again on the next checkOwnedItem.
					if (serverCode == NINES_PURCHASE_ADD_OK) {
						consumeOwnedItem(item.getPurchaseToken());
					}
					else {
						NPGBLog.d("Billing server error : " + serverCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//消耗已購買項目
	private void consumeOwnedItem(String token) {
		try {
			// 3 is the same billing API version as GOOGLE_BILLING_API_VERSION. Consuming lets the
			// same SKU be bought again.
			int checkCode = mService.consumePurchase(3, activity.getPackageName(), token);
			NPGBLog.d("Consume response : " + checkCode);
		} catch (RemoteException e) {
			NPGBLog.d("Consume error : " + "RemoteException");
			e.printStackTrace();
		}
	}
	
	private void buyItem() {
		try {
			// payload is passed as the developer payload, which comes back in the purchase record
			// that getOwnedItem reads.
			Bundle buyIntentBundle = mService.getBuyIntent(GOOGLE_BILLING_API_VERSION, 
														activity.getPackageName(), 
														sku, 
														IN_APP_TYPE, 
														payload);
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			// The three zero Integer arguments are the flag mask, flag values and extra flags. The
			// purchase result goes to the Activity, not to this class.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
		                               googleIAPRequestCode, new Intent(),
		                               Integer.valueOf(0), Integer.valueOf(0),
		                               Integer.valueOf(0));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The binding is released as soon as the purchase screen is launched. The result arrives
		// through the Activity, and in this code consumption happens only on a later
		// checkOwnedItem.
		unbindBillingService();
	}
	
	private void unbindBillingService() {
		NPGBLog.d("billingServiceDisconnection");
		activity.unbindService(billingServiceConnection);
	}
	
	/**
	 * Compares the given class's fully qualified name with the class of each service that
	 * ActivityManager reports as running, and returns true on the first match.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    	String className = service.service.getClassName();
	        if (serviceClass.getName().equals(className)) {
	            return true;
	        }
	    }
	    return false;
	}
}
