/*
 * Static entry point for push registration and local notification alarms. register checks
 * connectivity and Play services, listens for DISPLAY_MESSAGE_ACTION broadcasts and starts
 * GCMIntentService, which gets and reports the token. unregister deletes the instance token and
 * tells the server to drop the stored ID. The AddScheduledService methods set wake-up alarms that
 * broadcast to ScheduledService and record each request code so ClearNotificationInfo can cancel
 * them. The private helpers read the static context, so register or unregister must run first.
 */
package com.aldatia.niceplaygcm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.Calendar;

public class AldaTiaGCMRegister {
    
    private static final String TAG = "GCM";
    /**
     * Set to true by GCMIntentService when it handles its start intent; releaseRegisterGCM
     * unregisters the receiver only while it is true, then clears it.
     */
    public static boolean registerBoolean = false;
	/**
	 * Holds the pending unregister task so releaseRegisterGCM can cancel it; the task's
	 * onPostExecute clears it.
	 */
	static AsyncTask<Void, Void, Void> mRegisterTask; 
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Holds whatever context was last passed to register or unregister; every private helper reads
	 * it.
	 */
	static Context context;
	public static String SmallIcon = "";
	public static String LargeIcon = "";
	
	
	/**
	 * Any UnsupportedOperationException thrown while registering is logged and swallowed, so
	 * callers never see a failure.
	 */
	public static void register(Context _context) {
		context =_context;
        Log.i(TAG, "register start");
		try
		{
			realRegister();
		}
		catch (UnsupportedOperationException e) {
			Log.e("AldaTiaGCM", "Can't register gcm on this device");
			Log.e("AldaTiaGCM", e.toString());
		}

	}

	private static void realRegister()
	{
        Log.i(TAG, "check internet");
        
    	// Registration is skipped when no network reports CONNECTED.
    	if (isConnectingToInternet() == true) {
            Log.i(TAG, "Internet connected");
            // Only when Play services report SUCCESS; the receiver is registered before the
            // service starts so the broadcast GCMIntentService sends through
            // CommonUtilities.displayMessage after getting a token can reach it.
            if(checkPlayServices()) {
            	// registerBroadcastReceiver
            	context.registerReceiver(mHandleMessageReceiver, new IntentFilter(
            	CommonUtilities.DISPLAY_MESSAGE_ACTION));
            	// GCMIntentService fetches or reuses the token and reports it to the server off
            	// the caller's thread.
            	Intent intent = new Intent(context , GCMIntentService.class);
            	context.startService(intent);
            }

        } else {
            Log.i(TAG, "Internet not connected");
        }
	}
	
	/**
	 * Reads nothing from the broadcast: it acquires a wake lock and releases it straight away, so
	 * the device only wakes briefly.
	 */
	private static final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(context.getApplicationContext());
            
