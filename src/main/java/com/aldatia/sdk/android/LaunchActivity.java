/*
 * Bridges a Unity game to a native SDK for accounts, billing, analytics, notifications and
 * dialogs. Unity calls the public nsNewClient_ methods, which usually record a Unity GameObject
 * and method name as the callback target and then start SDK work, often on the UI thread. Results
 * come back through the listener registered in initNPPlayGameSDK, through onActivityResult for the
 * billing activities, or through per-call listeners. Each result is packed into a Hashtable,
 * turned into JSON by getCallbackJson and sent by unityCallback. Sign-in state (uid, token,
 * sign-in flag, token time, refresh flag) is shared by nsNewClient_Auth, nsNewClient_RefreshToken
 * and that listener, and onCreate must run Init before any entry point.
 */
package com.aldatia.sdk.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.NPCallBackKeys;
import com.aldatia.authclient_three.NPPlayGameKeys;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.niceplayfivestarrate.NPRateBuilder;
import com.aldatia.niceplaygb.AldaTiaGBillingItem;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.niceplaygcm.AldaTiaGCMRegister;
import com.aldatia.niceplayonestorebilling.AldaTiaOneStore17V3;
import com.aldatia.niceplayonestorebilling.AldaTiaOneStoreResult;
import com.aldatia.niceplaytoollist.NPToolList;
import com.aldatia.niceplaytoollist.AldaTiaToolKeys;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs as the Unity player activity, so the game's native calls reach this object through the
 * static instance set in Init.
 */
public class LaunchActivity extends UnityPlayerActivity {
    public static final String TAG = "AldaTiaUnitySDK";

    /**
     * Assigned in Init and used as the Context for the billing intents and notification calls, so
     * it is null until onCreate has run.
     */
    public static LaunchActivity instance;
    /**
     * Passed to the SDK as its login request code in Init, and onActivityResult uses it to send
     * matching results back to the SDK.
     */
    private static final int GAME_SERVICE_REQUEST_CODE = 54768;

    /**
     * Replaced on every nsNewClient_CopyTextToClipboard call; nothing else reads it.
     */
    public static ClipboardManager clipboard;

    /**
     * Filled only by the GooglePlaySignInSuccess event and echoed as "name" in sign-in callbacks;
     * it stays empty until that event arrives.
     */
    private String mGooglePlayName = "";
    /**
     * Filled only by the GooglePlaySignInSuccess event and echoed as "photo" in sign-in callbacks.
     */
    private String mGooglePlayPicUrl = "";

    /**
     * Current account uid, replaced on every sign-in, binding, switch, transfer or informal login
     * event, and sent with analytics events and purchases.
     */
    private String mNPGameUid = "";
    /**
     * Current token, replaced together with mNPGameUid and echoed to Unity in the login callbacks.
     */
    private String mNPToken = "";

    /**
     * True only after an NPSignInSuccess event; nsNewClient_RefreshToken clears it, and purchases,
     * achievements and customer service check it.
     */
    private boolean mIsSignIn;
    /**
     * Set only by nsNewClient_Auth when the token is stale, so that the next sign-in success or
     * permission denial sends a callback; both listener cases clear it again.
     */
    private boolean mShouldRefresh;
    /**
     * Time of the last sign-in success, first set to creation time in Init; nsNewClient_Auth
     * measures token age from it.
     */
    private Timestamp mTokenTime;
    private Activity mActivity;
    private boolean mIsWaiting;
    private String mAppid = "";
    private String mAppKey = "";

    /**
     * Analytics logger created in Init; nsNewClient_AldaTiaEventLog feeds every event through it.
     */
    private AldaTiaEvent nicePlaylogger;

    /**
     * SDK language code last set by either language method, then passed to the customer service
     * screen.
     */
    private int mLanguage = 0;

    /**
     * Debug logging is switched on before Init so that the SDK setup in Init is logged too.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NPGameLog.setDebugMode(true);
        Log.d(TAG, "LaunchActivity onCreate()");

        Init();
    }

    /**
     * Sends each activity result to its handler by request code: the first billing activity's
     * code, the second billing activity's code 3167, or the SDK login code. Results with any other
     * code are ignored after the super call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AldaTiaGBillingV3.GBilling_REQUEST) {
            BuyProductResultProc(data);
        } else if (requestCode == 3167) {
            BuyProductResultProcOneStore(data);
        } else if (requestCode == GAME_SERVICE_REQUEST_CODE) {
            npPlayGameSDK.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters: initNPPlayGameSDK assigns npPlayGameSDK and registers the listener before
     * setLoginRequestCode uses the field. The app values are read from string resources by name; a
     * missing name gives id 0, and getString then throws Resources.NotFoundException.
     */
    private void Init() {
        instance = this;
        instance.initNPPlayGameSDK();
        mActivity = this;

        int resId = mActivity.getResources().getIdentifier("aldatia_app_name", "string", mActivity.getPackageName());
        // mAppid holds the "aldatia_app_name" string and is sent to billing, rating, web login and
        // customer service.
        mAppid = mActivity.getResources().getString(resId);

        resId = mActivity.getResources().getIdentifier("aldatia_app_id", "string", mActivity.getPackageName());
        // mAppKey holds the "aldatia_app_id" string and is used only by the web account login.
        mAppKey = mActivity.getResources().getString(resId);
        mIsWaiting = false;
        // Starting the token clock at creation means an nsNewClient_Auth within three minutes of
        // launch answers from cached state instead of refreshing.
        mTokenTime = new Timestamp(System.currentTimeMillis());
        nicePlaylogger = new AldaTiaEvent(mActivity);
        npPlayGameSDK.setLoginRequestCode(GAME_SERVICE_REQUEST_CODE);
    }

    /**
     * Forwards permission results to the SDK, which may reply with a PermissionsDenied event to
     * the listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        npPlayGameSDK.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Maps the Unity index to an SDK code: 1 and 2 stay the same, 4 becomes 3, 5 becomes 4, and
     * anything else, 3 included, becomes 0. For example, language 4 stores 3 in mLanguage and
     * passes 3 to the SDK.
     */
    public void nsNewClient_SetLanguage(int language) {
        // maps the Unity language index to the SDK language code
        int lang = 0;
        if (language == 1) {
            lang = 1;
        } else if (language == 2) {
            lang = 2;
        } else if (language == 4) {
            lang = 3;
        } else if (language == 5) {
            lang = 4;
        }
        mLanguage = lang;
        npPlayGameSDK.settingLanguage(lang);
    }

