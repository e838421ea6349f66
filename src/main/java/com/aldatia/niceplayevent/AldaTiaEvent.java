/*
 * Collects game analytics events, builds each JSON payload through NPParametersBuilder, and sends
 * it to an event endpoint via AsyncTaskEvent, to a locally installed QA tool over AIDL, and to the
 * AppsFlyer, Facebook and Firebase SDKs. Most state is static and shared by every instance: the
 * last Activity passed to a constructor, the advertising ID fetched in the background, the bound
 * QA service and whether an EventInit has been logged. Construct an instance with an Activity
 * before logging anything, because the static paths use that Activity. The constructor also starts
 * the advertising ID lookup, and events sent before it finishes carry an empty AID. logstackEvent
 * takes a separate batching path: events are held in default SharedPreferences and posted together
 * as one EventStackEvent.
 */
package com.aldatia.niceplayevent;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldatia.qatool.IEventAidlInterface;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldaTiaEvent {
    /**
     * Dev key handed to AppsFlyerLib.init in initAppsFlyerSDK.
     */
    private static final String mAppsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";

    private FirebaseAnalytics mFirebaseAnalytics;
    private ServiceConnection qaServiceConnection;
    /**
     * Holds the payload most recently built by logEvent or logstackEvent; each call overwrites it,
     * so calls on the same instance share this field.
     */
    JSONObject jsonobj_params;
    /**
     * Static, so one binding is visible to all instances; set in onServiceConnected and set to
     * null in onServiceDisconnected.
     */
    private static IEventAidlInterface mService;
    /**
     * Advertising ID written by getAID's onPostExecute and added as "AID" to each payload; it
     * stays empty when no Play Store package is installed or the lookup fails.
     */
    private static String AID = "";
    /**
     * Kept per instance while mService is static, so a new instance binds again on its first send
     * even if another instance is already connected.
     */
    private boolean isServiceConnected = false;
    /**
     * Static, so after the first logEvent in the process no later instance performs the EventInit
     * substitution.
     */
    private static boolean isEventInit = false;
    /**
     * Column read from ATTRIBUTION_ID_CONTENT_URI by getAttributionId.
     */
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    public static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    /**
     * Obtained from NPParametersBuilder.getInstance; turns an event name, value and Bundle into
     * the JSON payload.
     */
    private NPParametersBuilder mBuilder;
    /**
     * Replaced by every constructor call, so static methods such as getAttributionId and the stack
     * flushing use the most recently constructed Activity; they throw NullPointerException if no
     * instance has been constructed.
     */
    private static Activity mAct = null;
    private String fileName = "/image";

    public AldaTiaEvent(Activity activity) {
        // Assigned before getInstance so the builder receives this Activity; isAppsflyer is also
        // passed to the builder.
        AldaTiaEvent.mAct = activity;
        mBuilder = NPParametersBuilder.getInstance(mAct, isAppsflyer);

        // Looks the ID up only while AID is still empty, so later instances reuse an ID that was
        // already fetched; when no Play Store is present the package scan runs again on every
        // construction.
        if (AID.compareTo("") == 0) {
            getAID(mAct);
        }

    }

    /**
     * Static and independent of any instance: registers a conversion listener with AppsFlyer and
     * starts tracking for the whole Application.
     */
    public static void initAppsFlyerSDK(final Application application) {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Log.d("initAppsFlyerSDK", "onInstallConversionDataLoaded : " + conversionData.toString());
                // Only the callback that reports a first launch is persisted; the comparison
                // ignores case, so "TRUE" also matches.
                if (conversionData.containsKey("is_first_launch") &&
                    conversionData.get("is_first_launch").toString().equalsIgnoreCase("true")) {
                    // first launch here
                    try {
                        // The conversion map is serialised through JSONObject's Map constructor,
                        // then encrypted and stored by EventLocalData; any failure is only logged.
                        String data = new JSONObject(conversionData).toString();
                        EventLocalData.saveAndEncryptNPAFInfo(application, data);
                    } catch (Exception E) {
                        Log.d(TAG, "saveAndEncryptNPAFInfo Exception : " + E.toString());
                    }
                }
            }

            @Override
            public void onInstallConversionFailure(String s) {
                Log.d(TAG, "onInstallConversionFailure : " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.d(TAG, "onAppOpenAttribution : " + map.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(TAG, "onAttributionFailure : " + s);
            }
        };

        // init registers the listener and must run before startTracking, which starts the session
        // that produces these callbacks.
        AppsFlyerLib.getInstance().init(mAppsFlyerDevKey, conversionDataListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * Returns true as soon as either Play Store package name is found in the installed list;
     * getAID uses it to skip the advertising ID lookup.
     */
    private static boolean CheckGooglePlayAppInstalled(Context Context) {
        final List<PackageInfo> packs = Context.getApplicationContext().getPackageManager().getInstalledPackages(8192);
        for (final PackageInfo pi : packs) {
            if (pi.packageName.equals(GooglePlayStorePackageNameOld) || pi.packageName.equals(GooglePlayStorePackageNameNew))
                return true;
        }
        return false;
    }

    public String GetAldaTiaUID() {
        // Returns "0" while no Activity has been set, otherwise the UID stored through SaveUserID.
        String uid = "0";
        if (mAct != null)
            uid = Saveaccountandpassword.getUserUid(mAct);
        return uid;
    }

    /**
     * The three-argument logEvent stores its listener in monOpenIdListener.
     */
    public interface OnOpenIdListener{
        public void onAldaTiaUIDBack(int ShowStatus,String account_uid);
    }
    private OnOpenIdListener monOpenIdListener;

    /**
     * Batched variant: the payload goes through CheckIfNeedToSendEventOrSave instead of being sent
     * at once. It is not mirrored to the QA tool or the third-party SDKs, and the value is always
     * 0.0.
     */
    public void logstackEvent(String eventName){
        logstackEvent(eventName,null);
    }
    public  void logstackEvent(String eventName, Bundle parameters){
        try {
            if (parameters == null) {
                parameters = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, 0.0, parameters);
            } else
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, 0.0, parameters);
            // Any exception, including a JSON error while reading the stored stack, ends in the
            // empty catch, so the event is dropped without a log.
            setstackEvent(jsonobj_params);
        } catch (Exception e) {

        }
    }

    /**
     * Adds only AID before queuing (send also adds Email) and always queues with forcesubmit
     * false.
     */
    private static void setstackEvent(JSONObject npevent) throws Exception{
        Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
        npevent.put("AID", AID);
        Log.d("AldaTiaSDK", "AID: " + AID);
        Log.d("AldaTiaSDK", "Event Parameters: " + npevent);
        CheckIfNeedToSendEventOrSave(npevent,false);
    }


    /**
     * Pending events are kept as a JSON array string under StackKey. With forcesubmit the new
     * event is appended and the whole batch is posted whatever its size. Without it the batch is
     * posted only when it reaches ten events or when a toollist open/close event arrives.
     */
    private static void CheckIfNeedToSendEventOrSave(JSONObject npevent,boolean forcesubmit)  throws Exception {
        if(forcesubmit){
            // Uses the app-wide default preferences, so every instance and Activity shares one
            // stack.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mAct.getApplicationContext());
            String StackJsonStr = sharedPref.getString(StackKey, "");
            SharedPreferences.Editor editor = sharedPref.edit();
            JSONArray jsonarray = null;
            // An empty value means nothing is pending. Otherwise the stored string is parsed, and
            // a malformed value throws out of this method to the caller's catch.
            if(StackJsonStr.compareTo("")==0) {
                jsonarray = new JSONArray();
            }else{
                jsonarray = new JSONArray(StackJsonStr);
            }
            JSONObject StackObj = new JSONObject();
            long utc = System.currentTimeMillis();
            StackObj.put("EventCommand","EventStackEvent");
            StackObj.put("UtcTimeStamp",utc);
            // JSONArray.put returns the same array, so the event is appended before serialising.
            // StackData holds the array as a string nested inside the outer JSON.
            StackObj.put("StackData", jsonarray.put(npevent).toString());
            new AsyncTaskEvent(mAct).send(StackObj.toString());
            // The stored stack is cleared as soon as AsyncTaskEvent.send returns.
            editor.putString(StackKey, "");
            editor.commit();
        }
        else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mAct.getApplicationContext());
            String StackJsonStr = sharedPref.getString(StackKey, "");
            SharedPreferences.Editor editor = sharedPref.edit();
            JSONArray jsonarray = null;
            if (StackJsonStr.compareTo("") == 0) {
                jsonarray = new JSONArray();
            } else {
                jsonarray = new JSONArray(StackJsonStr);
            }
            // Example: with nine events already stored, the tenth is appended and all ten are
            // posted as one EventStackEvent. With the writes shown here, the stored stack never
            // holds more than nine events.
            if (jsonarray.length() == 9) {
                //传送
                JSONObject StackObj = new JSONObject();
                long utc = System.currentTimeMillis();
                StackObj.put("EventCommand", "EventStackEvent");
                StackObj.put("UtcTimeStamp", utc);
                StackObj.put("StackData", jsonarray.put(npevent).toString());
                new AsyncTaskEvent(mAct).send(StackObj.toString());

                editor.putString(StackKey, "");
                editor.commit();
            } else {
                //存储
                editor.putString(StackKey, jsonarray.put(npevent).toString());
                editor.commit();
                // The put on the line above has already appended this event to jsonarray. The
                // flush below therefore sends the array as it is, without adding the event a
                // second time, and clears the stack just as the size-triggered flush does.
                if (npevent.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_OPEN) == 0 ||
                        npevent.getString("EventCommand").compareTo(NPEventToollist.EVENT_NAME_TOOLLIST_CLOSE) == 0) {

                    JSONObject StackObj = new JSONObject();
                    long utc = System.currentTimeMillis();
                    StackObj.put("EventCommand", "EventStackEvent");
                    StackObj.put("UtcTimeStamp", utc);
                    // the event is already in the stack
                    StackObj.put("StackData", jsonarray.toString());
                    new AsyncTaskEvent(mAct).send(StackObj.toString());

                    editor.putString(StackKey, "");
                    editor.commit();
                }
            }
        }
    }

    /**
     * Preference key under which the pending event stack is stored.
     */
    private static String StackKey = "eventstackkey";

    // 事件開始
    public void logEvent(String eventName) {
        logEvent(eventName, 0.0, null);
    }

    // 事件開始
    public void logEvent(String eventName, Bundle parameters) {
        logEvent(eventName, 0.0, parameters);
    }

    /**
     * Stores the listener before logging; the event itself follows the same path as the other
     * overloads.
     */
    public void logEvent(String eventName, Bundle parameters, OnOpenIdListener listener) {
        this.monOpenIdListener = listener;
        logEvent(eventName, 0.0, parameters);
    }

    // 事件開始

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        // Builds the payload, sends it to the endpoint and the QA tool, then forwards the event to
        // each enabled SDK. The forwarders receive the caller's Bundle, which may be null. A
        // branch that reads a null Bundle throws NullPointerException, which the catch at the end
        // of this method handles, and any forwarders still to come are then skipped.
        try {
            if (parameters == null) {
                Bundle emptyParameters = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, valueToSum, emptyParameters);
            } else
                jsonobj_params = mBuilder.getEventParameters(mAct, eventName, valueToSum, parameters);

            if (eventName.compareTo("EventInit") == 0)
                isEventInit = true;

            // On the first event of the process, unless it is EventInit, the payload is rebuilt as
            // EventInit with empty parameters. send then carries that payload, while the QA tool
            // and the SDK forwarders still receive the caller's eventName and Bundle.
            if (!isEventInit) {
                Bundle parameters2 = new Bundle();
                jsonobj_params = mBuilder.getEventParameters(mAct, "EventInit", 0.0, parameters2);
                isEventInit = true;
            }
            send(eventName, jsonobj_params);
            Log.e("aldatia", "eventName " + eventName);
            // The three flags are static and checked on every call.
            if (isAppsflyer) { //AppsFlyer Event
                sendToAppsFlyer(eventName, valueToSum, parameters);
            }

            if (isFacebook) { // FaceBook Event
                sendToFbEvent(eventName, valueToSum, parameters);
            }

            if (isFirebase) { // Firebase Event
                sendToFirebaseEvent(eventName, valueToSum, parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored through Saveaccountandpassword and read back by GetAldaTiaUID; a null UserID throws
     * NullPointerException.
     */
    public void SaveUserID(String UserID){
        if(UserID.length()>=0)
            Saveaccountandpassword.saveUserUid(UserID, mAct);
    }
    // 開始送出
    public void send(String eventName, JSONObject jsonobj_params) {
        // Adds Email and AID to the payload, posts it through a new AsyncTaskEvent, then mirrors
        // it to the QA tool under eventName.
        Log.d("AldaTiaSDK", "versionCode: " + NPParametersBuilder.versionCode);
        try {
            jsonobj_params.put("Email", getEmail(mAct));
            jsonobj_params.put("AID", AID);
            Log.d("AldaTiaSDK", "AID: " + AID);
            Log.d("AldaTiaSDK", "Event Parameters: " + jsonobj_params);

            new AsyncTaskEvent(mAct).send(jsonobj_params.toString());

            sendToQAApp(eventName, jsonobj_params.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception above leads to posting the payload again as it stands, including an
            // exception raised after the first post. An exception thrown here is not caught.
            new AsyncTaskEvent(mAct).send(jsonobj_params.toString());
        }
    }
    /**
     * When this instance is already connected, the event goes straight to the bound service.
     * Otherwise, if the QA package is installed, a bind starts and this event is delivered inside
     * onServiceConnected once the bind completes. Events logged while a bind is pending each start
     * another bind, because isServiceConnected is still false.
     */
    private void sendToQAApp(final String eventName, final String eventPamas) {
        if (isServiceConnected) {
            try {
                mService.logEvent(mAct.getPackageName(), eventName, eventPamas);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (isHavingQAApp(mAct.getApplicationContext(), "com.aldatia.qatool")) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("com.aldatia.qatool.client.clientservice");
                // The explicit component makes the intent resolve only to ClientService in the QA
                // package.
                serviceIntent.setComponent(new ComponentName("com.aldatia.qatool",
                        "com.aldatia.qatool" + ".client.ClientService"));

                qaServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Stub.asInterface wraps the raw binder so logEvent can be called through
                        // the AIDL interface.
                        mService = IEventAidlInterface.Stub.asInterface(service);
                        Log.d("MyServiceRunning : ", mService.getClass().getName());
                        Log.d(TAG, "qaServiceConnection");
                        try {
                            mService.logEvent(mAct.getPackageName(), eventName, eventPamas);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Set only after the first delivery; later sends on this instance then
                        // call mService directly.
                        isServiceConnected = true;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mService = null;
                        Log.d(TAG, "billingServiceDisconnection");
                    }
                };
                // BIND_AUTO_CREATE starts the QA service if it is not already running; the binding
                // is made on the Activity context.
                mAct.bindService(serviceIntent, qaServiceConnection,
                        Context.BIND_AUTO_CREATE);

            }
        }
    }

    /**
     * Scans every installed package and returns true on the first exact name match; a null package
     * list yields false.
     */
    private static boolean isHavingQAApp(Context context, String pkName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                pName.add(pn);
                if (pn.equals(pkName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 取得識別

    public static String getAttributionId() throws Exception {
        // Queries the content URI for the single attribution column and returns the first row's
        // value. A null or empty cursor is closed when present and null is returned.
        String[] projection = { ATTRIBUTION_ID_COLUMN_NAME };
        Cursor cursor = mAct.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        String attributionId = cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        cursor.close();
        return attributionId;
    }

    /**
     * send Facebook Event
     */
    private static boolean isFacebook = true;
    /**
     * isFacebook, isAppsflyer and isFirebase are static, all start as true, and each gates one
     * forwarder in logEvent.
     */
    private static boolean isAppsflyer = true;
    private static boolean isFirebase = true;

    /**
     * Each sendfbevent overload creates a new AppEventsLogger per call and logs exceptions instead
     * of rethrowing them.
     */
    private void sendfbevent(Context context, String event) {
        try {
            Log.i("sendfbevent", "eventName1 " + event);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event);
        } catch (Exception e) {
            android.util.Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context context, String event, Bundle parameters) {
        try {
            Log.i("sendfbevent", "eventName2 " + event);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event, parameters);
        } catch (Exception e) {
            android.util.Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context context, String event, double value) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event, value);
        } catch (Exception e) {
            android.util.Log.e("tag", e.toString());
        }
    }

    private void sendfbevent(Context context, String event, double value, Bundle parameters) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(event, value, parameters);
        } catch (Exception e) {
            android.util.Log.e("tag", e.toString());
        }
    }

    /**
     * Loads AppEventsConstants by name and returns false if it cannot be found, so sendToFbEvent
     * returns before using any Facebook type.
     */
    private boolean CheckfbClassExist() {

        try {
            Class.forName("com.facebook.appevents.AppEventsConstants");
            return true;
        } catch (ClassNotFoundException e) {

            Log.e(TAG, "facebook class not exist! not sending event to facebook");
            return false;
        }
    }

    /**
     * Translates selected internal event names into standard Facebook events and ignores all
     * others.
     */
    private void sendToFbEvent(String eventName, double valueToSum, Bundle parameters) {

        if (!CheckfbClassExist()) return;

        if (eventName.compareTo("fb_mobile_activate_app") == 0) {
            // The incoming name is already Facebook's activation name; it is logged under the SDK
            // constant.
            sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        } else if (eventName.compareTo("EventGetLevel") == 0) {
            // Only level events with Type "0" are reported, and the Amount string is passed as the
            // level.
            if (parameters.getString("Type").compareTo("0") == 0) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, parameters.getString("Amount"));
                sendfbevent(mAct, AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
            }
        } else if (eventName.compareTo("EventRegistration") == 0) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, parameters.getString("Registrationway"));
            sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } else if (eventName.compareTo("EventMission") == 0) {
            // Requires both Type "0" and Status "1"; the mission ID is sent as the content ID and
            // success is marked as 1.
            if (parameters.getString("Type").compareTo("0") == 0 &&
                    parameters.getString("Status").compareTo("1") == 0) {
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, parameters.getString("MID"));
                params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                sendfbevent(mAct, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
            }
        } else if (eventName.compareTo("EventGetStoreCoin") == 0) {
            AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
            // Requires a Currency and a non-zero value. Example: 4.99 with "USD" becomes
            // logPurchase(4.99, USD). Currency.getInstance throws IllegalArgumentException for
            // codes it does not know, which logEvent's catch handles.
            if (parameters.getString("Currency") == null || valueToSum == 0.0) {
                Log.i("tag", "CURRENCY is null");
                return;
            }
            Log.i("tag", "CURRENCY is not Empty");
            String CURRENCY = parameters.getString("Currency");
			logger.logPurchase(BigDecimal.valueOf(valueToSum), Currency.getInstance(CURRENCY));
        }
    }

    /**
     * Firebase Event
     */
    private void sendToFirebaseEvent(String eventName, double valueToSum, Bundle parameters) {

        // Fetched on every call rather than cached.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mAct);

        // Maps internal names to Firebase events. Some become standard events, others keep their
        // internal name, and any name not listed is ignored.
        if (eventName.compareTo("EventRoleCreate") == 0) {
            if (parameters.getString("Type").compareTo("2") == 0) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "Role");
                mFirebaseAnalytics.logEvent("EventRoleCreate", params);
            }
        } else if (eventName.compareTo("EventGameLogin") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Login");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN,  params);
        } else if (eventName.compareTo("EventRegistration") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Signup");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,  params);
        } else if (eventName.compareTo("EventMission") == 0) {
            // Only Type "0" missions are reported, with Status and MID copied into custom
            // parameters.
            if (parameters.getString("Type").compareTo("0") == 0) {
                Bundle params = new Bundle();
                params.putString("MissionStatus", parameters.getString("Status"));
                params.putString("MissionID", parameters.getString("MID"));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE,  params);
            }
        } else if (eventName.compareTo("EventGetLevel") == 0) {
            if (parameters.getString("Type").compareTo("0") == 0) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.LEVEL, parameters.getString("Amount"));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP,  params);
            }
        } else if (eventName.compareTo("EventGetGameCoin") == 0) {
            Bundle params = new Bundle();
            // Type and Amount are copied as strings, not numbers.
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, parameters.getString("Type"));
            params.putString(FirebaseAnalytics.Param.VALUE, parameters.getString("Amount"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY,  params);
        } else if (eventName.compareTo("EventPurchaseOK") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PurchaseOK");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT,  params);
        } else if (eventName.compareTo("EventItemPurchase") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, parameters.getString("Type"));
            params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, parameters.getString("Amount"));
            params.putString(FirebaseAnalytics.Param.VALUE, parameters.getString("ItemID"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY,  params);
        } else if (eventName.compareTo("EventGameQuit") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Quit");
            mFirebaseAnalytics.logEvent("EventGameQuit",  params);
        } else if (eventName.compareTo("EventGameResume") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "Resume");
            mFirebaseAnalytics.logEvent("EventGameResume",  params);
        } else if (eventName.compareTo("EventDailyCheck") == 0) {
            Bundle params = new Bundle();
            params.putString("DailyCheckAmount", parameters.getString("Amount"));
            mFirebaseAnalytics.logEvent("EventDailyCheck",  params);
        } else if (eventName.compareTo("EventFirstPay") == 0) {
            // Like the Facebook purchase branch, this branch skips events that have no Currency or
            // a zero value.
            if (parameters.getString("Currency") == null || valueToSum == 0.0) {
                Log.i("tag", "CURRENCY is null");
                return;
            }
            Bundle params = new Bundle();
            params.putString("Currency", parameters.getString("Currency"));
            // The amount is sent as a double under a custom key, next to the currency code.
            params.putDouble("valueToSum", valueToSum);
            mFirebaseAnalytics.logEvent("EventFirstPay",  params);
        } else if (eventName.compareTo("EventPurchaseStart") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PurchaseStart");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST,  params);
        } else if (eventName.compareTo("EventPurchaseCancel") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PurchaseCancel");
            mFirebaseAnalytics.logEvent("EventPurchaseCancel",  params);
        } else if (eventName.compareTo("EventChatOpenGuild") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "ChatOpenGuild");
            mFirebaseAnalytics.logEvent("EventChatOpenGuild",  params);
        } else if (eventName.compareTo("EventCombatPower") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCORE, parameters.getString("Amount"));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);
        } else if (eventName.compareTo("EventPathStart") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PathStart");
            mFirebaseAnalytics.logEvent("EventPathStart",   params);
        } else if (eventName.compareTo("EventPathEnd") == 0) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, "PathEnd");
            mFirebaseAnalytics.logEvent("EventPathEnd",   params);
        } else if (eventName.compareTo("EventStageQuickPass") == 0) {
            Bundle params = new Bundle();
            params.putString("StageID", parameters.getString("StageID"));
            params.putString("PassNum", parameters.getString("PassNum"));
            mFirebaseAnalytics.logEvent("EventStageQuickPass",   params);
        }


    }


    /**
     * AppsFlyer Event
     */
    private void sendToAppsFlyer(String eventName, double valueToSum, Bundle parameters) {

        // Every event without a positive value stops here, so in practice only EventGetStoreCoin
        // with a Currency reaches AppsFlyer. Example: 9.99 with "EUR" tracks a purchase with
        // revenue 9.99, CONTENT_ID "9.99" and currency EUR.
        if (valueToSum <= 0.0) return;
        if ( eventName.equals("EventGetStoreCoin") && !eventName.equals("EventGetGameCoin")) {
            // Uses the application context held by NPParametersBuilder, not the Activity.
            Context mContext = NPParametersBuilder.getAppContext();
            if (parameters.getString("Currency") != null && valueToSum != 0.0) {
                String CURRENCY = parameters.getString("Currency");
                // setCurrencyCode changes the shared AppsFlyer instance, so the code stays set for
                // later events.
                AppsFlyerLib.getInstance().setCurrencyCode(CURRENCY);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.REVENUE, valueToSum);
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, CURRENCY);
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, Double.toString(valueToSum));
                eventValue.put(AFInAppEventParameterName.CURRENCY, CURRENCY);
                AppsFlyerLib.getInstance().trackEvent(mContext,AFInAppEventType.PURCHASE, eventValue);
            }
        }
    }


    private final static String TAG = "AldaTiaEvent";
    /**
     * Both package names are accepted by CheckGooglePlayAppInstalled.
     */
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String GooglePlayStorePackageNameOld = "com.google.market";

    /**
     * If no Play Store package is found, AID is cleared and the method returns without fetching.
     * Otherwise an AsyncTask fetches the ID in doInBackground, since the Play Services call blocks
     * and cannot run on the main thread. onPostExecute then stores the result on the main thread.
     */
    private static void getAID(Context mContext) {
        final Context context=mContext;
        if(!CheckGooglePlayAppInstalled(mContext))
        {
            AID="";
            return;
        }
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
                                    {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info adInfo = null;
                    // Play Services and IO errors are only printed and leave adInfo null.
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String id = null;

                    //check if getId is null
                    try {
                        // A null adInfo raises NullPointerException here, which is caught, so the
                        // task returns null.
                        id = adInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return id;
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String aid) {
                // A null result is stored as an empty string, so payloads always carry a string
                // AID.
                if (aid != null) {
                    AID = aid;
                } else {
                    AID = "";
                }

            }
        };
        task.execute();

    }


    /**
     * send puts this return value under "Email" in each payload.
     */
    private static String getEmail(Context context) {
        return "";
    }
}
