/*
 * Stand-in for Google Play's in-app billing v3 AIDL interface (com.android.vending.billing.IInAppBillingService),
 * which the Play Store app serves on a device. Only the calls the SDK makes are here; Stub.asInterface gives the
 * service object that a bind to the Play Store hands back (the stand-in store, GooglePlayStoreStandIn).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** The service side: a Binder that carries the billing interface. */
	abstract class Stub extends Binder implements IInAppBillingService {
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The billing interface behind a bound service's binder, or null when there is none. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			// Generated AIDL wraps a remote binder in a proxy; here only an in-process binder
			// gives one.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
