/*
 * Handles the start intent that AldaTiaGCMRegister.register sends. It flags registration as
 * started, then either reports the stored registration ID to the server or, when none is stored,
 * fetches a token from InstanceID, broadcasts a display message, reports the token and saves it.
 * The static regid is shared between onHandleIntent and these background tasks.
 */
package com.aldatia.niceplaygcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GCMIntentService extends IntentService {

	private static final String TAG = "GCMIntentService";
	private static String regid;
	
    @SuppressWarnings("deprecation")
	static AsyncTask<Void, Void, Void> nRegisterTask;
    
	public GCMIntentService() {
        // The string passed to IntentService only names its worker thread.
        super(CommonUtilities.SENDER_ID);
        Log.i("GCM", "onHandleIntent start");
    }
	protected void onHandleIntent(Intent intent) {
		Log.i("GCM", "onHandleIntent start");
		
		// releaseRegisterGCM checks this flag before unregistering the broadcast receiver.
		AldaTiaGCMRegister.registerBoolean = true;
		
		regid = Saveaccountandpassword.GetRegIDString(this);
		
		// An empty stored ID means none was saved yet or unregister cleared it.
		if (regid.isEmpty()) {
			registerInBackground();
		} else {
			nRegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Register on our server
					Log.i("GCM", "3 regid = " + regid);
					ServerUtilities.register(GCMIntentService.this, regid);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					nRegisterTask = null;
				}

			};
			// execute AsyncTask
			nRegisterTask.execute(null, null, null);
		}
		// The background task may not have finished yet, so on the first-registration path this
		// can still log the empty stored value.
		Log.i("GCM", "RegId =" + regid);
		Log.i("tag", "version :" + CommonUtilities.version);
		Log.i("GCM", "SENDER_ID = " + CommonUtilities.SENDER_ID);
		Log.i("GCM", "onHandleIntent end");
	}
	private void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String msg = "";
				try {
					InstanceID instanceID = InstanceID.getInstance(GCMIntentService.this);
					regid = instanceID.getToken(CommonUtilities.SENDER_ID,
							GoogleCloudMessaging.INSTANCE_ID_SCOPE);

					Log.i("GCM", "Device registered, registration ID=" + regid);
					// A null or empty token is only logged; nothing is saved, so the stored ID
					// stays empty and the next start fetches again.
					if (regid == null || regid.length() == 0) {
						Log.i("GCM", "GCM registerInBackground error");
					} else {
						CommonUtilities.displayMessage(GCMIntentService.this,
								"Your device registred with GCM");
						ServerUtilities.register(GCMIntentService.this, regid);
						Saveaccountandpassword.saveRegIDAndAppVersion(regid,
								GCMIntentService.this);
					}
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}

		}.execute(null, null, null);
	}

}
