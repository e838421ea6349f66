/*
 * Stand-in for Google Cloud Messaging's GcmReceiver (com.google.android.gms.gcm, needs the Play services app): the
 * manifest's receiver of push messages (com.google.android.c2dm.intent.RECEIVE); it hands each one to the app's
 * service that declares the same action.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(null);
		service.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveService(service, 0);
		if (info == null || info.serviceInfo == null) {
			Log.e("GcmReceiver", "no service for " + intent.getAction());
			return;
		}
		service.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
		context.startService(service);
	}
}