    /**
     * Answers a sign-in request. It sets the callback target and language ("cht" 1, "chs" 2, "kr"
     * 3, "jp" 4, case-insensitive, others 0), then checks the token age. A stale token starts a
     * refresh whose result arrives later through the listener; otherwise the cached state is
     * reported straight away. The language is passed non-null, or toLowerCase throws.
     */
    public void nsNewClient_Auth(String gameobjectName, String funcName, String language) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        int lang = 0;
        // Each branch lowercases the argument again, so "CHT" matches "cht".
        if (language.toLowerCase().equals("cht")) {
            lang = 1;
        } else if (language.toLowerCase().equals("chs")) {
            lang = 2;
        } else if (language.toLowerCase().equals("kr")) {
            lang = 3;
        } else if (language.toLowerCase().equals("jp")) {
            lang = 4;
        }
        mLanguage = lang;
        npPlayGameSDK.settingLanguage(lang);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        long timeDiff = now.getTime() - mTokenTime.getTime();
        // Integer division floors to whole minutes: a 179 000 ms gap gives 2 (fresh), while 180
        // 000 ms gives 3 and counts as expired.
        long timeMin = timeDiff / (60 * 1000);
        boolean isExpired = timeMin >= 3 ? true : false;
        if (isExpired) {
            // Must be set before the refresh call, so that the listener's NPSignInSuccess or
            // PermissionsDenied case knows a Unity callback is owed.
            mShouldRefresh = true;
            nsNewClient_RefreshToken();
        } else {
            // Within three minutes the reply reflects mIsSignIn alone, so a refresh still in
            // progress shows up here as a -1 login error.
            if (mIsSignIn) {
                Hashtable<String, Object> result = new Hashtable<>();
                // Success payload: code 1 with uid, token and the stored display name and photo,
                // either of which may still be empty.
                result.put("code", 1);
                result.put("uid", mNPGameUid);
                result.put("token", mNPToken);
                result.put("name", mGooglePlayName);
                result.put("photo", mGooglePlayPicUrl);
                JSONObject jsonOBJ = getCallbackJson(result);
                unityCallback(jsonOBJ);
            } else {
                Hashtable<String, Object> result = new Hashtable<>();
                result.put("code", -1);
                result.put("info", "Login Error");
                JSONObject jsonOBJ = getCallbackJson(result);
                unityCallback(jsonOBJ);
            }
        }
    }

    /**
     * Fetches the web account credentials on the UI thread and passes them to Unity. Code -11 and
     * -1 get fixed info texts, code 1 sends "account" and "password" from the result Bundle, and
     * any other code sends "Error".
     */
    public void nsNewClient_WebLogin(String gameobjectName, String funcName) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPToolList toollist = new NPToolList();
                toollist.getWebAccountLogin(mActivity, mAppid, mAppKey, new NPToolList.onToolListListener() {
                    @Override
                    public void onEvent(int code, String msg, Bundle b) {
                        switch (code) {
                            // The case branches share the result and jsonOBJ locals declared here,
                            // so the later cases reassign them rather than declaring new ones.
                            case -11:
                                Hashtable<String, Object> result = new Hashtable<String, Object>();
                                result.put("code", code);
                                result.put("info", "尚未綁定GOOGLE，請至設定綁定GOOGLE");
                                JSONObject jsonOBJ = getCallbackJson(result);
                                unityCallback(jsonOBJ);
                                break;
                            case -1:
                                result = new Hashtable<String, Object>();
                                result.put("code", code);
                                result.put("info", "獲取失敗");
                                jsonOBJ = getCallbackJson(result);
                                unityCallback(jsonOBJ);
                                break;

                            case 1:
                                // On success the account and password are read from the Bundle
                                // using the toolkit key names, and are sent to Unity in plain text
                                // inside the JSON.
                                String account = b.getString(AldaTiaToolKeys.Account.toString());
                                String pw = b.getString(AldaTiaToolKeys.Password.toString());
                                result = new Hashtable<String, Object>();
                                result.put("code", code);
                                result.put("account", account);
                                result.put("password", pw);
                                jsonOBJ = getCallbackJson(result);
                                unityCallback(jsonOBJ);
                                break;
                            default:
                                result = new Hashtable<String, Object>();
                                result.put("code", code);
                                result.put("info", "Error");
                                jsonOBJ = getCallbackJson(result);
                                unityCallback(jsonOBJ);
                        }
                    }
                });
            }
        });

    }

    /**
     * Only opens the dialog; its outcome reaches Unity through the listener as
     * SwitchAccountSuccess, SwitchAccountError or SwitchBindDialogClose, sent to the target stored
     * here.
     */
    public void nsNewClient_switchAndBindAcc(String gameobjectName, String funcName) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npPlayGameSDK.showSwitchAndBindDialog();
            }
        });
    }

    /**
     * The transfer dialog's result arrives through the listener as AccountTransferSuccess or
     * AccountTransferDialogClose, sent to the target stored here.
     */
    public void nsNewClient_TransferAccount(String gameobjectName, String funcName, final String playerID, final String level) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npPlayGameSDK.showTransferCustomDialog(playerID, level);
            }
        });
    }

    /**
     * Restarts the app by scheduling a launch intent one second ahead through AlarmManager, then
     * ending the process. The alarm must be set before System.exit, since nothing after exit runs.
     * FLAG_ACTIVITY_CLEAR_TOP asks for this activity to come up at the top of its task.
     */
    public void nsNewClient_RestartSelfApp() {
        Log.d(TAG, "start run RestartSelfApp");
        //1秒鐘後重啟應用
        Intent intent = new Intent(mActivity, LaunchActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with flags 0 means a matching existing PendingIntent for this intent is
        // reused rather than duplicated.
        PendingIntent restartIntent = PendingIntent.getActivity(
                App.getIntance().getBaseContext(),
                0,
                intent,
                0);

        AlarmManager mgr = (AlarmManager) App.getIntance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device, so on a sleeping device the
        // restart waits until it wakes.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        //結束程序
        mActivity.finish();
        // exit follows finish so the process ends even though finish only asks for the activity to
        // close.
        System.exit(0);
    }

    //event
    //"GAME_START", ServerID
    //"ROLE_CREATE", Type, ServerID
    //"MISSION", Type, Status, MID
    //"GET_LEVEL", Type, Amount
    //"STORE_COIN", Type, Amount, Currency, Price
    //"GAME_COIN", Type, Amount
    //"PURCHASE_ITEM", Type, Amount, ItemID
    //"USE_ITEM", ItemID, Amount
    public void nsNewClient_AldaTiaEventLog(String event, String[] eventData) {
        // Every event, including those that read no data such as GAME_QUIT, is dropped unless
        // eventData has at least one entry. Each branch reads fixed indexes, so a short array
        // throws ArrayIndexOutOfBoundsException; for example MISSION needs three entries and
        // GAME_USER_INFO six. An unknown event name logs nothing.
        if (eventData.length > 0) {
            Bundle eventbundle = new Bundle();
            // The current uid is added to every bundle, but events logged by name alone, such as
            // GAME_QUIT, do not pass the bundle.
            eventbundle.putString("UID", mNPGameUid);
            if (event.equals("GAME_START")) {
                String ServerID = eventData[0];
                eventbundle.putString("ServerID", ServerID);
                nicePlaylogger.logEvent("EventGameStart", eventbundle);
            } else if (event.equals("ROLE_CREATE")) {
                String Type = eventData[0];
                String ServerID = eventData[1];

                eventbundle.putString("Type", Type);
                eventbundle.putString("ServerID", ServerID);
                nicePlaylogger.logEvent("EventRoleCreate", eventbundle);
            } else if (event.equals("MISSION")) {

                String Type = eventData[0];
                String Status = eventData[1];
                String MID = eventData[2];
                eventbundle.putString("Type", Type);
                eventbundle.putString("Status", Status);
                eventbundle.putString("MID", MID);

                nicePlaylogger.logEvent("EventMission", eventbundle);
            } else if (event.equals("GET_LEVEL")) {
                String Type = eventData[0];
                String Amount = eventData[1];
                eventbundle.putString("Type", Type);
                eventbundle.putString("Amount", Amount);
                nicePlaylogger.logEvent("EventGetLevel", eventbundle);

            } else if (event.equals("STORE_COIN")) {
                String Type = eventData[0];
                String Amount = eventData[1];
                eventbundle.putString("Type", Type);
                eventbundle.putString("Amount", Amount);
                // Type "3" is logged with TWD currency and a price of 0. Other types need at least
                // four entries, where index 2 is the currency and index 3 is a price parsed as a
                // double, and with fewer entries nothing is logged. For example
                // ["1","100","USD","4.99"] logs price 4.99 in USD.
                if (Type.compareTo("3") == 0) {
                    eventbundle.putString("Currency", "TWD");
                    nicePlaylogger.logEvent("EventGetStoreCoin", 0, eventbundle);
                } else if (eventData.length > 3) {
                    String Currency = eventData[2];
                    // Double.parseDouble throws NumberFormatException on text such as "4,99", and
                    // the exception propagates out of this method.
                    Double Price = Double.parseDouble(eventData[3]);
                    eventbundle.putString("Currency", Currency);
                    nicePlaylogger.logEvent("EventGetStoreCoin", Price, eventbundle);
                }

            } else if (event.equals("GAME_COIN")) {
                String Type = eventData[0];
                String Amount = eventData[1];
                eventbundle.putString("Type", Type);
                eventbundle.putString("Amount", Amount);
                nicePlaylogger.logEvent("EventGetGameCoin", eventbundle);
            } else if (event.equals("PURCHASE_ITEM")) {
                String Type = eventData[0];
                String Amount = eventData[1];
                String ItemID = eventData[2];
                eventbundle.putString("Type", Type);
                eventbundle.putString("Amount", Amount);
                eventbundle.putString("ItemID", ItemID);
                nicePlaylogger.logEvent("EventItemPurchase", eventbundle);
            } else if (event.equals("USE_ITEM")) {
                String ItemID = eventData[0];
                String Amount = eventData[1];
                eventbundle.putString("ItemID", ItemID);
                eventbundle.putString("Amount", Amount);
                nicePlaylogger.logEvent("EventItemUse", eventbundle);

            } else if (event.equals("GAME_QUIT")) {
                nicePlaylogger.logEvent("EventGameQuit");
            } else if (event.equals("GAME_RESUME")) {
                nicePlaylogger.logEvent("EventGameResume");

            } else if (event.equals("REGISTRATION")) {
                String Type = eventData[0];
                eventbundle.putString("Registrationway", Type);
                nicePlaylogger.logEvent("EventRegistration", eventbundle);

            } else if (event.equals("DAILY_CHECK")) {
                String TimeStamp = eventData[0];
                // The timestamp argument is stored under the "Amount" key.
                eventbundle.putString("Amount", TimeStamp);
                nicePlaylogger.logEvent("EventDailyCheck", eventbundle);

            } else if (event.equals("FIRST_PAY")) {
                String Amount = eventData[0];
                String Currency = eventData[1];
                // Index 2 must parse as a double, just as in STORE_COIN, and the parsed price is
                // passed beside the bundle rather than inside it.
                Double Price = Double.parseDouble(eventData[2]);

                eventbundle.putString("Currency", Currency);
                eventbundle.putString("Amount", Amount);
                nicePlaylogger.logEvent("EventFirstPay", Price, eventbundle);
            } else if (event.equals("PURCHASE_START")) {
                String ItemID = eventData[0];
                eventbundle.putString("ItemID", ItemID);
                nicePlaylogger.logEvent("EventPurchaseStart", eventbundle);
            } else if (event.equals("PURCHASE_CANCEL")) {
                nicePlaylogger.logEvent("EventPurchaseCancel");
            } else if (event.equals("PURCHASE_OK")) {
                String ItemID = eventData[0];
                eventbundle.putString("ItemID", ItemID);
                nicePlaylogger.logEvent("EventPurchaseOK", eventbundle);
            } else if (event.equals("STORE_OPEN")) {
                nicePlaylogger.logEvent("EventStoreOpen");
            } else if (event.equals("CHAT")) {
                nicePlaylogger.logEvent("EventChat");
            } else if (event.equals("GAMEMAIL")) {
                String ServerID = eventData[0];
                eventbundle.putString("ServerID", ServerID);
                nicePlaylogger.logEvent("EventGameMail", eventbundle);
            } else if (event.equals("GAMEMAIL_RECEIVE")) {
                String ServerID = eventData[0];
                eventbundle.putString("ServerID", ServerID);
                nicePlaylogger.logEvent("EventGameMailReceive", eventbundle);
            } else if (event.equals("SKILL_UP")) {
                String ServerID = eventData[0];
                String SkillID = eventData[1];
                String SkillLevel = eventData[2];
                eventbundle.putString("ServerID", ServerID);
                eventbundle.putString("SkillID", SkillID);
                eventbundle.putString("SkillLevel", SkillLevel);
                nicePlaylogger.logEvent("EventSkillUp", eventbundle);
            } else if (event.equals("TEAM_CREATE")) {
                // The name logged here is spelled "EvenTeamCreate"; changing it changes the event
                // the logger records.
                nicePlaylogger.logEvent("EvenTeamCreate");
            } else if (event.equals("TEAM_JOIN")) {
                nicePlaylogger.logEvent("EventTeamJoin");
            } else if (event.equals("TEAM_QUIT")) {
                nicePlaylogger.logEvent("EventTeamQuit");
            } else if (event.equals("OPEN_BACKPACK")) {
                nicePlaylogger.logEvent("EventBackPackOpen");
            } else if (event.equals("ENTER_ACTIVITY")) {
                String ActivityID = eventData[0];
                eventbundle.putString("activityid", ActivityID);
                nicePlaylogger.logEvent("EventActivityEnter", eventbundle);
            } else if (event.equals("CHAT_OPEN")) {
                nicePlaylogger.logEvent("EventChatOpen");
            } else if (event.equals("CHAT_OPEN_GUILD")) {
                nicePlaylogger.logEvent("EventChatOpenGuild");
            } else if (event.equals("COMBAT_POWER")) {
                String amount = eventData[0];
                eventbundle.putString("Amount", amount);
                nicePlaylogger.logEvent("EventCombatPower", eventbundle);
            } else if (event.equals("GAME_USER_INFO")) {
                String roleid = eventData[0];
                String level = eventData[1];
                String CP = eventData[2];
                // GAME_USER_INFO needs six entries, read in the order role id, level, CP, VIP
                // level, cash point and game point.
                String vip = eventData[3];
                String vip_money = eventData[4];
                String achievement_point = eventData[5];
                eventbundle.putString("RoleID", roleid);
                eventbundle.putString("Level", level);
                eventbundle.putString("CP", CP);
                eventbundle.putString("VIPLevel", vip);
                eventbundle.putString("CashPoint", vip_money);
                eventbundle.putString("GamePoint", achievement_point);
                nicePlaylogger.logEvent("EventGameUserInfo", eventbundle);
            } else if (event.equals("STORE_CLOSE")) {
                nicePlaylogger.logEvent("EventStoreClose");
            } else if (event.equals("GIFT_CODE")) {
                String giftode = eventData[0];
                eventbundle.putString("ItemID", giftode);
                nicePlaylogger.logEvent("EventGiftCode", eventbundle);
            } else if (event.equals("PATH_START")) {
                nicePlaylogger.logEvent("EventPathStart");
            } else if (event.equals("PATH_END")) {
                nicePlaylogger.logEvent("EventPathEnd");
            } else if (event.equals("STAGE_START")) {
                String stageid = eventData[0];
                eventbundle.putString("StageID", stageid);
                nicePlaylogger.logEvent("EventStageStart", eventbundle);
            } else if (event.equals("STAGE_END")) {
                String stageid = eventData[0];
                eventbundle.putString("StageID", stageid);
                nicePlaylogger.logEvent("EventStageEnd", eventbundle);
            } else if (event.equals("ITEM_GET")) {
                String itemid = eventData[0];
                eventbundle.putString("ItemID", itemid);
                nicePlaylogger.logEvent("EventItemGet", eventbundle);
            } else if (event.equals("STAGE_QUICK_PASS")) {
                String stageid = eventData[0];
                String passnum = eventData[1];
                eventbundle.putString("StageID", stageid);
                eventbundle.putString("PassNum", passnum);
                nicePlaylogger.logEvent("EventStageQuickPass", eventbundle);
            }
        }

    }

    /**
     * Needs a prior sign-in and otherwise only logs. A total of -1 or below unlocks the
     * achievement outright; any other value, 0 included, increments it by total. For example (ID,
     * -1) unlocks it and (ID, 5) adds 5 steps.
     */
    public void nsNewClient_AchievementUnlock(String ID, int total) {

        if (mIsSignIn) {

            if (total <= -1) {
                npPlayGameSDK.unlockAccomplishments(ID);
            } else {
                npPlayGameSDK.incrementAccomplishments(ID, total);
            }
        } else {
            Log.d(TAG, "unlock Achievement fail. not sign in");
        }
    }

    /**
     * A delay in seconds above zero schedules a notification; zero or below shows one now. For
     * example delay 60 becomes 60 000 ms. The immediate call passes info before title, the reverse
     * of the scheduled call.
     */
    public void nsNewClient_AddLocalNotification(String title, String info, int delay) {
        Log.d(TAG, String.format("AddLocalNotification, title=%s, msg=%s, delay=%s", title, info, delay).toString());
        if (delay > 0) {
            // The long literal makes the multiplication 64-bit, so large second counts do not
            // overflow int.
            long delaySec = delay * 1000L;
            Log.d(TAG, String.format("AddLocalNotification, delayMilliSec=%s", String.valueOf(delaySec)).toString());
            AldaTiaGCMRegister.AddScheduledService(instance, delaySec, title, info);
        } else {
            AldaTiaGCMRegister.AddNotification(instance, info, title);
        }
    }

    public void nsNewClient_ClearNotificationInfo() {
        AldaTiaGCMRegister.ClearNotificationInfo(instance);
    }

    /**
     * Customer service opens only after sign-in, using the app id, the given server and user ids,
     * and the language code set earlier.
     */
    public void nsNewClient_StartSupportCenter(String serverid, String userid) {
        Log.d(TAG, String.format("StartSupportCenter, serverid=%s, roleid=%s", serverid, userid).toString());
        if (mIsSignIn) {
            Log.d(TAG, String.format("StartSupportCenter, userid=%s", userid).toString());
            // Copied into final locals because the anonymous Runnable can capture only effectively
            // final variables.
            final String sid = serverid;
            final String rid = userid;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    npPlayGameSDK.showCustomerService(mAppid, sid, rid, mLanguage);
                }
            });

        } else {
            Log.d(TAG, "StartSupportCenter, not sign in.");
        }
    }

    /**
     * Handles results from the second billing activity. A null Intent reports -99. Code 1 reports
     * the trade id with an empty order id. Any other code is first passed to the error helper with
     * this activity, and then its code and message go to Unity.
     */
    private void BuyProductResultProcOneStore(Intent result) {
        if (result == null) {
            Hashtable<String, Object> ret = new Hashtable<String, Object>();
            ret.put("code", -99);
            ret.put("info", "BuyProductResultProc Intent is null");
            JSONObject jsonOBJ = getCallbackJson(ret);
            unityCallback(jsonOBJ);
            return;
        }

        // Assumes the returned Intent carries extras; code and message are read from them with the
        // billing activity's key names.
        int rc = result.getExtras().getInt(AldaTiaOneStore17V3.Code);
        String msg = result.getExtras().getString(AldaTiaOneStore17V3.Message);
        if (rc == 1) {
            String TradeID = result.getExtras().getString(AldaTiaOneStore17V3.Tradeid);
            Hashtable<String, Object> ret = new Hashtable<String, Object>();
            ret.put("code", rc);
            ret.put("tradeid", TradeID);
            ret.put("orderid", "");  //no oneStore order id
            JSONObject jsonOBJ = getCallbackJson(ret);
            unityCallback(jsonOBJ);
        } else {
            AldaTiaOneStoreResult.handleErrorStatus(this, rc, msg);
            Hashtable<String, Object> ret = new Hashtable<String, Object>();
            ret.put("code", rc);
            ret.put("info", msg);
            JSONObject jsonOBJ = getCallbackJson(ret);
            unityCallback(jsonOBJ);
        }
    }

    /**
     * Handles results from the first billing activity, launched by nsNewClient_BuyProduct. Code 1
     * sends the trade and order ids, -11 sends a fixed binding message, and any other code sends
     * the activity's own message. A null Intent, as when the activity returns no data, reports
     * -99.
     */
    private void BuyProductResultProc(Intent result) {
        if (result == null) {
            Hashtable<String, Object> ret = new Hashtable<String, Object>();
            ret.put("code", -99);
            ret.put("info", "BuyProductResultProc Intent is null");
            JSONObject jsonOBJ = getCallbackJson(ret);
            unityCallback(jsonOBJ);
            return;
        }

        int ret = result.getExtras().getInt(AldaTiaGBillingV3.code);
        String msg = result.getExtras().getString(AldaTiaGBillingV3.message);
        if (ret == 1) {
            String TradeID = result.getExtras().getString(AldaTiaGBillingV3.Tradeid);
            String OrderID = result.getExtras().getString(AldaTiaGBillingV3.Order);
            Hashtable<String, Object> result2 = new Hashtable<String, Object>();
            //fill data
            result2.put("code", ret);
            result2.put("tradeid", TradeID);
            result2.put("orderid", OrderID);
            JSONObject jsonOBJ = getCallbackJson(result2);
            //callback to unity
            unityCallback(jsonOBJ);
        } else if (ret == -11) {
            Hashtable<String, Object> result2 = new Hashtable<String, Object>();
            //fill data
            result2.put("code", ret);
            result2.put("info", "尚未綁定Google，請至設定綁定Google");
            JSONObject jsonOBJ = getCallbackJson(result2);
            //callback to unity
            unityCallback(jsonOBJ);
        } else {
            Hashtable<String, Object> result2 = new Hashtable<String, Object>();
            //fill data
            result2.put("code", ret);
            result2.put("info", msg);
            JSONObject jsonOBJ = getCallbackJson(result2);
            //callback to unity
            unityCallback(jsonOBJ);
        }
    }

    /**
     * Starts the second billing activity with request code 3167 without checking sign-in, so the
     * player id sent is whatever mNPGameUid holds and is empty before any sign-in. The outcome
     * returns through onActivityResult to BuyProductResultProcOneStore, then to the target stored
     * here.
     */
    public void nsNewClient_BuyProductOneStore(String gameobjectName, String funcName, String ItemID, String Order,
                                               final String servid, final String roleid, final String base64PublicKey,
                                               final String oneStoreAPPID, String ItemName, String ItemPrice) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        final String playerID = mNPGameUid;

        final Intent intent = new Intent(instance, AldaTiaOneStore17V3.class);
        Bundle b = new Bundle();

        b.putString(AldaTiaOneStore17V3.OneStoreAPPID, oneStoreAPPID);
        b.putString(AldaTiaOneStore17V3.ItemID, ItemID);
        b.putString(AldaTiaOneStore17V3.ItemName, ItemName);
        b.putString(AldaTiaOneStore17V3.ItemPrice, ItemPrice);
        b.putString(AldaTiaOneStore17V3.PublicKey, base64PublicKey);
        b.putString(AldaTiaOneStore17V3.AldaTiaAppid, mAppid);
        b.putString(AldaTiaOneStore17V3.User_ID_9s, playerID);

        b.putString(AldaTiaOneStore17V3.Server, servid);
        b.putString(AldaTiaOneStore17V3.Role, roleid);

        b.putString(AldaTiaOneStore17V3.Order, Order);
        // Debug mode is always requested for this billing activity.
        b.putBoolean(AldaTiaOneStore17V3.DebugMode, true);

        intent.putExtras(b);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The intent is built on the caller's thread, and only the activity start is moved
                // to the UI thread.
                mActivity.startActivityForResult(intent, 3167);
            }
        });

    }

    /**
     * Starts the first billing activity only after sign-in; otherwise it answers at once with code
     * 0. The result comes back through onActivityResult with the activity's request code and is
     * decoded by BuyProductResultProc. The level goes under a literal "Level" key, unlike the
     * other fields, which use the activity's key names.
     */
    public void nsNewClient_BuyProduct(String gameobjectName, String funcName, final String ItemID, String Order,
                                       final String servid, String level, final String roleid,
                                       final String base64PublicKey) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        if (mIsSignIn) {
            final String playerID = mNPGameUid;

            final Intent intent = new Intent(instance, AldaTiaGBillingV3.class);
            Bundle b = new Bundle();
            b.putString(AldaTiaGBillingV3.base64EncodedPublicKey, base64PublicKey);
            b.putString(AldaTiaGBillingV3.ItemID, ItemID);
            b.putString(AldaTiaGBillingV3.User_ID_9s, playerID);
            b.putBoolean(AldaTiaGBillingV3.DebugMode, true);
            b.putString(AldaTiaGBillingV3.APPID, mAppid);
            b.putString(AldaTiaGBillingV3.Server, servid);
            b.putString("Level", level);
            b.putString(AldaTiaGBillingV3.Role, roleid);
            b.putString(AldaTiaGBillingV3.Order, Order);
            intent.putExtras(b);

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.startActivityForResult(intent, AldaTiaGBillingV3.GBilling_REQUEST);
                }
            });

        } else {
            Hashtable<String, Object> ret = new Hashtable<String, Object>();
            ret.put("code", 0);
            ret.put("info", "尚未登入");
            JSONObject jsonOBJ = getCallbackJson(ret);
            unityCallback(jsonOBJ);
        }
    }

    /**
     * Queries item details for the given product ids and passes the listener's code and data
     * string to Unity as "code" and "info"; the listener's msg is not sent. The query starts on
     * the caller's thread.
     */
    public void nsNewClient_GetProductInfo(String gameobjectName, String funcNameProductInfo, String[] productIdArray, String base64PublicKey) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcNameProductInfo;

        AldaTiaGBillingItem gbtItem = new AldaTiaGBillingItem();

        gbtItem.getGBillingData(this, productIdArray, base64PublicKey, new AldaTiaGBillingItem.OnGBillingItemListener() {
            @Override
            public void onQueryFinished(int code, String data, String msg) {
                Hashtable<String, Object> result2 = new Hashtable<String, Object>();
                //fill data
                result2.put("code", code);
                result2.put("info", data);
                JSONObject jsonOBJ = getCallbackJson(result2);
                unityCallback(jsonOBJ);
            }
        });
    }

    public void nsNewClient_RegisterGCM() {
        AldaTiaGCMRegister.register(this);
    }

    public void nsNewClient_UnregisterGCM() {
        AldaTiaGCMRegister.unregister(this);
    }

    /**
     * Clears the sign-in flag before asking the SDK to refresh, so purchases, achievements and
     * customer service are refused until NPSignInSuccess sets it again. It sends nothing to Unity
     * unless mShouldRefresh was set by nsNewClient_Auth.
     */
    public void nsNewClient_RefreshToken() {
        mIsSignIn = false;
        npPlayGameSDK.refreshToken();
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package.
     */
    private int resourcesID(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * An empty name gives -1 without a lookup, while a name that isn't found gives 0 from
     * getIdentifier. For example "" gives -1 and "no_such_image" gives 0.
     */
    public int getIDFromDrawable(String ID) {
        int resID = -1;
        if (!ID.isEmpty()) {
            resID = resourcesID(ID, "drawable");
        }
        return resID;
    }

    /**
     * Replaces the primary clip with plain text labelled "data".
     */
    public void nsNewClient_CopyTextToClipboard(String text) {
        clipboard = (ClipboardManager) mActivity.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Shows the rating dialog on the UI thread and sends each of its events as code, selection and
     * message.
     */
    public void nsNewClient_NewStarRating(String gameobjectName, String funcName, final int orientation, final String serverID, final String roleID) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                NPRateBuilder starRation = new NPRateBuilder(mActivity, orientation, mAppid, serverID, roleID);
                starRation.setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
                    @Override
                    public void onEvent(int code, int status, String message) {
                        Hashtable<String, Object> result = new Hashtable<String, Object>();
                        result.put("code", code);
                        result.put("selection", status);
                        result.put("message", message);
                        JSONObject jsonOBJ = getCallbackJson(result);
                        unityCallback(jsonOBJ);
                    }
                });

                starRation.create().show();
            }
        });

    }

    /**
     * The arguments go to the SDK in the order roleID, server, the reverse of this method's
     * parameters.
     */
    public void nsNewClient_SetToolListInfo(String server, String roleID) {
        npPlayGameSDK.setToolListInfo(roleID, server);
    }

    /**
     * Builds the customizable rating dialog from string options in map. Image keys name drawables
     * and resolve through getIDFromDrawable, so a missing key gives -1. Missing text keys give "".
     * "color" is parsed only when longer than one character, and "size" must be an integer string.
     * The dialog's button clicks are sent to the target stored here.
     */
    public void nsNewClient_StarRating(String gameobjectName, String funcName, final int orientation, final String serverID, final String roleID, Map<String, String> map) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;

        // The map's values are already Strings, so toString adds nothing, but map.get returns null
        // for a key present with a null value, which would throw here.
        final int ratingImgID = getIDFromDrawable(map.containsKey("ratingImageID") ? map.get("ratingImageID").toString() : "");
        final int serviceImgID = getIDFromDrawable(map.containsKey("serviceImageID") ? map.get("serviceImageID").toString() : "");
        final int cancelImgID = getIDFromDrawable(map.containsKey("cancelImageID") ? map.get("cancelImageID").toString() : "");
        final int bannerImgID = getIDFromDrawable(map.containsKey("bannerImageID") ? map.get("bannerImageID").toString() : "");
        final int dialogImgID = getIDFromDrawable(map.containsKey("dialogImageID") ? map.get("dialogImageID").toString() : "");
        final String cancelButtonTxt = map.containsKey("cancelButtonTxt") ? map.get("cancelButtonTxt").toString() : "";
        final String serviceButtonTxt = map.containsKey("serviceButtonTxt") ? map.get("serviceButtonTxt").toString() : "";
        final String ratingButtonTxt = map.containsKey("ratingButtonTxt") ? map.get("ratingButtonTxt").toString() : "";


        // The one-character default keeps color at -1 when no "color" key is given; a
        // single-character value is treated the same way.
        String colorString = " ";
        if (map.containsKey("color")) {
            colorString = map.get("color").toString();
        }

        int color = -1;
        if (colorString.length() > 1) {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color such as "red", and
            // throws IllegalArgumentException otherwise, before the dialog is shown.
            color = Color.parseColor(colorString);
        }

        int size = -1;
        if (map.containsKey("size")) {
            // Integer.valueOf throws NumberFormatException for text such as "14sp".
            size = Integer.valueOf(map.get("size"));
        }

        // Copied into final locals so the Runnable below can capture them.
        final int finalColor = color;
        final int finalSize = size;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPToolList.RateBuilder rateBuilder = new NPToolList.RateBuilder(mActivity, orientation, mAppid, serverID, roleID);
                rateBuilder.setRatingButtonImage(ratingImgID)
                        .setServiceButtonImage(serviceImgID)
                        .setCancelButtonImage(cancelImgID)
                        .setBannerImage(bannerImgID)
                        .setDialogBackgroundImage(dialogImgID)
                        .setCancelButtonTxt(cancelButtonTxt)
                        .setRatingButtonTxt(ratingButtonTxt)
                        .setServiceButtonTxt(serviceButtonTxt)
                        .setButtonTextColor(finalColor)
                        .setButtonTextSize(finalSize)
                        .setCustomDialogListener(new NPToolList.onCustomDialogListener() {

                            @Override
                            public void onDialogClick(NPToolList.CustomDialogCode status) {
                                // Maps each click to a reply: Rating gives code 1 and info 1,
                                // Service gives code 1 and info 2, Cancel gives code 0 and info 0,
                                // and any other status gives code 0 and info -1.
                                switch (status) {
                                    case Rating:
                                        Hashtable<String, Object> result = new Hashtable<String, Object>();
                                        result.put("code", 1);
                                        result.put("info", 1);
                                        JSONObject jsonOBJ = getCallbackJson(result);
                                        unityCallback(jsonOBJ);
                                        break;

                                    case Service:
                                        Hashtable<String, Object> result1 = new Hashtable<String, Object>();
                                        result1.put("code", 1);
                                        result1.put("info", 2);
                                        JSONObject jsonOBJ1 = getCallbackJson(result1);
                                        unityCallback(jsonOBJ1);
                                        break;

                                    case Cancel:
                                        Hashtable<String, Object> result2 = new Hashtable<String, Object>();
                                        result2.put("code", 0);
                                        result2.put("info", 0);
                                        JSONObject jsonOBJ2 = getCallbackJson(result2);
                                        unityCallback(jsonOBJ2);
                                        break;
                                    default:
                                        Hashtable<String, Object> result3 = new Hashtable<String, Object>();
                                        result3.put("code", 0);
                                        result3.put("info", -1);
                                        JSONObject jsonOBJ3 = getCallbackJson(result3);
                                        unityCallback(jsonOBJ3);
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    public void nsNewClient_ShowToolList() {
        // Goes through NPPlayGameSDK.getInstance rather than the npPlayGameSDK field, so it needs
        // no Init and does not set a callback target.
        NPPlayGameSDK.getInstance().showToolList();
    }

    /**
     * Keeps its own callback target, so VIP events from the tool list reach Unity without changing
     * the main observer used by unityCallback. The body mirrors unityCallback, including the -99
     * fallback.
     */
    public void nsNewClient_ToollistVIPCallback(String gameobjectName, String funcName) {
        mToollistVIPUnityGameObjectName = gameobjectName;
        mToollistVIPUnityFuncName = funcName;
        npPlayGameSDK.setToollistVIPListener(new OnToollistVIPListener() {
            @Override
            public void onEvent(int code, String vipLevel) {
                Hashtable<String, Object> retHt = new Hashtable();
                retHt.put("code", code);
                retHt.put("info", vipLevel);
                JSONObject jsonOBJ = getCallbackJson(retHt);
                try {
                    UnityPlayer.UnitySendMessage(mToollistVIPUnityGameObjectName, mToollistVIPUnityFuncName, jsonOBJ.toString());
                } catch (Exception err) {
                    UnityPlayer.UnitySendMessage(mToollistVIPUnityGameObjectName, mToollistVIPUnityFuncName, "{code:-99, info:\"\"}");
                }
            }
        });
    }

    /**
     * The VIP binding dialog's events are sent straight through as code and info.
     */
    public void nsNewClient_VIPDialog(String gameobjectName, String funcName, final int orientation) {
        mObserverUnityGameObjectName = gameobjectName;
        mObserverUnityFuncName = funcName;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npPlayGameSDK.showVIPDialog(mActivity, orientation, new NPVIPDialog.OnVIPBindingListener() {
                    @Override
                    public void onEvent(int code, String info) {
                        Hashtable<String, Object> result2 = new Hashtable<String, Object>();
                        //fill data
                        result2.put("code", code);
                        result2.put("info", info);
                        JSONObject jsonOBJ = getCallbackJson(result2);
                        //callback to unity
                        unityCallback(jsonOBJ);
                    }
                });
            }
        });
    }

    /**
     * Sends the token to AppsFlyer for uninstall tracking, using the application context rather
     * than the activity.
     */
    public void nsNewClient_AFUninstall(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(mActivity.getApplicationContext(), token);
    }

    /**
     * Separate target for InformalLoginSuccess events; while it is null or empty those events
     * still update uid and token but send nothing to Unity.
     */
    private String mInformalLoginUnityGameObjectName;
    private String mInformalLoginUnityFuncName;

    /**
     * Only stores the target; the listener reads it when an informal login succeeds.
     */
    public void nsNewClient_setInformalLoginListener(String gameobjectName, String funcName) {
        mInformalLoginUnityGameObjectName = gameobjectName;
        mInformalLoginUnityFuncName = funcName;
    }

    //Unity SendMessage Data
    private String mObserverUnityGameObjectName;
    /**
     * Shared by almost every entry point, which overwrite this pair on each call, so a listener
     * callback goes to whichever Unity object called last. A pending purchase result, for example,
     * reaches a newer caller if one came in meanwhile.
     */
    private String mObserverUnityFuncName;
    /**
     * Set only by nsNewClient_ToollistVIPCallback and read only by its listener.
     */
    private String mToollistVIPUnityGameObjectName;
    private String mToollistVIPUnityFuncName;

    /**
     * Copies every Hashtable entry into a JSONObject under the same key. Hashtable enumeration
     * order is unspecified, so field order in the JSON text may vary. Any exception gives null,
     * which unityCallback turns into its -99 fallback.
     */
    private JSONObject getCallbackJson(Hashtable htResponses) {
        try {
            JSONObject jsonObject = new JSONObject();
            Enumeration hashKeys = htResponses.keys();
            while (hashKeys.hasMoreElements()) {
                String key = hashKeys.nextElement().toString();
                jsonObject.put(key, htResponses.get(key));
            }
            return jsonObject;
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * Sends the JSON text to the current observer. A null jsonObj makes toString throw a
     * NullPointerException, which is caught, and a fixed code -99 string is sent instead. If
     * UnitySendMessage itself throws, the fallback call can throw again, uncaught.
     */
    private void unityCallback(JSONObject jsonObj) {
        try {
            UnityPlayer.UnitySendMessage(mObserverUnityGameObjectName, mObserverUnityFuncName, jsonObj.toString());
        } catch (Exception err) {
            UnityPlayer.UnitySendMessage(mObserverUnityGameObjectName, mObserverUnityFuncName, "{code:-99, info:\"\"}");
        }

    }
    
    /**
     * Takes the SDK singleton and registers the listener that turns SDK events into Unity
     * callbacks and updates the shared sign-in state. Codes not listed in the switch are logged
     * and otherwise ignored.
     */
    private void initNPPlayGameSDK() {
        mIsSignIn = false;
        npPlayGameSDK = NPPlayGameSDK.getInstance();
        npPlayGameSDK.setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
            @Override
            public void event(String key, int resultCode, String message, Bundle data) {
                Log.d(TAG, "callback event code:" + String.valueOf(resultCode));
                Log.d(TAG, "callback event message:" + message);
                JSONObject jsonOBJ;
                Hashtable<String, Object> resulthtMap;
                boolean isGooglePlayBound;
                // NPCallBackKeys.valueOf maps the integer result code to an enum constant and is
                // switched on directly; there is no case for a null result.
                switch (NPCallBackKeys.valueOf(resultCode)) {
                    case PermissionsDenied:
                        // A denial sends a login error only while nsNewClient_Auth is waiting on a
                        // refresh; otherwise it is ignored.
                        if (mShouldRefresh) {
                            mShouldRefresh = false;
                            mIsSignIn = false;
                            resulthtMap = new Hashtable<String, Object>();
                            resulthtMap.put("code", -1);
                            resulthtMap.put("info", "Login Error");
                            jsonOBJ = getCallbackJson(resulthtMap);
                            unityCallback(jsonOBJ);
                        }
                        break;
                    case NPSignInSuccess:
                        mNPGameUid = data.getString(NPPlayGameKeys.NPGameUid.toString());
                        mNPToken = data.getString(NPPlayGameKeys.TOKEN.toString());
                        // Sign-in success always updates uid, token, the flag and the token clock,
                        // restarting the three-minute window used by nsNewClient_Auth.
                        mIsSignIn = true;
                        mTokenTime = new Timestamp(System.currentTimeMillis());
                        isGooglePlayBound = data.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());

                        if (mIsSignIn) {
                            // Unity hears about the sign-in only when a refresh was requested by
                            // nsNewClient_Auth; otherwise the new state waits for the next
                            // nsNewClient_Auth call.
                            if (mShouldRefresh) {
                                mShouldRefresh = false;
                                resulthtMap = new Hashtable<String, Object>();
                                resulthtMap.put("code", 1);
                                resulthtMap.put("uid", mNPGameUid);
                                resulthtMap.put("token", mNPToken);
                                resulthtMap.put("name", mGooglePlayName);
                                resulthtMap.put("photo", mGooglePlayPicUrl);
                                // Unlike the cached reply in nsNewClient_Auth, this reply also
                                // carries the "binding" flag.
                                resulthtMap.put("binding", isGooglePlayBound);

                                jsonOBJ = getCallbackJson(resulthtMap);
                                unityCallback(jsonOBJ);
                            }
                        }
                        break;
                    case GooglePlaySignInSuccess:
                        // Stores the display name and photo URL only; they appear in the next
                        // sign-in reply, and no callback is sent here.
                        mGooglePlayPicUrl = data.getString(NPPlayGameKeys.ICONIMAGEURL.toString());
                        mGooglePlayName = data.getString(NPPlayGameKeys.DISPLAYNAME.toString());
                        break;
                    // Binding replaces uid and token but does not change mIsSignIn or restart the
                    // token clock.
                    case BindindSuccess:
                        mNPGameUid = data.getString(NPPlayGameKeys.NPGameUid.toString());
                        mNPToken = data.getString(NPPlayGameKeys.TOKEN.toString());
                        isGooglePlayBound = data.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());

                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", 1);
                        resulthtMap.put("type", "Binding");
                        resulthtMap.put("uid", mNPGameUid);
                        resulthtMap.put("token", mNPToken);
                        resulthtMap.put("binding", isGooglePlayBound);

                        jsonOBJ = getCallbackJson(resulthtMap);
                        unityCallback(jsonOBJ);
                        break;
                    // A switch replaces uid and token without restarting the token clock, so
                    // nsNewClient_Auth may still refresh on its next call if three minutes have
                    // passed since the last sign-in.
                    case SwitchAccountSuccess:
                        mNPGameUid = data.getString(NPPlayGameKeys.NPGameUid.toString());
                        mNPToken = data.getString(NPPlayGameKeys.TOKEN.toString());
                        isGooglePlayBound = data.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());

                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", 1);
                        resulthtMap.put("type", "Switch");
                        resulthtMap.put("uid", mNPGameUid);
                        resulthtMap.put("token", mNPToken);
                        resulthtMap.put("binding", isGooglePlayBound);

                        jsonOBJ = getCallbackJson(resulthtMap);
                        unityCallback(jsonOBJ);
                        break;
                    case SwitchAccountError:
                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", -1);
                        resulthtMap.put("info", "Switch error");
                        jsonOBJ = getCallbackJson(resulthtMap);
                        unityCallback(jsonOBJ);
                        break;
                    // Closing the switch or bind dialog is reported as code 0, distinct from the
                    // -1 switch error.
                    case SwitchBindDialogClose:
                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", 0);
                        resulthtMap.put("info", "Switch Failed");
                        jsonOBJ = getCallbackJson(resulthtMap);
                        unityCallback(jsonOBJ);
                        break;
                    // A transfer replaces the uid and token like a switch, but its reply uses
                    // "info" rather than "type".
                    case AccountTransferSuccess:
                        mNPGameUid = data.getString(NPPlayGameKeys.NPGameUid.toString());
                        mNPToken = data.getString(NPPlayGameKeys.TOKEN.toString());
                        isGooglePlayBound = data.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());

                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", 1);
                        resulthtMap.put("info", "Transfer Success");
                        resulthtMap.put("uid", mNPGameUid);
                        resulthtMap.put("token", mNPToken);
                        resulthtMap.put("binding", isGooglePlayBound);

                        jsonOBJ = getCallbackJson(resulthtMap);
                        unityCallback(jsonOBJ);
                        break;
                    case AccountTransferDialogClose:
                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", 0);
                        resulthtMap.put("info", "Transfer Failed");
                        jsonOBJ = getCallbackJson(resulthtMap);
                        unityCallback(jsonOBJ);
                        break;
                    // Informal login updates uid and token but replies only to the target set by
                    // nsNewClient_setInformalLoginListener, never to the main observer.
                    case InformalLoginSuccess:
                        mNPGameUid = data.getString(NPPlayGameKeys.NPGameUid.toString());
                        mNPToken = data.getString(NPPlayGameKeys.TOKEN.toString());
                        isGooglePlayBound = data.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());

                        resulthtMap = new Hashtable<String, Object>();
                        resulthtMap.put("code", 1);
                        resulthtMap.put("type", "InformalLogin");
                        resulthtMap.put("uid", mNPGameUid);
                        resulthtMap.put("token", mNPToken);
                        resulthtMap.put("binding", isGooglePlayBound);

                        jsonOBJ = getCallbackJson(resulthtMap);

                        if (mInformalLoginUnityGameObjectName != null && mInformalLoginUnityFuncName != null
                                && !mInformalLoginUnityGameObjectName.isEmpty() && !mInformalLoginUnityFuncName.isEmpty()) {
                            try {
                                UnityPlayer.UnitySendMessage(mInformalLoginUnityGameObjectName, mInformalLoginUnityFuncName, jsonOBJ.toString());
                            } catch (Exception err) {
                                UnityPlayer.UnitySendMessage(mInformalLoginUnityGameObjectName, mInformalLoginUnityFuncName, "{code:-99, info:\"\"}");
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Assigned in initNPPlayGameSDK, so entry points that use it throw NullPointerException if
     * called before onCreate has run Init.
     */
    private NPPlayGameSDK npPlayGameSDK;
}
