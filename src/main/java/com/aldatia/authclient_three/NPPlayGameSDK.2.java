package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.aldatia.asniceplayfcmclient.NPFirebaseTopic;
import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPToolUtils;
import java.util.Locale;

public class NPPlayGameSDK {

    private static int RC_SIGN_IN = 9001;
    private Activity mAct;
    public static boolean isInitPlayGameServices;
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;
    AuthHttpClient authhttpclient;
    private String playGameName;
    private boolean isOnStop;
    private String openID;
    private String bindingOpenID;
    private boolean isSwitchAccount;
    private boolean isBindAccount;
    private String bindingOpenIDChannel;
    private boolean isUnnormalLogin;
    private CustomDialog switchBindCustomDialog;
    private CustomDialog InternetCustomDialog;
    private CustomDialog loginCustomDialog;
    private MaintainDialog maintainCustomDialog;
    private NPCustomDialogFragment npCustomDialogFragment;
    private NPToolList npToolList;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private static boolean isRestart;
    private String mainActivityFullPath;
    private int nLanguage;
    private int nTopic;
    private String npFBAppID;
    private String npFBUID;
    private String npFBName;

    /**
     *
     * unsettingTopic
     */
    public void unsettingTopic(int nTopic) {
        Log.i("NPGameLog", "nTopic = "+ this.nTopic + "Local language = " + LocalData.getNPLanuage(mAct, true));

        if (checkClassDef("com.aldatia.asniceplayfcmclient.NPFirebaseTopic")) {
            Log.i("NPGameLog", "NPFirebaseTopicClass");
            new NPFirebaseTopic();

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

        if (activity == null) {
            return;
        }

        this.nLanguage = nLanguage;

        Configuration config = null;

        Resources resources = activity.getResources();

        config = resources.getConfiguration();

        unsettingTopic(nLanguage);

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
        if (nLocale >= 0) {
            nLanguage = nLocale;

        }
        this.mainActivityFullPath = strMainActivityFullPath;
        act.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);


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
        RC_SIGN_IN = requestCode;
    }

    /**
     *
     * getAldaTiaQueryString()
     * @return query of the launching "com.aldatia.action" intent, or ""
     *
     */

    private String getAldaTiaQueryString() {

        String query = "";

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

        Log.d("NPGameLog", "start refreshToken");

        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {
            Log.d("NPGameLog", "loginCustomDialog is running");

            return;
        } else {

            try {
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


        LocalData.getSharedPreferencesAllData(act);

        isRestart = false;

        Log.i("NPGameLog", "Login Start");
        if (isInitPlayGameServices) {
            String strParams = getAldaTiaQueryString();
            if ((strParams.compareTo("") == 0) && (strParams.length() <= 0)) {
                if (!isFirstSign()) {

                    Log.i("NPGameLog", "is not first sign");

                    if (LocalData.getFBOpenID(mAct, false).compareTo("") == 0 || LocalData.getFBOpenID(mAct, false).length() == 0) {


                        if (LocalData.getAuthPosition(act, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                            if (checkGooglePlayAppInstalled()) {

                                signInSilently();
                            } else {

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
                String[] arrParams = strParams.split("_");
                String strAccount = arrParams.length > 0 ? arrParams[0] : "";
                String strPWD = arrParams.length > 1 ? arrParams[1] : "";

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

    private void onStop(Activity act) {

        Log.i("NPGameLog", "isOnStop = true");
        isOnStop = true;
        isRestart = true;

        Log.d("NPGameLog", "onStop(): disconnecting");

        if (InternetCustomDialog != null && InternetCustomDialog.isShowing()) {
            InternetCustomDialog.dismiss();

        }

        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {


            loginCustomDialog.dismiss();
            loginCustomDialog = null;

        }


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
        mAct.startActivityForResult(mGoogleSignInClient.getSignInIntent(),
                RC_SIGN_IN);
    }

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

                                mapdata.putString(NPPlayGameKeys.ICONIMAGEURL.toString(), task.getResult().getIconImageUri().toString());

                                SendListenerAfterActive("AldaTiaLogin", 10, "Google Play Sign in Success", mapdata);

                                openID = task.getResult().getPlayerId();

                                GamesClient gamesClient = Games
                                        .getGamesClient(mAct,
                                                GoogleSignIn
                                                        .getLastSignedInAccount(mAct));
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

                            if (isSwitchAccount) {

                                String strDebugLog = "";

                                if (LocalData.getAuthPosition(mAct, false).compareTo("") == 0 || LocalData.getAuthPosition(mAct, false).length() == 0) {

                                    strDebugLog = "isSwitchAccount = true , " + AuthCommandType.QuerySwitchOpenID.toString();
                                    aldaTiaApiConnection(AuthCommandType.QuerySwitchOpenID, openID, "GooglePlay", "", "");

                                } else {

                                    if (LocalData.getAuthPosition(mAct, true).compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {

                                        if (openID.equalsIgnoreCase(LocalData.getOpenID(mAct, true))) {

                                            strDebugLog = "isSwitchAccount = true , " + "switch same account no action";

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
                                        isSwitchAccount = false;
                                        Log.d("test", LocalData.getAuthPosition(mAct, true));

                                    }
                                }


                                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "onConnected", "UserAction", "Log",strDebugLog);


                            } else if (isBindAccount) {


                                String strDebugLog = "isBindAccount = true , " + AuthCommandType.QueryOpenID.toString();

                                bindingOpenID = openID;
                                bindingOpenIDChannel = "GooglePlay";

                                aldaTiaApiConnection(AuthCommandType.QueryOpenID, bindingOpenID, bindingOpenIDChannel, "", "");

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

                            isUnnormalLogin = true;
                            signOut();
                            signInSilently();
                        }
                    }

                });
    }

}
