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

public class NPPlayGameSDK{
    private static final String url = "https://service-webpage.example/Contact/Index?";
    //This is for version code
    private static final String SDK_VERSION = "npplaygamesdkV3_1.8.42";
    public interface onWebAccountLoginListener {
        void event(int nCode,String sMessage,Bundle mBundle);
    }
    public interface onNPServiceListener {
        void event(String sCommand, int nCode, String sMessage, Bundle mBundle);
    }

    private static final String TAG = "NPGameLog";
    private static final String NPCheck = "NPCheck";
    private static final String TAG_FB = "NPGameLogFB";
    private static final String BaseGameUtilsClassPath = "com.google.example.games.basegameutils.BaseGameActivity";
	public static boolean isInitPlayGameServices = false;
	private static NPPlayGameSDK instance = null;
	public static int SDKLogState = 0;
	public static int taskCount;
	private static boolean isRestart;

	public static final String PASSWORD = "PassWord";
	public static final String ACCOUNT = "Account";
	public static boolean isVIPPlayer = false;

    // Request code to use when launching the resolution activity
    private static int RC_SIGN_IN = 9001;
    private static int RC_UNUSED = 5001;
    public static int PREMISSION_CODE = 9002;
    // Request code to use when showing the achievements UI
    private static final int RC_ACHIEVEMENT_UI = 9003;
    // Request code to use when showing the leaderboard UI
    private static final int RC_LEADERBOARD_UI = 9004;

    //与google server连接失败的错误代码
	private static int onConnectionFailedCode;
    private static final int LIMIT_TIME = 180;

    public static final int QRCODE_REQUESTCODE = 1334763;
    private String npAppid = "";
	public static final String OpenIDChannel = "GooglePlay";
	public static final String GCIDChannel = "GameCenter";
	public static final String FBIDChannel = "FB";
    public static boolean sslStatus = true;

	public static final int ZH_TW = 1;
	public static final int ZH_CN = 2;
	public static final int KR = 3;
	public static final int JP = 4;
	public static final int EN = 0;

    private int helmetHeight;
    private int helmetWidth;

    private final String NPLoginName = "AldaTiaLogin";
    public final String NPGoogleSwitchName = "NPGoogleSwitch";
    public final String NPFBSwitchName = "NPFBSwitch";
	//訪客登入需要新加口
	public final String NPInformalLoginName = "NPInformalLogin";
	public static String MemberURL = "";
	public static String MemberUpdateURL = "";
	public static String MemberVersion = "";
	public static String PrivacyURL = "";
	private int defaultLanguage = 0;
	private int nLanguage = -1;

	private int nTopic = -1;
    private static final String GooglePlayGamePackageName = "com.google.android.play.games";
    // google play store package names
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    private static final String GooglePlayStorePackageNameOld = "com.google.market";

    onNPServiceListener mListener = null;
	onWebAccountLoginListener webAccountLoginListener = null;

	// for Server use httpclient
    AuthHttpClient authhttpclient = null;

    // for user data~~~~~
    private NPUserData npUserData = null;
    private String openID = "";
    private String playGameName = "";
	private String bindingOpenID = "";
	private String bindingOpenIDChannel = "";

    private Activity mAct;
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;
    private NPMembershipDialogFragment npMembershipDialogFragment;
    private String mainActivityFullPath = "";
    private String temp_token = "";
	private String roleID = "";
	private String roleLevel = "";
	private String gameRoleInfo = "";
	private List<String> toollistFunctionList;
	public static final Map<String,String> npMapClassPath = Collections
			.unmodifiableMap(new HashMap<String,String>() {
				{
					put("Toollist","com.aldatia.toollist_three.main.NPToolListActivity");
					put("Chatroom","com.aldatia.chat_three.NPChatActivity");
				}
			});
    //~~~~~ for dialog~~~~~
    private CustomDialog transferCustomDialog = null; //帳號轉移
    private CustomDialog switchBindCustomDialog = null;
    private CustomDialog InternetCustomDialog = null; //網路搜尋失敗
    private CustomDialog loginCustomDialog = null;
    private MaintainDialog maintainCustomDialog = null;
    private PrivacyDialog privacyDialog = null;
    private NPCustomDialogFragment npCustomDialogFragment = null;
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
    private boolean running = true;
    private boolean isRequestPermissions = false;
    private boolean isNewMessage = false;

    //game side have set Screen Orientation or dont
    private int npOrientation = 0;

    // message id to refresh the dialog countdown
    private static final int UPDATE_DIALOG_TIME = 888;
    private long minute = 0;
    private long second = 0;
    private AsyncImageLoader asyncImageLoader = null;
    private LruCache<String, Bitmap> mImageLruCache = null;
    private List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    private ToastCustom toastCustom = null;

