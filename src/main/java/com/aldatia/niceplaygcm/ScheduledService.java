package com.aldatia.niceplaygcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms that AldaTiaGCMRegister.AddScheduledService(ById) sets and posts the local
 * notification they carry (extras title, msg, id) the way a push message is posted.
 */
public class ScheduledService extends BroadcastReceiver {
	private static final String TAG = "ScheduledService";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		// A missing id falls back to 1, so alarms without an id all post under id 1.
		int id = intent.getIntExtra("id", 1);
		Log.i(TAG, "onReceive id " + id + " title " + title + " msg " + msg);
		AldaTiaGcmListenerService.generateNotificationNew(context, id, msg, title);
	}
}
