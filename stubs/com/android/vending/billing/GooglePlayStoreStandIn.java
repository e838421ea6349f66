/*
 * Stand-in for the Google Play Store app's billing service (what binding the intent
 * "com.android.vending.billing.InAppBillingService.BIND" reaches on a device). It knows only the products a test or
 * the example adds, and it answers UNPAID: its purchase screen comes back canceled, unless a test calls payNext()
 * first. Its signing key is made per instance (getPublicKey() is what the game passes as its base64 public key);
 * order ids and purchase tokens are made per purchase.
 *
 * Under Robolectric a bind reaches it through
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(GooglePlayStoreStandIn.bindIntent(),
 * GooglePlayStoreStandIn.COMPONENT, store). The purchase screen is the activity intent its buy PendingIntent starts;
 * answer(thatIntent) gives the result the screen hands back to the buyer's onActivityResult.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStoreStandIn extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending",
			"com.android.vending.billing.InAppBillingService");
	public static final String PURCHASE_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";

	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	private final KeyPair keys;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	/** Purchases not yet consumed, by product id. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private boolean payNext;
	private int screens;

	public GooglePlayStoreStandIn(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The intent the billing code binds with. */
	public static Intent bindIntent() {
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage("com.android.vending");
		return intent;
	}

	/** The key the store signs purchases with, X.509 and base64, as a game's Play Console shows it. */
	public String getPublicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** A product to sell: type "inapp" or "subs", price as shown (symbol first, e.g. "NT$30.00"). */
	public synchronized void addProduct(String sku, String type, String price, String currencyCode, String title) {
		try {
			// Play's details also carry price_amount_micros; these carry only the fields set here.
			JSONObject details = new JSONObject();
			details.put("productId", sku);
			details.put("type", type);
			details.put("price", price);
			details.put("price_currency_code", currencyCode);
			details.put("title", title);
			details.put("description", title);
			products.put(sku, details);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Test's own call: the next purchase screen is paid instead of canceled. */
	public synchronized void payNext() {
		payNext = true;
	}

	/** The purchase data (JSON texts) owned and not yet consumed. */
	public synchronized ArrayList<String> ownedPurchases() {
		ArrayList<String> list = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			list.add(purchase.toString());
		}
		return list;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		if (apiVersion < 3) {
			return BILLING_UNAVAILABLE;
		}
		return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			JSONObject product = products.get(sku);
			if (product != null && product.optString("type").equals(type)) {
				details.add(product.toString());
			}
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		JSONObject product = products.get(sku);
		if (product == null || !product.optString("type").equals(type)) {
			answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
			return answer;
		}
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		Intent screen = new Intent(PURCHASE_SCREEN_ACTION);
		screen.setPackage("com.android.vending");
		screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		screen.putExtra("packageName", packageName);
		screen.putExtra("sku", sku);
		screen.putExtra("type", type);
		screen.putExtra("developerPayload", developerPayload);
		answer.putInt("RESPONSE_CODE", OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++screens, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/** What the purchase screen started by a buy intent hands back: canceled, or paid after payNext(). */
	public synchronized Instrumentation.ActivityResult answer(Intent screen) {
		Intent data = new Intent();
		if (!payNext) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		payNext = false;
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18));
			purchase.put("packageName", screen.getStringExtra("packageName"));
			purchase.put("productId", screen.getStringExtra("sku"));
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", screen.getStringExtra("developerPayload"));
			purchase.put("purchaseToken", UUID.randomUUID().toString());
			owned.put(screen.getStringExtra("sku"), purchase);
			data.putExtra("RESPONSE_CODE", OK);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
			return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> datas = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			String sku = purchase.optString("productId");
			if (purchase.optString("packageName").equals(packageName) && products.get(sku).optString("type").equals(type)) {
				skus.add(sku);
				datas.add(purchase.toString());
				signatures.add(sign(purchase.toString()));
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
			if (entry.getValue().optString("purchaseToken").equals(purchaseToken)
					&& entry.getValue().optString("packageName").equals(packageName)) {
				owned.remove(entry.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
