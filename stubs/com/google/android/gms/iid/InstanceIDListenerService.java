/*
 * Stand-in for Instance ID's InstanceIDListenerService (com.google.android.gms.iid, needs the Play services app): a
 * service told by an intent with action com.google.android.gms.iid.InstanceID that the install's tokens must be
 * fetched again (onTokenRefresh).
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	static final String ACTION = "com.google.android.gms.iid.InstanceID";

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
