/*
 * Stand-in for ONE store's in-app purchase library, com.onestore.iap.api.PurchaseClient (v17), which needs the
 * ONE store app on the device. It connects at once (or reports that the store app needs an update, when a test
 * says so) and answers every purchase unpaid: the store screen closes without payment. Only a test's own call
 * (payNextPurchase) lets the next purchase go through, with an order id and token made for it.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PurchaseClient {

	public interface ServiceConnectionListener {
		void onConnected();

		void onDisconnected();

		void onErrorNeedUpdateException();
	}

	public interface PurchaseFlowListener {
		void onSuccess(PurchaseData purchaseData);

		void onError(IapResult result);

		void onErrorRemoteException();

		void onErrorSecurityException();

		void onErrorNeedUpdateException();
	}

	/** Set by a test: the installed ONE store app is too old, so connecting asks for an update. */
	public static boolean storeNeedsUpdate;
	/** How many times the code asked for the ONE store update or install flow. */
	public static int updateFlowLaunches;
	/** Set by payNextPurchase, cleared by the next purchase; a test's set-up clears it too. */
	public static boolean payNext;

	private final Context context;
	private final String base64PublicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;

	public PurchaseClient(Context context, String base64PublicKey) {
		this.context = context;
		// This stub keeps the key but never uses it; the real client checks each purchase's
		// signature with it.
		this.base64PublicKey = base64PublicKey;
	}

	/** A test's own call: the next purchase is paid. */
	public static void payNextPurchase() {
		payNext = true;
	}

	public void connect(final ServiceConnectionListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (storeNeedsUpdate) {
					listener.onErrorNeedUpdateException();
				} else {
					connected = true;
					listener.onConnected();
				}
			}
		});
	}

	public void terminate() {
		connected = false;
	}

	public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, final String productId,
			String productName, String productType, final String developerPayload, String gameUserId,
			boolean promotionApplicable, final PurchaseFlowListener listener) {
		final boolean paid = payNext;
		payNext = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					listener.onErrorRemoteException();
				} else if (paid) {
					listener.onSuccess(new PurchaseData(UUID.randomUUID().toString(), context.getPackageName(), productId,
							System.currentTimeMillis(), developerPayload, UUID.randomUUID().toString()));
				} else {
					listener.onError(IapResult.RESULT_USER_CANCELED);
				}
			}
		});
	}

	/** The store screen is never started here (results come straight to the listener), so there is nothing to take. */
	public boolean handlePurchaseData(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void launchUpdateOrInstallFlow(Activity activity) {
		// This stub only counts the call; the real one opens the ONE store app's install or update
		// screen.
		updateFlowLaunches++;
	}
}
