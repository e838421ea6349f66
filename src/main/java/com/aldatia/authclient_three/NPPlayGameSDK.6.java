package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUserData;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPPlayGameSDK {

    public static int PREMISSION_CODE = 9002;

    onWebAccountLoginListener webAccountLoginListener;
    onNPServiceListener mListener;

    private Activity mAct;
    private Bundle maintainBundle;
    private List<String> noAgreePermissionList;

    private String openID;
    private String playGameName;
    private String roleID, roleLevel;
    private String bindingOpenID, bindingOpenIDChannel;

    private boolean isPermissionShowing;
    private boolean isOnStop;
    private boolean isUnnormalLogin;
    private boolean isPermissionEverReject;
    private boolean testToollistOpen;
    private boolean manualOpenToollist;

    private NPPermissionDialog npPermissionDialog;
    private ToastCustom toastCustom;

    private NPToolList npToolList;
    private NPVIPProgressDialog npProgressDialog;
    public static Bitmap toollistIcon;
    public static Bitmap toollistPopupIcon;
    public static int taskCount;
    public static List<NPBookMarkData> npBookMarkDataList;

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + NPUtil.getPackgetName(mAct)));
        mAct.startActivity(intent);
    }

    public void onRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PREMISSION_CODE) {
            return;
        }
        // Below API 23 permissions are granted at install time, so this callback does nothing
        // there. The isPermissionShowing flag is also only reset on 23 and later.
        if(Build.VERSION.SDK_INT >= 23){
            isPermissionShowing = false;
            // Only granted entries are removed, so noAgreePermissionList must already hold every
            // permission requested under PREMISSION_CODE. The loop relies on permissions and
            // grantResults being index-aligned, as the platform delivers them. An empty result,
            // such as a cancelled request, removes nothing and leads to the denial dialogs.
            for (int i = 0; i < grantResults.length; i++) {
                Log.d("NPGameLog", "grant = " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    noAgreePermissionList.remove(permissions[i]);
                }
            }
            // Any permission still listed was denied. The flag starts as "ever rejected" and is
            // cleared if the system would still show a rationale for at least one of them. So
            // dialog 2, which offers exit or app settings, appears only when none of the denied
            // permissions can be asked for again.
            if(noAgreePermissionList.size() != 0){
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
                        // The listener must be Parcelable so the dialog fragment can hold it. It
                        // is never really written: writeToParcel is empty and createFromParcel
                        // returns the field, which is never assigned. The click logic therefore
                        // only works while this same instance is alive.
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
                            // Asks again through the normal permission check, which can lead back
                            // into this callback.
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
                            // Ends the whole process rather than just finishing the activity.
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
                            // Sends the user to this app's system details page, the only place a
                            // "don't ask again" permission can still be granted.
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

    private void showPermissionDialog(int buttonCount, String message, String positiveText, String negativeText, final NPPermissionDialog.onPositiveButtonListener positiveButtonListener, final NPPermissionDialog.onNegativeButtonListener negativeButtonListener, int dpHeight) {
        // Only one permission dialog is visible at a time. Any one already showing is dismissed
        // before a new instance replaces the field.
        if(npPermissionDialog != null){
            if(npPermissionDialog.getDialog() != null){
                if(npPermissionDialog.getDialog().isShowing()){
                    npPermissionDialog.getDialog().dismiss();
                }
            }
        }
        npPermissionDialog = null;
        npPermissionDialog = NPPermissionDialog.newInstance();
        npPermissionDialog.setDpHeight(dpHeight);
        npPermissionDialog.setButtonCount(buttonCount);
        npPermissionDialog.setMessage(message);
        npPermissionDialog.setPositiveButtonTxt(positiveText);
        npPermissionDialog.setNegativeButtonTxt(negativeText);
        // A null listener leaves the dialog's own default for that button. The one-button dialog
        // passes null for the negative button.
        if(positiveButtonListener != null){
            npPermissionDialog.setPositiveButtonListener(positiveButtonListener);
        }
        if(negativeButtonListener != null){
            npPermissionDialog.setNegativeButtonListener(negativeButtonListener);
        }
        npPermissionDialog.show(mAct.getFragmentManager(), "dialog");
    }

    private void showMaintainDialog(int maintainStatus, String maintainTitle, String maintainAnnouncement) {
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

    private void processAuthJsonData(String data, int commandType) {
        String Account = null, NPUID = null, Token = null, Password = "", NPGameUID = null;
        String BindingOpenIDArray = "";
        boolean isGooglePlayBinding = false;
        boolean isFacebookBinding = false;

        try {
            JSONObject dataJsonObj = new JSONObject(data);
            Account = dataJsonObj.getString("Account");
            if (commandType == AuthCommandType.GuestLogin.getIntValue()) {
                if (dataJsonObj.getString("Password") != null)
                    Password = dataJsonObj.getString("Password");
            }
            // The token is also kept in AuthHttpClient.TOKEN_ID for later requests, before any
            // local data is saved. A missing key throws, so nothing below runs and no listener is
            // called.
            Token = AuthHttpClient.TOKEN_ID = dataJsonObj.getString("Token");
            NPGameUID = dataJsonObj.getString("NPGameUID");             // uid
            Log.d("NPGameLog", "gameUID : " + NPGameUID);
            NPUID = dataJsonObj.getString("NPUID");
            // BindingOpenIDArray is a JSON array of channel names. It is stored only if it
            // contains "GooglePlay"; otherwise it is blanked. The Facebook flag is still reported
            // in the result bundle either way. For example, ["FB"] gives Facebook true, Google
            // Play false, and an empty stored array.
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
                if (isGooglePlayBinding == false) {
                    BindingOpenIDArray = "";
                }
            }
            switch(commandType)
            {
                case 0:         // OpenIDLogin
                    // save playgame open_id if it is successful
                    Log.d("NPGameLog", "save OpenID");
                    // If a different OpenID was stored earlier, the pending transfer time and
                    // token are cleared, because they belong to the previous account.
                    if (LocalData.getOpenID(mAct, false).compareTo("") != 0 && LocalData.getOpenID(mAct, false).length() != 0){
                        if (openID.compareTo(LocalData.getOpenID(mAct, true)) != 0)
                            LocalData.clearCurrentTimeAndToken(mAct);
                    }
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct))
                        Log.d("NPGameLog", "save local data fail");
                    break;

                case 1:
                    // save guest_account/openid
                    Log.d("NPGameLog", "save Guest");
                    if (LocalData.getAccount(mAct, false).compareTo("") != 0 && LocalData.getAccount(mAct, false).length() != 0){
                        if (Account.compareTo(LocalData.getAccount(mAct, true)) != 0)
                            LocalData.clearCurrentTimeAndToken(mAct);
                    }
                    // The stored auth data is wiped only when the server returned a password. A
                    // guest login without one keeps its old saved fields, which are then
                    // overwritten by the save below.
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

                case 3:         // BindingOpenID
                    // save current OpenId
                    Log.d("NPGameLog", "bind save OpenID");
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.saveNPAuthData(mAct, bindingOpenID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct))
                        Log.d("NPGameLog", "save local data fail");
                    break;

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

                case 9:         // SwitchOpenID
                    Log.d("NPGameLog", "switch save OpenID");

                    // Switching or migrating fully resets the local identity, including transfer
                    // data and the Facebook session, before the new OpenID is saved.
                    LocalData.clearAuthLocalData(mAct);
                    LocalData.clearCurrentTimeAndToken(mAct);
                    LocalData.clearFacebookInfo(mAct);
                    facebookLogout();
                    LocalData.saveNPAuthData(mAct, openID, NPPlayGameKeys.GOOGLE.toString(), NPUID, NPGameUID, Account, Password, BindingOpenIDArray, playGameName);
                    if (!LocalData.isOpenIDLoginLocalDateExist(mAct)) {
                        Log.d("NPGameLog", "save local data fail");
                    }

                    // A failed restart is only logged. The switch listener below still fires with
                    // the saved data.
                    try {
                        restartApp2();
                    } catch (Exception e) {
                        Log.d("NPGameLog", "Exception switch restart fail");
                        Log.i("AuthClient", e.toString());
                    }
                    break;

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

            Bundle bundle = new Bundle();
            bundle.putString(NPPlayGameKeys.NPGameUid.toString(), NPGameUID);
            bundle.putString(NPPlayGameKeys.TOKEN.toString(), Token);
            bundle.putBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString(), isGooglePlayBinding);
            bundle.putBoolean(NPPlayGameKeys.IsFacebookBinding.toString(), isFacebookBinding);

            // Exactly one outcome is sent. Migration and switch are checked before the
            // informal-login path, so they are reported even while stopped.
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

            // These flags are reset on every successful parse, whichever branch ran.
            isUnnormalLogin = false;
            isOnStop = false;
            eventGameLogin("GAME_LOGIN", NPGameUID);
            eventAppinfo(NPGameUID);

        } catch (Exception e) {
            Log.d("NPGameLog", "Exception");
            Log.i("NPGameLog", e.toString());
            AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Facebook_Login", "aldaTiaApiConnection", "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", e.toString());
        }
    }

    private void processTransferJsonData(String data, int commandType) {
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            String token = dataJsonObj.getString("AccountTransferToken");
            
            // The time is saved in milliseconds next to the token, so its age can be measured
            // later.
            long currentTime = System.currentTimeMillis();
            // save time and token
            LocalData.saveCurrentTimeAndToken(mAct, String.valueOf(currentTime), token);
            // This may be called off the UI thread, so the dialog is posted to it.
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

    private void processTransferBindJsonData(String data) {
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            JSONObject jsonObject = new JSONObject(dataJsonObj.getString("GameRoleInfo"));

            roleID = jsonObject.getString("userID");
            roleLevel = jsonObject.getString("userLevel");
            switchTransferCustomDialog(8, 0, null);
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());
        }
    }

    private void processVIPStatusJsonData(String data, int commandType) {
        try {
            if(npToolList == null)
                npToolList = NPToolList.getInstance();

            if(npBookMarkDataList == null){
                npBookMarkDataList = new ArrayList<NPBookMarkData>();
            }

            Log.d("npToolList", "npToolList.isShowing() = " + npToolList.isShowing());
            // The tool list is rebuilt only when it is not on screen. Task count, bookmarks and
            // icons are static and shared across instances, so they are reset before reloading.
            if(!npToolList.isShowing()){
                taskCount = 0;
                npBookMarkDataList.removeAll(npBookMarkDataList);
                toollistIcon = null;
                toollistPopupIcon = null;
                toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
                toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
                checkToolListBookMark();
            }
        } catch (Exception e) {
            Log.i("NPGameLog", e.toString());

            // On failure any progress dialog is closed and the manual-open request is dropped, so
            // the next request starts fresh.
            if (npProgressDialog != null && npProgressDialog.isShowing()) {
                npProgressDialog.dismiss();
            }
            manualOpenToollist = false;
        }
    }

    private void processWebAccountJsonData(String data){
        String Account = null, Password = null;
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            Account = dataJsonObj.getString("Account");
            Password = dataJsonObj.getString("Password");
            Bundle bundle = new Bundle();
            bundle.putString("Account", Account);
            bundle.putString("PassWord", Password);

            // webAccountLoginListener must be set; a null here throws and is only logged. The
            // password key is spelled "PassWord" in the bundle.
            webAccountLoginListener.event(1, "GetWebAccountLogin Success", bundle);
        } catch (Exception e) {
            Log.d("NPGameLog", e.toString());
        }
    }

    private void bindingGooglePlayAcc() {
        // Binding needs a pending OpenID and channel, and a stored account and NPUID. Otherwise
        // error -21 is reported instead.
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
        AldaTiaEvent event = new AldaTiaEvent(mAct);

        Bundle params = new Bundle();
        if (eventName.equals("INIT")) {
            event.logEvent("EventInit");
        } else if (eventName.equals("GAME_LOGIN")) {
            try {
                // ServerID is always sent empty.
                params.putString("ServerID", "");
                params.putString("UID", npGameUID);
                event.logEvent("EventGameLogin", params);

            } catch (Exception e) {
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "EVENT_Login_error", "aldaTiaApiConnection", "Local AuthPosition = " + LocalData.getAuthPosition(mAct, true), "Log", e.toString());
            }
        }

        Log.d("NPGameLog", "EVENT_NAME = " + eventName);
    }

    private void eventAppinfo(String NPUID) {
        try {
            // Install attribution is sent once. It is cleared only after an is_first_launch "true"
            // record has been logged. Missing fields are sent as empty strings.
            String res = LocalData.getAFInfo(mAct, true);
            if (res.equals("")){
                return;
            }

            JSONObject jData = new JSONObject(res);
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
     * If no listener is attached yet, the result is parked in NPUserData so it can be delivered
     * later. The first parked bundle is kept as the base, and later bundles merge into it key by
     * key. Only IsGooglePlayBinding is copied as a boolean; every other key is copied as a string.
     * A later IsFacebookBinding value would therefore be stored as a string, not a boolean. A null
     * or empty bundle leaves the parked bundle as it is, but the code, message and state are
     * always overwritten by the newest call.
     */
    private void SendListenerAfterActive(String eventName, int eventID, String message, Bundle message_bundle) {
        if (mListener != null) {
            mListener.event(eventName, eventID, message, message_bundle);
        } else {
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

}
