/*
 * Stand-in for the QA tool's AIDL interface com.aldatia.qatool.IEventAidlInterface (another app, com.aldatia.qatool,
 * not part of this build): the event logging call, and the Stub that turns the bound service's binder into a proxy
 * that sends the call through the binder. With no QA tool installed nothing binds.
 */
package com.aldatia.qatool;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventAidlInterface extends IInterface {

	void logEvent(String packageName, String eventName, String params) throws RemoteException;

	abstract class Stub extends Binder implements IEventAidlInterface {
		private static final String DESCRIPTOR = "com.aldatia.qatool.IEventAidlInterface";
		static final int TRANSACTION_logEvent = IBinder.FIRST_CALL_TRANSACTION;

		public static IEventAidlInterface asInterface(IBinder obj) {
			// Unlike a generated AIDL Stub, this never looks for a local interface and always
			// wraps the binder in a Proxy.
			return obj == null ? null : new Proxy(obj);
		}

		private static class Proxy implements IEventAidlInterface {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void logEvent(String packageName, String eventName, String params) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					data.writeString(eventName);
					data.writeString(params);
					remote.transact(TRANSACTION_logEvent, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