    //toollist variable ~~~~~~~~~
    private NPToolList npToolList = null;
    public static int toollistYaxis = 0; //for setting y axis pixel
    public static Bitmap toollistIcon = null;
    public static Bitmap toollistPopupIcon = null;
    public static int currentDialog = 0; //current dialog number for google billing activity need use
    public static int toollistPosition = 0;
    public static String vipLogdate = ""; //for VIP
    public static String boardLogdate = ""; //for Customer service center
    public static List<NPBookMarkData> npBookMarkDataList = null;
    private String npFBAppID = "";
    private String npFBUID = "";
    private String npFBName = "";
    //VIP~~~~~
    private JSONArray imageJsonArray = null;
    // toollist position x,y
    public static int wmX = -1;
    public static int wmY = -1;
    public static int jsonDataIndex = 0; //for resource parsing
    public static int chatPageIndex = 0; //chat page index

    private boolean manualOpenToollist = false;

    private Bundle npChatBundle = null;

    NPFBLogInDialogFragment logInDialogFragment = null;
    private Bundle maintainBundle = null;
    private NPVIPProgressDialog npProgressDialog = null;
    private int showVIPState = 0;
    private int showVVIPState = 0;
    // HelmetSpeechVIP~~~~~
    public static String memo = "";
    public static String toollistServerID = "";
    public static String toollistRoleID = "";
    //Chat room banner status
    private int BannerStatus = 0;
    private boolean isOnStop = false;
    /**
     * when other activity start next page not need to logout,wait resume do something
     */
    private boolean isUnnormalLogin = false;
    private boolean isPermissionEverReject = false;
    private String [] gamePermission = null;
    private List<String> noAgreePermissionList = null;
    private String permissionDescription = "";
    private boolean isPermissionShowing = false;
    private Class<?> intentClass = null;

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        	getAllData(activity);
        	Log.i(TAG, "onCreate");
            Log.i(TAG, "ClassName : " + activity.getLocalClassName());
            Log.i(TAG, "SDK_VERSION : " + SDK_VERSION);

