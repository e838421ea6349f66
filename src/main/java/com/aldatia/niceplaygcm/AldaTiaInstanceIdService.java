/*
 * When the instance ID token is refreshed, fetches a new token on a background task and passes it
 * to the AppsFlyer SDK's uninstall-token update. Any failure, IO or otherwise, is logged and
 * dropped.
 */
package com.aldatia.niceplaygcm;

import android.os.AsyncTask;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

public class AldaTiaInstanceIdService extends InstanceIDListenerService {
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override 
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.i("AldaTiaInstanceIdService", "onTokenRefresh");
        backgroundGetToken();
    }
    
    private void backgroundGetToken(){
    	new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
		         try {
		            // getToken performs network I/O, so it runs in doInBackground; a null token is
		            // not forwarded to AppsFlyer.
		            String refreshedToken = InstanceID.getInstance(getApplicationContext()).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		            if(refreshedToken != null){
		            	Log.i("AldaTiaInstanceIdService", "refreshedToken: " + refreshedToken);
			            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
		            }
		          }catch (IOException e) {
		              Log.e("AldaTiaInstanceIdService", "Error :" + e.getMessage());
		          } catch (Throwable e) {
		              Log.e("AldaTiaInstanceIdService", "onTokenRefresh: Couldn't get the refreshed token.", e);
		          } 
			    return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute(null, null, null);
    }
}
