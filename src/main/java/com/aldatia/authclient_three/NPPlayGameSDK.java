/*
 * Singleton SDK facade that a game registers with initPlayGameServices. It hooks the Application's
 * activity lifecycle and, for the main activity only, builds one AuthHttpClient with listeners for
 * each feature, asks the server for maintenance status, and runs the privacy, membership and
 * permission prompts. It then logs in by Google Play Games, Facebook, a saved guest account or a
 * QA query string. Server replies arrive on those listeners, are saved through LocalData, and are
 * reported through one onNPServiceListener, or held in NPUserData until a listener is set. Account
 * switch, bind and transfer run as numbered steps on reused CustomDialogs.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayersClient;
import com.aldatia.asniceplayfcmclient.NPFirebaseTopic;
import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPMembershipDialogFragment;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;
import java.util.Locale;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.tasks.OnSuccessListener;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import java.io.UnsupportedEncodingException;
import org.json.JSONObject;
import com.aldatia.toollist_three.main.NPToolListActivity;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import java.util.ArrayList;
import android.provider.Settings;
import com.aldatia.niceplayevent.AldaTiaEvent;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.aldatia.auth.util.NPEventTool;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.auth.util.NPQRCodeTool;
import com.aldatia.auth.util.NPResolutionCounter;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDialog;
import com.aldatia.vip_three.NPVIPHttpClient;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import java.net.URLEncoder;

public class NPPlayGameSDK{
    private static final String url = "https://service-webpage.example/Contact/Index?";
    //This is for version code
    private static final String SDK_VERSION = "npplaygamesdkV3_1.8.42";
    /**
     * Callback for getWebAccountLogin. Code 1 brings a bundle with "Account" and "PassWord" from
     * processWebAccountJsonData, -1 means the HTTP call failed (bundle null), and -11 means
     * neither Google Play nor Facebook is bound locally, so no request was sent.
     */
    public interface onWebAccountLoginListener {
        void event(int nCode,String sMessage,Bundle mBundle);
    }
    /**
     * Single channel back to the game. sCommand is the event group passed to
     * SendListenerAfterActive ("AldaTiaLogin", "NPGoogleSwitch", "NPFBSwitch", "NPInformalLogin").
     * nCode is the result, for example 1 sign-in, 10 Google player fetched, 24 bound, 25 switched,
     * 35 transfer done, -26 switch/bind dialog closed, -35 transfer dialog closed, -500 network.
     * mBundle, when present, carries game UID, token and binding flags.
     */
    public interface onNPServiceListener {
        void event(String sCommand, int nCode, String sMessage, Bundle mBundle);
    }

    private static final String TAG = "NPGameLog";
    private static final String NPCheck = "NPCheck";
    private static final String TAG_FB = "NPGameLogFB";
    private static final String BaseGameUtilsClassPath = "com.google.example.games.basegameutils.BaseGameActivity";
	/**
	 * Set true at the end of the Google client setup in npOnCreate. loginProcess and the
	 * achievement, leaderboard and event helpers only log "not init" while it is still false, so
	 * none of them work before the main activity has been created.
	 */
	public static boolean isInitPlayGameServices = false;
	/**
	 * Created on the first getInstance call with no locking, so that first call should come from
	 * the main thread, which also fixes the looper of the Handler field.
	 */
	private static NPPlayGameSDK instance = null;
	/**
	 * Overwritten from the SDKLog field of each maintain reply in processHelmetJsonData; the field
	 * must hold an integer string or the whole reply is abandoned.
	 */
	public static int SDKLogState = 0;
	/**
	 * Number of bookmark images delivered by asyncImageLoader with type 1. showToolList and
	 * processVIPStatusJsonData reset it to 0 before a bookmark reload, and the loader callback
	 * compares it with imageJsonArray.length() to tell when every queued download has arrived.
	 */
	public static int taskCount;
	private static boolean isRestart;

	public static final String PASSWORD = "PassWord";
	public static final String ACCOUNT = "Account";
	// VIP
	public static boolean isVIPPlayer = false;

    // Request code to use when launching the resolution activity
    private static int RC_SIGN_IN = 9001;
    private static int RC_UNUSED = 5001;
    /**
     * Request code passed to requestPermissions in hasPermissions. onRequestPermissionResult
     * returns at once for any other code, so the host must forward the platform result with this
     * code unchanged, or isPermissionShowing stays true and login never continues.
     */
    public static int PREMISSION_CODE = 9002;
    // Request code to use when showing the achievements UI
    private static final int RC_ACHIEVEMENT_UI = 9003;
    // Request code to use when showing the leaderboard UI
    private static final int RC_LEADERBOARD_UI = 9004;

    //与google server连接失败的错误代码
	private static int onConnectionFailedCode;
    /**
     * Lifetime of an account-transfer code in seconds (3 minutes). getAccountTransferToken
     * compares the age of the saved token against it, and the countdown thread in step 5 counts
     * down from it.
     */
    private static final int LIMIT_TIME = 180;

    /**
     * Request code for the scanner started in showQRCodeScanner. The host must route the matching
     * activity result to onQRCodeResult, because onActivityResult here only handles RC_SIGN_IN.
     */
    public static final int QRCODE_REQUESTCODE = 1334763;
    private String npAppid = "";
	/**
	 * Channel names as the server stores them. Most requests and isChannelBinding calls repeat the
	 * same text as literals ("GooglePlay", "FB", "GameCenter"), so changing a constant alone does
	 * not change those call sites.
	 */
	public static final String OpenIDChannel = "GooglePlay";
	public static final String GCIDChannel = "GameCenter";
	public static final String FBIDChannel = "FB";
    /**
     * Written by setSSL; no method in this class reads it.
     */
    public static boolean sslStatus = true;

	/**
	 * Language codes shared by settingLanguage, settingTopic, unsettingTopic, getHetmetInfo and
	 * showCustomerService: 0 en-US, 1 zh-TW, 2 zh-CN, 3 ko-KR, 4 ja-JP, and every other value
	 * falls back to en-US.
	 */
	public static final int ZH_TW = 1;
	public static final int ZH_CN = 2;
	public static final int KR = 3;
	public static final int JP = 4;
	public static final int EN = 0;

    /**
     * Banner size in pixels from setHelmetInfo. In landscape the width is the long side and in
     * portrait the short side; the maintenance and privacy dialogs take their size and their
     * button size from these values.
     */
    private int helmetHeight;
    private int helmetWidth;

    /**
     * Event-group names for the game listener; SendListenerAfterActive calls pass the same text as
     * literals rather than these fields.
     */
    private final String NPLoginName = "AldaTiaLogin";
    public final String NPGoogleSwitchName = "NPGoogleSwitch";
    public final String NPFBSwitchName = "NPFBSwitch";
	//訪客登入需要新加口
	public final String NPInformalLoginName = "NPInformalLogin";
	/**
	 * Filled from each maintain reply. MemberVersion is compared with the saved version in
	 * isVersionChange to decide whether the membership dialog appears, and the URLs become the
	 * links in the privacy and membership dialogs.
	 */
	public static String MemberURL = "";
	public static String MemberUpdateURL = "";
	public static String MemberVersion = "";
	public static String PrivacyURL = "";
	/**
	 * nLanguage stays -1 until a language is chosen by initPlayGameServices or settingLanguage.
	 * checkLocalLanguage replaces -1 with defaultLanguage (0, English) when no language is saved
	 * locally.
	 */
	private int defaultLanguage = 0;
	private int nLanguage = -1;

	/**
	 * Language whose push topic is currently subscribed, -1 before settingTopic first runs.
	 * unsettingTopic compares the requested language against it to move the subscription.
	 */
	private int nTopic = -1;
    private static final String GooglePlayGamePackageName = "com.google.android.play.games";
    // google play store package names
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String GooglePlayStorePackageNameOld = "com.google.market";

    /**
     * Game listener. While it is null, SendListenerAfterActive keeps only the latest event in
     * NPUserData statics, and setPlayGameServiceListener replays that event once the listener
     * arrives.
     */
    onNPServiceListener mListener = null;
	onWebAccountLoginListener webAccountLoginListener = null;

	// for Server use httpclient
    AuthHttpClient authhttpclient = null;

    // for user data~~~~~
    private NPUserData npUserData = null;
    /**
     * Google Play Games player ID from the latest onConnected. It is the ID sent for OpenIDLogin,
     * SwitchOpenID, QuerySwitchOpenID and DeactiveAccount, and processAuthJsonData saves it. It
     * lives only in memory, so it is empty after a restart until Google sign-in runs again.
     */
    private String openID = "";
    private String playGameName = "";
	/**
	 * Copy of openID and its channel taken when a bind starts, so the later BindingOpenID request
	 * and the data saved on success refer to the account picked for binding, even if openID
	 * changes in between.
	 */
	private String bindingOpenID = "";
	private String bindingOpenIDChannel = "";

    /**
     * Activity used for every dialog, toast, intent and request. npOnCreate, npOnStart and
     * getWebAccountLogin set it; nearly every other method dereferences it, so one of those must
     * run first.
     */
    private Activity mAct;
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;
    private NPMembershipDialogFragment npMembershipDialogFragment;
    /**
     * Fully qualified class name of the activity that drives the SDK. When it is empty,
     * isMainActivity falls back to the launcher-category test.
     */
    private String mainActivityFullPath = "";
    /**
     * Transfer code typed in step 4, kept until step 8 sends it as the last field of
     * UseAccountMigrate.
     */
    private String temp_token = "";
	/**
	 * Role ID and level read from the GameRoleInfo of a TransferTokenQuery reply, shown in the
	 * step 8 confirmation text.
	 */
	private String roleID = "";
	private String roleLevel = "";
	/**
	 * JSON text with userID and userLevel built by showTransferCustomDialog;
	 * getAccountTransferToken sends it as the language-position field of GetAccTransferToken.
	 */
	private String gameRoleInfo = "";
	/**
	 * Features enabled in the last tool-list state reply ("Toollist" and/or "Chatroom"), handed to
	 * npToolList when the icon is shown.
	 */
	private List<String> toollistFunctionList;
	/**
	 * Feature name to activity class name. The class is resolved with Class.forName only when the
	 * banner opens it, so a missing class only logs instead of failing at load. The map is
	 * read-only after this initializer.
	 */
	public static final Map<String,String> npMapClassPath = Collections
			.unmodifiableMap(new HashMap<String,String>() {
				{
					put("Toollist","com.aldatia.toollist_three.main.NPToolListActivity");
					put("Chatroom","com.aldatia.chat_three.NPChatActivity");
				}
			});
    //~~~~~ for dialog~~~~~
    private CustomDialog transferCustomDialog = null; //帳號轉移
    //判斷是不是已經有支dialog存在
    private CustomDialog switchBindCustomDialog = null;
    /**
     * Network-error dialog, created once and reused. While it shows, onStart returns without
     * starting the maintain query.
     */
    private CustomDialog InternetCustomDialog = null; //網路搜尋失敗
    /**
     * Login failure or expired-login dialog. While it shows, refreshToken sends nothing. Setting
     * it to null lets the next auth failure create a fresh one on the UI thread.
     */
    private CustomDialog loginCustomDialog = null;
    // 維護大廳
    private MaintainDialog maintainCustomDialog = null;
    private PrivacyDialog privacyDialog = null;
    /**
     * Privacy consent fragment. showPrivacyAlertDialog returns early while it is showing, and
     * onStop dismisses it.
     */
    private NPCustomDialogFragment npCustomDialogFragment = null;
    /**
     * At most one permission dialog: showPermissionDialog dismisses the current one before
     * building its replacement.
     */
    private NPPermissionDialog npPermissionDialog = null;
    //~~~~Test~~~~~
    private boolean testToollistOpen = true;
    //Use for whether onStart update all of view or not
	public boolean isOnStart = false;

	private boolean mAutoStartSignInflow = true;
	//record if click logout button
	private boolean isSwitchAccount = false;
    //record if bind another account
    private boolean isBindAccount = false;
    /**
     * Loop flag of the countdown thread. It is cleared when the user leaves step 5, when the main
     * activity stops, on an interrupt, and when setDialogTime finds the time has run out.
     */
    private boolean running = true;
    private boolean isRequestPermissions = false;
    private boolean isNewMessage = false;

    //game side have set Screen Orientation or dont
    private int npOrientation = 0;

    // message id to refresh the dialog countdown
    private static final int UPDATE_DIALOG_TIME = 888;
    /**
     * Written by the countdown thread and read on the Handler's thread by setDialogTime, with no
     * locking between the two.
     */
    private long minute = 0;
    private long second = 0;
    /**
     * Image downloader created in createImageLoadingClient; its callback stores each bitmap on the
     * bookmark at the index given and in mImageLruCache.
     */
    private AsyncImageLoader asyncImageLoader = null;
    /**
     * Bitmap cache keyed by image URL and sized in kilobytes. It is created by the first bookmark
     * reply and kept for the life of the process, so a reload skips downloads for cached URLs.
     */
    private LruCache<String, Bitmap> mImageLruCache = null;
    /**
     * Live activities in creation order. currentActivity returns the last one; whether the start,
     * resume, pause and stop callbacks reach the SDK depends on that activity, not on the one
     * passed in.
     */
    private List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    private ToastCustom toastCustom = null;

    //toollist variable ~~~~~~~~~
    private NPToolList npToolList = null;
    /**
     * Y offset for the tool-list icon, set in npOnCreate to one tenth of the screen height; a
     * 1920-pixel-high screen gives 192.
     */
    public static int toollistYaxis = 0; //for setting y axis pixel
    /**
     * NiceID Toolbox Menu.
     */
    public static Bitmap toollistIcon = null;
    /**
     * Both icons are decoded again from drawables before every bookmark reload. The loader's
     * completion check waits for toollistIcon to be non-null.
     */
    public static Bitmap toollistPopupIcon = null;
    // AccountTransfer
    public static int currentDialog = 0; //current dialog number for google billing activity need use
    public static int toollistPosition = 0;
    /**
     * Logdate of the bookmark whose Type is VIP (vipLogdate) or 9sGroup (boardLogdate), copied
     * while bookmarks are parsed.
     */
    public static String vipLogdate = ""; //for VIP
    public static String boardLogdate = ""; //for Customer service center
    /**
     * Tab data of the tool list, shared with the loader callback. Download entries in
     * imageJsonArray refer to positions in this list, so it must be emptied before a bookmark
     * reply is parsed, as showToolList and processVIPStatusJsonData do.
     */
    public static List<NPBookMarkData> npBookMarkDataList = null;
    /**
     * Facebook app ID from the string resource, and user ID and name from the last Facebook login
     * dialog or saved data. Every Facebook request sends the app ID and user ID, and success saves
     * the ID and name locally.
     */
    private String npFBAppID = "";
    private String npFBUID = "";
    private String npFBName = "";
    //VIP~~~~~
    // ToolList
    private JSONArray imageJsonArray = null;
    // toollist position x,y
    public static int wmX = -1;
    public static int wmY = -1;
    public static int jsonDataIndex = 0; //for resource parsing
    public static int chatPageIndex = 0; //chat page index

    /**
     * ToolListUtil
     */
    private boolean manualOpenToollist = false;

    /**
     * Chat extras set by initNPChat, added to the tool-list intent and passed to npToolList when
     * its icon is shown.
     */
    private Bundle npChatBundle = null;

    // login dialog
    NPFBLogInDialogFragment logInDialogFragment = null;
    /**
     * Maintain status, title and announcement from the last maintain reply. hasPermissions and
     * onRequestPermissionResult read it to continue to showMaintainDialog after the permission
     * prompts, so it must be filled before they run.
     */
    private Bundle maintainBundle = null;
    private NPVIPProgressDialog npProgressDialog = null;
    /*
     * Show NPVIPDialog
     */
    //0=不顯示,1=顯示
    private int showVIPState = 0;
    /**
     * ShowVIPModal and ShowVVIPModal flags from the tool-list state. showVIPDialog stops with -25
     * when both are 0, and each one gates its own branch of the VIP flow.
     */
    private int showVVIPState = 0;
    // HelmetSpeechVIP~~~~~
    public static String memo = "";
    public static String toollistServerID = "";
    public static String toollistRoleID = "";
    //Chat room banner status
    private int BannerStatus = 0;
    /**
     * Set by onStop and cleared after each processed auth reply. Together with isUnnormalLogin it
     * routes a login that finishes after the main activity stopped to the informal-login dialog.
     */
    private boolean isOnStop = false;
    /**
     * when other activity start next page not need to logout,wait resume do something
     */
    private boolean isUnnormalLogin = false;
    /**
     * Recomputed after every permission result. It stays true only when no still-denied permission
     * asks for a rationale, which the code treats as "don't ask again" and answers with the
     * exit-or-settings dialog.
     */
    private boolean isPermissionEverReject = false;
    /**
     * Runtime permissions set by the game through setGamePermission. When null, hasPermissions
     * skips the check and goes straight to maintenance and login.
     */
    private String [] gamePermission = null;
    /**
     * Permissions still denied. Entries are added once and removed when granted, and a non-empty
     * list makes login wait behind the permission dialog.
     */
    private List<String> noAgreePermissionList = null;
    private String permissionDescription = "";
    /**
     * True from the tap that calls requestPermissions until onRequestPermissionResult runs.
     * hasPermissions returns at once while it is set, so login stalls if the host never forwards
     * the result.
     */
    private boolean isPermissionShowing = false;
    private Class<?> intentClass = null;

    /**
     * Registered on the Application by initPlayGameServices. Every created activity is pushed on
     * mActivitys, but the npOn* hooks run only for the main activity as judged by isMainActivity.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        	// Reload the saved preferences before anything else reads LocalData for this activity.
        	getAllData(activity);
        	Log.i(TAG, "onCreate");
            Log.i(TAG, "ClassName : " + activity.getLocalClassName());
            Log.i(TAG, "SDK_VERSION : " + SDK_VERSION);

            // Pushed before the main-activity test, so secondary activities are tracked too and
            // the stack top stays accurate for the other callbacks.
            pushActivity(activity);

            // Create tests the activity itself, while start, resume, pause and stop test
            // currentActivity(). While a secondary activity sits on top of the stack, the main
            // activity's own start and stop events are therefore not forwarded.
            if (!isMainActivity(activity)) return;

            npOnCreate(activity, "", "", savedInstanceState);

        }

        /**
         * onstart的方法回調
         */
        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, "onStart");
            Log.i(TAG, "Activity : " + activity);
			// Runs for every activity start, before the main-activity test, so the saved language
			// is reapplied to mAct's resources each time.
			checkLocalLanguage();
            if (!isMainActivity(currentActivity())) return;

            npOnStart(activity, "", "", null);

        }

        /**
         * onResume之後回調
         */
        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, "onResume");

            if (!isMainActivity(currentActivity())) return;

            npOnResumed(activity);

        }

        /**
         * onPause呼叫之後回調
         */
        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, "onPause");

            if (!isMainActivity(currentActivity())) return;

            npOnPaused(activity);

        }

        /**
         * onStop之後回調
         */
        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, "onStop");
            if (!isMainActivity(currentActivity())) return;

            npOnStopped(activity);

        }

        /**
         * onSaveInstanceState呼叫之後回調
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i(TAG, "onActivitySaveInstanceState");
            if (!isMainActivity(activity)) return;

        }

        /**
         * onDestroy之後會會回調
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onDestroy");
            // Removed before the main-activity test, so a destroyed main activity also leaves the
            // stack.
            if (mActivitys.contains(activity)) {
                popActivity(activity);
            }

			if (!isMainActivity(activity)) return;

            npOnDestroyed(activity);

		}
    };

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the singleton. The countdown thread posts UPDATE_DIALOG_TIME here so setDialogTime touches
     * the dialog on that thread.
     */
    Handler Handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == UPDATE_DIALOG_TIME) {
                setDialogTime(minute, second);
            }
            super.handleMessage(message);
        }
    };

    private CallbackManager callbackManager = null;

    /**
     * Every public entry point is an instance method on this one object, so mAct, the HTTP client
     * and the dialog fields are shared by all callers.
     */
    public static NPPlayGameSDK getInstance() {
        Log.i(TAG, "getInstance()");
        if (instance == null) {
            instance = new NPPlayGameSDK();
        }
        return instance;
    }

    public static void setSSL(boolean sslStatus) {
        NPPlayGameSDK.sslStatus = sslStatus;
    }

    private void pushActivity(Activity activity) {
        mActivitys.add(activity);
        Log.d(TAG, "activityList:size:" + mActivitys.size());
    }

    private void popActivity(Activity activity) {
        mActivitys.remove(activity);
        Log.d(TAG, "activityList:size:" + mActivitys.size());
    }

    /**
     * Most recently created activity that has not been destroyed, or null when none is tracked.
     */
    private Activity currentActivity() {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            return mActivitys.get(mActivitys.size() - 1);
        }
        return null;
    }

    /**
     * compareTo returning 0 means the runtime class name equals mainActivityFullPath exactly; a
     * subclass of the main activity does not match.
     */
    private boolean isPointActivity(Activity activity) {
        Log.i(TAG, "mainActivityFullPath = " + activity.getClass().getName());
        Log.i(TAG, "isMainActivity = " + activity.getClass().getName().compareTo(mainActivityFullPath));
        return activity.getClass().getName().compareTo(mainActivityFullPath) == 0;
    }

    /**
     * True only when the launching intent has categories and every one is LAUNCHER. A null set
     * gives false, an empty set gives true, and one extra category such as DEFAULT gives false.
     */
    private boolean isLauncher(Activity activity) {
        Set<String> categories = activity.getIntent().getCategories();
        if (categories == null) {
            Log.i(TAG, activity.getLocalClassName() + " categories = null");
            return false;
        }
        String[] ss = categories.toArray(new String[categories.size()]);
        for (String s : ss) {
            if (!s.equals("android.intent.category.LAUNCHER")) {
                Log.i(TAG, activity.getLocalClassName() + " is not Launcher");
                return false;
            }
        }
        return true;
    }

    // a set main activity path takes precedence over the launcher category
    private boolean isMainActivity(Activity activity) {
        // Both tests mean "path is non-empty"; an empty path falls through to the launcher test.
        if (mainActivityFullPath.compareTo("") != 0 && mainActivityFullPath.length() != 0) {
            if (!isPointActivity(activity)) {
                return false;
            }
        } else if (!isLauncher(activity)) {
            return false;
        }
        return true;
    }

	/**
	 * Binds mAct, builds the Google sign-in client and installs every HTTP listener except the
	 * web-account one. From the lifecycle callback it runs only for the main activity and with
	 * empty credentials, so the AppID and AppKey from initPlayGameServices stay.
	 */
	public void npOnCreate(Activity activity, String appName, String appPassword, Bundle savedInstanceState){
    	mAct = activity;
        // Only a non-empty pair overrides the app credentials; the ID is trimmed and upper-cased,
        // so " ab12 " becomes "AB12".
        if (appName.compareTo("") != 0 && appPassword.compareTo("") != 0) {
            AuthHttpClient.AppID = appName.toUpperCase().trim();
            AuthHttpClient.AppKey = appPassword;
        }
		// Needs mAct's window metrics, so it must run after mAct is set.
		setHelmetInfo();//set Helmet icon information

		// DEFAULT_GAMES_SIGN_IN makes silentSignIn and the sign-in intent return an account usable
		// by the Games clients in onConnected.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
		mGoogleSignInClient = GoogleSignIn.getClient(mAct,gso);

        isInitPlayGameServices = true;
        Log.i(TAG,"createHttpClient");
        // Each create* method makes authhttpclient only when it is null, so the first one creates
        // it with mAct and the rest just attach their listener to the same client.
        getAppid();
        createMaintainHttpClient();
        createImageLoadingClient();
        createAuthHttpClient();
        createToolListHttpClient();
        createSwitchBindingHttpClient();
        createTransferHttpClient();
        createFacebookHttpClient();
        createVIPHttpClient();
        AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "onCreate"
                , "", "Log", SDK_VERSION);
        // Logs whether billing data is stored under "niceplaykeyjson" before the background
        // billing check reads it.
        SharedPreferences nSP = mAct.getApplicationContext().getSharedPreferences("GoogleBilling", 0);
        NPGameLog.i("BACKGROUND", "BACKGROUND data = " + (nSP.contains("niceplaykeyjson") ? nSP.getString("niceplaykeyjson", "") : "no niceplaykeyjson"));
        AldaTiaGBillingInBackGroundV3.CheckBackground(mAct,mAct.getApplicationContext());
        // A maintenance dialog left from an earlier main activity is dropped, so
        // showMaintainCustomDialog builds a new one on this activity.
        if (maintainCustomDialog != null) {
            if (maintainCustomDialog.isShowing()) {
                maintainCustomDialog.dismiss();
            }
            maintainCustomDialog = null;
        }
        // Tool-list icon offset: a 2400-pixel-high screen gives 240.
        toollistYaxis = getScreenHight() / 10; //for setting toollist position
        //log google play service code
        try {
            Log.d(TAG, "GooglePlayServicesVersionCode = " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        } catch (Exception e) {
            Log.e(TAG, "Log Google Play Services Version Code Err");
        }
        Log.i(TAG, "npOnCreate end");
    }

    /**
     * Optionally overrides the app credentials and test endpoints, rebinds mAct, and on the UI
     * thread runs onStart. onStart checks the network and starts the maintain query whose reply
     * leads on to permissions and login.
     */
    public void npOnStart(Activity activity, String appName, String appPassword, Bundle saveInstance){
    	Log.i(TAG,"onStart in");
        //get app info from native part or code
        if (appName.compareTo("") != 0 && appPassword.compareTo("") != 0) {
            AuthHttpClient.AppID = appName.toUpperCase().trim();
            AuthHttpClient.AppKey = appPassword;
        }

        // Each non-empty key replaces one test endpoint by appending a fixed path to the given
        // base B, for example MaintainUrl B gives B + "/api/Open/GetMaintainStatusV3?".
        if (saveInstance != null) {
            String MaintainStr = saveInstance.getString("MaintainUrl", "");
            String NPOpenIDStr = saveInstance.getString("OpenIDLoginUrlStr", "");
            String NPLoginStr = saveInstance.getString("MakeLoginUrlStr", "");
            if (MaintainStr.compareTo("") != 0) {
                AuthHttpClient.TestServerStateAPI = MaintainStr + "/api/Open/GetMaintainStatusV3?";
            }
            if (NPOpenIDStr.compareTo("") != 0) {
                AuthHttpClient.TestOpenIDApiUrl = NPOpenIDStr + "/api/MemberV3/OpenID";
            }
            if (NPLoginStr.compareTo("") != 0) {
                AuthHttpClient.TestLoginApiUrl = NPLoginStr + "/api/MemberV3/MakeLogin";
            }
        }


        // Same object as this, because the SDK is a singleton.
        getInstance().mAct = activity;
        // A tool list still showing from an earlier start is torn down, so the state and bookmark
        // queries after login can rebuild it.
        if (npToolList != null && npToolList.isShowing()) {
            npToolList.toolListOnDestory();
            npToolList = null;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStart(mAct);
                // Step 5 is the transfer countdown. Reopening it goes through
                // getAccountTransferToken, which checks the saved token's age against LIMIT_TIME.
                if (currentDialog == 5) {
                    getAccountTransferToken();
                }
                // Cleared only after getAccountTransferToken has read it, so inside that call it
                // still tells whether the activity was paused, that is, returning from the
                // background.
                isOnStart = false;
            }
        });



    }

    /**
     * Only raises isOnStart. getAccountTransferToken treats an expired token met after a pause as
     * time over instead of silently requesting a new one.
     */
    public void npOnPaused(Activity activity) {
		isOnStart = true;
    }
    /**
     * Runs onStop on the UI thread to dismiss dialogs tied to the stopped activity.
     */
    public void npOnStopped(Activity activity) {
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStop(mAct);
            }
        });

        // Stops the countdown thread at its next one-second tick.
        running = false;
    }
    /**
     * Closes the toast, the tool list and the maintenance dialog, so none of their windows stays
     * attached to the destroyed activity.
     */
    public void npOnDestroyed(Activity activity) {
        if (toastCustom != null && toastCustom.isShowing()) {
            toastCustom.cancel();
        }
        if (npToolList != null && npToolList.isShowing()) {
        	npToolList.toolListOnDestory();
        }
        if (maintainCustomDialog != null) {
            if (maintainCustomDialog.isShowing()) {
                maintainCustomDialog.dismiss();
            }
            maintainCustomDialog = null;
        }
    }

    /**
     * A saved language wins and is applied together with its push topic. Otherwise nLanguage is
     * used, with -1 replaced by defaultLanguage.
     */
    private void checkLocalLanguage() {
        Log.d(TAG, "nLanguage = " + nLanguage);
        // Integer.parseInt below is not guarded, so a saved non-numeric language throws out of
        // this method and out of the start callback.
        if (LocalData.getNPLanuage(mAct,false).compareTo("") != 0 && LocalData.getNPLanuage(mAct,false).length() != 0) {
            Log.d(TAG, "init local language");
            settingLanguage(Integer.parseInt(LocalData.getNPLanuage(mAct,true)));
            settingTopic(Integer.parseInt(LocalData.getNPLanuage(mAct,true)));
        } else {
            Log.d(TAG, "init language = " + nLanguage);
            if (nLanguage < 0) {
                nLanguage = defaultLanguage;
            }
            settingLanguage(nLanguage);
            settingTopic(nLanguage);
        }
    }

    /**
     * Does nothing when no Play Store package is installed. With a Google position it clears local
     * auth data and signs out only when still signed in. With the guest position it clears without
     * touching Google. With any other position it clears and also signs out when signed in.
     * isSignedIn itself sends code 2 to the listener whenever it returns false.
     */
    public void npLogout(){
        if (checkGooglePlayAppInstalled()) {
            if (LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                if (isSignedIn()) {
                    LocalData.clearAuthLocalData(mAct);
                    signOut();
                } else {
                    Log.d(TAG, "isNotSignedIn");
                }
            } else if (LocalData.getAuthPosition(mAct,true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {
                LocalData.clearAuthLocalData(mAct);
            } else {
                Log.d(TAG, "not AuthPosition");
                if (isSignedIn()) {
                    LocalData.clearAuthLocalData(mAct);
                    signOut();
                }else{
                	LocalData.clearAuthLocalData(mAct);
                    Log.d(TAG, "isNotSignedIn");
                } 
            	
            }
        }


    }

    /**
     * Stores the listener and, when an event was buffered while none was set, replays the latest
     * one. The buffer is not cleared, so calling this again replays the same event again.
     */
    public void setPlayGameServiceListener(onNPServiceListener listener) {
        if (instance != null) {
            mListener = listener;
            if (NPUserData.ListenerMessage == null) return;
            if(NPUserData.ListenerMessage.compareTo("") == 0 || NPUserData.ListenerMessage.length() == 0) return;

            SendListenerAfterActive(NPUserData.ListenerState, NPUserData.ListenerCode,
                    NPUserData.ListenerMessage, NPUserData.ListenerBundle);

        }
    }


    /**
     * Subscribes only when the push client class exists on the classpath, and records nTopic
     * first. For example, 3 subscribes "ko-KR" and 7 subscribes "en-US".
     */
    public void settingTopic(int nTopic) {
        String sTopic = "";
        // Class.forName both loads and initializes the class; a missing class or a linkage error
        // makes checkClassDef return false instead of throwing.
        if (checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i(TAG, "NPFirebaseTopicClass");
            new NPFirebaseTopic();
            this.nTopic = nTopic;
            switch (nTopic) {
                case 1:
                    sTopic = "zh-TW";
                    break;
                case 2:
                    sTopic = "zh-CN";
                    break;
                case 4:
                    sTopic = "ja-JP";//(日本) - japan
                    break;
                case 3:
                    sTopic = "ko-KR";//(韓國) - korea
                    break;
                default:
                    sTopic = "en-US";
                    break;
            }
            NPFirebaseTopic.subscribeToTopic(sTopic);
        }
    }

    private boolean checkClassDef(String className) {
        boolean result = false;
        try {
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException e) {
            Log.d("ClassNotFound", className + " " + e.toString());
        } catch (NoClassDefFoundError e) {
            Log.d("NoClassDef", className + " " + e.toString());
        }
        return result;
    }

    /**
     *
     * unsettingTopic
     */
    public void unsettingTopic(int nTopic) {
        // Called from settingLanguage before the locale changes, so the push topic follows the
        // language.
        Log.i("NPGameLog", "nTopic = "+ this.nTopic + "Local language = " + LocalData.getNPLanuage(mAct, true));

        if (checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i("NPGameLog", "NPFirebaseTopicClass");
            new NPFirebaseTopic();

            // Moves the subscription only when the language actually changes: unsubscribe the old
            // topic, store the new code, subscribe the new topic. From 1 to 4 this drops "zh-TW"
            // and adds "ja-JP". With nTopic still -1, the old topic maps to "en-US" through the
            // default case.
            if (nTopic != this.nTopic) {

                String wsPreNpLanguageTopic;
                String wsNpLanguageTopic;

                switch (this.nTopic) {
                    case 0: {//English
                        wsPreNpLanguageTopic = "en-US";
                        break;

                    }
                    case 1: {//Traditional Chinese
                        wsPreNpLanguageTopic = "zh-TW";
                        break;
                    }
                    case 2: {//Simple Chinese
                        wsPreNpLanguageTopic = "zh-CN";
                        break;
                    }
                    case 3: {//Korean
                        wsPreNpLanguageTopic = "ko-KR";
                        break;
                    }
                    case 4: {//Japanese
                        wsPreNpLanguageTopic = "ja-JP";
                        break;
                    }

                    default: {

                        wsPreNpLanguageTopic = "en-US";
                        break;

                    }
                }


                NPFirebaseTopic.unsubscribeFromTopic(wsPreNpLanguageTopic);
                this.nTopic = nTopic;

                switch (nTopic) {
                    case 0: {//English
                        wsNpLanguageTopic = "en-US";
                        break;

                    }
                    case 1: {//Traditional Chinese
                        wsNpLanguageTopic = "zh-TW";
                        break;
                    }
                    case 2: {//Simple Chinese
                        wsNpLanguageTopic = "zh-CN";
                        break;
                    }
                    case 3: {//Korean
                        wsNpLanguageTopic = "ko-KR";
                        break;
                    }
                    case 4: {//Japanese
                        wsNpLanguageTopic = "ja-JP";
                        break;
                    }

                    default: {

                        wsNpLanguageTopic = "en-US";
                        break;

                    }
                }

                NPFirebaseTopic.subscribeToTopic(wsNpLanguageTopic);
            }
        }

    }

    /**
     *
     * settingLanguage(language)
     * @param language
     *
     */
    public void settingLanguage(int language) {
        // Uses mAct, so before npOnCreate or npOnStart this returns without changing anything.
        settingLanguage(mAct, language);
    }

    /**
     *
     * settingLanguage(Activity mAct,language)
     * @param activity
     * @param nLanguage
     *
     */
    public void settingLanguage(Activity activity, int nLanguage) {

        Log.i("NPGameLog", "start settingLanguage");
        Log.i("NPGameLog", "language = " + nLanguage);
        Log.i("NPGameLog", "VERSION = " + Build.VERSION.SDK_INT);
        Log.i("NPGameLog", "Activity = " + activity);

        // Returns before nLanguage is stored, so a call without an activity changes nothing at
        // all, not even the remembered code.
        if (activity == null) {
            return;
        }

        // Stored before the locale is applied, so getHetmetInfo and later starts use the new code
        // even if a step below throws.
        this.nLanguage = nLanguage;

        Configuration config = null;

        Resources resources = activity.getResources();

        config = resources.getConfiguration();

        // The topic is moved first, while this.nTopic still holds the previous language.
        unsettingTopic(nLanguage);

        // Below API 17 the public locale field is set; from API 17 setLocale is used. In both
        // cases updateConfiguration then changes the activity's Resources in place, and unknown
        // codes become Locale.US.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Log.i("NPGameLog", "Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1");
            switch (nLanguage) {

                case 0: {
                    config.locale = Locale.US;
                    break;
                }
                case 1: {//Traditional Chinese
                    config.locale = Locale.TAIWAN;
                    break;
                }
                case 2: {//Simple Chinese
                    config.locale = Locale.CHINA;
                    break;
                }
                case 3: {//Korean
                    config.locale = Locale.KOREA;
                    break;
                }
                case 4: {//Japanese
                    config.locale = Locale.JAPAN;
                    break;
                }

                default: {

                    config.locale = Locale.US;
                    break;

                }
            }

        } else {

            Log.i("NPGameLog", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1");
            switch (nLanguage) {

                case 0: {
                    config.setLocale(Locale.US);

                    break;
                }
                case 1: {//Traditional Chinese
                    config.setLocale(Locale.TAIWAN);
                    break;
                }
                case 2: {//Simple Chinese
                    config.setLocale(Locale.CHINA);
                    break;
                }
                case 3: {//Korean
                    config.setLocale(Locale.KOREA);
                    break;
                }
                case 4: {//Japanese
                    config.setLocale(Locale.JAPAN);
                    break;
                }

                default: {
                    config.setLocale(Locale.US);
                    break;
                }
            }

        }
        Log.i("NPGameLog", "updateConfiguration before");
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Log.i("NPGameLog", "updateConfiguration after");
        // Persisted, so checkLocalLanguage reapplies it on every following activity start.
        LocalData.saveLanguage(activity, this.nLanguage);

        Log.i("NPGameLog", "npToolList = " + npToolList);

    }

    /**
     *
     * initPlayGameServices
     * @param act
     * @param strAppID
     * @param strAppKey
     *
     */
    public void initPlayGameServices(Application act, String strAppID, String strAppKey) {

        // -1 means the language is taken from the system locale in the five-argument overload.
        initPlayGameServices(act, strAppID, strAppKey, (int) -1, "");

    }

    /**
     *
     * initPlayGameServices(Application act, String strAppID, String strAppKey, int nLanguage)
     * @param act
     * @param strAppID
     * @param strAppKey
     * @param nLanguage
     *
     */
    public void initPlayGameServices(Application act, String strAppID, String strAppKey, int nLanguage) {

        initPlayGameServices(act, strAppID, strAppKey, nLanguage, "");
    }


    /**
     *
     * initPlayGameServices(Application act, String strAppID, String strAppKey,String strMainActivityFullPath)
     * @param act
     * @param strAppID
     * @param strAppKey
     * @param strMainActivityFullPath
     *
     */
    public void initPlayGameServices(Application act, String strAppID, String strAppKey, String strMainActivityFullPath) {

        initPlayGameServices(act, strAppID, strAppKey, (int) -1, strMainActivityFullPath);
    }


    /**
     * Maps a locale to a language code, testing Taiwan, China, Korea and Japan in that order and
     * matching either by equals or by a substring of toString. "zh_TW_#Hant" still gives 1 and
     * "ja_JP" gives 4; any unmatched locale, including plain "zh" or "en_GB", gives 0.
     */
    private int getConfigLocale(Locale locale) {

        if ((!locale.equals(Locale.TAIWAN)) && (!locale.toString().contains("zh_TW"))) {

            if ((!locale.equals(Locale.CHINA)) && (!locale.toString().contains("zh_CN"))) {
                if ((!locale.equals(Locale.KOREA)) && (!locale.toString().contains("ko_KR"))) {

                    if ((!locale.equals(Locale.JAPAN)) && (!locale.toString().contains("ja_JP"))) {

                        return 0;


                    } else {

                        return 4;

                    }

                } else {

                    return 3;


                }

            } else {

                return 2;


            }

        } else {
            return 1;
        }

    }

    /**
     *
     * initPlayGameServices(Application act, String strAppID, String strAppKey, int nLanguage, String strMainActivityFullPath)
     * @param act
     * @param strAppID
     * @param strAppKey
     * @param nLocale -1 to take the language from the system locale
     * @param strMainActivityFullPath
     */
    public void initPlayGameServices(Application act, String strAppID, String strAppKey, int nLocale, String strMainActivityFullPath) {

        Configuration config = null;

        // -1 reads the first system locale, using getLocales() on API 24 and later and the legacy
        // locale field before that.
        if (nLocale == -1) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config = act.getResources().getConfiguration();
                int locale = getConfigLocale(config.getLocales().get(0));

                nLocale = locale;
            } else {
                config = act.getResources().getConfiguration();

                nLocale = getConfigLocale(config.locale);

            }

        }
        // getConfigLocale never returns a negative value, so only a caller-supplied negative other
        // than -1 leaves nLanguage unchanged here.
        if (nLocale >= 0) {
            nLanguage = nLocale;

        }
        // Sets the main activity before the callbacks are registered, so the first
        // onActivityCreated already uses it.
        this.mainActivityFullPath = strMainActivityFullPath;
        // Callbacks start only from registration on, so activities created earlier are not tracked
        // and never reach npOnCreate. Registration belongs in Application.onCreate.
        act.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);


        // Credentials are static on AuthHttpClient, shared by every request; the ID is trimmed and
        // upper-cased.
        AuthHttpClient.AppID = strAppID.toUpperCase().trim();
        AuthHttpClient.AppKey = strAppKey;
    }


    /**
     *
     * setLoginRequestCode
     * @param requestCode
     *
     */
    public void setLoginRequestCode(int requestCode) {
        // RC_SIGN_IN is static, so the new code applies both to the sign-in intent and to the test
        // in onActivityResult.
        RC_SIGN_IN = requestCode;
    }

    /**
     *
     * getAldaTiaQueryString()
     * @return query of the launching "com.aldatia.action" intent, or ""
     *
     */

    private String getAldaTiaQueryString() {

        // Returns the query of the launching intent's data URI only when the intent action equals
        // the custom action checked below, ignoring case. A null action throws inside the try and,
        // like every other mismatch, gives "".
        String query = "";

        // A non-empty result makes loginProcess take the QA-login path.
        try {
            if (mAct != null && mAct.getIntent() != null
                    && mAct.getIntent().getAction().equalsIgnoreCase("com.aldatia.action")) {

                Uri hostUris = mAct.getIntent().getData();
                if (hostUris != null) {
                    query = hostUris.getQuery();
                    if (query == null) {
                        query = "";
                    }
                    Log.i("NPGameLog", "getquerystr is " + query);
                } else {
                    query = "";
                    Log.i("NPGameLog", "outsite intent uri is null");

                }
            } else {
                Log.i("NPGameLog", "outsite intent is null");
                query = "";


            }
        } catch (Exception ex) {
            query = "";
            Log.d("NPGameLog", ex.toString());

        }

        return query;
    }

    /**
     *
     * onStart(Activity act)
     * @param act
     *
     */

    private void onStart(Activity act) {

        // Without network, reports -500 and shows the network dialog, whose buttons rerun this
        // method. With network, starts the maintain query unless the network or maintenance dialog
        // is showing; the maintain listener then drives login.
        if (!authhttpclient.isInternetAvailable()) {
            SendListenerAfterActive("AldaTiaLogin", -500, "Network error", null);
            showInternetCustomDialog();

        } else {

            if (InternetCustomDialog != null && InternetCustomDialog.isShowing()) {
                return;
            } else {
                if (maintainCustomDialog != null && maintainCustomDialog.isShowing()) {

                } else {

                    getHetmetInfo();

                }
            }

        }
    }

    /**
     *
     * refreshToken
     *
     */

    public void refreshToken() {

        // Re-sends the server login for the saved identity without a Google sign-in round trip:
        // the saved Facebook ID first, then a saved Google open ID, then the saved guest account
        // and password. With no saved position it only logs.
        Log.d("NPGameLog", "start refreshToken");

        // While the login dialog is up the user is already choosing what to do, so no new request
        // is made.
        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {
            Log.d("NPGameLog", "loginCustomDialog is running");

            return;
        } else {

            try {
                // Replies go to the Facebook or auth listeners, the same as a normal login.
                if (LocalData.getFBOpenID(mAct, false).compareTo("") == 0 || LocalData.getFBOpenID(mAct, false).length() == 0) {

                    if (LocalData.getAuthPosition(mAct, false).compareTo("") == 0 || LocalData.getAuthPosition(mAct, false).length() == 0) {

                        Log.d("NPGameLog", "AuthPosition = " + LocalData.getAuthPosition(mAct, false));

                    } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                        aldaTiaApiConnection(AuthCommandType.OpenIDLogin, LocalData.getOpenID(mAct, true), "GooglePlay", "", "");

                    } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {

                        aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", LocalData.getAccount(mAct, true), LocalData.getPassword(mAct, true));

                    }
                } else {
                    npFBAppID = NPUtil.getStringFromXml(mAct, "facebook_app_id");
                    npFBUID = LocalData.getFBOpenID(mAct, true);
                    npFBName = LocalData.getFBName(mAct, true);
                    aldaTiaApiConnection(AuthCommandType.FBLogin, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                }
            } catch (Exception localException) {
                Log.d("NPGameLog", "Exception = " + localException.toString());

            }
        }

    }

    /**
     *
     * loginProcess(Activity act)
     * @param act
     *
     */

    private void loginProcess(Activity act) {


        // Chooses the login route after the maintenance check passes. A non-empty launch query
        // means QA login. Otherwise a returning user logs in with the saved Facebook ID, a Google
        // silent sign-in or the saved guest account, and a first-time user tries Google silent
        // sign-in, or guest login when no Play Store package is installed.
        LocalData.getSharedPreferencesAllData(act);

        isRestart = false;

        Log.i("NPGameLog", "Login Start");
        // Before npOnCreate has set this, no login is attempted.
        if (isInitPlayGameServices) {
            String strParams = getAldaTiaQueryString();
            // Both tests mean the query is empty.
            if ((strParams.compareTo("") == 0) && (strParams.length() <= 0)) {
                if (!isFirstSign()) {

                    Log.i("NPGameLog", "is not first sign");

                    if (LocalData.getFBOpenID(mAct, false).compareTo("") == 0 || LocalData.getFBOpenID(mAct, false).length() == 0) {


                        if (LocalData.getAuthPosition(act, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                            if (checkGooglePlayAppInstalled()) {

                                signInSilently();
                            } else {

                                // With a Google position and no Play Store, guest login is
                                // requested with an empty account. aldaTiaApiConnection turns a
                                // GuestLogin into the expired-login dialog whenever the saved
                                // position is Google, so this call shows that dialog instead of
                                // sending.
                                aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", "", "");

                            }

                        } else if (LocalData.getAuthPosition(act, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {

                            aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", LocalData.getAccount(act, true), LocalData.getPassword(act, true));

                        } else {
                            Log.d("test", "AuthPosition = " + LocalData.getAuthPosition(act, true));

                        }
                    } else {
                        npFBAppID = NPUtil.getStringFromXml(mAct, "facebook_app_id");
                        npFBUID = LocalData.getFBOpenID(mAct, true);
                        npFBName = LocalData.getFBName(mAct, true);
                        aldaTiaApiConnection(AuthCommandType.FBLogin, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                    }


                } else {

                    Log.d("NPGameLog", "isFirstSign - after");
                    if (checkGooglePlayAppInstalled()) {

                        signInSilently();

                    } else {

                        aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", "", "");

                    }

                }
            } else {
                // query string carries "account_password" for QA login
                Log.i("NPGameLog", "QALogin from test");
                // The query carries account and password joined by "_". "qa01_pw9" gives "qa01"
                // and "pw9", "a_b_c" uses only "a" and "b", and "qa01" alone fails the length test
                // and shows the failure toast.
                String[] arrParams = strParams.split("_");
                String strAccount = arrParams.length > 0 ? arrParams[0] : "";
                String strPWD = arrParams.length > 1 ? arrParams[1] : "";

                // The long && chain is true only when both parts are empty; the length test
                // catches a missing password.
                if (arrParams.length < 2 || ((strAccount.compareTo("") == 0) && (strAccount.length() == 0) && (strPWD.compareTo("") == 0) && (strPWD.length() == 0))) {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(mAct, "QALogin登入失敗", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {

                    aldaTiaApiConnection(AuthCommandType.QALogin, "", "", strAccount, strPWD);
                }
            }
        } else {

            Log.d("NPGameLog", "not init");
        }


    }

    /**
     * Marks the stop for the informal-login rule and dismisses the network dialog, the login
     * dialog and a showing privacy fragment, so none stays attached to the stopped activity. The
     * maintenance, switch/bind and transfer dialogs are left as they are.
     */
    private void onStop(Activity act) {

        Log.i("NPGameLog", "isOnStop = true");
        isOnStop = true;
        isRestart = true;

        Log.d("NPGameLog", "onStop(): disconnecting");

        // Only dismissed, not nulled, so onStart can reuse the same dialog object.
        if (InternetCustomDialog != null && InternetCustomDialog.isShowing()) {
            InternetCustomDialog.dismiss();

        }

        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {


            loginCustomDialog.dismiss();
            loginCustomDialog = null;

        }


        // npCustomDialogFragment is nulled only when its dialog was showing; a hidden one stays
        // referenced.
        if (npCustomDialogFragment != null) {

            if ((npCustomDialogFragment.getDialog() != null) && (npCustomDialogFragment.getDialog().isShowing())) {

                npCustomDialogFragment.getDialog().dismiss();
                npCustomDialogFragment = null;


            }

        }
    }

    /**
     *
     * signInSilently
     *
     */
    public void signInSilently() {

        // Silent Google sign-in. Success goes to onConnected; failure falls back to the
        // interactive sign-in intent, whose result must come back through onActivityResult with
        // RC_SIGN_IN.
        Log.d("NPGameLog", "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mAct,

                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("NPGameLog", "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d("NPGameLog", "signInSilently(): failure",
                                    task.getException());
                            signInIntent();
                        }
                    }
                });
    }

    /**
     *
     * signInIntent
     *
     */

    private void signInIntent() {
        // The host activity must forward onActivityResult to this SDK, or the sign-in result is
        // never seen.
        mAct.startActivityForResult(mGoogleSignInClient.getSignInIntent(),
                RC_SIGN_IN);
    }

    /**
     * Sign-out completes later on this listener, so a signInSilently placed right after a signOut
     * call starts before the sign-out finishes. Success reports code 0, and mPlayersClient is
     * cleared whether or not it succeeded.
     */
    private void signOut() {
        Log.d("NPGameLog", "signOut()");
        mGoogleSignInClient.signOut().addOnCompleteListener(mAct,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("NPGameLog", "signOut(): success");
                            SendListenerAfterActive("AldaTiaLogin", 0, "登出成功", null);
                        } else {
                            Log.d("NPGameLog", task.getException().toString());
                        }

                        onDisconnected();
                    }
                });
    }

    private void onDisconnected() {
        Log.d("NPGameLog", "onDisconnected()");
        mPlayersClient = null;
    }

    /**
     * Fetches the current player. On success it stores name and ID, reports code 10 with display
     * name and icon URI, places Games popups at the top centre of mAct, and then picks the server
     * request by mode: switch, bind, or a plain OpenIDLogin. On failure it flags an unusual login
     * and restarts Google sign-in.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("NPGameLog", "onConnected(): connected to Google APIs");
        mPlayersClient = Games.getPlayersClient(mAct, googleSignInAccount);

        mPlayersClient.getCurrentPlayer().addOnCompleteListener(
                new OnCompleteListener<Player>() {

                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {

                            try {
                                playGameName = task.getResult().getDisplayName();

                                Bundle mapdata = new Bundle();
                                mapdata.putString(NPPlayGameKeys.DISPLAYNAME.toString(), playGameName);

                                // A player without an icon URI makes toString throw here; the
                                // catch below then shows the failure toast and no server login is
                                // sent.
                                mapdata.putString(NPPlayGameKeys.ICONIMAGEURL.toString(), task.getResult().getIconImageUri().toString());

                                SendListenerAfterActive("AldaTiaLogin", 10, "Google Play Sign in Success", mapdata);

                                // openID is stored after code 10 has been sent, so a listener
                                // reading it during that event sees the previous value.
                                openID = task.getResult().getPlayerId();

                                GamesClient gamesClient = Games
                                        .getGamesClient(mAct,
                                                GoogleSignIn
                                                        .getLastSignedInAccount(mAct));
                                // Popups are attached to mAct's decor view, so they follow the
                                // activity that was current at sign-in.
                                gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                gamesClient.setViewForPopups(mAct.getWindow().getDecorView());

                            } catch (Exception ex) {
                                Log.d("NPGameLog", "getCurrentPlayer Exception " + ex.toString());

                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_login_fail_toast"), Toast.LENGTH_LONG).show();
                                    }
                                });


                                return;
                            }

                            // Switch mode. With no saved position the server is asked who owns
                            // this Google ID (QuerySwitchOpenID). With a saved Google position and
                            // the same ID, the dialog closes with -26. A different Google ID, or a
                            // guest position, goes straight to SwitchOpenID.
                            if (isSwitchAccount) {

                                String strDebugLog = "";

                                // The reply to QuerySwitchOpenID is handled in the switch/bind
                                // listener, which compares game UIDs before switching.
                                if (LocalData.getAuthPosition(mAct, false).compareTo("") == 0 || LocalData.getAuthPosition(mAct, false).length() == 0) {

                                    strDebugLog = "isSwitchAccount = true , " + AuthCommandType.QuerySwitchOpenID.toString();
                                    aldaTiaApiConnection(AuthCommandType.QuerySwitchOpenID, openID, "GooglePlay", "", "");

                                } else {

                                    if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                                        if (openID.equalsIgnoreCase(LocalData.getOpenID(mAct, true))) {

                                            strDebugLog = "isSwitchAccount = true , " + "switch same account no action";

                                            // Switch mode is entered only from the switch/bind
                                            // dialog, so switchBindCustomDialog is expected to
                                            // exist here.
                                            switchBindCustomDialog.dismiss();
                                            isSwitchAccount = false;
                                            com.aldatia.authclient_three.NPPlayGameSDK.this.SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);

                                            return;

                                        } else {

                                            strDebugLog = "isSwitchAccount = true , " + AuthCommandType.SwitchOpenID.toString() + "from another google";

                                            aldaTiaApiConnection(AuthCommandType.SwitchOpenID, openID, "GooglePlay", "", "");
                                        }

                                    } else if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.ALDATIA.toString()) == 0) {
                                        strDebugLog = "isSwitchAccount = true , " + AuthCommandType.SwitchOpenID.toString() + "from another guest";

                                        aldaTiaApiConnection(AuthCommandType.SwitchOpenID, openID, "GooglePlay", "", "");

                                    } else {

                                        strDebugLog = "isSwitchAccount = true , " + "local have AuthPosition but not both Google and AldaTia";
                                        // A saved position that is neither Google nor guest leaves
                                        // switch mode without any request.
                                        isSwitchAccount = false;
                                        Log.d("test", LocalData.getAuthPosition(mAct, true));

                                    }
                                }


                                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "onConnected", "UserAction", "Log",strDebugLog);


                            } else if (isBindAccount) {


                                String strDebugLog = "isBindAccount = true , " + AuthCommandType.QueryOpenID.toString();

                                // Bind mode keeps this Google ID aside and asks the server whether
                                // it is already used. A reply of 3 (free) leads to
                                // bindingGooglePlayAcc, and 2 to the "already bound" step.
                                bindingOpenID = openID;
                                bindingOpenIDChannel = "GooglePlay";

                                aldaTiaApiConnection(AuthCommandType.QueryOpenID, bindingOpenID, bindingOpenIDChannel, "", "");

                                // From API 24 the tool-list language is reapplied, since the
                                // Google sign-in screen may have changed the resource
                                // configuration.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


                                    NPToolUtils.settingToolListLanguage(mAct);

                                }

                                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "onConnected", "UserAction", "Log",strDebugLog);


                            } else {

                                aldaTiaApiConnection(AuthCommandType.OpenIDLogin, openID, "GooglePlay", "", "");

                            }


                        } else {
                            Log.d("NPGameLog", "getCurrentPlayer error");


                            if (task.getException() != null) {
                                NPDebugLogUtils.sendDebugLogToServer(mAct, "Google Auth", "onConnected", "",
                                        "Exception", task.getException().toString());

                                Log.d("NPGameLog", "getCurrentPlayer Error Exception "+task.getException());

                            }

                            // The unusual-login flag makes the next successful auth reply open the
                            // informal-login dialog, but only if the main activity also stopped in
                            // between.
                            isUnnormalLogin = true;
                            signOut();
                            signInSilently();
                        }
                    }

                });
    }

    /////////////////////////////////////////////////////////////
    // Google Play Games成就&排行榜&登入系統相關
    /////////////////////////////////////////////////////////////
    public void unlockAccomplishments(String accomplishmentsName) {
        // Achievement, leaderboard and event calls do nothing unless the SDK is initialised and a
        // Google account is cached; a negative isSignedIn also sends code 2 to the listener.
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .unlock(accomplishmentsName);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void incrementAccomplishments(String accomplishmentsName, int num) {
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .increment(accomplishmentsName, num);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void submitScoreToLeaderboards(String leaderboardName, int score) {
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getLeaderboardsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .submitScore(leaderboardName, score);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void incrementEvents(String eventName, int num) {
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getEventsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .increment(eventName, num);
            }
        } else {
            Log.d("NPGameLog", "not init");
        }
    }

    /**
     * Only checks that a last signed-in Google account is cached, without contacting the server. A
     * false result also sends code 2 "not sign in", so every helper that merely tests it produces
     * that event.
     */
    public boolean isSignedIn() {
        if( GoogleSignIn.getLastSignedInAccount(mAct)!=null ){
            return true;
        } else {
            SendListenerAfterActive("AldaTiaLogin", 2, "not sign in",null);
            return false;
        }
    }

    /**
     * Opens the achievements screen once its intent is ready; failures of getAchievementsIntent
     * are not handled.
     */
    public void showAchievements() {
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // RC_ACHIEVEMENT_UI differs from RC_SIGN_IN, so onActivityResult
                                // ignores its result.
                                mAct.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
            }
        }
        else {
            Log.d("NPGameLog", "not init");
        }
    }

    public void showLeaderboards(String leaderboardName){
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getLeaderboardsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getLeaderboardIntent(leaderboardName)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // Like RC_ACHIEVEMENT_UI, onActivityResult does not handle
                                // RC_LEADERBOARD_UI.
                                mAct.startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        });
            }
        }
        else {
            Log.d("NPGameLog", "not init");
        }
    }

    /////////////////////////////////////////////////////////////
    // Generic
    /////////////////////////////////////////////////////////////

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Must be called by the host from its onActivityResult; this is the only route by which an
        // interactive Google sign-in comes back.
        Log.d("NPGameLog", "onActivityResult");
        // Only RC_SIGN_IN is handled; every other request code returns after the log.
        if (requestCode == RC_SIGN_IN) {
            Log.d("NPGameLog", "resultCode = " + resultCode);
            // A null intent returns without clearing switch or bind mode.
            if (intent == null) {
                Log.d("NPError", "RC_SIGN_IN onActivityResult Intent data is null ");
                return;
            }
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            // On success the account is read again through getSignedInAccountFromIntent. An
            // ApiException sends a debug log, clears the players client and shows a bare alert,
            // without a server login.
            if (result != null && result.isSuccess()) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    onConnected(task.getResult(ApiException.class));
                } catch (ApiException apiException) {
                    NPDebugLogUtils.sendDebugLogToServer(mAct,"Google Auth","onActivityResult","",
                            "Exception",apiException.toString());
                    onDisconnected();
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mAct)
                                    .setMessage("err")
                                    .setNeutralButton(android.R.string.ok, null)
                                    .show();
                        }
                    });
                }
            } else {
                // Cancel or failure. Bind mode simply ends. Switch mode reopens the chooser while
                // the saved position is Google and otherwise ends. Outside both, a still-signed-in
                // user is signed out and signed in again, and anyone else falls back to guest
                // login.
                Log.d("NPGameLog", "!=RESULT_OK");
                // isBindAccount is cleared here without closing the switch/bind dialog, which
                // stays on its current step.
                if (isBindAccount) {
                    isBindAccount = false;
                    return;
                }
                // With a Google position, each cancelled chooser opens the chooser again until an
                // account is picked or the saved position changes.
                if (isSwitchAccount) {
                    String authpos = LocalData.getAuthPosition(mAct, true);
                    if (authpos.compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                        signInIntent();
                    } else {
                        isSwitchAccount = false;
                    }
                    return;
                }
                // isSignedIn sends code 2 when it returns false, before the guest-login fallback
                // runs.
                if(isSignedIn()){
                    NPDebugLogUtils.sendDebugLogToServer(mAct,"Google Auth","onActivityResult","",
                            "Log","是登入狀態但登入失敗，登出在呼叫google登入");
                    Log.w("NPGameLog","是登入狀態但登入失敗");
                    signOut();
                    signInSilently();
                }
                else {
                    Log.w("NPGameLog","登入取消OR失敗後快速註冊");
                    aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", "", "");
                }
            }
        }
    }

    private void onMilestoneClaimed(Quests.ClaimMilestoneResult result) {
        if (result.getStatus().isSuccess()) {
            String reward = null;
            try {
                reward = new String(result.getQuest().getCurrentMilestone()
                        .getCompletionRewardData(), "UTF-8");
                Bundle bd = new Bundle();
                bd.putString(NPPlayGameKeys.REWARD.toString(), reward);
                //任務完成
                SendListenerAfterActive("AldaTiaLogin", 4, "Quest was completed , got a reward", bd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("NPGameLog", "Reward was not claimed due to error.");
            Toast.makeText(mAct,
                    "Reward was not claimed due to error.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the Play Games app when that package is installed; nothing happens when it is missing
     * or the SDK is not initialised.
     */
    public void goToPlayVideo(){
        if (isInitPlayGameServices) {
            if (checkGooglePlayGameAppInstalled()) {
                Intent intent=new Intent();
                intent = mAct.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                mAct.startActivity(intent);
            }
        }
        else {
            Log.d("NPGameLog", "not init");
        }
    }
    /**
     * Scans every installed package for either Play Store package name. When neither is found it
     * also sends a debug log to the server, so frequent callers produce one log per call.
     */
    private boolean checkGooglePlayAppInstalled() {
        List<PackageInfo> packageInfoList = mAct.getApplication().getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList ) {
            if ( packageInfo.packageName.equals("com.google.market") || packageInfo.packageName.equals("com.android.vending") ) {
                Log.i("NPGameLog", "GooglePlayApp exist");
                return  true;
            }
        }
        NPDebugLogUtils.sendDebugLogToServer(mAct,"Google Auth","checkGooglePlayAppInstalled","",
                "Log","GooglePlayApp not exist");
        Log.i("NPGameLog", "GooglePlayApp not exist");
        return false;
    }

    private boolean checkGooglePlayGameAppInstalled() {
        List<PackageInfo> packageInfoList = mAct.getApplication().getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList ) {
            if ( packageInfo.packageName.equals("com.google.android.play.games") ) {
                return  true;
            }
        }
        return false;
    }

    /**
     * A first sign-in means neither a saved auth position nor a saved Facebook ID exists. Any
     * error while reading them also counts as first, which sends loginProcess down the
     * Google-first path.
     */
    private boolean isFirstSign(){

        try{
            if (LocalData.getAuthPosition(mAct, false).equalsIgnoreCase("") || LocalData.getAuthPosition(mAct, false).length() == 0) {
                if (LocalData.getFBOpenID(mAct, false).equalsIgnoreCase("") || LocalData.getFBOpenID(mAct, false).length() == 0){
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e){
            NPDebugLogUtils.sendDebugLogToServer(mAct,"Google Auth","isFirstSign","",
                    "Exception",e.toString());
            return true;
        }

    }
    /**
     * Attaches the Facebook listener to the shared client. QueryFBConnection replies decide
     * between saving, switching and binding, while FBBinding, FBSwitch and FBLogin replies with
     * code 1 all go to processFBJsonData.
     */
    private void createFacebookHttpClient(){
        if (authhttpclient == null){
            authhttpclient = new com.aldatia.authclient_three.AuthHttpClient(mAct);
        }
        authhttpclient.setFackbookHttpListener(new com.aldatia.authclient_three.AuthHttpClient.OnFacebookHttpListener() {
            @Override
            public void onEvent(int code, String errorMsg, final String response, int commandType) {
                // code is the result code. 0 and 1 are handled per command type, -136 means third-party
                // link data was rejected, and any other value logs out of Facebook and shows the
                // code in a toast.
                switch (code) {
                    case 0:
                        // With code 0 the outcome depends on whether "FB" is already in the
                        // locally saved binding list.
                        if (commandType == AuthCommandType.QueryFBConnection.getIntValue()) {
                            int status = isChannelBinding("FB");
                            // Facebook already bound locally: the server's NPUID for this Facebook
                            // account is compared with the saved NPUID.
                            if (status == 1) {
                                String NPUID_response = "";
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    NPUID_response = jb.getString("NPUID");
                                    jb.getString("Account");
                                } catch (Exception e) {
                                    Log.d("NPGameLog",e.toString());
                                }
                                String localNPID = LocalData.getNPUid(mAct, true);
                                // When Facebook already points at this same AldatiaUID, only the
                                // local Facebook info is saved as bound and no dialog is shown.
                                if (NPUID_response.compareTo(localNPID) == 0) {
                                    LocalData.saveFacebookInfo(mAct, npFBUID, npFBName, "", "", "", "true", "");
                                    return;
                                } else {
                                    // A different owner: "No" logs out of Facebook and marks it
                                    // unbound locally, "Yes" sends FBSwitch, whose reply arrives
                                    // here with code 1.
                                    NPDialogFragment npdialogfragment = new NPDialogFragment();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                    bundle1.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                    bundle1.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                    npdialogfragment.setArguments(bundle1);
                                    npdialogfragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("NPGameLogFB", "否");
                                            facebookLogout();
                                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                        }
                                    });
                                    npdialogfragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("NPGameLogFB", "是");
                                            aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                        }
                                    });
                                    npdialogfragment.show(mAct.getFragmentManager(), "TAG");
                                }
                            } else if (status == 0) {
                                // Facebook not bound. Whether Google or Game Center is bound only
                                // chooses the text (description3 or description2); both dialogs
                                // offer the same two actions.
                                if (isChannelBinding("GooglePlay") == 0 && isChannelBinding("GameCenter") == 0) {
                                    //show switch dialog（FB、Google 和 Game Center 皆未綁定）
                                    NPDialogFragment npdialogfragment = new NPDialogFragment();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description3"));
                                    bundle1.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                    bundle1.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                    npdialogfragment.setArguments(bundle1);
                                    npdialogfragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("NPGameLogFB", "否");
                                            facebookLogout();
                                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                        }
                                    });
                                    npdialogfragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("NPGameLogFB", "是");
                                            aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                        }
                                    });
                                    npdialogfragment.show(mAct.getFragmentManager(), "TAG");
                                } else if (isChannelBinding("GooglePlay") == 1 || isChannelBinding("GameCenter") == 1) {
                                    NPDialogFragment npdialogfragment = new NPDialogFragment();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                    bundle1.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                    bundle1.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                    npdialogfragment.setArguments(bundle1);
                                    npdialogfragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("NPGameLogFB", "否");
                                            facebookLogout();
                                            LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                        }
                                    });
                                    npdialogfragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("NPGameLogFB", "是");
                                            aldaTiaApiConnection(AuthCommandType.FBSwitch, "", "", "", "", "", "", "", "", npFBAppID, npFBUID);
                                        }
                                    });
                                    npdialogfragment.show(mAct.getFragmentManager(), "TAG");
                                } else {
                                    // Reached only when a binding lookup returned -1, meaning the
                                    // saved channel list could not be parsed.
                                    mAct.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                // The Facebook lookup itself returned -1: log out and mark
                                // Facebook unbound.
                                facebookLogout();
                                LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                            }
                        } else {
                            // With code 0 and any command type other than QueryFBConnection, the code logs
                            // out of Facebook and shows a toast.
                            facebookLogout();
                            mAct.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        break;
                    case -136:
                        facebookLogout();
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, "第三方串接資訊錯誤("+code+")", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    case 1:
                        if (commandType == AuthCommandType.QueryFBConnection.getIntValue()){
                            int fb = isChannelBinding("FB");
                            // Under code 1 a bound Facebook account always leads to the switch
                            // dialog, with no comparison against the local UID as in code 0.
                            if (fb == 1){//FB is bound
                                //show switch dialog
                                NPDialogFragment npdialogfragment = new NPDialogFragment();
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("content", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_description2"));
                                bundle1.putString("leftbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
                                bundle1.putString("rightbtn", NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"));
                                npdialogfragment.setArguments(bundle1);
                                npdialogfragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "否");
                                        facebookLogout();
                                        LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                                    }
                                });
                                npdialogfragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("NPGameLogFB", "是");
                                        aldaTiaApiConnection(AuthCommandType.FBSwitch,"","","","","","","","",npFBAppID,npFBUID);
                                    }
                                });
                                npdialogfragment.show(mAct.getFragmentManager(), "TAG");
                            } else if (fb == 0){//FB is not bound
                                // An unbound Facebook account is linked to the current local
                                // account and AldatiaUID using the stored Facebook app ID and
                                // UID.
                                aldaTiaApiConnection(AuthCommandType.FBBinding,"","",LocalData.getAccount(mAct,true),"",LocalData.getNPUid(mAct,true),"","","",npFBAppID,npFBUID);
                            } else {
                                facebookLogout();
                                LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                            }
                        } else if (commandType == AuthCommandType.FBBinding.getIntValue()){
                            // The bind, switch and login responses all go through the same parser,
                            // with the command type passed along to tell them apart.
                            processFBJsonData(response,commandType);
                        } else if (commandType == AuthCommandType.FBSwitch.getIntValue()){
                            processFBJsonData(response,commandType);
                        } else if (commandType == AuthCommandType.FBLogin.getIntValue()){
                            processFBJsonData(response,commandType);
                        }
                        break;
                    default:
                        facebookLogout();
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, "不可預期錯誤("+code+")", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                }
            }
        });
    }

	/**
	 * Downloaded bookmark images arrive here one by one. Once the last queued image is counted and
	 * the icon is ready, the tool list either opens as an activity (after showToolList) or shows
	 * its floating icon, and with BannerStatus 1 the tool list also opens straight away.
	 */
	private void createImageLoadingClient() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader(10);
		}
		asyncImageLoader.setImageLoadedListener(new AsyncImageLoader.ImageLoadedListener() {
			@Override
			public void imageLoaded(int type, int index, int loadingType,
					Bitmap bitmap) {
				// Only callbacks with type 1 are stored and counted; other types are ignored
				// entirely.
				if (type == 1) {
					taskCount++;
					switch (NPLoadingImageType.valueOf(loadingType)) {
					case TOOLLIST_BOOKMARK1:
						npBookMarkDataList.get(index).setBookmarkBitmapRelease(
								bitmap);
						// Cached under its URL, so the next bookmark reply finds it in
						// mImageLruCache and does not queue it again.
						mImageLruCache.put(npBookMarkDataList.get(index)
								.getBookmarkPicUrlRelease(), bitmap);
						Log.d("AsyncImageLoader", "bitmap = " + bitmap);
						Log.d("AsyncImageLoader",
								"TOOLLIST_BOOKMARK1 = index : " + index);
						break;
					case TOOLLIST_BOOKMARK2:
						npBookMarkDataList.get(index).setBookmarkBitmapPressed(
								bitmap);
						mImageLruCache.put(npBookMarkDataList.get(index)
								.getBookmarkPicUrlPressed(), bitmap);
						Log.d("AsyncImageLoader", "bitmap = " + bitmap);
						Log.d("AsyncImageLoader",
								"TOOLLIST_BOOKMARK2 = index : " + index);
						break;
					}
					// Completion needs a non-empty list, a count equal to the number of queued
					// downloads, and a decoded icon. With 4 queued downloads, the 4th counted
					// callback opens the tool list or shows the icon; any earlier callback only
					// stores its bitmap.
					Log.d("AsyncImageLoader", "npBookMarkDataList.size() = "
							+ npBookMarkDataList.size());
					// 取得BookMarkIamgeList && icon全部下載完成
					if (npBookMarkDataList.size() != 0
							&& taskCount == imageJsonArray.length()
							&& toollistIcon != null) {
						// 手動開啟工具列表
						if (manualOpenToollist) {
							if (npProgressDialog != null
									&& npProgressDialog.isShowing()) {
								npProgressDialog.dismiss();
							}
							Intent intent = new Intent(mAct,
									NPToolListActivity.class);
							mAct.startActivity(intent);
							manualOpenToollist = false;
						} else {
							// 顯示工具列表小圖示
							showToolListButton();
						}
						// banner Enter to Tool list
						if (BannerStatus == 1) {
							// BannerStatus 1 from the tool-list state opens the tool-list activity
							// directly with a slide animation, adding the chat extras when
							// initNPChat supplied them.
							try {
								intentClass = Class.forName(npMapClassPath
										.get("Toollist"));
							} catch (ClassNotFoundException e) {
								Log.d("intentClass", "intentClass null");
								e.printStackTrace();
							}
							Intent intent = new Intent(mAct, intentClass);
							if (npChatBundle != null)
								intent.putExtras(npChatBundle);
							mAct.startActivity(intent);
							mAct.overridePendingTransition(NPUtil
									.getIDFromAnim(mAct, "anim_enter"), NPUtil
									.getIDFromAnim(mAct, "anim_out"));
						}
					}
				}
			}
		});
	}

	/**
	 * Code 1 routes state replies to processToolListJsonData and bookmark replies to the bookmark
	 * parser. Bookmark replies with any other code also reach the parser, which fails on unusable
	 * content and then clears the manual-open state.
	 */
	private void createToolListHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setToolListHttpListener(new AuthHttpClient.OnToolListHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage,
					String Content, int CommandType) {
				switch (Code) {
				case 1:
					if (CommandType == AuthCommandType.GetToolListState
							.getIntValue()) {
						processToolListJsonData(Content, CommandType);
					} else if (CommandType == AuthCommandType.GetToolListBookmark
							.getIntValue()) {
						processToolListBookMarkJsonData(Content, CommandType);
					}
					break;
				// For code 2000 only bookmark replies are handled; a state reply with this code is
				// dropped.
				case 2000:
					if (CommandType == AuthCommandType.GetToolListBookmark
							.getIntValue()) {
						processToolListBookMarkJsonData(Content, CommandType);
					}
					break;
				default:
					if (CommandType == AuthCommandType.GetToolListBookmark
							.getIntValue()) {
						processToolListBookMarkJsonData(Content, CommandType);
					}
				}
			}
		});
	}

	/**
	 * Maintain replies gate login. Code 1 goes through processHelmetJsonData (privacy, membership,
	 * permissions, maintenance) before loginProcess. Code 2000 and any failure skip all of that
	 * and log in directly.
	 */
	private void createMaintainHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setMaintainHttpListener(new AuthHttpClient.OnMaintainHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage,
					String Content, int CommandType) {
				// Both the 2000 case and default call loginProcess, so an unreachable maintain
				// server does not block login.
				switch (Code) {
				case 1: // 回傳即時訊息
					processHelmetJsonData(Content, CommandType);
					break;
				case 2000:
					loginProcess(mAct);
					break;
				default: // 呼叫API失敗
					loginProcess(mAct);
				}
			}
		});
	}

	/**
	 * Code 1 parses the login data for every command except DeactiveAccount, whose success is
	 * silent. -500 and -501 have their own cases. Every other code is mapped to a name for the
	 * game and opens the login-failure dialog, so -110 becomes "PasswordError" and the dialog text
	 * ends in "(-110)".
	 */
	private void createAuthHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage, String Content,
					int CommandType) {
				// case -500 and -501 sit after default but still match first, because Java selects
				// switch labels by value, not by position.
				switch (Code) {
				case 1:
					if (CommandType != AuthCommandType.DeactiveAccount
							.getIntValue())
						processAuthJsonData(Content, CommandType);
					break;
				default:
					// Codes not listed map to "ServerHttpStatusError"; the game receives the name
					// only when the dialog is closed, as code -1.
					String message;
					if (Code == -3)
						message = "Maintain";
					else if (Code == -2)
						message = "Data_Not_Exists";
					else if (Code == -1)
						message = "Fail";
					else if (Code == 0)
						message = "Default";
					else if (Code == -100)
						message = "SignError";
					else if (Code == -101)
						message = "AppIDError";
					else if (Code == -102)
						message = "PackageNameError";
					else if (Code == -106)
						message = "AppKeyError";
					else if (Code == -107)
						message = "AccountError";
					else if (Code == -108)
						message = "AccountClosed";
					else if (Code == -109)
						message = "AccountDisable";
					else if (Code == -110)
						message = "PasswordError";
					else if (Code == -113)
						message = "OpenIDChannelError";
					else if (Code == -115)
						message = "AccountBoundFail";
					else if (Code == -200)
						message = "Expires";
					else if (Code == -9999)
						message = "SystemError";
					else
						message = "ServerHttpStatusError";

					final String inMessage = message;
					Log.d("NPGameLog",
							"Code = " + Code + ", errorMessage = " + message);
					// The first failure creates the dialog on the UI thread. Later failures reuse
					// it and refill it on the calling thread without calling show again.
					if (loginCustomDialog == null) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loginCustomDialog = new CustomDialog(mAct, 300,
										150,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								showLoginCustomDialog(0, Code, inMessage);

								loginCustomDialog.show();
							}
						});
					} else {
						showLoginCustomDialog(0, Code, inMessage);
					}
					Log.i("NPGameLog", "Code : " + Code);
					Log.i("NPGameLog", "登入失敗回傳 : " + errorMessage);
					break;
				// Network failure during any auth request reports -500 and shows the retry dialog,
				// which closes the switch/bind and transfer dialogs.
				case -500:
					SendListenerAfterActive("AldaTiaLogin", Code,
							"Internet error", null);
					showInternetCustomDialog();
					break;
				case -501:
					SendListenerAfterActive("AldaTiaLogin", -1,
							"Appid or Appkey error", null);
					break;
				}
			}
		});
	}

	/**
	 * Codes: 1 bind or switch succeeded, 2 the Google ID already belongs to an account, 3 the ID
	 * is free, anything else failed. The command type tells bind, switch and their queries apart.
	 */
	private void createSwitchBindingHttpClient() {
		Log.e("NPGameLog", "createSwitchBindingHttpClient");
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient
				.setSwitchBindingHttpListener(new AuthHttpClient.OnSwitchBindingHttpListener() {
					@Override
					public void onEvent(final int Code, String errorMessage,
							String Content, int CommandType) {
						Log.i("NPGameLog", "setBindingHttpListener");
						Log.i("NPGameLog", "Code : " + Code);
						// Each branch checks the command type because the same code means
						// different things for query, bind and switch replies.
						switch (Code) {
						case 1: // 1. 綁定或切換成功
							// Bind succeeded: show step 6, then save the bound identity and report
							// code 24 through processAuthJsonData.
							if (CommandType == AuthCommandType.BindingOpenID
									.getIntValue()) {
								// 綁定成功
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(6, 0);
									}
								});
								processAuthJsonData(Content, CommandType);
							} else if (CommandType == AuthCommandType.SwitchOpenID
									.getIntValue()) {
								// 切換成功
								isSwitchAccount = false;
								// Switch succeeded: leave switch mode, close the dialog and save
								// the new identity through processAuthJsonData.
								switchBindCustomDialog.dismiss();
								processAuthJsonData(Content, CommandType);
							}
							break;
						case 2: // 2. 查詢結果回傳
							// The Google ID is already used elsewhere: step 4 reports the failure
							// and signs out of Google.
							if (CommandType == AuthCommandType.QueryOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(4, 0);
									}
								});
								isBindAccount = false;
							} else if (CommandType == AuthCommandType.QuerySwitchOpenID
									.getIntValue()) {
								// For a switch query the returned GameUID decides: the same as the
								// local one just closes the dialog with -26, a different one sends
								// SwitchOpenID with the current openID.
								try {
									JSONObject json = new JSONObject(Content);
									String _GameUID = json.getString("GameUID");
									if (LocalData.getNPGameUid(mAct, true)
											.compareTo(_GameUID) == 0) {
										// 若查詢出來的UID(已綁定帳號)等於現在登入的UID
										// 則直接關閉視窗
										switchBindCustomDialog.dismiss();
										isSwitchAccount = false;
										SendListenerAfterActive(
												"AldaTiaLogin",
												-26,
												"SwitchBindDialogClose", null);
									} else {
										aldaTiaApiConnection(
												AuthCommandType.SwitchOpenID,
												openID, "GooglePlay", "", "");
									}
								} catch (final Exception e) {
									mAct.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													mAct,
													"發生不可預期錯誤("
															+ e.toString() + ")",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							} else {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(4, 0);
									}
								});
								isBindAccount = false;
							}
							break;
						case 3: // 3. 查詢結果回傳
							// The ID is free: a bind query sends BindingOpenID through
							// bindingGooglePlayAcc, and a switch query switches directly.
							Log.i("NPGameLog", "可綁(沒有uid)");
							if (CommandType == AuthCommandType.QueryOpenID
									.getIntValue()) {
								// 發送綁定電文
								bindingGooglePlayAcc();
								isBindAccount = false;
							} else if (CommandType == AuthCommandType.QuerySwitchOpenID
									.getIntValue()) {
								aldaTiaApiConnection(
										AuthCommandType.SwitchOpenID, openID,
										"GooglePlay", "", "");
							}
							break;
						default:
							// 失敗
							Log.i("NPGameLog", "Code : " + Code);
							Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : "
									+ errorMessage);
							// Failure always ends bind mode. The step shown carries the server
							// code: 9 for a bind query, 7 for a bind, and 10 for a switch, which
							// also ends switch mode.
							isBindAccount = false;
							if (CommandType == AuthCommandType.QueryOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(9, Code);
									}
								});
							}
							if (CommandType == AuthCommandType.BindingOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(7, Code);
									}
								});
							}
							if (CommandType == AuthCommandType.SwitchOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										isSwitchAccount = false;
										switchBindCustomDialog(10, Code);
									}
								});
							}
						}
					}
				});
	}

	/**
	 * Account-transfer replies. Code 1 means the token was created, a migration was accepted, or
	 * the migrated login finished. Codes -130, -129, -200, 8 and 9 answer a typed code, 10 answers
	 * a token request, and any other code shows step 13 with the code in brackets.
	 */
	private void createTransferHttpClient() {
		Log.e("NPGameLog", "createTransferHttpClient");
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setTransferHttpListener(new AuthHttpClient.OnTransferHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage, String Content,
					int CommandType) {
				Log.i("NPGameLog", "setTransferHttpListener");
				// Each code acts only for its expected command type; a mismatch does nothing apart
				// from the default branch.
				switch (Code) {
				case 1:
					// 1. 產生轉移碼成功
					if (CommandType == AuthCommandType.GetAccTransferToken
							.getIntValue()) {
						// A new token is saved with the current time, which starts the countdown
						// of step 5.
						processTransferJsonData(Content, CommandType);
					}
					// 轉移使用者轉移帳號到現在帳號
					else if (CommandType == AuthCommandType.UseAccountMigrate
							.getIntValue()) {
						// After migration the saved Google open ID logs in again
						// (AccountMigrateLogin); without a saved open ID it only logs and the
						// dialog stays on step 8.
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 取得openID
								if (!LocalData.getOpenID(mAct, false)
										.equals("")
										&& LocalData.getOpenID(mAct, false)
												.length() != 0) {
									aldaTiaApiConnection(
											AuthCommandType.AccountMigrateLogin,
											LocalData.getOpenID(mAct, true),
											"GooglePlay", "", "");
								} else {
									Log.d("NPGameLog", "getOpenID is null");
								}
							}
						});
					}
					// 2. 再次請求轉移使用者登入成功回復電文
					else if (CommandType == AuthCommandType.AccountMigrateLogin
							.getIntValue()) {
						processAuthJsonData(Content, CommandType);
					}
					break;
				// Typed-code errors: -130 shows step 9, -129 step 11, -200 step 10, each with a
				// way back to step 4.
				case -130:
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(9, 0, null);
							}
						});
					}
					break;
				case -129:
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(11, 0, null);
							}
						});
					}
					break;
				case -200:
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(10, 0, null);
							}
						});
					}
					break;
				case 8:
					// 輸入轉移碼是否成功
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						// Code 8 means the code is valid: the role in its GameRoleInfo is shown in
						// step 8 for confirmation.
						processTransferBindJsonData(Content);
					}
					break;
				case 9:
					// 輸入轉移碼是否成功
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(7, 0, null);
							}
						});
					}
					break;
				case 10:
					if (CommandType == AuthCommandType.GetAccTransferToken
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(15, 0, null);
							}
						});
					}
					break;
				// The server code appears in the step 13 text, for example "(-3)".
				default:
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switchTransferCustomDialog(13, Code, null);
						}
					});
					Log.i("NPGameLog", "Code : " + Code);
					Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : "
							+ errorMessage);
				}
			}
		});
	}

	/**
	 * Code 1 sets isVIPPlayer and any other code clears it. Every reply, success or not, then
	 * continues to processVIPStatusJsonData, which rebuilds the tool-list bookmarks.
	 */
	private void createVIPHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setVIPHttpListener(new AuthHttpClient.OnVIPHttpListener() {
			@Override
			public void onEvent(int Code, String errorMessage, String Content,
					int CommandType) {
				// This is the reply to the QueryVIP sent for tool-list state Status 1 and by
				// showToolList.
				switch (Code) {
				case 1:
					isVIPPlayer = true;
					break;
				default:
					isVIPPlayer = false;
					Log.i("NPGameLog", "Code : " + Code);
					Log.i("NPGameLog", "失敗回傳 : " + errorMessage);
				}
				// VIP JSON 資料處理
				processVIPStatusJsonData(Content, CommandType);
			}
		});
	}

	/**
	 * Installed only by getWebAccountLogin, not by npOnCreate. Code 1 passes the credentials to
	 * the listener; any other code shows a toast with the code and reports -1.
	 */
	private void createWebAccountHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient
				.setWebAccountHttpListener(new AuthHttpClient.OnWebAccountListener() {
					@Override
					public void onEvent(final int Code, String errorMessage,
							String Content, int CommandType) {
						switch (Code) {
						case 1:
							// JSON 資料處理
							processWebAccountJsonData(Content);
							break;
						default:
							mAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mAct,
											"GetWebAccountLogin Fail (" + Code
													+ ")", Toast.LENGTH_LONG)
											.show();
									if (webAccountLoginListener != null) {
										webAccountLoginListener.event(
												-1,
												"GetWebAccountLogin Fail", null);
									}
								}
							});
							break;
						}
					}
				});
	}

	/**
	 * All overloads end in the eleven-argument form, and each returns early while
	 * AuthHttpClient.isNetWorking is set, so a request made during another is dropped, not queued.
	 * Values travel by position, so this form's openID argument becomes npRefCurrency in the next
	 * overload.
	 */
	private void aldaTiaApiConnection(AuthCommandType type, String npUID,
			String npOpenidChannel, String openID, String MPToken) {
		aldaTiaApiConnection(type, npUID, npOpenidChannel, openID, MPToken,
				"", "");
	}

    /**
     * Inserts an empty access token before the game token, so a game token passed here ends up in
     * the eighth argument.
     */
    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData, String npGameToken) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }

        aldaTiaApiConnection(authCommandType, npRefItem, npRefPrice, npRefCurrency,
                npRefUid, npRefuiData,"",npGameToken);
    }

    /**
     * Adds an empty language argument.
     */
    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData,String npAccessToken, String npGameToken) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }

        aldaTiaApiConnection(authCommandType, npRefItem, npRefPrice, npRefCurrency,
                npRefUid, npRefuiData,npAccessToken,npGameToken,"");
    }

    /**
     * Adds empty event-name and Facebook-token arguments; callers needing those use the
     * eleven-argument form directly.
     */
    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData,String npAccessToken,String npGameToken,String npLanguage) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }

        aldaTiaApiConnection(authCommandType, npRefItem, npRefPrice, npRefCurrency, npRefUid, npRefuiData,
                npAccessToken,npGameToken,npLanguage,"","");
    }

    /**
     * Sends one request. A GuestLogin while the saved position is Google is never sent; the
     * expired-login dialog (state 1) opens instead and offers Google sign-in again or quitting.
     */
    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData,String npAccessToken,
                                       String npGameToken, String npLanguage, String npEventName,String facebookToken) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }
        // Other guest logins first send a debug log with the saved position, then go out as
        // normal.
        if(authCommandType == AuthCommandType.GuestLogin) {
            if(LocalData.getAuthPosition(mAct,true).equalsIgnoreCase(NPPlayGameKeys.GOOGLE.toString())) {
                if(loginCustomDialog==null) {
                    mAct.runOnUiThread(new Runnable() {
                        public void run() {
                            loginCustomDialog = new CustomDialog(mAct,300,150,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            showLoginCustomDialog(1,1,"");
                            loginCustomDialog.show();
                        }
                    });
                } else {
                    showLoginCustomDialog(1,1,"");
                }
                return;
            } else
            {
                String tag = "GuestLogin";
                String name = "aldaTiaApiConnection";
                String msg = "Local AuthPosition = " + LocalData.getAuthPosition(mAct,true);
                NPDebugLogUtils.sendDebugLogToServer(mAct,tag,name,msg,"Log","訪客登入");
            }
        }

        // Replies come back through whichever listener the client assigns to this command type.
        authhttpclient.authHttpConnection(mAct,authCommandType,npRefItem,npRefPrice,
                npRefCurrency,npRefUid,npRefuiData,npAccessToken,npGameToken,npLanguage,
                npEventName,facebookToken);
    }

    /**
     * Parses a Facebook reply: stores the token in AuthHttpClient.TOKEN_ID and scans
     * BindingOpenIDArray for the GooglePlay and FB entries. The command type then selects the
     * action, and login analytics are sent for every type. A missing field throws into the catch,
     * which only logs, so the game gets no event.
     */
    private void processFBJsonData(String response, int code) {
        try {
            boolean googleBinding = false;
            boolean facebookBinding = false;
            NPGameLog.i("NPGameLog","Data = "+response);
            JSONObject jsonobject = new JSONObject(response);
            Integer.parseInt(jsonobject.getString("Status"));

            String account = jsonobject.getString("Account");

            String npuid = jsonobject.getString("NPUID");
            String gameUID = jsonobject.getString("NPGameUID");
            Log.d("NPGameLog","gameUID : "+gameUID);

            // Stored globally before the branch, so later requests use this token even for a
            // command type the switch does not handle.
            String token = jsonobject.getString("Token");
            AuthHttpClient.TOKEN_ID = token;
            String bindingDataStr = "";
            // A missing or null binding array leaves both flags false and saves an empty binding
            // list.
            if(!jsonobject.isNull("BindingOpenIDArray")) {
                bindingDataStr = jsonobject.getString("BindingOpenIDArray");
                JSONArray bindingJSONArray = new JSONArray(bindingDataStr);
                for(int i = 0;i<bindingJSONArray.length();i++) {
                    if(bindingJSONArray.getString(i).compareTo("GooglePlay")==0) {
                        googleBinding = true;
                    }
                    if(bindingJSONArray.getString(i).compareTo("FB")==0) {
                        facebookBinding = true;
                    }
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString(NPPlayGameKeys.NPGameUid.toString(), gameUID);
            bundle.putString(NPPlayGameKeys.TOKEN.toString(), token);
            bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), googleBinding);
            bundle.putBoolean(NPPlayGameKeys.IsFacebookBinding.toString(), facebookBinding);

            switch (code) {
                // Case 16 clears local Google, transfer and Facebook data, signs out of Google
                // when signed in, saves the Facebook identity as bound, and reports NPFBSwitch 25.
                case 16:
                    if(isSignedIn()) {
                        signOut();
                    }
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    LocalData.saveFacebookInfo(mAct,npFBUID,npFBName,npuid,gameUID,account,"true",bindingDataStr);

                    SendListenerAfterActive("NPFBSwitch", 25, "switch account successful",bundle);
                    if (logInDialogFragment != null) {
                        logInDialogFragment.dismiss();
                    }
                    break;
                // Case 15 reports binding 24, saves the Facebook identity as bound, closes the
                // Facebook login dialog and shows the bind-success toast.
                case 15:
                    SendListenerAfterActive("AldaTiaLogin", 24, "binding successful",bundle);
                    LocalData.saveFacebookInfo(mAct,npFBUID,npFBName,npuid,gameUID,account,"true",bindingDataStr);
                    if(logInDialogFragment!=null) {
                        logInDialogFragment.dismiss();
                    }
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct,"bind_dialog_prompt3"), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                // Case 17 reports sign-in 1, saves the Facebook identity, starts the tool-list
                // state query and toasts the Facebook name.
                case 17:
                    SendListenerAfterActive("AldaTiaLogin", 1, "aldatia sign in successful",bundle);
                    LocalData.saveFacebookInfo(mAct,npFBUID,npFBName,npuid,gameUID,account,"true",bindingDataStr);
                    checkToolListState();
                    toastCustom =  ToastCustom.makeText(mAct,npFBName);
                    toastCustom.show();
                    break;
            }
            // The login event and the one-time attribution event are sent for every command type
            // that parsed.
            eventGameLogin("GAME_LOGIN", gameUID);
            eventAppinfo(gameUID);
        } catch (Exception e) {
            Log.i("AuthClient",e.toString());
        }
    }

    /**
     * Parses the bookmark reply into npBookMarkDataList. Each active bookmark gets its release and
     * pressed images from the cache, from a bundled drawable when its URL is null, or from a
     * queued download. Then either the downloads start, or the tool list opens or shows at once
     * when nothing needs downloading.
     */
    private void processToolListBookMarkJsonData(String response,int code) {
        try {
            if(mImageLruCache==null) {
                // The cache budget is one eighth of the heap in kilobytes, and sizeOf counts
                // kilobytes too. A 256 MB heap gives 262144 KB, so the cache holds 32768 KB.
                int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                int cacheSize = maxMemory / 8;

                mImageLruCache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount() / 1024;
                    }
                };
            }
            JSONObject jsonobject = new JSONObject(response);
            jsonobject.getInt("Status");
            JSONArray jsonArray = jsonobject.getJSONArray("Data");

            // Rebuilt per reply; each entry records the bookmark's position in the list, the side
            // (0 release, 1 pressed) and the URL.
            imageJsonArray = null;
            imageJsonArray = new JSONArray();
            int index = 0;
            for(int i = 0;i<jsonArray.length();i++) {
                NPBookMarkData npBookMarkData = new NPBookMarkData();
                JSONObject bookmark = jsonArray.getJSONObject(i);
                // Bookmarks with Status 0 are skipped and take no index, so index matches the
                // position where the bookmark is appended, provided the list was empty at the
                // start.
                if(bookmark.getInt("Status")!=0) {
                    npBookMarkData.setBookmarkID(bookmark.getInt("ID"));
                    npBookMarkData.setBookmarkTitle(bookmark.getString("Bookmark"));
                    npBookMarkData.setBookmarkStatus(bookmark.getInt("Status"));
                    npBookMarkData.setBookmarkMemo(bookmark.getString("Memo"));
                    String mlogdate = bookmark.getString("Logdate");
                    npBookMarkData.setBookmarkLogdate(mlogdate);
                    String bType = bookmark.getString("Type");
                    npBookMarkData.setBookmarkType(bType);
                    npBookMarkData.setBookmarkWebViewUrl(bookmark.getString("WebViewURL"));
                    Log.d("memohttp","Memo" + bookmark.getString("Memo"));
                    // memo comes only from the first array element, and only when that element is
                    // active.
                    if(i == 0)
                        memo = bookmark.getString("Memo");
                    // Type picks the fallback drawables tab1 to tab5 and their pressed "r"
                    // variants; any other type leaves both names empty.
                    String tabRelease = "", tabPressed = "";
                    if(bType.compareTo("Banner")==0) {
                        tabRelease = "tab1";
                        tabPressed = "tab1r";
                    }
                    else if(bType.compareTo("9sGroup")==0) {
                        tabRelease = "tab2";
                        tabPressed = "tab2r";
                        boardLogdate = mlogdate;
                        Log.i("abc","9sGroup logdate = "+boardLogdate);
                    }
                    else if(bType.compareTo("Account")==0) {
                        tabRelease = "tab3";
                        tabPressed = "tab3r";
                    }
                    else if(bType.compareTo("9sCs")==0) {
                        tabRelease = "tab4";
                        tabPressed = "tab4r";
                    }
                    else if(bType.compareTo("VIP")==0) {
                        tabRelease = "tab5";
                        tabPressed = "tab5r";
                        vipLogdate = mlogdate;
                        Log.i("abc","9sVIP logdate = "+vipLogdate);
                    }

                    JSONObject imageJSON;
                    // Null URL: bundled drawable. Cached URL: cached bitmap. Otherwise the URL is
                    // recorded and the image queued, and the bitmap is filled in later by the
                    // loader callback.
                    if(!bookmark.isNull("PicUrlRelease")) {
                        if(mImageLruCache.get(bookmark.getString("PicUrlRelease"))!=null) {
                            Log.i("AuthClient1","mImageLruCache PicUrlRelease");
                            npBookMarkData.setBookmarkPicUrlRelease(bookmark.getString("PicUrlRelease"));
                            npBookMarkData.setBookmarkBitmapRelease(mImageLruCache.get(bookmark.getString("PicUrlRelease")));
                        } else {
                            npBookMarkData.setBookmarkPicUrlRelease(bookmark.getString("PicUrlRelease"));
                            imageJSON = new JSONObject();
                            imageJSON.put("ImageIndex", index);
                            imageJSON.put("ImageType", 0);
                            imageJSON.put("ImageUrl", bookmark.getString("PicUrlRelease"));
                            imageJsonArray.put(imageJSON);
                        }
                    } else {
                        Log.d("NPGameLog", "toollist loading localdata PicUrlRelease");
                        npBookMarkData.setBookmarkPicUrlRelease("");
                        npBookMarkData.setBookmarkBitmapRelease(BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct,tabRelease)));
                    }
                    if(!bookmark.isNull("PicUrlPressed")) {
                        if(mImageLruCache.get(bookmark.getString("PicUrlPressed"))!=null) {
                            Log.i("AuthClient1","mImageLruCache PicUrlPressed");
                            npBookMarkData.setBookmarkPicUrlPressed(bookmark.getString("PicUrlPressed"));
                            npBookMarkData.setBookmarkBitmapPressed(mImageLruCache.get(bookmark.getString("PicUrlPressed")));
                        } else {
                            npBookMarkData.setBookmarkPicUrlPressed(bookmark.getString("PicUrlPressed"));
                            imageJSON = new JSONObject();
                            imageJSON.put("ImageIndex", index);
                            imageJSON.put("ImageType", 1);
                            imageJSON.put("ImageUrl", bookmark.getString("PicUrlPressed"));
                            imageJsonArray.put(imageJSON);
                        }
                    } else {
                        Log.d("NPGameLog", "toollist loading localdata PicUrlPressed");
                        npBookMarkData.setBookmarkPicUrlPressed("");
                        npBookMarkData.setBookmarkBitmapPressed(BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct,tabPressed)));
                    }
                    npBookMarkDataList.add(npBookMarkData);
                    index++;
                }
            }
            // Downloads run asynchronously; the loader callback repeats the completion check once
            // the last one arrives.
            if(imageJsonArray.length()>0) {
                Log.i("AuthClient1","imageJsonArray "+imageJsonArray.length());
                for(int i = 0;i<imageJsonArray.length();i++) {
                    JSONObject imageJsonDataObject = imageJsonArray.getJSONObject(i);
                    int index2 = imageJsonDataObject.getInt("ImageIndex");
                    int type = imageJsonDataObject.getInt("ImageType");
                    String pic2 = imageJsonDataObject.getString("ImageUrl");
                    asyncImageLoader.download(index2, type, pic2);
                    NPGameLog.i("NPGameLog","i  "+i);
                }
            } else {
                // Nothing to download: finish now, the same way the loader callback does after its
                // last image.
                if(manualOpenToollist == true) {
                    if (npProgressDialog != null && npProgressDialog.isShowing()) {
                        npProgressDialog.dismiss();
                    }
                    Intent intent = new Intent(mAct, NPToolListActivity.class);
                    mAct.startActivity(intent);
                    manualOpenToollist = false;
                } else {
                    showToolListButton();
                }
                if(BannerStatus == 1) {
                    try {
                        intentClass = Class.forName(npMapClassPath.get("Toollist"));
                    } catch (ClassNotFoundException e) {
                        Log.d("intentClass","intentClass null");
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(mAct, intentClass);
                    if (npChatBundle != null) {
                        intent.putExtras(npChatBundle);
                    }
                    mAct.startActivity(intent);
                    mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct,"anim_enter"),NPUtil.getIDFromAnim(mAct,"anim_out"));
                }

            }
        } catch (Exception e) {
            // Any failure clears the progress dialog and manualOpenToollist, so showToolList can
            // be called again.
            if (npProgressDialog != null && npProgressDialog.isShowing()) {
                npProgressDialog.dismiss();
            }
            manualOpenToollist = false;
            e.printStackTrace();
            Log.i("NPGameLog",e.toString());
        }
    }
    /**
     * Reads the first Data entry of the tool-list state: banner flag, VIP flags and the feature
     * list from FunctionName[0]. Status 1 then sends QueryVIP with the game UID, whose reply (any
     * code) rebuilds the bookmarks; Status 0 stops here.
     */
    private void processToolListJsonData(String response,int code) {
        try {

            JSONObject jsonobject = new JSONObject(response);
            JSONArray jsonArray = jsonobject.getJSONArray("Data");
            JSONObject toollistJSON = jsonArray.getJSONObject(0);
            // Each getString throws when its key is missing, so these keys must be present for the
            // rest of the method to run.
            toollistJSON.getString("Color");
            int status = toollistJSON.getInt("Status");
            toollistJSON.getString("ToolListVersion");
            toollistJSON.getString("AppID");
            toollistJSON.getString("PackageName");
            toollistJSON.getString("OSType");
            toollistJSON.getString("Language");
            toollistJSON.getString("PicUrl");
            // Stored before Status is checked, so they update even when the tool list stays off.
            BannerStatus = toollistJSON.getInt("BannerStatus");
            showVIPState = toollistJSON.getInt("ShowVIPModal");
            showVVIPState = toollistJSON.getInt("ShowVVIPModal");
            Log.d("BannerStatus","BannerStatus = "+BannerStatus);
            if(!toollistJSON.isNull("TimeZone"))
                toollistJSON.getInt("TimeZone");
            // Without FunctionName the previous feature list is kept.
            JSONArray functionArray = null;
            JSONObject functionJSON = null;
            if(!toollistJSON.isNull("FunctionName"))
                functionArray = toollistJSON.getJSONArray("FunctionName");
            if(functionArray!=null)
                functionJSON = functionArray.getJSONObject(0);
            if(functionJSON!=null) {
                Log.d("NPGameLog", "JSONObject = " + functionJSON);
                toollistFunctionList = null;
                toollistFunctionList = new ArrayList<String>();
                if (functionJSON.getInt("Toollist") == 1) {
                    toollistFunctionList.add("Toollist");
                }
                if (functionJSON.getInt("Chatroom") == 1) {
                    toollistFunctionList.add("Chatroom");
                }
                Log.d("NPGameLog", "toollistFunctionList = " + toollistFunctionList);
            }
            Log.d("NPGameLog", "ToolList status = " + status);
            switch (status) {
                case 0:
                    break;
                case 1:
                    aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", ""
                            ,"", "",LocalData.getNPGameUid(mAct,true),"");
                    break;
            }
        } catch (Exception e) {
            Log.i("AuthClient",e.toString());
        }
    }
    /**
     * Reads ResultObj.Obj.MaintainStatus[0], stores the SDKLog level and the privacy and
     * membership addresses, and keeps the maintain fields in maintainBundle. A first install sees
     * the privacy dialog when PrivacySwitch is 1; a later start sees the membership dialog when
     * the version rose. Every route ends in showMaintainDialog, which either logs in or shows
     * maintenance.
     */
    private void processHelmetJsonData(String response,int code) {
        try {
            NPGameLog.d("NPGameLog","Helmet = "+response);
            JSONObject jsonobject = new JSONObject(response);

            // Any missing level or field throws into the catch, which only logs, so no dialog and
            // no login runs for this start.
            JSONObject resultObj = jsonobject.getJSONObject("ResultObj");
            JSONObject obj = resultObj.getJSONObject("Obj");
            JSONArray jsonarray = obj.getJSONArray("MaintainStatus");
            JSONObject dataJSON = jsonarray.getJSONObject(0);
            dataJSON.getString("Appid");
            dataJSON.getInt("MaintainType");
            int maintainStatus = dataJSON.getInt("MaintainStatus");
            String maintainTitle = dataJSON.getString("MaintainTitle");
            String maintainAnnouncement = dataJSON.getString("MaintainAnnouncement");

            // SDKLog is a string holding an integer; anything else aborts the whole reply.
            SDKLogState = Integer.valueOf(dataJSON.getString("SDKLog"));
            int privacySwitch = dataJSON.getInt("PrivacySwitch");
            PrivacyURL = dataJSON.getString("PrivacyURL");
            MemberURL = dataJSON.getString("MemberURL");
            MemberUpdateURL = dataJSON.getString("MemberUpdateURL");
            MemberVersion = dataJSON.getString("MemberVersion");

            // Replaced on every reply, so permission handling always continues with the latest
            // maintain data.
            maintainBundle = null;
            maintainBundle = new Bundle();

            maintainBundle.putInt("MaintainStatus",maintainStatus);
            maintainBundle.putString("MaintainTitle",maintainTitle);
            maintainBundle.putString("MaintainAnnouncement",maintainAnnouncement);

            // With PrivacySwitch 0 on a first install no privacy status is saved, so every later
            // start is again a first install.
            if(isFirstInstall()) {
                if(privacySwitch == 1) {
                    showPrivacyAlertDialog(PrivacyURL, MemberURL,maintainBundle,MemberVersion);
                } else {
                    hasPermissions();
                }
            } else {
                if(isVersionChange()) {
                    showMemberShipAlertDialog(MemberUpdateURL,maintainBundle, MemberVersion);
                } else {
                    hasPermissions();
                }
            }
        } catch (Exception e) {
            Log.i("AuthClient",e.toString());
        }
    }

    /**
     * Returns true only when a saved version exists and the server's version is a larger number.
     * Saved "3" with server "5" gives true; "5" with "5" gives false. With nothing saved it stores
     * the server's version and returns false, so the dialog never shows the first time. A
     * non-numeric value ends in the catch and gives false.
     */
    private boolean isVersionChange() {
        try {
            String oldVersion = LocalData.getMemberVersion(mAct, true);
            // Both strings must parse as integers, or the catch below returns false.
            if (!oldVersion.equals("")) {
                int newVer = Integer.valueOf(MemberVersion);
                int oldVer = Integer.valueOf(oldVersion);
                if (oldVersion.compareTo("") == 0 || oldVersion == null) {
                    return true;
                }

                // Equal text or a lower new number means no change.
                if (oldVersion.equals(MemberVersion) || newVer <= oldVer) {
                    return false;
                } else {
                    return true;
                }
            } else {
                LocalData.saveNPMemberVersion(mAct, MemberVersion);
                return false;
            }
        } catch (Exception e) {
            Log.d("NPGameLog", "isVersionChange Exception : " + e.toString());
        }

        return false;
    }

    /**
     * Must be called before the maintain reply arrives, since hasPermissions reads these fields at
     * that point.
     */
    public void setGamePermission(String[] permissionArray, String dialogContent) {
        gamePermission = permissionArray;
        permissionDescription = dialogContent;
    }

    /**
     * On API 23 and later with game permissions set, it collects the denied ones and shows the
     * first prompt, whose button opens the system request. With none denied, or no check needed,
     * it continues to showMaintainDialog and so to login.
     */
    private void hasPermissions() {

        Log.d("NPGameLog","android.os.Build.VERSION.SDK_INT = "+android.os.Build.VERSION.SDK_INT);

        // runtime permissions exist from API 23 on
        if(gamePermission!=null && android.os.Build.VERSION.SDK_INT > 22) {
            // Returns while a system request is open; onRequestPermissionResult continues the
            // flow.
            if(isPermissionShowing) {
                return;
            }
            if(noAgreePermissionList==null) {
                noAgreePermissionList = new ArrayList<String>();
            }
            // The list is updated, not rebuilt: a newly denied permission is added once and a
            // granted one removed.
            for(String permission:gamePermission) {
                if (ActivityCompat.checkSelfPermission(mAct,permission) != PackageManager.PERMISSION_GRANTED) {
                    if(!noAgreePermissionList.contains(permission)) {
                        noAgreePermissionList.add(permission);
                    }
                } else {
                    if(noAgreePermissionList.contains(permission)) {
                        noAgreePermissionList.remove(permission);
                    }
                }

            }
        } else {
            // No runtime check needed: continue with the maintain result.
            showMaintainDialog(maintainBundle.getInt("MaintainStatus"), maintainBundle.getString("MaintainTitle"), maintainBundle.getString("MaintainAnnouncement"));
        }

        // A non-empty list means login waits for the user; an empty list continues at once.
        if(noAgreePermissionList!=null) {
            if(noAgreePermissionList.size()>0) {
                showPermissionDialog(1,permissionDescription, "下一步","",new NPPermissionDialog.onPositiveButtonListener() {
                    // The listener also implements Parcelable, as NPPermissionDialog expects.
                    // writeToParcel writes nothing and CREATOR returns the field single, which
                    // this code never assigns.
                    private NPPermissionDialog.onPositiveButtonListener single;

                    @Override
                    public void onClick(View v) {
                        isPermissionShowing = true;
                        // The result must reach onRequestPermissionResult with PREMISSION_CODE for
                        // the flow to go on.
                        ActivityCompat.requestPermissions(mAct, noAgreePermissionList.toArray(new String[noAgreePermissionList.size()]), PREMISSION_CODE);
                    }

                    public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                        @Override
                        public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel source) {
                            return single;
                        }

                        @Override
                        public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                            return new NPPermissionDialog.onPositiveButtonListener[size];
                        }
                    };

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                },null,160);
            } else {
                showMaintainDialog(maintainBundle.getInt("MaintainStatus"), maintainBundle.getString("MaintainTitle"), maintainBundle.getString("MaintainAnnouncement"));
            }
        }
    }

    /**
     * Opens this app's details page in system settings, where the user can grant permissions that
     * can no longer be requested.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + NPUtil.getPackgetName(mAct)));
        mAct.startActivity(intent);
    }

    /**
     * Removes granted permissions from the denied list. If some remain and at least one still asks
     * for a rationale, dialog 1 explains and then runs hasPermissions again. If none asks for a
     * rationale, dialog 2 offers exiting or opening settings. When all are granted, it continues
     * to maintenance and login.
     */
    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PREMISSION_CODE) {
            return;
        }
        // Results are handled only on API 23 and later, the same bound hasPermissions uses.
        if(Build.VERSION.SDK_INT >= 23){
            isPermissionShowing = false;
            for (int i = 0; i < grantResults.length; i++) {
                Log.d("NPGameLog", "grant = " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    noAgreePermissionList.remove(permissions[i]);
                }
            }
            // Example: CAMERA granted and STORAGE denied with a rationale still wanted leaves
            // STORAGE in the list, so dialog 1 appears.
            if(noAgreePermissionList.size() != 0){
                // Starts true and is cleared by any denied permission for which the platform still
                // wants a rationale shown.
                isPermissionEverReject = true;
                for(int i = 0; i < noAgreePermissionList.size(); i++){
                    if( ActivityCompat.shouldShowRequestPermissionRationale(
                            mAct, noAgreePermissionList.get(i))){
                        isPermissionEverReject = false;
                        Log.d("NPGameLog", "isPermissionEverReject = false");
                    }
                }
                // user reject the permission
                if(!isPermissionEverReject){
                    // permission dialog1
                    showPermissionDialog(1, NPUtil.getStringFromXml(mAct, "permission_dialog1"),"下一步", "", new NPPermissionDialog.onPositiveButtonListener() {
                        private NPPermissionDialog.onPositiveButtonListener single;
                        public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                            @Override
                            public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel parcel) {
                                return single;
                            }

                            @Override
                            public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                                return new NPPermissionDialog.onPositiveButtonListener[size];
                            }
                        };

                        @Override
                        public void onClick(View view) {
                            hasPermissions();
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int flags) {}
                    }, null, 130);
                }else{ // user reject and check don't ask again
                    // permission dialog2
                    showPermissionDialog(2, NPUtil.getStringFromXml(mAct, "permission_dialog2"), NPUtil.getStringFromXml(mAct, "permission_dialog2_button1"), NPUtil.getStringFromXml(mAct, "permission_dialog2_button2"), new NPPermissionDialog.onPositiveButtonListener() {
                        private NPPermissionDialog.onPositiveButtonListener single;
                        public final Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onPositiveButtonListener>() {
                            @Override
                            public NPPermissionDialog.onPositiveButtonListener createFromParcel(Parcel parcel) {
                                return single;
                            }

                            @Override
                            public NPPermissionDialog.onPositiveButtonListener[] newArray(int size) {
                                return new NPPermissionDialog.onPositiveButtonListener[size];
                            }
                        };

                        @Override
                        public void onClick(View view) {
                            // The positive button of dialog 2 ends the process; the negative one
                            // opens settings.
                            System.exit(0);
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int flags) {}
                    }, new NPPermissionDialog.onNegativeButtonListener() {
                        private NPPermissionDialog.onNegativeButtonListener single;
                        public final Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener> CREATOR = new Parcelable.Creator<NPPermissionDialog.onNegativeButtonListener>() {
                            @Override
                            public NPPermissionDialog.onNegativeButtonListener createFromParcel(Parcel parcel) {
                                return single;
                            }

                            @Override
                            public NPPermissionDialog.onNegativeButtonListener[] newArray(int size) {
                                return new NPPermissionDialog.onNegativeButtonListener[size];
                            }
                        };

                        @Override
                        public void onClick(View view) {
                            startAppSettings();
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int flags) {}
                    }, 130);
                }
            }else{
                // 允許
                showMaintainDialog(maintainBundle.getInt("MaintainStatus"), maintainBundle.getString("MaintainTitle"), maintainBundle.getString("MaintainAnnouncement"));
            }
        }
    }

    /**
     * Replaces any showing permission dialog with a new fragment. dpHeight sizes it (160 for the
     * first prompt, 130 for the follow-ups), and a null listener is simply not set.
     */
    private void showPermissionDialog(int buttonCount, String message, String positiveText, String negativeText, final NPPermissionDialog.onPositiveButtonListener positiveButtonListener, final NPPermissionDialog.onNegativeButtonListener negativeButtonListener, int dpHeight) {
        if(npPermissionDialog != null){
            if(npPermissionDialog.getDialog() != null){
                if(npPermissionDialog.getDialog().isShowing()){
                    npPermissionDialog.getDialog().dismiss();
                }
            }
        }
        // A new instance every time, so the listeners of the previous dialog are not reused.
        npPermissionDialog = null;
        npPermissionDialog = NPPermissionDialog.newInstance();
        npPermissionDialog.setDpHeight(dpHeight);
        npPermissionDialog.setButtonCount(buttonCount);
        npPermissionDialog.setMessage(message);
        npPermissionDialog.setPositiveButtonTxt(positiveText);
        npPermissionDialog.setNegativeButtonTxt(negativeText);
        if(positiveButtonListener != null){
            npPermissionDialog.setPositiveButtonListener(positiveButtonListener);
        }
        if(negativeButtonListener != null){
            npPermissionDialog.setNegativeButtonListener(negativeButtonListener);
        }
        npPermissionDialog.show(mAct.getFragmentManager(), "dialog");
    }

    private void showMaintainDialog(int maintainStatus, String maintainTitle, String maintainAnnouncement) {
        // Status 0 logs in. Anything else shows the maintenance dialog, whose button retries
        // loginProcess. An announcement equal to the text "null", which getString returns for a
        // JSON null, is shown as "system error".
        if (maintainStatus == 0) {
            // normal : loginProcess
            loginProcess(mAct);
        } else {
            // show customized maintenance dialog
            if (maintainAnnouncement.compareTo("null") == 0)
                showMaintainCustomDialog(maintainTitle, "system error");
            else
                showMaintainCustomDialog(maintainTitle, maintainAnnouncement);
        }
    }

    /**
     * Parses a login-type reply: account, token (also stored globally), game UID, NPUID and
     * binding list. It saves them under the Google or guest position chosen by the command, then
     * reports to the game. Any exception only logs and sends a debug log, so the game gets no
     * event.
     */
    private void processAuthJsonData(String data, int commandType) {
        String Account = null, NPUID = null, Token = null, Password = "", NPGameUID = null;
        String BindingOpenIDArray = "";
        boolean isGooglePlayBinding = false;
        boolean isFacebookBinding = false;

        try {
            JSONObject dataJsonObj = new JSONObject(data);
            Account = dataJsonObj.getString("Account");
            // The password is read only for guest logins; every other command keeps "". getString
            // never returns null here, so the null test always passes.
            if (commandType == AuthCommandType.GuestLogin.getIntValue()) {
                if (dataJsonObj.getString("Password") != null)
                    Password = dataJsonObj.getString("Password");
            }
            // The token is stored globally before anything else can fail, so later requests use it
            // even if saving fails.
            Token = AuthHttpClient.TOKEN_ID = dataJsonObj.getString("Token");
            NPGameUID = dataJsonObj.getString("NPGameUID");             // uid
            Log.d("NPGameLog", "gameUID : " + NPGameUID);
            NPUID = dataJsonObj.getString("NPUID");
            if (!dataJsonObj.isNull("BindingOpenIDArray")) {
                BindingOpenIDArray = dataJsonObj.getString("BindingOpenIDArray");
                JSONArray jsonArray = new JSONArray(BindingOpenIDArray);
                for(int i=0; i<jsonArray.length(); i++) {
                    if (jsonArray.getString(i).compareTo("GooglePlay") == 0) {
                        isGooglePlayBinding = true;
                    }
                    if (jsonArray.getString(i).compareTo("FB") == 0) {
                        isFacebookBinding = true;
                    }
                }
                // The binding list is saved only when it contains GooglePlay. ["FB"] is saved as
                // "" while IsFacebookBinding still reports true.
                if (isGooglePlayBinding == false) {
                    BindingOpenIDArray = "";
                }
            }
            // The case values are command-type integers from the reply's command.
            switch(commandType)
            {
                // Case 0: a Google ID different from the saved one drops the transfer timer and
                // token, and the auth data is then replaced by this Google identity with openID
                // and playGameName.
                case 0:         // OpenIDLogin
                    // save playgame open_id if it is successful
                    Log.d("NPGameLog", "save OpenID");
                    if (LocalData.getOpenID(mAct, false).compareTo("") != 0 && LocalData.getOpenID(mAct, false).length() != 0){
                        if (openID.compareTo(LocalData.getOpenID(mAct, true)) != 0)
                            LocalData.clearCurrentTimeAndToken(mAct);
                    }
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct))
                        Log.d("NPGameLog", "save local data fail");
                    break;

                // Case 1: a different account name drops the transfer timer. Saved auth data is
                // cleared only when the reply carried a password, and then the guest account is
                // saved and toasted.
                case 1:
                    // save guest_account/openid
                    Log.d("NPGameLog", "save Guest");
                    if (LocalData.getAccount(mAct, false).compareTo("") != 0 && LocalData.getAccount(mAct, false).length() != 0){
                        if (Account.compareTo(LocalData.getAccount(mAct, true)) != 0)
                            LocalData.clearCurrentTimeAndToken(mAct);
                    }
                    // An empty password saves the account with an empty password over the existing
                    // entry without clearing first.
                    if (Password.compareTo("") != 0) {
                        LocalData.clearAuthLocalData(mAct);
                    }
                    LocalData.saveNPAuthData(mAct, "", NPPlayGameKeys.ALDATIA.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, "");
                    if (!LocalData.isGuestLoginLocalDateExist(mAct))
                        Log.d("NPGameLog", "save local data fail");

                    // toast
                    toastCustom = toastCustom.makeText(mAct, Account);
                    toastCustom.show();
                    break;

                // Case 3 saves bindingOpenID, the ID chosen when binding began, not the current
                // openID.
                case 3:         // BindingOpenID
                    // save current OpenId
                    Log.d("NPGameLog", "bind save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.saveNPAuthData(mAct, bindingOpenID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct))
                        Log.d("NPGameLog", "save local data fail");
                    break;

                // Case 8 mirrors case 1 for QA logins.
                case 8:         // QALogin
                    Log.d("NPGameLog", "QALogin save Guest");
                    if (LocalData.getAccount(mAct, false).compareTo("") != 0 && LocalData.getAccount(mAct, false).length() != 0){
                        if (Account.compareTo(LocalData.getAccount(mAct, true)) != 0)
                            LocalData.clearCurrentTimeAndToken(mAct);
                    }
                    if (Password.compareTo("") != 0) {
                        LocalData.clearAuthLocalData(mAct);
                    }
                    LocalData.saveNPAuthData(mAct, "", NPPlayGameKeys.ALDATIA.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, "");
                    if (!LocalData.isGuestLoginLocalDateExist(mAct))
                        Log.d("NPGameLog", "save local data fail");

                    // toast
                    ToastCustom.makeText(mAct, Account).show();
                    break;

                // Case 9 clears auth, transfer and Facebook data, logs out of Facebook, saves the
                // Google identity and restarts the app.
                case 9:         // SwitchOpenID
                    Log.d("NPGameLog", "switch save OpenID");

                    LocalData.clearAuthLocalData(mAct);
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    facebookLogout();
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct)) {
                        Log.d("NPGameLog", "save local data fail");
                    }

                    try {
                        // restartApp2 schedules a relaunch and calls System.exit, so the reporting
                        // below is not reached for this case.
                        restartApp2();
                    } catch (Exception e) {
                        Log.d("NPGameLog", "Exception switch restart fail");
                        Log.i("AuthClient", e.toString());
                    }
                    break;

                // Case 10 saves the Google identity after a migration, clearing the same data as
                // case 9 but without restarting.
                case 10:        //AccountMigrateLogin
                    Log.d("NPGameLog", "AccountMigrateLogin save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    facebookLogout();
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct)) {
                        Log.d("NPGameLog", "save local data fail");
                    }
                    break;
            }

            // Bundle keys match those of the Facebook path, so the game reads both the same way.
            Bundle bundle = new Bundle();
            bundle.putString(NPPlayGameKeys.NPGameUid.toString(), NPGameUID);
            bundle.putString(NPPlayGameKeys.TOKEN.toString(), Token);
            bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), isGooglePlayBinding);
            bundle.putBoolean(NPPlayGameKeys.IsFacebookBinding.toString(), isFacebookBinding);

            // Reporting. A migrated login shows transfer step 12, whose buttons send 35. Switch
            // and bind send 25 and 24. A login that completes after the main activity stopped,
            // following a failed player fetch, opens the informal-login dialog (45). Every other
            // login sends 1 and starts the tool-list state query.
            if (commandType == AuthCommandType.AccountMigrateLogin.getIntValue()) {
                switchTransferCustomDialog(12, 0, bundle);
            } else if (commandType == AuthCommandType.SwitchOpenID.getIntValue()) {
                SendListenerAfterActive("NPGoogleSwitch", 25,
                        "switch account successful", bundle);
            } else if (commandType == AuthCommandType.BindingOpenID.getIntValue()) {
                SendListenerAfterActive("AldaTiaLogin", 24,
                        "binding successful", bundle);
            } else if ((isUnnormalLogin == true) && (isOnStop == true)) {
                informalLoginDialog(0, bundle);
            } else {
                SendListenerAfterActive("AldaTiaLogin", 1,
                        "sign in successful", bundle);
                Log.d("NPGameLog", "authCommandType == " + commandType);

                if (testToollistOpen) {
                    checkToolListState();
                }
            }

            // Both flags reset after any parsed reply, so the informal-login rule applies to one
            // login only.
            isUnnormalLogin = false;
            isOnStop = false;
            eventGameLogin("GAME_LOGIN", NPGameUID);
            eventAppinfo(NPGameUID);

        } catch (Exception e) {
            Log.d("NPGameLog", "Exception");
            Log.i("NPGameLog", e.toString());
            // The debug-log tag is fixed, whatever command failed.
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Facebook_Login", "aldaTiaApiConnection", "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", e.toString());
        }
    }

    /**
     * Saves the new transfer token with the current time in milliseconds, then shows countdown
     * step 5, which counts from that saved time.
     */
    private void processTransferJsonData(String data, int commandType) {
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            String token = dataJsonObj.getString("AccountTransferToken");
            
            // Saved as text; getAccountTransferToken and the countdown parse it back with
            // Long.parseLong.
            long currentTime = System.currentTimeMillis();
            // save time and token
            LocalData.saveCurrentTimeAndToken(mAct, String.valueOf(currentTime), token);
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTransferCustomDialog(5, 0, null);
                }
            });
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());
        }
    }

    /**
     * GameRoleInfo is a JSON object stored as a string inside the reply, so it is parsed a second
     * time. Step 8 is filled on the calling thread, not through runOnUiThread.
     */
    private void processTransferBindJsonData(String data) {
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            // A missing userID or userLevel throws into the catch and leaves the dialog on step 4.
            JSONObject jsonObject = new JSONObject(dataJsonObj.getString("GameRoleInfo"));

            roleID = jsonObject.getString("userID");
            roleLevel = jsonObject.getString("userLevel");
            switchTransferCustomDialog(8, 0, null);
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());
        }
    }

    /**
     * Runs for every VIP reply, whatever its code or content. While the tool list is not showing,
     * it resets the counter, the bookmark list and both icons and requests the bookmarks; while it
     * is showing, nothing is rebuilt.
     */
    private void processVIPStatusJsonData(String data, int commandType) {
        try {
            if(npToolList == null)
                npToolList = NPToolList.getInstance();

            if(npBookMarkDataList == null){
                npBookMarkDataList = new ArrayList<NPBookMarkData>();
            }

            Log.d("npToolList", "npToolList.isShowing() = " + npToolList.isShowing());
            // With the tool list already visible, showToolList's progress dialog stays until
            // something else closes it.
            if(!npToolList.isShowing()){
                taskCount = 0;
                // removeAll with the list itself empties it in place, keeping the same object the
                // loader callback indexes into.
                npBookMarkDataList.removeAll(npBookMarkDataList);
                toollistIcon = null;
                toollistPopupIcon = null;
                toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
                toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
                checkToolListBookMark();
            }
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());

            if (npProgressDialog != null && npProgressDialog.isShowing()) {
                npProgressDialog.dismiss();
            }
            manualOpenToollist = false;
        }
    }

    /**
     * The bundle key "PassWord" matches the PASSWORD constant. A missing field, or a null
     * webAccountLoginListener, ends in the catch with only a log.
     */
    private void processWebAccountJsonData(String data){
        String Account = null, Password = null;
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            Account = dataJsonObj.getString("Account");
            Password = dataJsonObj.getString("Password");
            Bundle bundle = new Bundle();
            bundle.putString("Account", Account);
            bundle.putString("PassWord", Password);

            webAccountLoginListener.event(1, "GetWebAccountLogin Success", bundle);
        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }

    /**
     * Sends BindingOpenID only when the binding ID and channel are set and a saved account and
     * NPUID exist; otherwise it reports -21.
     */
    private void bindingGooglePlayAcc() {
        if (bindingOpenID.compareTo("") != 0 && bindingOpenIDChannel.compareTo("") != 0 &&
                LocalData.getAccount(mAct, false).compareTo("") != 0 && LocalData.getNPUid(mAct, false).compareTo("") != 0) {
            aldaTiaApiConnection(AuthCommandType.BindingOpenID, bindingOpenID, bindingOpenIDChannel, LocalData.getAccount(mAct, true), "", LocalData.getNPUid(mAct, true), "");
        } else
            SendListenerAfterActive("AldaTiaLogin", -21, "綁定錯誤", null);
    }

    /*
     * Event
     */
    private void eventGameLogin(String eventName, String npGameUID){
        // "INIT" logs EventInit and "GAME_LOGIN" logs EventGameLogin with the UID and an empty
        // ServerID; any other name only reaches the debug log.
        AldaTiaEvent event = new AldaTiaEvent(mAct);

        Bundle params = new Bundle();
        if (eventName.equals("INIT")) {
            event.logEvent("EventInit");
        } else if (eventName.equals("GAME_LOGIN")) {
            try {
                params.putString("ServerID", "");
                params.putString("UID", npGameUID);
                event.logEvent("EventGameLogin", params);

            } catch (Exception e) {
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "EVENT_Login_error", "aldaTiaApiConnection", "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", e.toString());
            }
        }

        Log.d("NPGameLog", "EVENT_NAME = " + eventName);
    }

    /**
     * Sends the saved JSON from LocalData.getAFInfo as one event only when its is_first_launch is
     * true, then clears it, so it is reported once. Missing keys become empty strings, and the
     * whole JSON text goes in "Data".
     */
    private void eventAppinfo(String NPUID) {
        try {
            String res = LocalData.getAFInfo(mAct, true);
            if (res.equals("")){
                return;
            }

            JSONObject jData = new JSONObject(res);
            // is_first_launch may be a boolean or a string; toString makes both compare as "true".
            if (jData.has("is_first_launch") &&
                    jData.get("is_first_launch").toString().equalsIgnoreCase("true")) {
                AldaTiaEvent event = new AldaTiaEvent(mAct);
                Bundle params = new Bundle();

                if (jData.has("media_source")) {
                    params.putString("MediaSource", jData.getString("media_source"));
                }
                else {
                    params.putString("MediaSource", "");
                }
                if (jData.has("af_siteid")) {
                    params.putString("SiteID", jData.getString("af_siteid"));
                }
                else {
                    params.putString("SiteID", "");
                }
                if (jData.has("af_prt")) {
                    params.putString("Partner", jData.getString("af_prt"));
                }
                else {
                    params.putString("Partner", "");
                }
                params.putString("Data", res);
                params.putString("UID", NPUID);
                event.logEvent("EventAFInfo", params);

                LocalData.clearAFInfo(mAct);
            }
        } catch (Exception e) {
            Log.d("NPGameLog", "eventAppinfo Exception : " + e.toString());
        }
    }

    /**
     * Delivers at once when a listener is set. Otherwise it merges the bundle into
     * NPUserData.ListenerBundle, copying IsGooglePlayBinding as a boolean and every other key as a
     * string, and keeps only the latest state, code and message.
     */
    private void SendListenerAfterActive(String eventName, int eventID, String message, Bundle message_bundle) {
        if (mListener != null) {
            mListener.event(eventName, eventID, message, message_bundle);
        } else {
            // The first buffered bundle is stored by reference; later ones are merged into it key
            // by key.
            if (NPUserData.ListenerBundle == null) {
                NPUserData.ListenerBundle = message_bundle;
            } else if ((message_bundle != null) && (!message_bundle.isEmpty())) {
                for (String key : message_bundle.keySet()) {
                    if (key.compareTo(NPPlayGameKeys.IsGooglePlayBinding.toString()) == 0) {
                        NPUserData.ListenerBundle.putBoolean(key, message_bundle.getBoolean(key));
                    } else {
                        NPUserData.ListenerBundle.putString(key, message_bundle.getString(key));
                    }
                }
            }
            NPUserData.ListenerCode = eventID;
            NPUserData.ListenerMessage = message;
            NPUserData.ListenerState = eventName;
        }
    }

    /**
     * With no saved timer it requests a token, choosing the identity in this order: Facebook ID,
     * then Google open ID, then guest account and password. With a saved timer it shows step 5
     * while the token is under 180 seconds old. Past that it either shows time over or clears and
     * asks again.
     */
    public void getAccountTransferToken() { //init的時候如果有token 和 time的話就需要打開一個dialog
        String tmpTime = LocalData.getLocalTime(mAct, false);
        // No saved time means no live token.
        if ((tmpTime.compareTo("") == 0 || tmpTime.length() == 0)) {
            // 沒有計時器,向伺服器取得轉移token
            if (LocalData.getFBOpenID(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, "", "",
                        LocalData.getAccount(mAct, true), "",
                        LocalData.getNPUid(mAct, true), "", "",
                        this.gameRoleInfo);
            } else if (LocalData.getOpenID(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, LocalData.getOpenID(mAct, true),
                        "GooglePlay",
                        "", "",
                        LocalData.getNPUid(mAct, true), "", "",
                        this.gameRoleInfo);
            } else if (LocalData.getAccount(mAct, false).compareTo("") != 0
                    && LocalData.getPassword(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, "", "",
                        LocalData.getAccount(mAct, true),
                        LocalData.getPassword(mAct, true),
                        LocalData.getNPUid(mAct, true), "", "",
                        this.gameRoleInfo);
            } else {
                // 真的找不到
                Log.d("NPGameLog", "getAccountTransferToken() err");
            }
        } else {
            // 有計時器
            long localTime = Long.parseLong(LocalData.getLocalTime(mAct, true));
            // Whole seconds, truncated: 180.9 seconds counts as 180 and is still valid, 181.2
            // counts as 181 and has expired.
            if (((System.currentTimeMillis() - localTime) / 1000) > LIMIT_TIME) {
                // 超過3分鐘,檢查onstart狀態
                if (isOnStart && currentDialog == 5) {
                    // 顯示time over
                    LocalData.clearCurrentTimeAndToken(mAct);
                    switchTransferCustomDialog(6, 0, null);
                    running = false;
                    isOnStart = false;
                } else {
                    // 刪除token及計時器,然後重新打一次
                    LocalData.clearCurrentTimeAndToken(mAct);
                    getAccountTransferToken();
                }
            } else {
                // 計時器顯示中
                switchTransferCustomDialog(5, 0, null);
            }
        }
    }

    /**
     * The typed code goes to the game-token position of the seven-argument overload; the reply
     * lands in the transfer listener as TransferTokenQuery.
     */
    private void queryAccountMigrate(String token) {
        this.aldaTiaApiConnection(AuthCommandType.TransferTokenQuery, LocalData.getOpenID(mAct, true),
                "GooglePlay",
                "", "",
                LocalData.getNPUid(mAct, true), token);
    }

    /**
     * Fills loginCustomDialog for one state and does nothing when it is null. State 0 is a failure
     * with its code, and closing it reports -1 with the mapped name. State 1 is an expired login:
     * one button asks to quit (state 2), the other signs out and retries Google. State 2 either
     * goes back to 1 or exits the process.
     */
    private void showLoginCustomDialog(int state, int reqCode, final String reqMessage) {
        if (loginCustomDialog == null) {
            return;
        }

        // After the switch, any open switch/bind or transfer dialog is closed and reported, so
        // only this dialog stays in front.
        switch (state) {
            case 0: // 登入失敗
                loginCustomDialog.setWidthHeight(300, 150)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(1) //1=CenterVersion
                        .setTitle(NPUtil.getStringFromXml(mAct, "login_fail_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "login_fail") + "(" + reqCode + ")")
                        .setCancelListener(new CustomDialog.onCancelListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1,
                                        reqMessage, null);

                            }

                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1, reqMessage, null);

                            }
                        });

                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth",
                        "showLoginCustomDialog", "UserAction", "Log", "login fail");
                break;
            // Cannot be cancelled; the user must pick one of the two buttons.
            case 1: // invalid token
                loginCustomDialog.setWidthHeight(300, 170)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(10)
                        .setDialogCancelable(false)
                        .setTitle(NPUtil.getStringFromXml(mAct, "np_login_expired_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "np_login_expired"))
                        .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"), 9)
                        .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"), 9)
                        .setLeftListener(new CustomDialog.onLeftListener() {
                            @Override
                            public void onClick(View v) {
                                showLoginCustomDialog(2, 1, "");
                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                signOut();
                                signInSilently();
                            }
                        });

                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth",
                        "showLoginCustomDialog", "UserAction", "Log", "login expired");
                break;
            // The exit button ends the process with System.exit.
            case 2: //quit game
                loginCustomDialog.setWidthHeight(300, 150)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(10)
                        .setDialogCancelable(false)
                        .setTitle(NPUtil.getStringFromXml(mAct, "np_login_expired_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "np_login_exit"))
                        .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "np_login_back"), 9)
                        .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"), 9)
                        .setLeftListener(new CustomDialog.onLeftListener() {
                            @Override
                            public void onClick(View v) {
                                showLoginCustomDialog(1, 1, "");
                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                System.exit(0);
                            }
                        });

                break;
        }

        // Closed dialogs are reported with -26 and -35 even though the user did not dismiss them.
        if (switchBindCustomDialog != null
                && switchBindCustomDialog.isShowing()) {
            switchBindCustomDialog.dismiss();
            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
        }

        if (transferCustomDialog != null && transferCustomDialog.isShowing()) {
            transferCustomDialog.dismiss();
            currentDialog = 0;
            SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
        }
    }


    /**
     * Reuses one network dialog; either button dismisses it, sleeps one second on the UI thread
     * and reruns onStart. The closing of the login, switch/bind and transfer dialogs below runs on
     * the calling thread, before the posted show.
     */
    private void showInternetCustomDialog() {
        mAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (InternetCustomDialog == null) {
                    InternetCustomDialog = new CustomDialog(mAct, 300, 150,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }

                InternetCustomDialog
                        .setWidthHeight(300, 150)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(1) //1=CenterVersion
                        .setTitle(NPUtil.getStringFromXml(mAct, "warning"))
                        .setContent(NPUtil.getStringFromXml(mAct, "network_error"))
                        .setCancelListener(new CustomDialog.onCancelListener() {
                            @Override
                            public void onClick(View v) {
                                InternetCustomDialog.dismiss();
                                // Posted again so the dismiss is drawn before the one-second pause
                                // blocks the UI thread.
                                mAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            Log.d("NPGameLog", e.toString());
                                        }
                                        onStart(mAct);
                                    }
                                });
                            }
                        }).setCenterListener(new CustomDialog.onCenterListener() {
                    @Override
                    public void onClick(View v) {
                        InternetCustomDialog.dismiss();
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    Log.d("NPGameLog", e.toString());
                                }
                                onStart(mAct);
                            }
                        });
                    }
                });

                InternetCustomDialog.show();
            }
        });

        // The login dialog is nulled here, so the next auth failure builds a new one.
        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {
            loginCustomDialog.dismiss();
            loginCustomDialog = null;
        }

        if (switchBindCustomDialog != null
                && switchBindCustomDialog.isShowing()) {
            switchBindCustomDialog.dismiss();
            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
        }

        if (transferCustomDialog != null && transferCustomDialog.isShowing()) {
            transferCustomDialog.dismiss();
            currentDialog = 0;
            SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
        }
    }

    /**
     * Builds a JSON object with userID and userLevel and keeps it in gameRoleInfo, sent later with
     * GetAccTransferToken. userID "r1" and level "30" become a two-key object with those values.
     * It then opens a new transfer dialog at step 1.
     */
    public void showTransferCustomDialog(final String userID,
                                         final String userlevel) // show換帳的dialog的
    {
        Map<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("userID", userID);
        tempMap.put("userLevel", userlevel);
        // HashMap order is not fixed, so the key order in the JSON text may vary.
        final JSONObject gameInfoJson = new JSONObject(tempMap);
        this.gameRoleInfo = gameInfoJson.toString();
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                transferCustomDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                switchTransferCustomDialog(1, 0, null);
                transferCustomDialog.show();
            }
        });
    }

    /**
     * Builds a new maintenance dialog sized to the banner, whose button retries loginProcess. An
     * empty title uses the maintain_dialog_title resource.
     */
    private void showMaintainCustomDialog(String title, String msg) {
        mAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("NPGameLog", "showMaintainCustomDialog");
                maintainCustomDialog = new MaintainDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                String tempTitle = title;
                if (title.compareTo("") == 0) {
                    tempTitle = NPUtil.getStringFromXml(mAct, "maintain_dialog_title");
                }

                // 按鈕尺寸依畫面方向計算
                int width;
                int height;
                // Button size follows orientation. Landscape with helmetWidth 1200 gives 800 by 85
                // (3600/42 truncated); portrait with 720 gives 576 by 69 (2160/31 truncated). Any
                // other orientation uses a fixed 100 by 50.
                if (npOrientation == 0) {
                    width = helmetWidth * 8 / 12;
                    height = helmetWidth * 3 / 42;
                } else if (npOrientation == 1) {
                    width = helmetWidth * 4 / 5;
                    height = helmetWidth * 3 / 31;
                } else {
                    width = 100;
                    height = 50;
                }

                Log.d("NPGameLog", "1width = " + helmetWidth);
                Log.d("NPGameLog", "height = " + helmetHeight);
                maintainCustomDialog
                        .setWidthHeight(helmetWidth, helmetHeight)
                        .setButtonWidthHeight(width, height)
                        .setOrientation(npOrientation)
                        .setDialogContentView(5)
                        .setTitle(tempTitle)
                        .setContent(msg)
                        .setCenterListener(new MaintainDialog.onCenterListener() {
                            @Override
                            public void onClick(View v) {
                                if (maintainCustomDialog != null) {
                                    maintainCustomDialog.dismiss();
                                    maintainCustomDialog = null;
                                    loginProcess(mAct);
                                }
                            }
                        });

                maintainCustomDialog.show();
            }
        });
    }

    /**
     * Either button reports NPInformalLogin 45 with the login bundle, so the game receives the
     * login result only after the user closes the dialog.
     */
    private void informalLoginDialog(int code, final Bundle bundle) {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                final CustomDialog tmpDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                tmpDialog.setWidthHeight(300, 170)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(1) //1=CenterVersion
                        .setTitle("")
                        .setContent(NPUtil.getStringFromXml(mAct, "np_informallogin_toast"))
                        .setCancelListener(new CustomDialog.onCancelListener() {
                            @Override
                            public void onClick(View v) {
                                tmpDialog.dismiss();
                                SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                            }
                        }).setCenterListener(new CustomDialog.onCenterListener() {
                    @Override
                    public void onClick(View v) {
                        tmpDialog.dismiss();
                        SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                    }
                });

                tmpDialog.show();
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth",
                        "informalLoginDialog", "UserAction", "Log", "Not logged in with original account, please restart game");

            }
        });
    }

	/*
	 * The account-transfer dialog flow runs on one reused CustomDialog. Each step
	 * rebuilds its size, layout, texts and listeners and then records its number in currentDialog.
	 */

	private void switchTransferCustomDialog(int CaseNum, final int seconds, final Bundle bundle) {
		// Fills transferCustomDialog for step CaseNum. The caller must have created it
		// (showTransferCustomDialog) and, for steps reached from HTTP listeners, run this on the
		// UI thread.
		switch (CaseNum) {
		// Step 1: choose to transfer this account out (step 2) or import one (step 4); back and
		// cancel close with -35.
		case 1:
			//選擇
			transferCustomDialog
			.setWidthHeight(300, 200)
			.setDialogContentView(2)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_description"))
			.setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button1"), View.VISIBLE)
			.setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button2"), View.VISIBLE)
			.setLeftListener(new CustomDialog.onLeftListener() {
				@Override
				public void onClick(View v) {
					//立即轉移
					switchTransferCustomDialog(2, 0, null);
				}})
			.setRightListener(new CustomDialog.onRightListener() {
				@Override
				public void onClick(View v) {
					//匯入帳號
					switchTransferCustomDialog(4, 0, null);
				}})
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 1;
			AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchTransferCustomDialog", "UserAction", "Log", "Transfering");
			break;
		// Step 2: the left button goes to step 3 and the right requests or resumes a transfer
		// token. Both buttons are passed View.GONE as their visibility argument.
		case 2:
			//立即轉移
			transferCustomDialog
			.setWidthHeight(300, 190)
			.setDialogContentView(2)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt1"))
			.setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button3"), View.GONE)
			.setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button4"), View.GONE)
			.setLeftListener(new CustomDialog.onLeftListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(3, 0, null);
				}})
			.setRightListener(new CustomDialog.onRightListener() {
				@Override
				public void onClick(View v) {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
							getAccountTransferToken();
                        }
                    });
				}})
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(1, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 2;
			break;
		// Step 3 only informs; both buttons close with -35.
		case 3:
			transferCustomDialog
			.setWidthHeight(300, 250)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt2"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 3;
			break;
		// Step 4: typed-code entry. Confirm stores the code; without a saved Google open ID it
		// shows step 14, otherwise it queries the server.
		case 4:
			//匯入帳號
			transferCustomDialog
			.setWidthHeight(300, 325)
			.setDialogContentView(3)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt3"))
			.setPsTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_ps1"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(1, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setConfirmListener(new CustomDialog.onConfirmListener() {
				@Override
				public void onClick(View v, final String tmpToken) {
				    // Kept for step 8, which sends it with UseAccountMigrate.
				    temp_token = tmpToken;

					//next step: query API
                    if(LocalData.getOpenID(mAct, false).compareTo("")==0||LocalData.getOpenID(mAct, false).length()==0) {
						switchTransferCustomDialog(14, 0, null);
					}else{
						queryAccountMigrate(tmpToken);
					}
				}});
			currentDialog = 4;
			break;
		// Step 5: shows the saved token and counts down on a background thread. Back returns to
		// step 2 and cancel closes; both stop the thread.
		case 5:
			//倒數計時
			transferCustomDialog
			.setWidthHeight(300, 310)
			.setDialogContentView(4)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt4"))
			.setTokenTxt(LocalData.getLocalToken(mAct, true))
			.setPsTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_ps2"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(2, 0, null);
					running = false;
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;
					running = false;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 5;
			// Every entry into step 5 starts a new thread, and that thread sets running back to
			// true as it begins.
			new Thread(new Runnable()
			{
				long clock = LIMIT_TIME;

				@Override
				public void run() {
					running = true;

					String savingTime = LocalData.getLocalTime(mAct, true);
					long savedTime = Long.parseLong(savingTime);
					long elapsed = (System.currentTimeMillis() - savedTime);
					elapsed /= 1000;

					// The countdown covers 180 seconds from the time saved with the local token,
					// not from when this dialog opens. If the token was saved 45,000 ms ago, elapsed
					// is 45 and the first tick shows 135 seconds, split as minute 2 and second 15.
					clock -= elapsed;
					while(running) {
						// Leaving step 5 ends the loop at its next one-second tick.
						if (currentDialog == 5) {
							minute = clock / 60;
							second = clock % 60;

							Message m = new Message();
							m.what = UPDATE_DIALOG_TIME;
							Handler.sendMessage(m);

							--clock;
						}else{
							running = false;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							running = false;
							e.printStackTrace();
						}
					}
				}
			}).start();

			break;
		// Step 6 is also what getAccountTransferToken and setDialogTime show when the token's time
		// has run out.
		case 6:
			//轉移成功
			transferCustomDialog
			.setWidthHeight(300, 250)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt5"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 6;
			break;
		// Step 7 answers code 9 for a typed code; both buttons close with -35.
		case 7:
			//無需轉移
			transferCustomDialog
			.setWidthHeight(300, 210)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt6"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 7;
			break;
		// Step 8 confirms the role found for the code. The left button sends UseAccountMigrate
		// with the saved Google open ID, the game UID and the typed code; the right button closes.
		case 8:
			//再次確認
			transferCustomDialog
			.setWidthHeight(300, 250)
			.setDialogContentView(2)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button6"), View.VISIBLE)
			.setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button7"), View.VISIBLE)
			.setContent(
					NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt7_1")
					+ roleID
					+ NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt7_2")
					+ roleLevel
					)
			.setLeftListener(new CustomDialog.onLeftListener() {
				@Override
				public void onClick(View v) {
                    aldaTiaApiConnection(
							AuthCommandType.UseAccountMigrate,
                            LocalData.getOpenID(mAct, true),
                            "GooglePlay",
							"",
							"",
							"",
							LocalData.getNPGameUid(mAct, true),
							temp_token);
				}})
			.setRightListener(new CustomDialog.onRightListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(4, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 8;
			break;
		// Steps 9 and 10 report a typed-code error; back returns to step 4 for another try.
		case 9:
			//輸入錯誤(錯碼)
			transferCustomDialog
			.setWidthHeight(300, 220)
			.setDialogContentView(5)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt8"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(4, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 9;
			break;
		case 10:
			//輸入錯誤(無效碼)
			transferCustomDialog
			.setWidthHeight(300, 200)
			.setDialogContentView(5)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt9"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(4, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 10;
			break;
		// Step 11 answers -129; both buttons close.
		case 11:
			//轉入帳號與當前不符合
			transferCustomDialog
			.setWidthHeight(300, 210)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt10"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 11;
			break;
		// Step 12 is the only step whose buttons report success: 35 with the login bundle of the
		// migrated account.
		case 12:
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt11"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							35,
							"Account transfer success",
							bundle);
				}
			})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							35,
							"Account transfer success",
							bundle);
				}});
			currentDialog = 12;
			break;
		// Step 13 shows the unexpected server code in brackets, for example "(-3)".
		case 13:
			//跳轉中
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt12")+"("+seconds+")")
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 13;
			break;
		// Step 14 appears when importing without a saved Google open ID; no request is sent.
		case 14:
			//帳號轉移支援中
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt16"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 14;
			break;
		// Step 15 answers code 10 to a token request.
		case 15:
			//無法確認帳號轉移同意
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt17"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 15;
			break;
		}
	}

	/**
	 * Deactivates the stored account, choosing the request fields by the saved auth position:
	 * GooglePlay sends openID, AldaTia sends the saved account and password. Any other position
	 * only logs an error and sends nothing.
	 */
	public void deactiveAccount() {
		if (LocalData.getAuthPosition(mAct, true).compareTo(
				NPPlayGameKeys.GOOGLE.toString()) == 0) {
			Log.d("NPGameLog", "NPGameUid"+LocalData.getNPGameUid(mAct, true));
			// openID is the in-memory ID from the last onConnected, so without a Google sign-in in
			// this process it is empty.
			aldaTiaApiConnection(AuthCommandType.DeactiveAccount, openID,
					"GooglePlay", "", "", "", LocalData.getNPGameUid(mAct, true),"");
		} else if (LocalData.getAuthPosition(mAct, true).compareTo(
				NPPlayGameKeys.ALDATIA.toString()) == 0) {
			aldaTiaApiConnection(AuthCommandType.DeactiveAccount, "", "",
					LocalData.getAccount(mAct, true),
					LocalData.getPassword(mAct, true), "", LocalData.getNPGameUid(mAct, true),"");
		} else {
			Log.d("NPGameLog", "deactiveAccount() err");
		}
	}

	/**
	 * Creates a new switch/bind dialog each time. It opens at step 1 when Google or Facebook is
	 * bound locally and at step 11 otherwise.
	 */
	public void showSwitchAndBindDialog() {

		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				switchBindCustomDialog = new CustomDialog(mAct, 300, 200,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				// A -1 from an unreadable binding list counts as unbound, which leads to step 11.
				if (isChannelBinding("GooglePlay") == 1
						|| isChannelBinding("FB") == 1) {
					switchBindCustomDialog(1, 0);
				} else {
					switchBindCustomDialog(11, 0);
				}

				switchBindCustomDialog.show();
			}
		});
	}
	
	/**
	 * Fills switchBindCustomDialog for one step. Steps 4, 7, 9 and 10 also sign out of Google, and
	 * most close buttons report -26, except step 10, which reports -25.
	 */
	private void switchBindCustomDialog(int type, int expire) {

		switch (type) {
		// Step 1: switch (left) or bind (right).
		case 1:
			switchBindCustomDialog
					.setWidthHeight(300, 200)
					.setDialogContentView(2)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_description"))
					.setLeftButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button1"), 0)
					.setRightButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button2"), 0)
					.setLeftListener(new CustomDialog.onLeftListener() {

						@Override
						public void onClick(View v) {

						    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Switching");

							// Switching needs a Play Store package (else step 3). With a bound
							// account it signs out, enters switch mode and starts sign-in, and the
							// result is handled in onConnected. With nothing bound it warns first
							// at step 8.
							if (checkGooglePlayAppInstalled()) {
								if (isChannelBinding("GooglePlay") == 1
										|| isChannelBinding("FB") == 1) {
									if (isSignedIn()) {
										signOut();
									}

									isSwitchAccount = true;
									signInSilently();
								} else {
									switchBindCustomDialog(8, 0);
								}
							} else {
								switchBindCustomDialog(3, 0);
							}
						}
					})
					.setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							switchBindCustomDialog(5, 0);
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		// Step 2: the current game account is already tied to Google.
		case 2:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_title_fail"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_prompt2"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
		    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "The current game account is tied to a Google Account.");
			break;

		// Step 3: no Play Store package on the device.
		case 3:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_prompt1"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
		    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Device No Google Service");
			break;

		// Step 4: the Google account chosen for binding already belongs to another game account.
		case 4:
			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_title_fail"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt_fail"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		// Step 5: bind confirmation. Already bound to Google leads to step 2. Otherwise, with a
		// Play Store package, it signs out, enters bind mode and starts sign-in; without one the
		// button does nothing.
		case 5:
			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(-1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt1"))
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
						    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Binding");
							// Only the Google binding is checked here; a Facebook binding does not
							// stop a Google bind.
							if (isChannelBinding("GooglePlay") == 1) {
								switchBindCustomDialog(2, 0);
							} else {
							    if (checkGooglePlayAppInstalled()) {
									if (isSignedIn()) {
										signOut();
									}

									isBindAccount = true;
									signInSilently();
								}
							}
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog(1, 0);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		// Step 6: bind success, shown by the switch/bind listener before the data is saved.
		case 6:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_title_success"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt_success"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		// Step 7: the bind request failed; the server code is shown in brackets.
		case 7:

			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt4")
									+ "(" + expire + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		// Step 8: warns that switching without a bound account may lose progress. The left button
		// switches anyway, the right closes, and back returns to step 1.
		case 8:
			switchBindCustomDialog
					.setWidthHeight(300, 240)
					.setDialogContentView(2)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"switch_dialog_prompt1"))
					.setLeftButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button3"), 0)
					.setRightButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button5"), 0)
					.setLeftListener(new CustomDialog.onLeftListener() {

						@Override
						public void onClick(View v) {
							if (isSignedIn()) {
								Log.d("NPGameLog", "isSignedIn");
								signOut();
							}

							isSwitchAccount = true;
							signInSilently();
						}
					})
					.setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog(1, 0);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
		    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "No Google account bound, if you switch to another Google account now all your progress will be lost. Suggest: Tap cancel, then bind your account to a Google account before switching.");
			break;

		// Step 9: the bind query failed, with its code.
		case 9:

			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt5")
									+ "(" + expire + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		// Step 10: the switch failed; closing reports -25 "switch account error".
		case 10:

			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"switch_dialog_prompt2")
									+ "(" + expire + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-25,
									"switch account error", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-25,
									"switch account error", null);
						}
					});
			break;

		// Step 11: entry for an unbound account; the centre button leads to step 12.
		case 11:

			switchBindCustomDialog
					.setWidthHeight(300, 180)
					.setDialogContentView(-2)
					.setTitle(
							NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt0"))
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog(12, 0);
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		// Step 12 is step 5 reached from step 11: back returns to 11, and an existing Google
		// binding shows step 13.
		case 12:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(-1)
					.setTitle(
							NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt1"))
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							if (isChannelBinding("GooglePlay") == 1) {
								switchBindCustomDialog(13, 0);
							} else {
							    if (checkGooglePlayAppInstalled()) {
									if (isSignedIn()) {
										signOut();
									}

									isBindAccount = true;
									signInSilently();
								}
							}
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog(11, 0);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		case 13:
			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_prompt2"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Called on the Handler's thread with the countdown's minutes as hour and seconds as min. A
	 * non-zero first value shows both parts, a zero first value shows only the seconds, and zero
	 * for both ends the flow. Clock 135 shows 2 and 15; clock 45 shows 45; clock 0 clears the
	 * token and shows step 6.
	 */
	private void setDialogTime(long hour, long min) {

		if (transferCustomDialog != null) {
			// Does nothing when no transfer dialog exists, so the countdown thread can outlive it
			// harmlessly.
			if (hour != 0) {
				transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct,
						"transfer_dialog_prompt13")
						+ hour
						+ NPUtil.getStringFromXml(mAct,
								"transfer_dialog_prompt14")
						+ min
						+ NPUtil.getStringFromXml(mAct,
								"transfer_dialog_prompt15"));
			} else if (min != 0) {
				transferCustomDialog
						.setTimeTv(NPUtil.getStringFromXml(mAct,
								"transfer_dialog_prompt13")
								+ min
								+ NPUtil.getStringFromXml(mAct,
										"transfer_dialog_prompt15"));
			} else {
				// Time is up: clear the stored transfer state and close the timer flow
				LocalData.clearCurrentTimeAndToken(mAct);
				switchTransferCustomDialog(6, 0, null);
				running = false;
			}
		}
	}
	
	
	/**
	 * CustomerService
	 */
	public void showCustomerService(String appID,String serverID,String npRoleID,int language)
	{
		/*
		 * set customer service URL , check null , and check characteristic
		 */
		String npUID = LocalData.getNPUid(mAct,true);
		
		// Appends only the non-empty parts, then the language. appID "A1", saved UID "U7", no
		// server or role, language 1 gives the base followed by "Appid=A1&UID=U7&slang=zh-TW".
		// Without appID, the next part begins with "&" right after "?".
		String serviceUrl="https://service-webpage.example/Contact/Index?";
		
		if (appID != null && appID.compareTo("") != 0) {
			String appid = "Appid=" + appID;
			serviceUrl += appid;
		}
		if (npUID != null && npUID.compareTo("") != 0) {
			String uid = "&UID=" + npUID;
			serviceUrl += uid;
			Log.i("NPToolList", "uid " + npUID);
		}
		if (serverID != null && serverID.compareTo("") != 0) {
			String serverid = "&Serverid=" + serverID	;
			
			serviceUrl += serverid;
			Log.i("NPToolList","serverid " + serverID );
		}
		if (npRoleID != null && npRoleID.compareTo("") != 0) {
			String roleid = "&Role=" + npRoleID ;
			serviceUrl += roleid;
			Log.i("NPToolList", "roleid " + npRoleID);
		}
		
			// Unknown language codes use en-US, the same as 0.
			String temp_serviceUrl = "";
			switch(language){
			case 0:
				temp_serviceUrl = serviceUrl + "&slang=en-US";
				Log.i("NPToolList","slang " + "en-US");
				break;
			case 1:
				temp_serviceUrl = serviceUrl + "&slang=zh-TW";
				Log.i("NPToolList","slang " + "zh-TW");
				break;
			case 2:
				temp_serviceUrl = serviceUrl + "&slang=zh-CN";
				Log.i("NPToolList","slang " + "zh-CN");
				break;
			case 3:
				temp_serviceUrl = serviceUrl + "&slang=ko-KR";
				Log.i("NPToolList","slang " + "ko-KR");
				break;
			case 4:
				temp_serviceUrl = serviceUrl + "&slang=ja-JP";
				Log.i("NPToolList","slang " + "ja-JP");
				break;
			default:
				temp_serviceUrl = serviceUrl + "&slang=en-US";
				Log.i("NPToolList","slang " + "en-US");
				break;
			}
			
			serviceUrl = temp_serviceUrl;
			
		Log.i("NPGameLog", "serviceUrl = " + serviceUrl);
		showWebView(mAct, serviceUrl);
	}
	
	/**
	 * Opens NPToolWebView with the address in the "url" extra; request code 0x0229 is not handled
	 * by onActivityResult here.
	 */
	private void showWebView(Activity act, String url)
	{
		Intent intentWeb = new Intent();
		intentWeb.setClass(act.getApplicationContext(), NPToolWebView.class);
		intentWeb.putExtra("url", url);
		
		intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivityForResult(intentWeb,0x0229);
	}
	
    /**
     * Sets the ToolList's server, role, start position and country.
     * 
     */
    public void setToolList (String serverID,String npRoleID,int location,int country,int mode)
    {
    	// Stored in NPGameInfo statics for the tool list; the mode argument changes nothing.
    	NPGameInfo.serverid = serverID;
    	NPGameInfo.roleid = npRoleID;
    	NPGameInfo.startY = location;
    	NPGameInfo.Country = country;
    	
    	/*
    	 * mode
    	 */
    	switch (mode)
    	{
    		case 0:
    			break;
    		
    		case 1:
    			break;
    	}
	}
    
    /**
     * Sends the INIT event and queries the maintain server state in the current language
     */
    private void getHetmetInfo()
    {
		// Sends the INIT analytics event, then the maintain query in the current language;
		// nLanguage -1 queries "en-US". The reply reaches the maintain listener.
		eventGameLogin("INIT","");
		
		String temp_language = "";
		
		switch(nLanguage){
		case 0:
			temp_language = "en-US";
			break;
		case 1:
			temp_language = "zh-TW";
			break;
		case 2:
			temp_language = "zh-CN";
			break;
		case 3:
			temp_language = "ko-KR";
			break;
		case 4:
			temp_language = "ja-JP";
			break;
		default:
			temp_language = "en-US";
			break;
		}
		
		// authhttpclient must already exist, that is, npOnCreate has run.
		authhttpclient.queryMaintainServerState(temp_language);
    }
    
    /**
     * Asks NPResolutionCounter for the banner size, passing the long side first, and records the
     * orientation: 1 portrait, 0 landscape. A square screen counts as landscape.
     */
    private void setHelmetInfo()
    {
    	DisplayMetrics dm=new DisplayMetrics();
    	mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);

    	int h=dm.heightPixels;
    	int w=dm.widthPixels;
    	if (h>w) {//直的
    		Bundle npBannerRatio=NPResolutionCounter.countbannerratio("",h, w);
    		helmetWidth=npBannerRatio.getInt("bannershortside");
    		Log.d("NPGameLog","直的helmetWidth = " + helmetWidth);
    		helmetHeight=npBannerRatio.getInt("bannerlongside");
    		Log.d("NPGameLog","直的helmetHeight = " + helmetHeight);
    		npOrientation=1;
    	}else{//橫的
    		
    		Bundle npBannerRatio=NPResolutionCounter.countbannerratio("",w, h);
    		helmetWidth=npBannerRatio.getInt("bannerlongside");
    		Log.d("NPGameLog","橫的helmetWidth = " + helmetWidth);
    		helmetHeight=npBannerRatio.getInt("bannershortside");
    		Log.d("NPGameLog","橫的helmetHeight = " + helmetHeight);
    		npOrientation=0;
    	}
    }
    
    /**
     * Stored in statics read by the tool list.
     */
    public void setToolListInfo (String roleid,String serverid)
    {
    	Log.d("NPCheck","setToolListInfo : RoleID = " + roleid + " , ServerID = " + serverid);
    	
    	toollistRoleID = roleid;
		toollistServerID = serverid;
    }
    
    /**
     * Read all tool function states from the server
     */
    private void checkToolListState()
    {
    	// The reply goes to processToolListJsonData through the tool-list listener.
    	if(authhttpclient != null){
			authhttpclient.queryToolListState();
		}else{
			Log.i("NPGameLog", "authhttpclient null");
		}
    }
    
    /**
     * The reply goes to processToolListBookMarkJsonData.
     */
    private void checkToolListBookMark()
    {
    	if(authhttpclient != null){
			authhttpclient.queryToolListBookMark();
		}else{
			Log.i("NPGameLog", "authhttpclient null");
		}
    }
    
    /**
     * ToolBox of News
     */
	public void showNewsDialog()
	{
		// Opens the news screen unless it was already seen on or after today's date.
		Log.i("NPGameLog", "mAct = " + mAct);
		if(LocalData.getNewsDate(mAct, false).compareTo("") != 0 && LocalData.getNewsDate(mAct, false).length() != 0){
			
			/**
			 * Get system current date
			 */
			
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			Date date = cal.getTime();

			String newsDate = DateFormat.format("yyyy-MM-dd", date).toString();
			String[] rightNowDateSplit = newsDate.split("-");
			
			/**
			 * Get News date from SharePreference
			 */
			String newsLastDate = LocalData.getNewsDate(mAct, true);
			String[] newsLastDateSplit = newsLastDate.split("-");
			int newsRightNowDateCount = 0;
			// Compares year, month and day in turn. The first field where today is larger opens
			// the news. If no field is larger by the last one, it returns without opening.
			for(String date_split : newsLastDateSplit){
				Log.d("abc","newsLastDate = " + date_split);
				Log.d("abc","newsRightNowDateSplit = " + rightNowDateSplit[newsRightNowDateCount]);
				
				if(Integer.parseInt(rightNowDateSplit[newsRightNowDateCount]) > Integer.parseInt(date_split)){
					break;
				}
				
				if(newsRightNowDateCount == (newsLastDateSplit.length - 1)){
					return;
				}
				newsRightNowDateCount++;
			}
			
		}

		// Also reached directly when no news date is saved.
		Intent intent = new Intent(mAct,NPNewsActivity.class);
		mAct.startActivity(intent);
	}
    
    /**
     * Show ToolList Menu 
     */
	private void showToolListButton()
	{
		// Runs on the UI thread. It does nothing when npToolList is null, which it is until the
		// first VIP reply has been processed.
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Log.i("AuthLocalCache", "showToolListButton()");
				
				// The feature list and icons come from the latest state and bookmark replies.
				if (npToolList != null) {
					if (npChatBundle != null) {
						npToolList.setChatBundle(npChatBundle);
					}

					npToolList.setFunctionList(toollistFunctionList);
					npToolList.setIcon(mAct, toollistIcon, toollistPopupIcon,
							toollistYaxis);
					npToolList.show();
				}
			}
		});
	}
    
	
    
    /**
     * Height of the default display in pixels, used only for the tool-list Y offset.
     */
    private  int getScreenHight() {  
		Display mDisplay = ((WindowManager) mAct
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();  
        mDisplay.getMetrics(mDisplayMetrics);  
        return mDisplayMetrics.heightPixels;  
    }
	
	
	
	/**
	 * True only for a current Facebook token that has at least one permission.
	 */
	private boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.getPermissions().isEmpty();
	}
	
	/**
	 * Empty for no token or an expired one; otherwise the current token text.
	 */
	public String getFBAccessToken(){
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if (accessToken == null || accessToken.isExpired()) {
			return "";
		}else{
			return AccessToken.getCurrentAccessToken().getToken();
		}
	}
 	
 	
 	
	// 1 = bound, 0 = not bound, -1 = stored channel list unreadable
	private int isChannelBinding(String channel){
		// Example: saved list ["GooglePlay","FB"] with "FB" gives 1; nothing saved gives 0; saved
		// text that is not a JSON array gives -1. Matching is exact and case-sensitive.
		String channel_json;
		// Both tests mean the saved list is non-empty.
		if(LocalData.getBindingChannel(mAct, false).compareTo("") != 0 && LocalData.getBindingChannel(mAct, false).length() != 0){
				channel_json = LocalData.getBindingChannel(mAct, true);
			try {
				JSONArray jsArray = new JSONArray(channel_json);
				for(int i = 0;i < jsArray.length(); i++){
					if(jsArray.getString(i).compareTo(channel) == 0){
						return 1;
					}
				}
			} catch (Exception e) {
				return -1;
			}
		}else{
			return 0;
		}
		return 0;
	}
	// Facebook logout
	private void facebookLogout() {
		// Only logs out when isLoggedIn is true; otherwise it does nothing.
		if (!isLoggedIn()) {
	    } else {

	    	Log.i("TAG_FB", "isLoggedIn() = " + isLoggedIn());
	        LoginManager.getInstance().logOut();
	    }
	}
	
	/**
	 * Shows the Facebook login dialog. Type 1 with a bundle stores the Facebook ID and name and
	 * sends QueryFBConnection; the reply reaches the Facebook listener, which decides between
	 * saving, switching and binding.
	 */
	public void showNPFBDialog(){
		
		mAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				

				// Create and show the dialog.

				logInDialogFragment = null;
				logInDialogFragment = NPFBLogInDialogFragment.newInstance();

				logInDialogFragment
						.setFBConnectListener(new NPFBLogInDialogFragment.onFBConnectListener() {

							@Override
							public void onEvent(int nType, Bundle bundle) {
								// Only type 1 acts; types 2, 3 and 10 are accepted and ignored.
								switch (nType) {
								case 1:
									// FB login succeeded
									if (bundle != null) {
										npFBUID = bundle.getString("fbID");
										npFBName = bundle.getString("fbName");
										Log.i("NPGameLogFB", "fbUID = " + npFBUID
												+ "fbName = " + npFBName);
										try {
											npFBAppID = NPUtil
													.getStringFromXml(mAct,
															"facebook_app_id");
										} catch (Exception ex) {
											Log.i("NPGameLogFB",
													"FB not fine facebook_app_id");
											Log.i("NPGameLogFB",
													"FBException = "
															+ ex.toString());
										}

										// In the eleven-argument form the app ID lands in the
										// event-name position and the Facebook ID in the
										// Facebook-token position.
										aldaTiaApiConnection(
												AuthCommandType.QueryFBConnection,
												"", "", "", "", "", "", "", "",
												npFBAppID, npFBUID);

									} else {
										facebookLogout();
									}

									break;
								case 2:
									break;
								case 3:
									break;
								case 10:

									break;
								}

							}
						});
				logInDialogFragment.show(mAct.getFragmentManager(), "dialog");

			}
		});
	}
	
	/**
	 * Loads all saved preferences for the given activity through LocalData.
	 */
	public void getAllData(Activity npActivity)
	{
		LocalData.getSharedPreferencesAllData(npActivity);
	}
	
	/**
	 * Opens the tool list on demand. It shows a non-cancelable progress dialog, resets the
	 * bookmark state and sends QueryVIP. The VIP reply rebuilds the bookmarks, and once their
	 * images are in, the loader callback opens the tool-list activity and closes the progress
	 * dialog.
	 */
	public void showToolList()
	{
		// A second call is ignored until the first has opened the list or failed.
		if (manualOpenToollist) return;
		
		npProgressDialog = null;
		npProgressDialog = NPVIPProgressDialog.createDialog(mAct);
		npProgressDialog.setCancelable(false);
		npProgressDialog.show();
		// Tells both finish paths to open the activity instead of showing the floating icon.
		manualOpenToollist = true;

		if (npBookMarkDataList == null)
			npBookMarkDataList = new ArrayList<NPBookMarkData>();
		taskCount = 0;
		// removeAll with the list itself empties it in place.
		npBookMarkDataList.removeAll(npBookMarkDataList);
		toollistIcon = null;
		toollistPopupIcon = null;
		toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
		toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
		
		// Dropped without notice while another request is in flight, which leaves the progress
		// dialog showing.
		aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", "", "", "", LocalData.getNPGameUid(mAct, true), "");
	}
	
	/**
	 * The chat bundle is used the next time the tool list or its icon opens.
	 */
	public void initNPChat(NPChatBuilder npChatBuilder) {
		npChatBundle = npChatBuilder.getChatBundle();
	}
	
	/**
	 * QR login needs a Google or Facebook binding. With one, it prepares the QR HTTP client and
	 * asks before opening the scanner; without one, it only shows an information dialog.
	 */
	public void showQRCodeScanner()
	{
		// -1 from an unreadable list counts as unbound.
		if (isChannelBinding("GooglePlay") == 1
				|| isChannelBinding("FB") == 1) {
			NPQRCodeTool.createQRCodeLoginHttpClient(mAct);
			
			NPDialogFragment QRCodedialogFragment = new NPDialogFragment();
			
			Bundle QRCodeBundle = new Bundle();
			QRCodeBundle.putString("content",NPToolUtils.getStringFromXml(mAct, "to_camera_content"));
			QRCodeBundle.putString("leftbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			QRCodeBundle.putString("rightbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
			
			QRCodedialogFragment.setArguments(QRCodeBundle);
			
			QRCodedialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Cancel
				}
			});
			
			QRCodedialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					/*
					 * Go to Scan QR Code
					 */
					mAct.startActivityForResult(NPQRCodeTool.createScanIntent(mAct), QRCODE_REQUESTCODE);
				}
			});
			
			QRCodedialogFragment.show(mAct.getFragmentManager(), "TAG");
			
			// Tracked as soon as the prompt appears, before the user chooses.
			NPEventTool.eventTrackMember(mAct, "QRCodeLogin", "Member");
		}else{
			NPDialogFragment dialogFragment = new NPDialogFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("content",NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
			bundle.putString("canterbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			
			dialogFragment.setArguments(bundle);
			
			dialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Cancel
				}
			});
			
			dialogFragment.show(mAct.getFragmentManager(), "TAG");
		}
	}
	
	/**
	 * The host passes its activity result here; parsing and handling are delegated to
	 * NPQRCodeTool.
	 */
	public void onQRCodeResult(int requestCode, int resultCode, Intent data) {
		NPQRCodeResult npQRCodeResult = NPQRCodeTool.parseActivityResult(requestCode, resultCode, data);
		
		NPQRCodeTool.prcessScanningResult(mAct, npQRCodeResult);
	}
  /**
   * VIP Data Connect
   */
	public void showVIPDialog(final Activity npActivity, final int screenOrientation,final NPVIPDialog.OnVIPBindingListener onVIPBindingListener)
	{
		// VIP flow: both flags 0 gives -25, and a saved VIP date not earlier than today gives -98.
		// Otherwise the VIP state is queried: a VVIP member gets the dialog data (or -30 when VVIP
		// is off), a non-member falls back to the gold VIP query when VIP is on (else -99), -102
		// means already bound, and any other code gives -100.
		if (showVIPState == 0 && showVVIPState == 0) {
			onVIPBindingListener.onEvent(-25, "VVIP and VIP closed");
			return;
		}
			/*
			 * Show Dailog for VIP
			 */
		if(LocalData.getVIPDate(npActivity, false).compareTo("") != 0 && LocalData.getVIPDate(npActivity, false).length() != 0){
			
			/**
			 * Get system current date
			 */
			
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			Date date = cal.getTime();

			String vipDate = DateFormat.format("yyyy-MM-dd", date).toString();
			String[] rightNowDateSplit = vipDate.split("-");
			
			/**
			 * Get VIP date from SharePreference
			 */
			String vipLastDate = LocalData.getVIPDate(npActivity, true);
			String[] vipLastDateSplit = vipLastDate.split("-");
			int vipRightNowSplitCount = 0;
			// The same field-by-field date test as showNewsDialog; reaching the last field without
			// a larger one reports -98.
			for(String date_split : vipLastDateSplit){
				Log.d("abc","vipLastDate = " + date_split);
				Log.d("abc","vipRightNowDateSplit = " + rightNowDateSplit[vipRightNowSplitCount]);

				if(Integer.parseInt(rightNowDateSplit[vipRightNowSplitCount]) > Integer.parseInt(date_split)){
					break;
				}
				
				if(vipRightNowSplitCount == (vipLastDateSplit.length - 1)){
					onVIPBindingListener.onEvent(-98, "Don't show this again today");
					return;
				}
				vipRightNowSplitCount++;
				
			}
			
		}
		
	
			
			/*
			 * Http get dialog data manager
			 */ 
			
		final NPVIPHttpClient vipHttpclient = new NPVIPHttpClient(npActivity);
			// A new client per call; its listener drives the follow-up queries shown below.
			vipHttpclient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {
				
				@Override
				public void onEvent(int nType, String title, String dialog,
						int commandType) {
					// Code 1 continues by command type: qualification leads to the dialog data,
					// gold data to processGoldVIPJsonData, and bind data to processVIPJsonData.
					switch(nType){
					case 1:
						if(commandType==NPVIPCommandType.VIPMemberQualifications.getIntValue())
						{	
							if(showVVIPState==0){
								onVIPBindingListener.onEvent(-30, "VVIP closed");
								return;
							}
							vipHttpclient.queryVIPDialogData(AuthHttpClient.AppID);
						}else if (commandType==NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
								processGoldVIPJsonData( dialog,commandType,screenOrientation,onVIPBindingListener);
								
						}else if (commandType==NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
							processVIPJsonData( dialog,commandType,screenOrientation,onVIPBindingListener);
						}
						break;
					default:
						Log.d("NPGameLog", "VIPCode = "+nType);
							onVIPBindingListener.onEvent(-100, "Data read error");
						break;
					// -101 means not qualified: for the VVIP check it tries gold VIP when
					// ShowVIPModal is 1, and for gold it reports -99.
					case -101:
						// check user qualified or not
						if(commandType==NPVIPCommandType.VIPMemberQualifications.getIntValue())
						{
							if(showVIPState==0){
								onVIPBindingListener.onEvent(-99, "VVIP Not qualified");
								return;
							}
							else if(showVIPState==1){
								vipHttpclient.queryGoldVIPStateAndData(AuthHttpClient.AppID, LocalData.getNPUid(npActivity, true));
							}
						}else if (commandType==NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
							onVIPBindingListener.onEvent(-99, "VIP Not qualified");
						}
						break;
					case -102:
						// check user bind niceid or channel
						onVIPBindingListener.onEvent(-102, "already binding");
						break;
					}
				
				}
			});
			//Connect Web check vip
			vipHttpclient.queryVIPState(AuthHttpClient.AppID, LocalData.getNPUid(npActivity, true));
		
		
	}

    /**
     * Copies fixed fields of the first object of Page1 to Page4 and the AreaCode array into the
     * bundle. Any missing key gives -100, and no dialog appears.
     */
    private void processVIPJsonData(String data, int EventType, final int orientation, final NPVIPDialog.OnVIPBindingListener onVIPBindingListener) {
        try {
            JSONObject json = new JSONObject(data);
            final JSONArray jsonPage1 = json.getJSONArray("Page1");
            final JSONArray jsonPage2 = json.getJSONArray("Page2");
            final JSONArray jsonPage3 = json.getJSONArray("Page3");
            final JSONArray jsonPage4 = json.getJSONArray("Page4");
            final JSONArray jsonAreCode = json.getJSONArray("AreaCode");

            final Bundle bundle = new Bundle();
            bundle.putString("areaCode", jsonAreCode.toString());
            bundle.putString("firstTitle", jsonPage1.getJSONObject(0).getString("BigTitle"));
            bundle.putString("verificationBtnTxt", jsonPage1.getJSONObject(0).getString("ButtonText1"));
            bundle.putString("imageURL", jsonPage1.getJSONObject(0).getString("EventBNUrl"));
            bundle.putString("checkBoxTxt", jsonPage1.getJSONObject(0).getString("CheckText"));

            bundle.putString("secondTitle", jsonPage2.getJSONObject(0).getString("BigTitle"));
            bundle.putString("secondContentTitle", jsonPage2.getJSONObject(0).getString("MainTitle"));
            bundle.putString("secondPhoneTitle", jsonPage2.getJSONObject(0).getString("SubTitle1"));
            bundle.putString("phoneBtnTxt", jsonPage2.getJSONObject(0).getString("ButtonText1_1"));
            bundle.putString("secondSmsTitle", jsonPage2.getJSONObject(0).getString("SubTitle2"));
            bundle.putString("verificationPhoneBtnTxt", jsonPage2.getJSONObject(0).getString("ButtonText2_1"));

            bundle.putString("TextBox_Placeholder1", jsonPage2.getJSONObject(0).getString("TextBox_Placeholder1"));
            bundle.putString("TextBox_Placeholder2", jsonPage2.getJSONObject(0).getString("TextBox_Placeholder2"));
            bundle.putString("ButtonText3", jsonPage2.getJSONObject(0).getString("ButtonText3"));
            bundle.putString("ButtonText2_2", jsonPage2.getJSONObject(0).getString("ButtonText2_2"));
            bundle.putString("ButtonText2_3", jsonPage2.getJSONObject(0).getString("ButtonText2_3"));
            bundle.putString("ButtonText1_3", jsonPage2.getJSONObject(0).getString("ButtonText1_3"));

            bundle.putString("thirdTitle", jsonPage3.getJSONObject(0).getString("BigTitle"));
            bundle.putString("thirdContentTitle", jsonPage3.getJSONObject(0).getString("MainTitle"));
            bundle.putString("thirdLineHint", jsonPage3.getJSONObject(0).getString("TextBox_Placeholder1"));
            bundle.putString("thirdLineRemind", jsonPage3.getJSONObject(0).getString("SubTitle1"));
            bundle.putString("thirdRemainTitle", jsonPage3.getJSONObject(0).getString("SubTitle2"));
            bundle.putString("thirdRemainTxt", jsonPage3.getJSONObject(0).getString("Note"));
            bundle.putString("sendDataBtnTxt", jsonPage3.getJSONObject(0).getString("ButtonText1"));
            bundle.putString("CommunicationSoftWare", jsonPage3.getJSONObject(0).getString("CommunicationSoftWare"));

            bundle.putString("fourthTitle", jsonPage4.getJSONObject(0).getString("BigTitle"));
            bundle.putString("fourthContentTitle", jsonPage4.getJSONObject(0).getString("MainTitle"));
            bundle.putString("fourthGiftTxt", jsonPage4.getJSONObject(0).getString("SubTitle1"));
            bundle.putString("fourthCloseBtnTxt", jsonPage4.getJSONObject(0).getString("ButtonText1"));
            bundle.putString("EventBNUrl", jsonPage4.getJSONObject(0).getString("EventBNUrl"));
            bundle.putString("GiftName", jsonPage4.getJSONObject(0).getString("GiftName"));

            // The listener gets 10 before the dialog shows and -1 when it is dismissed, however it
            // closes.
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVIPBindingListener.onEvent(10, "Show VIP dialog");
                    NPVIPDialog vipDialog = new NPVIPDialog(mAct, 0, false, bundle, orientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);
                    vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            onVIPBindingListener.onEvent(-1,"close VIP Dialog");
                        }
                    });
                    vipDialog.show();
                }
            });

        } catch (Exception e) {
            Log.i("VIPClient", e.toString());
            onVIPBindingListener.onEvent(-100, "Data read error");
        }
    }


    /**
     * Gold VIP dialog from the first Data entry, with the same 10 and -1 reports as
     * processVIPJsonData and -100 on a missing key.
     */
    private void processGoldVIPJsonData(String data, int EventType, final int orientation, final NPVIPDialog.OnVIPBindingListener onVIPBindingListener) {
        try {
            JSONObject json = new JSONObject(data);
            final JSONArray jsonData = json.getJSONArray("Data");
            Bundle bundle = new Bundle();
            bundle.putString("firstTitle", jsonData.getJSONObject(0).getString("BigTitle"));
            bundle.putString("verificationBtnTxt", jsonData.getJSONObject(0).getString("ButtonText1"));
            bundle.putString("checkBoxTxt", jsonData.getJSONObject(0).getString("CheckText"));
            bundle.putString("imageURL", jsonData.getJSONObject(0).getString("EventBNUrl"));
            bundle.putString("webURL", jsonData.getJSONObject(0).getString("WebURL"));

            final Bundle showBundle = bundle;

            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVIPBindingListener.onEvent(10, "Show Gold VIP dialog");
                    NPVIPDialog vipDialog = new NPVIPDialog(mAct, 1, false, showBundle, orientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);
                    vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            onVIPBindingListener.onEvent(-1,"close Gold VIP Dialog");
                        }
                    });
                    vipDialog.show();
                }
            });

        } catch (Exception e) {
            Log.i("VIPClient", e.toString());
            onVIPBindingListener.onEvent(-100, "Data read error");
        }
    }

    /**
     * Stored in NPGameInfo for the tool list's VIP screens.
     */
    public void setToollistVIPListener(OnToollistVIPListener toollistVIPListener){
        NPGameInfo.toollistVIPListener = toollistVIPListener;
    }

    private void showPrivicyDialog() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                privacyDialog = new PrivacyDialog(mAct, 300, 200,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                int buttonWidth = 100;
                int buttonHeight = 50;
                if(npOrientation==0) {
                    buttonWidth = helmetWidth*8/12;
                    buttonHeight = helmetWidth*3/42;
                } else if(npOrientation==1){
                    buttonWidth = helmetWidth*4/5;
                    buttonHeight = helmetWidth*3/31;
                }
                Log.d("NPGameLog", "1width = " + helmetWidth);
                Log.d("NPGameLog", "height = " + helmetHeight);
                privacyDialog.setWidthHeight(helmetWidth,helmetHeight).setButtonWidthHeight(buttonWidth,buttonHeight).setOrientation(npOrientation).setLanguage(getCurrentLocale(mAct)).setDialogContentView(5).setPrivacyListener(new PrivacyDialog.onPrivacyListener() {
                    @Override
                    public void onClick(View v) {
                        LocalData.savePrivacyStatus(mAct,1);
                        privacyDialog.dismiss();
                        privacyDialog = null;

                        if(maintainCustomDialog==null) {
                            getHetmetInfo();
                        } else if(!maintainCustomDialog.isShowing()){
                            getHetmetInfo();
                        }
                    }
                });
                privacyDialog.show();
            }
        });
    }

    /**
     * An empty privacy status or 0 means consent was never saved; saved 1 gives false. A
     * non-numeric saved value throws, and processHelmetJsonData's catch then ends the start
     * without login.
     */
    private Boolean isFirstInstall() {
        Boolean Status;
        String FirstStatus = LocalData.getPrivacyStatus(mAct, true);

        // The equals and length tests both mean empty.
        if (FirstStatus.equals("") || FirstStatus.length() == 0|| Integer.parseInt(FirstStatus)==0) {
            Status = true;
        } else {
            Status = false;
        }

        return Status;
    }

    /**
     * The current system locale as URL-encoded text, for example "zh_TW"; any error gives "en_US".
     */
    public String getCurrentLocale(Context context) {
        try{
            Configuration config = context.getResources().getConfiguration();
            Locale sysLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysLocale = config.getLocales().get(0);
            } else {
                sysLocale = config.locale;
            }
            return URLEncoder.encode(sysLocale.toString(), "UTF-8");
        }catch (Exception e){
            return "en_US";
        }

    }

    /**
     * Builds an HTML message with links to the service terms and the privacy policy. Accepting
     * with flag 1 saves the privacy status and member version and continues to the permission
     * check, and flag -1 only toasts. Declining only toasts, so login waits until the user
     * accepts.
     */
    private void showPrivacyAlertDialog(String privacyURL, String servicedURL, final Bundle serverBundle, final String memberVersion){
        // Returns while the same dialog is still showing, so a second maintain reply does not
        // stack another one.
        if(npCustomDialogFragment!=null && npCustomDialogFragment.getDialog()!=null) {
            if (npCustomDialogFragment.getDialog().isShowing()) {
                return;
            }
        }

        // Both addresses are inserted into href attributes unescaped, so they must be plain
        // addresses from the maintain reply.
        String msgStr = NPUtil.getStringFromXml(mAct,"np_privacy_dialog_content1")+ "<a href=\""+ servicedURL+ "\">"+ NPUtil.getStringFromXml(mAct, "np_privacy_service")+ "</a>"+NPUtil.getStringFromXml(mAct,"np_privacy_dialog_content2")+ "<a href=\""+privacyURL+ "\">"+ NPUtil.getStringFromXml(mAct, "np_privacy_privacy")+ "</a>"+NPUtil.getStringFromXml(mAct,"np_privacy_dialog_content3");

        npCustomDialogFragment = NPCustomDialogFragment.newInstance();
        npCustomDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct,"np_privacy"))));
        npCustomDialogFragment.setCheckIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct,"vipcheckbox"))),new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct,"vipcheckbox_tick"))));
        npCustomDialogFragment.setMessage(Html.fromHtml(msgStr));
        npCustomDialogFragment.setPrivateTitle(NPUtil.getStringFromXml(mAct, "np_private_dialog_title"));
        npCustomDialogFragment.setPrivateContent(NPUtil.getStringFromXml(mAct, "np_private_dialog_content"));
        npCustomDialogFragment.setPrivateCheckBox(NPUtil.getStringFromXml(mAct, "np_private_dialog_checkbox"));
        npCustomDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn2"));
        npCustomDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn1"));
        // Saving the member version here keeps isVersionChange from showing the membership dialog
        // right after this consent.
        npCustomDialogFragment.setPositiveButtonListener(new NPCustomDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(View view,int flag) {
                if(flag==-1){
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, NPUtil.getStringFromXml(mAct,"np_provicy_dialog_toast2"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(flag==1){
                    LocalData.savePrivacyStatus(mAct, 1);
                    LocalData.saveNPMemberVersion(mAct,memberVersion);
                    hasPermissions();

                }
            }
        });
        npCustomDialogFragment.setNegativeButtonListener(new NPCustomDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(View view) {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, NPUtil.getStringFromXml(mAct,"np_provicy_dialog_toast"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        npCustomDialogFragment.show(mAct.getFragmentManager(),"dialog");
    }

    /**
     * Asks the user to accept updated membership terms. An empty URL falls back to MemberURL.
     * Accepting saves the server's version, continues to the permission check and reapplies the
     * tool-list language; declining only toasts, and login waits.
     */
    private void showMemberShipAlertDialog(String URL, final Bundle serverBundle, final String memberVersion){
        Log.d("NPGameLog","showMemberShipAlertDialog");
        if(npMembershipDialogFragment!=null && npMembershipDialogFragment.getDialog()!=null) {
            if (npMembershipDialogFragment.getDialog().isShowing()) {
                return;
            }
        }

        npMembershipDialogFragment = NPMembershipDialogFragment.newInstance();
        npMembershipDialogFragment.setIcon(new BitmapDrawable(mAct.getResources(), BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct,"shield"))));

        // Both tests mean empty.
        if(URL.equals("") || URL.length()==0) {
            npMembershipDialogFragment.setMemberURL(MemberURL);
        }else{
            npMembershipDialogFragment.setMemberURL(URL);
        }
        npMembershipDialogFragment.setmembershipTitle(NPUtil.getStringFromXml(mAct,"np_membership_dialog_title"));
        npMembershipDialogFragment.setToastTxt(NPUtil.getStringFromXml(mAct,"np_membership_dialog_toast"));
        npMembershipDialogFragment.setNegativeButtonTxt(NPUtil.getStringFromXml(mAct,"np_membership_dialog_btn2"));
        npMembershipDialogFragment.setPositiveButtonTxt(NPUtil.getStringFromXml(mAct,"np_membership_dialog_btn1"));
        npMembershipDialogFragment.setPositiveButtonListener(new NPMembershipDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(View view) {
                LocalData.saveNPMemberVersion(mAct,memberVersion);
                hasPermissions();
                NPToolUtils.settingToolListLanguage(mAct);
            }
        });
        npMembershipDialogFragment.setNegativeButtonListener(new NPMembershipDialogFragment.onNegativeButtonListener() {
            @Override
            public void onClick(View view) {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, npMembershipDialogFragment.ToastTxt, Toast.LENGTH_SHORT).show();
                        Log.d("NPGameLog",npMembershipDialogFragment.ToastTxt);
                    }
                });
            }
        });
        npMembershipDialogFragment.show(mAct.getFragmentManager(),"dialog");
    }
    /**
     * Binds mAct, installs the web-account listener and asks the server for web login credentials,
     * preferring a Facebook binding over a Google one. With neither bound it reports -11 without a
     * request.
     */
    public void getWebAccountLogin(Activity act, final onWebAccountLoginListener listener){
        Log.d("NPGameLog", "AppID = " + AuthHttpClient.AppID);
        mAct = act;
        webAccountLoginListener = listener;
        createWebAccountHttpClient();
        if(isChannelBinding("FB")==1){
            // The open ID goes to the first position and the game UID to the sixth; the result
            // returns through the listener set just above.
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,LocalData.getFBOpenID(act,true), "FB","","",LocalData.getNPGameUid(act,true),"","");
        }else if(isChannelBinding("GooglePlay")==1){
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,LocalData.getOpenID(act,true), "GooglePlay","","",LocalData.getNPGameUid(act,true),"","");
        }else{
            listener.event(-11,"Account is not yet bound to GOOGLE or FB", null);
        }
    }






    /**
     * Starts a new instance of the current activity in a new task, then kills this process, so
     * anything after startActivity does not run.
     */
    public void restartApp(){
        try {

            Intent i = new Intent(mAct,mAct.getClass());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAct.startActivity(i);

            android.os.Process.killProcess(android.os.Process.myPid());

        }catch(Exception e){
            Log.d("NPGameLog", "Exception : " +e.toString());
        }



    }
    /**
     * Schedules the app's launch intent 500 ms ahead with a one-shot PendingIntent and
     * AlarmManager, then exits the process so the relaunch starts from scratch.
     */
    public void restartApp2(){
        Intent mainIntent = mAct.getBaseContext().getPackageManager().getLaunchIntentForPackage(mAct.getBaseContext().getPackageName());
        PendingIntent mPendingIntent = PendingIntent.getActivity(mAct.getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) mAct.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device; the relaunch happens at the next chance after 500 ms.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, mPendingIntent);
        System.exit(0);

    }

    /**
     * Reads the "app_id" string resource only for logging; a missing resource is caught and
     * logged.
     */
    private void getAppid() {
        try {
            npAppid = NPUtil.getStringFromXml(mAct,"app_id");
            Log.i("NPGameLog","google app_id = " + npAppid);
        } catch (Exception e) {
            Log.d("NPGameLog", "Exception : " + e.toString());
        }

    }

    private boolean checkFCM(){
        return false;
    }

    private void checkPermissionAgree(){

    }

    public void npOnResumed(Activity activity){

    }

    public void save(){

    }
    public void select(){

    }
    public interface onClickCustomDialogLeftButton{
        public void onClick(View view);
    }
    public interface onClickCustomDialogRightButton{
        public void onClick(View view);
    }
    public interface onClickCustomDialogCenterButton{
        public void onClick(View view);
    }

}