            pushActivity(activity);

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
			checkLocalLanguage();
            // Start, resume, pause and stop check the top of the activity stack instead of the
            // activity passed in, so a secondary screen on top keeps these hooks from firing even
            // when the main activity receives the callback.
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
            // Nothing is saved here; the check only keeps the structure parallel with the other
            // callbacks.
            if (!isMainActivity(activity)) return;

        }

        /**
         * onDestroy之後會會回調
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onDestroy");
            // The activity is removed before the main-activity check so the stack never keeps
            // destroyed secondary screens.
            if (mActivitys.contains(activity)) {
                popActivity(activity);
            }

			if (!isMainActivity(activity)) return;

            npOnDestroyed(activity);

		}
    };

    /**
     * Only UPDATE_DIALOG_TIME is handled; it redraws the dialog countdown from the current minute
     * and second fields, so those must be updated before the message is sent.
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
     * Lazily created singleton with no synchronization, so the first call should happen on one
     * thread, normally the main thread.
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
     * Returns the most recently pushed activity, or null when none has been created yet; callers
     * pass that null straight to isMainActivity.
     */
    private Activity currentActivity() {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            return mActivitys.get(mActivitys.size() - 1);
        }
        return null;
    }

    /**
     * Exact class-name match against mainActivityFullPath; compareTo returns 0 only for identical
     * strings.
     */
    private boolean isPointActivity(Activity activity) {
        Log.i(TAG, "mainActivityFullPath = " + activity.getClass().getName());
        Log.i(TAG, "isMainActivity = " + activity.getClass().getName().compareTo(mainActivityFullPath));
        return activity.getClass().getName().compareTo(mainActivityFullPath) == 0;
    }

    /**
     * Returns true only when every category on the launch intent is LAUNCHER, so an intent with
     * LAUNCHER plus any other category is rejected. An empty category set returns true, while a
     * missing set returns false.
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
        // An empty path means no main activity was configured, so the launcher-category check is
        // used instead.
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
	 * Empty appName or appPassword leaves AuthHttpClient.AppID and AppKey as they were; both must
	 * be non-empty to overwrite them. The id is upper-cased and trimmed, while the key is kept
	 * exactly as given.
	 */
	public void npOnCreate(Activity activity, String appName, String appPassword, Bundle savedInstanceState){
    	mAct = activity;
        if (appName.compareTo("") != 0 && appPassword.compareTo("") != 0) {
            AuthHttpClient.AppID = appName.toUpperCase().trim();
            AuthHttpClient.AppKey = appPassword;
        }
		setHelmetInfo();//set Helmet icon information

		// The sign-in client must exist before the HTTP clients are created below, because later
		// sign-in and sign-out calls go through mGoogleSignInClient.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
		mGoogleSignInClient = GoogleSignIn.getClient(mAct,gso);

        // Set before the clients are created, so the flag is already true even if a later step
        // throws.
        isInitPlayGameServices = true;
        Log.i(TAG,"createHttpClient");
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
        // Only logs whether a saved billing JSON is pending; CheckBackground then handles any
        // background billing work.
        SharedPreferences nSP = mAct.getApplicationContext().getSharedPreferences("GoogleBilling", 0);
        NPGameLog.i("BACKGROUND", "BACKGROUND data = " + (nSP.contains("niceplaykeyjson") ? nSP.getString("niceplaykeyjson", "") : "no niceplaykeyjson"));
        AldaTiaGBillingInBackGroundV3.CheckBackground(mAct,mAct.getApplicationContext());
        // A maintenance dialog left from an earlier activity would hold a stale window, so it is
        // dismissed and dropped.
        if (maintainCustomDialog != null) {
            if (maintainCustomDialog.isShowing()) {
                maintainCustomDialog.dismiss();
            }
            maintainCustomDialog = null;
        }
        // The toollist starts one tenth of the way down the screen, e.g. 1920 px tall gives y =
        // 192.
        toollistYaxis = getScreenHight() / 10; //for setting toollist position
        //log google play service code
        try {
            Log.d(TAG, "GooglePlayServicesVersionCode = " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        } catch (Exception e) {
            Log.e(TAG, "Log Google Play Services Version Code Err");
        }
        Log.i(TAG, "npOnCreate end");
    }

    public void npOnStart(Activity activity, String appName, String appPassword, Bundle saveInstance){
    	Log.i(TAG,"onStart in");
        //get app info from native part or code
        if (appName.compareTo("") != 0 && appPassword.compareTo("") != 0) {
            AuthHttpClient.AppID = appName.toUpperCase().trim();
            AuthHttpClient.AppKey = appPassword;
        }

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


        // Sets the field through the singleton because this method may be called on an object
        // obtained elsewhere.
        getInstance().mAct = activity;
        // A toollist that is still showing is torn down so onStart can rebuild it for the new
        // activity.
        if (npToolList != null && npToolList.isShowing()) {
            npToolList.toolListOnDestory();
            npToolList = null;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because onStart touches views and dialogs. isOnStart is
                // cleared only after that work finishes, and npOnPaused sets it again.
                onStart(mAct);
                // Dialog state 5 means an account transfer was in progress, so its token is
                // requested again after the activity comes back.
                if (currentDialog == 5) {
                    getAccountTransferToken();
                }
                isOnStart = false;
            }
        });



    }

    public void npOnPaused(Activity activity) {
		isOnStart = true;
    }
    public void npOnStopped(Activity activity) {
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStop(mAct);
            }
        });

        // Cleared right away, before the posted onStop has run.
        running = false;
    }
    /**
     * The toollist is destroyed but the field is not set to null; npOnStart clears it the next
     * time it finds the toollist still showing.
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
     * A saved language takes precedence. Otherwise a negative nLanguage (unset) falls back to
     * defaultLanguage. The same code sets both the UI language and the push topic.
     */
    private void checkLocalLanguage() {
        Log.d(TAG, "nLanguage = " + nLanguage);
        // Integer.parseInt throws when the saved value is not numeric, so it must hold one of the
        // language constants.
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

    public void npLogout(){
        // Nothing is cleared when the Google Play Games app is missing, so local auth data remains
        // on such devices.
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
     * The listener is set only after an instance exists. If a result was stored in NPUserData
     * before any listener was attached, it is sent right away so the caller does not miss it.
     */
    public void setPlayGameServiceListener(onNPServiceListener listener) {
        if (instance != null) {
            mListener = listener;
            if (npUserData == null) return;
            if(NPUserData.ListenerMessage.compareTo("") == 0 || NPUserData.ListenerMessage.length() == 0) return;

            SendListenerAfterActive(NPUserData.ListenerState, NPUserData.ListenerCode,
                    NPUserData.ListenerMessage, NPUserData.ListenerBundle);

        }
    }


    /**
     * Maps the language constants to FCM topics; any value not listed, including EN (0),
     * subscribes to "en-US". Nothing happens when the FCM module is not on the classpath.
     */
    public void settingTopic(int nTopic) {
        String sTopic = "";
        if (checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i(TAG, "NPFirebaseTopicClass");
            // Creating an instance makes the class load before its static subscribe method is
            // called.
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

    /**
     * Catches both errors because a class can be missing at lookup time or fail to link when one
     * of its own dependencies is absent.
     */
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

}
