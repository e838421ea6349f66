package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;
import org.json.JSONObject;

public class NPPlayGameSDK {

    public static boolean isInitPlayGameServices;

    /**
     * Request code used for the Google sign-in activity; onActivityResult acts only when the code
     * matches this value.
     */
    private static int RC_SIGN_IN = 9001;
    private Activity mAct;
    AuthHttpClient authhttpclient;
    private String npFBUID;
    private String npFBName;
    private String npFBAppID;
    private boolean isBindAccount;
    private boolean isSwitchAccount;

    /////////////////////////////////////////////////////////////
    // Google Play Games成就&排行榜&登入系統相關
    /////////////////////////////////////////////////////////////
    public void unlockAccomplishments(String accomplishmentsName) {
        // Both isInitPlayGameServices and a cached Google account are required. When uninitialised
        // the call is only logged; when signed out it is dropped silently, apart from the callback
        // sent by isSignedIn.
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
     * This check has a side effect: when no Google account is cached it fires callback code 2 "not
     * sign in". Every Play Games call below goes through it, so each call made while signed out
     * sends that callback once.
     */
    public boolean isSignedIn() {
        if( GoogleSignIn.getLastSignedInAccount(mAct)!=null ){
            return true;
        } else {
            SendListenerAfterActive("AldaTiaLogin", 2, "not sign in",null);
            return false;
        }
    }

    public void showAchievements() {
        if (isInitPlayGameServices) {
            if(isSignedIn()){
                Games.getAchievementsClient(mAct, GoogleSignIn.getLastSignedInAccount(mAct))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                // 9003 is the request code used when launching the achievements
                                // screen; it differs from RC_SIGN_IN, so onActivityResult ignores
                                // its result.
                                mAct.startActivityForResult(intent, 9003);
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
                                // 9004 is the request code used when launching the leaderboard
                                // screen; like 9003, onActivityResult does not handle it.
                                mAct.startActivityForResult(intent, 9004);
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
        Log.d("NPGameLog", "onActivityResult");
        if (requestCode == RC_SIGN_IN) {
            Log.d("NPGameLog", "resultCode = " + resultCode);
            if (intent == null) {
                Log.d("NPError", "RC_SIGN_IN onActivityResult Intent data is null ");
                return;
            }
            // Only a successful result goes on to read the account; a null result or a failure
            // falls to the branch below, which handles bind, switch and guest fallback.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result != null && result.isSuccess()) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    // getResult throws ApiException when the sign-in task failed, so a success
                    // flag on the legacy result does not by itself guarantee an account here.
                    onConnected(task.getResult(ApiException.class));
                } catch (ApiException apiException) {
                    NPDebugLogUtils.sendDebugLogToServer(mAct,"Google Auth","onActivityResult","",
                            "Exception",apiException.toString());
                    onDisconnected();
                    // The error dialog is posted to the UI thread because this path may run off
                    // it, and AlertDialog must be built and shown on the main thread.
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
                Log.d("NPGameLog", "!=RESULT_OK");
                // A cancelled or failed sign-in during account binding only clears the flag and
                // returns, with no guest login or retry.
                if (isBindAccount) {
                    isBindAccount = false;
                    return;
                }
                // During an account switch, sign-in is retried only while the stored auth position
                // is still Google; otherwise the switch is abandoned by clearing the flag.
                if (isSwitchAccount) {
                    String authpos = LocalData.getAuthPosition(mAct, true);
                    if (authpos.compareTo(NPPlayGameKeys.GOOGLE.toString()) == 0) {
                        signInIntent();
                    } else {
                        isSwitchAccount = false;
                    }
                    return;
                }
                // isSignedIn also sends a "not sign in" callback (code 2) when it returns false,
                // so reaching the guest-login branch always notifies the listener first.
                if(isSignedIn()){
                    NPDebugLogUtils.sendDebugLogToServer(mAct,"Google Auth","onActivityResult","",
                            "Log","是登入狀態但登入失敗，登出在呼叫google登入");
                    Log.w("NPGameLog","是登入狀態但登入失敗");
                    // Sign out comes before signInSilently, so the silent attempt starts without
                    // the cached account that just failed.
                    signOut();
                    signInSilently();
                }
                else {
                    Log.w("NPGameLog","登入取消OR失敗後快速註冊");
                    // A cancelled or failed first sign-in with no cached account falls back to
                    // guest login, so the player always ends up with some session.
                    aldaTiaApiConnection(AuthCommandType.GuestLogin, "", "", "", "");
                }
            }
        }
    }

    /**
     * Delivers the milestone reward as a UTF-8 string in the Bundle under REWARD with callback
     * code 4. On failure the player only sees a toast and no callback is sent.
     */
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

    public void goToPlayVideo(){
        if (isInitPlayGameServices) {
            if (checkGooglePlayGameAppInstalled()) {
                Intent intent=new Intent();
                // The Intent created just above is replaced by this one. getLaunchIntentForPackage
                // may return null even when the package is installed, and the installed check does
                // not rule that out.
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
     * Play Store is counted as present under either of its two known package names. Only the
     * negative outcome is reported to the debug server.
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

    /**
     * This scans every installed package, so the cost grows with the number of apps on the device.
     */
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
     * Returns true only when neither an auth position nor a Facebook open ID is stored. Any
     * exception, for example a null from LocalData, is logged to the server and treated as a first
     * sign-in.
     */
    private boolean isFirstSign(){

        try{
            // A stored value counts as empty by either test; both tests mean the same thing for a
            // non-null string.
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
            // When the stored state can't be read, the code assumes a first sign-in.
            return true;
        }

    }
    private void createFacebookHttpClient(){
        // The client is created once and reused, but the listener is replaced on every call, so
        // only the most recently set listener receives events.
        if (authhttpclient == null){
            authhttpclient = new com.aldatia.authclient_three.AuthHttpClient(mAct);
        }
        authhttpclient.setFackbookHttpListener(new com.aldatia.authclient_three.AuthHttpClient.OnFacebookHttpListener() {
            @Override
            public void onEvent(int ch, String errorMsg, final String response, int method) {
                // ch is the result channel. 0 and 1 are handled per method, -136 means third-party
                // link data was rejected, and any other value logs out of Facebook and shows the
                // code in a toast.
                switch (ch) {
                    case 0:
                        if (method == AuthCommandType.QueryFBConnection.getIntValue()) {
                            int status = isChannelBinding("FB");
                            if (status == 1) {
                                String NPUID_response = "";
                                // Parse errors are only logged. NPUID_response stays "", so it
                                // will not match a stored UID unless that UID is also empty, and
                                // the code then goes on to the switch dialog.
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    NPUID_response = jb.getString("NPUID");
                                    // The value read here is discarded; the read only makes a
                                    // response without "Account" throw before the comparison.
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
                                    // When Facebook is bound to a different UID, the player
                                    // chooses: "no" logs out of Facebook and clears the local
                                    // link, "yes" switches to the Facebook account.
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
                                // With nothing bound on any channel, a different description
                                // string is shown; the button handlers are the same as in the
                                // other switch dialogs.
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
                                    mAct.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(mAct, "不可預期錯誤", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                // A Facebook binding status other than 0 or 1 is treated as an
                                // error: log out and clear the stored Facebook info.
                                facebookLogout();
                                LocalData.saveFacebookInfo(mAct, "", "", "", "", "", "false", "");
                            }
                        } else {
                            // With ch 0 and any method other than QueryFBConnection, the code logs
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
                                Toast.makeText(mAct, "第三方串接資訊錯誤("+ch+")", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    case 1:
                        if (method == AuthCommandType.QueryFBConnection.getIntValue()){
                            int fb = isChannelBinding("FB");
                            // Under ch 1 a bound Facebook account always leads to the switch
                            // dialog, with no comparison against the local UID as in ch 0.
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
                        } else if (method == AuthCommandType.FBBinding.getIntValue()){
                            // The bind, switch and login responses all go through the same parser,
                            // with the method passed along to tell them apart.
                            processFBJsonData(response,method);
                        } else if (method == AuthCommandType.FBSwitch.getIntValue()){
                            processFBJsonData(response,method);
                        } else if (method == AuthCommandType.FBLogin.getIntValue()){
                            processFBJsonData(response,method);
                        }
                        break;
                    default:
                        facebookLogout();
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, "不可預期錯誤("+ch+")", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                }
            }
        });
    }

}
