/*
 * Turns incoming GCM data messages and locally added messages into one stacked notification. Each
 * generateNotificationNew call bumps a persisted counter and passes the text through
 * generateJsonMessage, which returns earlier messages from a persisted JSON history and appends
 * the new one. With earlier messages the notification uses an inbox layout, otherwise a big-text
 * layout. ClearNotificationInfo empties both the history and the counter, and the static message
 * field holds the last stored JSON.
 */
package com.aldatia.niceplaygcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AldaTiaGcmListenerService extends GcmListenerService {

    private static final String TAG = "AldaTiaGcmListenerService";
    /**
     * Reloaded from storage and incremented on each generateNotificationNew call, so storage holds
     * the real count.
     */
    public static int numMessages = 0;
    public static String message = "";
    
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        if (data != null) {
        	String message = data.getString("message", "");
        	String title = data.getString("title", "");
        	if(title.equals("") && message.equals(""))
        	{
        		// nothing to show
        		return;
        	}
        	else
        	{
        		generateNotificationNew(AldaTiaGcmListenerService.this,1, message,title);
        	}
        }
    }
    
    /**
     * Builds with the deprecated Notification constructor and setLatestEventInfo, posts under id
     * 0, and uses the application icon as the small icon.
     */
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message,String title)
    {
    	int icon = 0; 
    	
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		
    	PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent notificationIntent;
        
        try{
        	  ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
        	  icon = app.icon;
              notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        	
        }catch (PackageManager.NameNotFoundException e) {
            notificationIntent = new Intent(context, pm.getLaunchIntentForPackage(packageName).getComponent().getClass());
        }
        
        final Notification notification = new Notification(icon, message, when);

        notification.tickerText = message;
        
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, title,
        		message, intent);
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        notificationManager.notify(0, notification);
    }
    
    /**
     * After this the next generateJsonMessage call fails to parse the empty history, so the
     * following notification shows big-text style and starts a one-entry history.
     */
    public static void ClearNotificationInfo(Context _Context) {
        Saveaccountandpassword.saveNotifiMessage(_Context, "");
        Saveaccountandpassword.saveNotifiCount(_Context, 0);
    }
    
    public static void generateNotificationNew(Context context,int _notificationid ,String message, String title)
    {

        	NotificationManager notificationManager = (NotificationManager)
    					context.getSystemService(Context.NOTIFICATION_SERVICE);
        	
        	// getIdentifier returns 0 when no drawable with that name exists in this package.
        	int smallIcon = context.getResources().getIdentifier("small_notification_icon", 
	        			"drawable", context.getPackageName());
        	
        	int largeIcon = context.getResources().getIdentifier("app_icon", 
        			"drawable", context.getPackageName());
		    
		    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon );
		    List<String> Msglist =  generateJsonMessage(context,message);
	
		    // Counter is read, incremented and saved before building, so the third message since
		    // the last clear shows "3 new notes" and "+3 more".
		    numMessages = Saveaccountandpassword.getNotifiCount(context);
		    numMessages ++;
		    Saveaccountandpassword.saveNotifiCount(context, numMessages);
		    
		    NotificationCompat.Style style;
		    // A non-empty list means earlier messages were stored: the current message is the
		    // first line, then earlier ones newest first, so stored a, b with current c reads c,
		    // b, a.
		    if(Msglist.size() != 0)
		    { 
			    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			    inboxStyle.addLine(message);
			    for(int i=0;i<Msglist.size();i++)
			    {
			    	inboxStyle.addLine(Msglist.get(i));
			    }
			    // Moves the expanded layout object into the notification object.
			    style = inboxStyle.setBigContentTitle(numMessages + " new notes").setSummaryText("+" + numMessages + " more");
		    }
		    else
		    {
		    	NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		    	bigTextStyle.bigText(message);
		    	style = bigTextStyle;
		    }
		    
		    long when = System.currentTimeMillis();
		    
		    String packageName = context.getPackageName();
	        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
	        
	        // CLEAR_TOP with SINGLE_TOP brings an existing launcher activity to the front instead
	        // of stacking a new copy.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent intent = PendingIntent.getActivity(context, 0,
	                notificationIntent, 0);
	        
			// Builds the notification and issues it.
			Notification notificationNew = new NotificationCompat.Builder(context.getApplicationContext())
			    .setAutoCancel(true)
			    .setStyle(style)
			    .setContentTitle(title)
			    .setContentText(message)
			    .setSmallIcon(smallIcon)
			    .setLargeIcon(bitmap)
			    .setNumber(numMessages)
			    .setDefaults(Notification.DEFAULT_SOUND)
			    .setTicker("11")
			    .setContentIntent(intent)
			    .build();
			
	        // These writes come after build() and override the builder's values, so the ticker
	        // becomes the message text rather than "11" and vibration joins the sound default.
	        notificationNew.when = when;
	        notificationNew.tickerText = message;
	        notificationNew.flags |= Notification.FLAG_AUTO_CANCEL;
	        notificationNew.defaults |= Notification.DEFAULT_SOUND;
	        notificationNew.defaults |= Notification.DEFAULT_VIBRATE;
	        // Posting again under the same id replaces the earlier notification instead of adding
	        // another.
	        notificationManager.notify(_notificationid, notificationNew);
	        
    }
    
    /**
     * History is stored as {"arraytype":[{"msg":...},...]}. Returns earlier messages newest first
     * and saves the history with _CurrentMes appended: stored [a, b] with current c returns [b, a]
     * and stores [a, b, c]. If the stored text fails to parse, as after ClearNotificationInfo
     * saves "", or the array is empty, it stores a one-entry history of _CurrentMes and returns an
     * empty list.
     */
    private static List<String> generateJsonMessage(Context _Context,String _CurrentMes)
    {
    	List<String> list = new ArrayList<String>();
    	try {
    		// Logs the field's value from the previous call, before it is replaced by the saved
    		// history.
    		Log.i("AldaTiaGcmListenerService", "last message is " + message );
			message = Saveaccountandpassword.getNotifiMessage(_Context);
			JSONObject obj = null;
			obj = new JSONObject(message);
			JSONArray listary = obj.getJSONArray("arraytype");
			Log.i("AldaTiaGcmListenerService", "listary length is " + listary.length() );
			if(listary.length() != 0)
			{
				// collect stored messages newest first, then append the current one
				for(int i=(listary.length()-1);i >= 0;i--)
				{
					JSONObject temp = listary.getJSONObject(i);
					list.add(temp.getString("msg"));
				}
				JSONObject msg = new JSONObject();
				msg.put("msg", _CurrentMes);
				listary.put(msg);
				obj.put("arraytype", listary);
				message = obj.toString();
				Saveaccountandpassword.saveNotifiMessage(_Context,message);
				Log.e("AldaTiaGcmListenerService", "listary.length()!=0 +" + message);
			}
			else 
			{
				JSONObject msg = new JSONObject();
				JSONArray msgary = new JSONArray();
				JSONObject singlemsg = new JSONObject();
				try {
					singlemsg.put("msg",_CurrentMes);
					msgary.put(singlemsg);
				    msg.put("arraytype",msgary);
				} catch (JSONException e) {
					message = "";
				}
				message = msg.toString();
				Log.e("AldaTiaGcmListenerService", "listary.length()==0 +" + message);
				Saveaccountandpassword.saveNotifiMessage(_Context, message);
			}

		} catch (JSONException e) {
			Log.e("AldaTiaGcmListenerService", "JSONException +" + e.toString());
			JSONObject msg = new JSONObject();
			JSONArray msgary = new JSONArray();
			JSONObject singlemsg = new JSONObject();
			try {
				singlemsg.put("msg",_CurrentMes);
				msgary.put(singlemsg);
			    msg.put("arraytype",msgary);
			} catch (JSONException e1) {
				message = "";
			}
			message = msg.toString();
			Log.e("AldaTiaGcmListenerService", "msg +" + message);
			Saveaccountandpassword.saveNotifiMessage(_Context, message);
		}
    	return list;
    }
}