            // Releasing wake lock
            WakeLocker.release();
        }
    };
	
	public static void ClearNotificationInfo(Context _Context)
	{
        Log.i("AldaTiaGCMRegister","ClearNotificationInfo Start");
        // Also empties the stored inbox history and counter, so the next notification starts a
        // fresh big-text entry.
        AldaTiaGcmListenerService.ClearNotificationInfo(_Context);
        int _NotifiAlarmCode = Saveaccountandpassword.getNotifiAlarmCode(_Context);
        Log.i("AldaTiaGCMRegister","ClearNotification count is " + _NotifiAlarmCode);
        if(_NotifiAlarmCode!=0)
        {
        	Log.i("AldaTiaGCMRegister","ClearNotification count is not 0 start clean" );
        	// Stored slots 0 to count-1 hold the request codes saved by the AddScheduledService
        	// methods; a stored code of 0 is skipped.
        	for(int i=0;i<_NotifiAlarmCode;i++)
        	{
        		int _NotifiAlarmindex = Saveaccountandpassword.getNotifiAlarmindex(_Context,i);
        		Log.i("AldaTiaGCMRegister","ClearNotification count " + i + " index " + _NotifiAlarmindex);
                if(_NotifiAlarmindex!=0)
                {    

	                AlarmManager am = (AlarmManager) _Context.getSystemService(Context.ALARM_SERVICE);
	                Intent intent = new Intent(_Context, ScheduledService.class); 
	                // Rebuilding a broadcast PendingIntent to ScheduledService with the same
	                // request code matches the scheduled one because extras are ignored when
	                // PendingIntents are compared, so cancel removes that alarm.
	                PendingIntent pending = PendingIntent.getBroadcast(_Context, _NotifiAlarmindex, intent, 0);
	                Log.i("AldaTiaGCMRegister","ClearNotification cleaning message " + _NotifiAlarmindex);
	                am.cancel(pending);
                }
        	}
        }
		// Slot values are left in place; the next scheduled alarm overwrites slot 0 because the
		// count starts again from 0.
		Saveaccountandpassword.saveNotifiAlarmCode(_Context, 0);
        Log.i("AldaTiaGCMRegister","ClearNotificationInfo End");
	}
	
	/**
	 * Posts under notification id 1, the same id onMessageReceived uses, so it replaces the
	 * current push notification and joins the same inbox history.
	 */
	public static void AddNotification(Context _Context,String _Message,String _Title)
	{
		Log.i("AldaTiaGCMRegister", "AddNotification Message = " + _Message);
        AldaTiaGcmListenerService.generateNotificationNew(_Context,1, _Message,_Title);
	}
	public static void AddScheduledService(Context _Context,long _Delay,String _Title,String _Message)
	{
        AlarmManager am = (AlarmManager) _Context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(_Context, ScheduledService.class); 
        intent.putExtra("title",_Title);
        intent.putExtra("msg",_Message);
        int _NotifiAlarmCode = Saveaccountandpassword.getNotifiAlarmCode(_Context);
        // Request code is uptime modulo 10000, so it lies in 0..9999; an uptime of 123456789 ms
        // gives 6789. Calls whose codes coincide share one PendingIntent, and FLAG_UPDATE_CURRENT
        // swaps in the newer title and message.
        int _SaveID = (int) (SystemClock.elapsedRealtime() % 10000);
        intent.putExtra("id",_SaveID);
        Log.i("AldaTiaGCMRegister","Saveing index is " + _SaveID );
        PendingIntent pending = PendingIntent.getBroadcast(_Context, _SaveID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The code is stored at the slot equal to the current count, then the count is
        // incremented; with count 2 it goes to slot 2 and the count becomes 3.
        Saveaccountandpassword.saveNotifiAlarmindex(_Context,_NotifiAlarmCode,_SaveID);
        Saveaccountandpassword.saveNotifiAlarmCode(_Context, _NotifiAlarmCode+1);
        long LocalTime = System.currentTimeMillis();
        Calendar myTime = Calendar.getInstance();
        // Trigger is wall-clock now plus _Delay in milliseconds; a delay of 60000 fires one minute
        // later and is logged as 60 sec.
        myTime.setTimeInMillis(LocalTime + _Delay);
        
        Log.i("AldaTiaGCMRegister","AddScheduledService Add Message " + _Message + " after " + (_Delay / 1000) + " sec");
        Log.i("AldaTiaGCMRegister","AddScheduledService Set Time is " + myTime.getTime());
        
        try
        {
	        // From API 19 plain set() may be deferred and batched, so setExact is used there;
	        // RTC_WAKEUP wakes the device at that wall-clock time. A failure is only logged, while
	        // the request code stays recorded.
	        if(Build.VERSION.SDK_INT >= 19)
	        {
	        	am.setExact(AlarmManager.RTC_WAKEUP, myTime.getTimeInMillis(), pending);
	        }
	        else
	        {
	        	am.set(AlarmManager.RTC_WAKEUP,  myTime.getTimeInMillis(), pending);
	        }
        }
        catch(Exception e)
        {
        	Log.e("AldaTiaGCMRegister", "Setting Alarm Failed ...." + e.toString());
        }
	}

    /**
     * Like AddScheduledService, but the caller's _ID is both the request code and the id extra, so
     * scheduling the same _ID again replaces the earlier alarm and its extras; the ID is still
     * appended to the stored list each time.
     */
    @SuppressLint("NewApi")
	public static void AddScheduledServiceById(Context _Context,long _Delay,String _Title,String _Message,int _ID)
    {
    	AlarmManager am;
        
        am = (AlarmManager) _Context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(_Context, ScheduledService.class); 
        intent.putExtra("title",_Title);
        intent.putExtra("msg",_Message);
        int _NotifiAlarmCode = Saveaccountandpassword.getNotifiAlarmCode(_Context);
        long _SaveID = (long) (SystemClock.elapsedRealtime() % 10000);
        intent.putExtra("id",_ID);
        Log.i("AldaTiaGCMRegister","Saveing index is " + _ID );
        PendingIntent pending = PendingIntent.getService(_Context, _ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Only this broadcast PendingIntent is given to AlarmManager, the same kind
        // ClearNotificationInfo rebuilds when cancelling.
        PendingIntent pendingBroadCast = PendingIntent.getBroadcast(_Context, _ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Saveaccountandpassword.saveNotifiAlarmindex(_Context,_NotifiAlarmCode,_ID);
        Saveaccountandpassword.saveNotifiAlarmCode(_Context, _NotifiAlarmCode+1);
        
        long _SystemTime = System.currentTimeMillis();
        Calendar myTime = Calendar.getInstance();
        long _TotalTime = _SystemTime + _Delay;
        myTime.setTimeInMillis(_TotalTime);
        Log.i("AldaTiaGCMRegister","AddScheduledService Add Message " + _Message + " after " + (_Delay / 1000) + " sec");
        Log.i("AldaTiaGCMRegister","AddScheduledService Set Time is " + myTime.getTime());

        try {
	        if (Build.VERSION.SDK_INT >= 19) {
	        	am.setExact(AlarmManager.RTC_WAKEUP, _TotalTime, pendingBroadCast);
	        }
	        else
	        {
	        	am.set(AlarmManager.RTC_WAKEUP,  _TotalTime, pendingBroadCast);
	        }
        }catch(Exception e)
        {
        	Log.e("AldaTiaGCMRegister", "Setting Alarm Failed ...." + e.toString());
        }
    }
	
	/**
	 * Does nothing when offline. Otherwise it starts deleting the instance token and, only when a
	 * registration ID is stored, tells the server and clears the stored ID on a second background
	 * task; the two tasks run independently.
	 */
	public static void unregister(Context _context)
	{
		context = _context;
		if ( isConnectingToInternet() == true )
		{
			deleteInstanceToken();
			final String regId = Saveaccountandpassword.GetRegIDString(context);
	        if (!regId.equals(""))
	        {
	            mRegisterTask = new AsyncTask<Void, Void, Void>() {
	                @Override
	                protected Void doInBackground(Void... params) {
	                    ServerUtilities.unregister(_context, regId);
	                    Saveaccountandpassword.saveRegIDAndAppVersion("", context);
	                    return null;
	                }
	                @Override
	                protected void onPostExecute(Void result) {
	                    mRegisterTask = null;
	                }
	            };
	            // execute AsyncTask
	            mRegisterTask.execute(null, null, null);
	        }
		}
	}
	
	/**
	 * Fire-and-forget: an IOException from deleteToken is only logged, and no caller learns
	 * whether it succeeded.
	 */
	private static void deleteInstanceToken(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					InstanceID.getInstance(context).deleteToken(CommonUtilities.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
				} catch (IOException e) {
					Log.e("GCM", "InstanceID deleteToken Error " + e.getMessage());
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute(null, null, null);
	}
	
	/**
	 * True as soon as any network reports CONNECTED; false when the service or its network list is
	 * null.
	 */
	private static boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null)
          {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null)
                  for (int i = 0; i < info.length; i++)
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }
 
          }
          return false;
    }
	
	/**
	 * Any result other than SUCCESS returns false; resolvable and unresolvable errors are logged
	 * the same way and no resolution dialog is shown.
	 */
	private static boolean checkPlayServices() {
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (apiAvailability.isUserResolvableError(resultCode)) {
	        	Log.i(TAG, "This device is not supported.");
	        } else {
	            Log.i(TAG, "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Cancels a pending unregister task with interruption, then unregisters the receiver if
	 * GCMIntentService flagged registration; any exception from unregisterReceiver is logged
	 * instead of thrown.
	 */
	public static void releaseRegisterGCM(){
		if(mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try{
	        if(registerBoolean){
	       		context.unregisterReceiver(mHandleMessageReceiver);
	       		registerBoolean = false;
	        }
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		
	}
}
