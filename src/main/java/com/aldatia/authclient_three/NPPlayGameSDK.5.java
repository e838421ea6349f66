package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.Toast;
import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPDebugLogUtils;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPPermissionDialog;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPPlayGameSDK {
    public static List<NPBookMarkData> npBookMarkDataList;

    private LruCache<String,Bitmap> mImageLruCache;
    private JSONArray imageJsonArray;
    private AsyncImageLoader asyncImageLoader;

    public static String memo="";
    public static String boardLogdate="", vipLogdate="";
    private boolean manualOpenToollist;

    private Activity mAct;

    private int showVIPState;
    private int showVVIPState;


    private List<String> toollistFunctionList;
    private Class<?> intentClass;
    public static final Map<String, String> npMapClassPath;

    private Bundle npChatBundle;

    AuthHttpClient authhttpclient;

    private CustomDialog loginCustomDialog;
    private ToastCustom toastCustom;

    private String npFBUID;
    private String npFBName;
    NPFBLogInDialogFragment logInDialogFragment;

    private Bundle maintainBundle;
    private NPVIPProgressDialog npProgressDialog;

    private int BannerStatus;
    public static String MemberVersion = "", PrivacyURL = "", MemberURL = "", MemberUpdateURL = "";

    public static int SDKLogState;
    public static int PREMISSION_CODE = 9002;
    private String[] gamePermission;

    private boolean isPermissionShowing;
    private String permissionDescription;
    private List<String> noAgreePermissionList;

    /**
     * Every overload returns at once while a request is already in flight, so a call made at that
     * time is dropped, not queued.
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

    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData,String npAccessToken, String npGameToken) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }

        aldaTiaApiConnection(authCommandType, npRefItem, npRefPrice, npRefCurrency,
                npRefUid, npRefuiData,npAccessToken,npGameToken,"");
    }

    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData,String npAccessToken,String npGameToken,String npLanguage) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }

        aldaTiaApiConnection(authCommandType, npRefItem, npRefPrice, npRefCurrency, npRefUid, npRefuiData,
                npAccessToken,npGameToken,npLanguage,"","");
    }

    private void aldaTiaApiConnection(AuthCommandType authCommandType, String npRefItem,
                                       String npRefPrice, String npRefCurrency, String npRefUid,
                                       String npRefuiData,String npAccessToken,
                                       String npGameToken, String npLanguage, String npEventName,String facebookToken) {
        if(AuthHttpClient.isNetWorking) {
            return;
        }
        // Guest login is refused when the stored auth position is Google; a login dialog is shown
        // in its place and no request is sent.
        if(authCommandType == AuthCommandType.GuestLogin) {
            if(LocalData.getAuthPosition(mAct,true).equalsIgnoreCase(NPPlayGameKeys.GOOGLE.toString())) {
                // The dialog is created on the UI thread the first time only. Later calls reuse it
                // from whatever thread called this method.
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

        authhttpclient.authHttpConnection(mAct,authCommandType,npRefItem,npRefPrice,
                npRefCurrency,npRefUid,npRefuiData,npAccessToken,npGameToken,npLanguage,
                npEventName,facebookToken);
    }

    /**
     * The code tells which flow produced the response: 16 switches to the Facebook account, 15
     * binds it to the current account, and 17 signs in with it. Any other code skips the listener
     * but still logs the login and app events.
     */
    private void processFBJsonData(String response, int code) {
        try {
            boolean googleBinding = false;
            boolean facebookBinding = false;
            NPGameLog.i("NPGameLog","Data = "+response);
            JSONObject jsonobject = new JSONObject(response);
            // The parsed Status is thrown away; this only makes a non-numeric Status throw and
            // abort processing.
            Integer.parseInt(jsonobject.getString("Status"));

            String account = jsonobject.getString("Account");

            String npuid = jsonobject.getString("NPUID");
            String gameUID = jsonobject.getString("NPGameUID");
            Log.d("NPGameLog","gameUID : "+gameUID);

            String token = jsonobject.getString("Token");
            AuthHttpClient.TOKEN_ID = token;
            String bindingDataStr = "";
            if(!jsonobject.isNull("BindingOpenIDArray")) {
                bindingDataStr = jsonobject.getString("BindingOpenIDArray");
                JSONArray bindingJSONArray = new JSONArray(bindingDataStr);
                for(int i = 0;i<bindingJSONArray.length();i++) {
                    // Binding flags are set by exact, case-sensitive matches on the "GooglePlay"
                    // and "FB" entries.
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
                // For a switch, the Google session and all stored auth, token and Facebook data
                // are cleared before the new Facebook info is saved, so nothing from the previous
                // account remains.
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
                case 17:
                    SendListenerAfterActive("AldaTiaLogin", 1, "aldatia sign in successful",bundle);
                    LocalData.saveFacebookInfo(mAct,npFBUID,npFBName,npuid,gameUID,account,"true",bindingDataStr);
                    checkToolListState();
                    toastCustom =  ToastCustom.makeText(mAct,npFBName);
                    toastCustom.show();
                    break;
            }
            eventGameLogin("GAME_LOGIN", gameUID);
            eventAppinfo(gameUID);
        } catch (Exception e) {
            Log.i("AuthClient",e.toString());
        }
    }

    private void processToolListBookMarkJsonData(String response,int code) {
        try {
            if(mImageLruCache==null) {
                // The cache is sized in kilobytes: one eighth of the maximum heap. For a 256 MB
                // heap, maxMemory is 262144 KB and cacheSize is 32768 KB. sizeOf must use the same
                // unit, which is why it divides the byte count by 1024.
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

            // The pending-download list is rebuilt on each call, so only URLs from this response
            // get queued.
            imageJsonArray = null;
            imageJsonArray = new JSONArray();
            int index = 0;
            for(int i = 0;i<jsonArray.length();i++) {
                NPBookMarkData npBookMarkData = new NPBookMarkData();
                JSONObject bookmark = jsonArray.getJSONObject(i);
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
                    // memo is taken from the first server entry only, and only when that entry is
                    // active; if entry 0 is inactive, the previous static value remains.
                    if(i == 0)
                        memo = bookmark.getString("Memo");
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
                    if(!bookmark.isNull("PicUrlRelease")) {
                        if(mImageLruCache.get(bookmark.getString("PicUrlRelease"))!=null) {
                            Log.i("AuthClient1","mImageLruCache PicUrlRelease");
                            npBookMarkData.setBookmarkPicUrlRelease(bookmark.getString("PicUrlRelease"));
                            npBookMarkData.setBookmarkBitmapRelease(mImageLruCache.get(bookmark.getString("PicUrlRelease")));
                        } else {
                            npBookMarkData.setBookmarkPicUrlRelease(bookmark.getString("PicUrlRelease"));
                            imageJSON = new JSONObject();
                            // ImageIndex counts only bookmarks whose Status is nonzero, so it
                            // matches the position the entry will take in npBookMarkDataList, not
                            // the position in the server array. For example, if entries 0 and 2
                            // are active and 1 is not, entry 2 gets index 1.
                            imageJSON.put("ImageIndex", index);
                            // ImageType 0 marks the released-tab image and 1 the pressed-tab
                            // image, so a download result can be routed to the right bitmap of the
                            // same bookmark.
                            imageJSON.put("ImageType", 0);
                            imageJSON.put("ImageUrl", bookmark.getString("PicUrlRelease"));
                            imageJsonArray.put(imageJSON);
                        }
                    } else {
                        Log.d("NPGameLog", "toollist loading localdata PicUrlRelease");
                        npBookMarkData.setBookmarkPicUrlRelease("");
                        // With no server URL, a bundled drawable is chosen by bookmark type. An
                        // unrecognised Type leaves tabRelease empty and looks up a drawable with
                        // an empty name.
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
                    // Entries are appended to a shared static list that this method never clears,
                    // so repeated calls add duplicates unless the list is emptied before the call.
                    // The list must already exist, or the catch block below swallows the resulting
                    // exception.
                    npBookMarkDataList.add(npBookMarkData);
                    index++;
                }
            }
            // When any bookmark image must be fetched, this method neither opens the tool list nor
            // shows its button; that step is left to whatever handles the finished downloads. Only
            // when every image came from the cache or from drawables does it proceed here.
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
                        // If the lookup fails, intentClass keeps its previous value, or null, and
                        // the Intent below is still built and started with it.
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
            // Any parse or cast failure lands here, so the progress dialog is closed and the
            // manual-open flag cleared; otherwise a later refresh would keep a stale spinner or
            // reopen the list unasked.
            if (npProgressDialog != null && npProgressDialog.isShowing()) {
                npProgressDialog.dismiss();
            }
            manualOpenToollist = false;
            e.printStackTrace();
            Log.i("NPGameLog",e.toString());
        }
    }
    private void processToolListJsonData(String response,int code) {
        try {

            JSONObject jsonobject = new JSONObject(response);
            JSONArray jsonArray = jsonobject.getJSONArray("Data");
            // Only the first element of Data is read; an empty array throws and is logged below.
            JSONObject toollistJSON = jsonArray.getJSONObject(0);
            // These unused getters still require the keys to be present; a missing key aborts the
            // method before the VIP query.
            toollistJSON.getString("Color");
            int status = toollistJSON.getInt("Status");
            toollistJSON.getString("ToolListVersion");
            toollistJSON.getString("AppID");
            toollistJSON.getString("PackageName");
            toollistJSON.getString("OSType");
            toollistJSON.getString("Language");
            toollistJSON.getString("PicUrl");
            BannerStatus = toollistJSON.getInt("BannerStatus");
            showVIPState = toollistJSON.getInt("ShowVIPModal");
            showVVIPState = toollistJSON.getInt("ShowVVIPModal");
            Log.d("BannerStatus","BannerStatus = "+BannerStatus);
            if(!toollistJSON.isNull("TimeZone"))
                toollistJSON.getInt("TimeZone");
            JSONArray functionArray = null;
            JSONObject functionJSON = null;
            if(!toollistJSON.isNull("FunctionName"))
                functionArray = toollistJSON.getJSONArray("FunctionName");
            // Only the first FunctionName object is read. When the key is absent,
            // toollistFunctionList keeps its previous contents.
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
                // Status 1 triggers a VIP query with the stored game UID passed in the
                // access-token position; any other status does nothing further.
                case 1:
                    aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", ""
                            ,"", "",LocalData.getNPGameUid(mAct,true),"");
                    break;
            }
        } catch (Exception e) {
            Log.i("AuthClient",e.toString());
        }
    }
    private void processHelmetJsonData(String response,int code) {
        try {
            NPGameLog.d("NPGameLog","Helmet = "+response);
            JSONObject jsonobject = new JSONObject(response);

            JSONObject resultObj = jsonobject.getJSONObject("ResultObj");
            JSONObject obj = resultObj.getJSONObject("Obj");
            JSONArray jsonarray = obj.getJSONArray("MaintainStatus");
            JSONObject dataJSON = jsonarray.getJSONObject(0);
            dataJSON.getString("Appid");
            dataJSON.getInt("MaintainType");
            int maintainStatus = dataJSON.getInt("MaintainStatus");
            String maintainTitle = dataJSON.getString("MaintainTitle");
            String maintainAnnouncement = dataJSON.getString("MaintainAnnouncement");

            // SDKLog arrives as a string and must hold an integer, or the whole maintenance
            // handling is skipped.
            SDKLogState = Integer.valueOf(dataJSON.getString("SDKLog"));
            int privacySwitch = dataJSON.getInt("PrivacySwitch");
            PrivacyURL = dataJSON.getString("PrivacyURL");
            MemberURL = dataJSON.getString("MemberURL");
            MemberUpdateURL = dataJSON.getString("MemberUpdateURL");
            MemberVersion = dataJSON.getString("MemberVersion");

            maintainBundle = null;
            maintainBundle = new Bundle();

            maintainBundle.putInt("MaintainStatus",maintainStatus);
            maintainBundle.putString("MaintainTitle",maintainTitle);
            maintainBundle.putString("MaintainAnnouncement",maintainAnnouncement);

            // On first install, the privacy dialog is shown only when the server enables it. Later
            // launches show the membership dialog only when the member version went up; otherwise
            // they go straight to the permission check.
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
     * Returns true only when a stored version exists and the server's MemberVersion is numerically
     * higher; equal or lower versions return false. With no stored version, the current one is
     * saved and false is returned, so the first launch never counts as a change. A non-numeric
     * version also yields false.
     */
    private boolean isVersionChange() {
        try {
            String oldVersion = LocalData.getMemberVersion(mAct, true);
            if (!oldVersion.equals("")) {
                int newVer = Integer.valueOf(MemberVersion);
                int oldVer = Integer.valueOf(oldVersion);
                if (oldVersion.compareTo("") == 0 || oldVersion == null) {
                    return true;
                }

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
     * Permissions set here are checked the next time maintenance data is processed; passing null
     * skips the permission step entirely.
     */
    public void setGamePermission(String[] permissionArray, String dialogContent) {
        gamePermission = permissionArray;
        permissionDescription = dialogContent;
    }

    /**
     * This expects maintainBundle to be filled already. It collects the requested permissions not
     * yet granted, keeping the list free of duplicates and removing ones granted since the last
     * check.
     */
    private void hasPermissions() {

        Log.d("NPGameLog","android.os.Build.VERSION.SDK_INT = "+android.os.Build.VERSION.SDK_INT);

        // runtime permissions exist from API 23 on
        if(gamePermission!=null && android.os.Build.VERSION.SDK_INT > 22) {
            // While a system permission request is pending, this returns without rebuilding the
            // list or showing the maintenance dialog.
            if(isPermissionShowing) {
                return;
            }
            if(noAgreePermissionList==null) {
                noAgreePermissionList = new ArrayList<String>();
            }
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
            showMaintainDialog(maintainBundle.getInt("MaintainStatus"), maintainBundle.getString("MaintainTitle"), maintainBundle.getString("MaintainAnnouncement"));
        }

        // If any permission is still missing, the permission dialog is shown first; only with none
        // missing does the maintenance dialog appear. When permissions were never requested and
        // the list is still null, the maintenance dialog is shown only by the else branch above.
        // If the list exists from an earlier call, that dialog can appear twice.
        if(noAgreePermissionList!=null) {
            if(noAgreePermissionList.size()>0) {
                showPermissionDialog(1,permissionDescription, "下一步","",new NPPermissionDialog.onPositiveButtonListener() {
                    private NPPermissionDialog.onPositiveButtonListener single;

                    @Override
                    public void onClick(View v) {
                        // This flag blocks reentry until the permission result is handled
                        // elsewhere; nothing in this method clears it.
                        isPermissionShowing = true;
                        ActivityCompat.requestPermissions(mAct, noAgreePermissionList.toArray(new String[noAgreePermissionList.size()]), PREMISSION_CODE);
                    }

                    // These Parcelable members exist only to satisfy the listener type; nothing is
                    // written, and unparceling returns the field single, which is never set here.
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
}
