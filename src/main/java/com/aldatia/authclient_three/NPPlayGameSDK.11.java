package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.aldatia.auth.util.NPCustomDialogFragment;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPMembershipDialogFragment;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPDialog;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;


public class NPPlayGameSDK {
    public static String MemberURL = "";
    onWebAccountLoginListener webAccountLoginListener = null;
    private String npAppid = "";

    private MaintainDialog maintainCustomDialog;
    private PrivacyDialog privacyDialog;
    private NPCustomDialogFragment npCustomDialogFragment;
    private NPMembershipDialogFragment npMembershipDialogFragment;

    private int helmetWidth,helmetHeight;
    private int npOrientation;

    /**
     * Reads a fixed four-page layout plus "AreaCode" from the server JSON and shows the VIP dialog
     * in mode 0. Every page must be an array whose first element holds all the keys read below;
     * EventType is not used.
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

            // The bundle is finished on the calling thread, and only the dialog work is posted,
            // because the dialog must be created and shown on the UI thread.
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Event 10 is sent before the dialog is built, so a listener gets it even if
                    // construction later fails inside the runnable. Failures there are not caught
                    // by the outer try.
                    onVIPBindingListener.onEvent(10, "Show VIP dialog");
                    NPVIPDialog vipDialog = new NPVIPDialog(mAct, 0, false, bundle, orientation, android.R.style.Theme_Holo_Dialog_MinWidth, onVIPBindingListener);
                    // Every close path reports -1, so the listener always gets a matching close
                    // for each 10 it saw.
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
     * Same flow as the four-page VIP dialog, but it reads one "Data" array and opens NPVIPDialog
     * in mode 1. Element 0 must hold all five keys, including "WebURL", which the four-page form
     * does not use.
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

            // A final alias is needed so that the anonymous Runnable can capture the bundle.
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
     * The listener is stored in a static field of NPGameInfo, so it outlives this instance and is
     * shared by every NPPlayGameSDK.
     */
    public void setToollistVIPListener(OnToollistVIPListener toollistVIPListener){
        NPGameInfo.toollistVIPListener = toollistVIPListener;
    }

    /**
     * The button size is derived from helmetWidth and depends on orientation. For example, with
     * helmetWidth 1080 and orientation 0 the button is 720 by 77; with orientation 1 it is 864 by
     * 104. Any other orientation keeps the 100 by 50 default.
     */
    private void showPrivicyDialog() {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                privacyDialog = new PrivacyDialog(mAct, 300, 200,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                int buttonWidth = 100;
                int buttonHeight = 50;
                if(npOrientation==0) {
                    // Integer arithmetic is used and it multiplies first, so 1080*3/42 is 77
                    // rather than 0. Dividing first would truncate the factor to zero.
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
                        // The acceptance is saved before the dialog closes, so isFirstInstall
                        // reports false from now on.
                        LocalData.savePrivacyStatus(mAct,1);
                        privacyDialog.dismiss();
                        privacyDialog = null;

                        // The next step is skipped while a maintenance dialog is on screen, so the
                        // two dialogs never both drive the flow.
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
     * Returns true when no privacy status is stored yet or the stored status is 0. A stored value
     * that is not a number makes parseInt throw, and this method does not catch it.
     */
    private Boolean isFirstInstall() {
        Boolean Status;
        String FirstStatus = LocalData.getPrivacyStatus(mAct, true);

        // The equals("") and length() checks test the same thing. The parse only runs once the
        // string is known to be non-empty.
        if (FirstStatus.equals("") || FirstStatus.length() == 0|| Integer.parseInt(FirstStatus)==0) {
            Status = true;
        } else {
            Status = false;
        }

        return Status;
    }

    /**
     * The locale is URL-encoded so it can be placed in a query string. On API 24 and later the
     * first locale of the list is used. If anything fails, "en_US" is returned.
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
     * Returns at once while an earlier copy of this dialog is still showing, so repeated calls
     * never stack dialogs. serverBundle is not read.
     */
    private void showPrivacyAlertDialog(String privacyURL, String servicedURL, final Bundle serverBundle, final String memberVersion){
        if(npCustomDialogFragment!=null && npCustomDialogFragment.getDialog()!=null) {
            if (npCustomDialogFragment.getDialog().isShowing()) {
                return;
            }
        }

        // Builds HTML with the service link first and the privacy link second. The URLs are
        // inserted as they are, so a quote character in them would break the anchor markup.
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
        npCustomDialogFragment.setPositiveButtonListener(new NPCustomDialogFragment.onPositiveButtonListener() {
            @Override
            public void onClick(View view,int flag) {
                // A flag of -1 is treated as confirming without the required check, and it only
                // shows a toast. A flag of 1 saves consent and the member version before moving on
                // to the permission step.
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
        // Shown with the "dialog" tag. The membership dialog uses the same tag, so a lookup by tag
        // cannot tell the two apart.
        npCustomDialogFragment.show(mAct.getFragmentManager(),"dialog");
    }

    /**
     * An empty URL falls back to the static MemberURL. A null URL throws here, before any dialog
     * is made. serverBundle is not read.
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
                // The member version is saved only on acceptance, so the dialog comes back on a
                // later run if the user declines.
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



    private Activity mAct;
    /**
     * Stores the activity and listener for later callbacks, then logs in with the first bound
     * channel, checking FB before GooglePlay. If neither is bound, the listener gets -11 at once
     * and no request is sent.
     */
    public void getWebAccountLogin(Activity act, final onWebAccountLoginListener listener){
        Log.d("NPGameLog", "AppID = " + AuthHttpClient.AppID);
        mAct = act;
        webAccountLoginListener = listener;
        createWebAccountHttpClient();
        if(isChannelBinding("FB")==1){
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,LocalData.getFBOpenID(act,true), "FB","","",LocalData.getNPGameUid(act,true),"","");
        }else if(isChannelBinding("GooglePlay")==1){
            aldaTiaApiConnection(AuthCommandType.WebAccountLogin,LocalData.getOpenID(act,true), "GooglePlay","","",LocalData.getNPGameUid(act,true),"","");
        }else{
            listener.event(-11,"Account is not yet bound to GOOGLE or FB", null);
        }
    }






    /**
     * Starts a fresh copy of the current activity, then kills this process. The start call has to
     * come first, because nothing runs after killProcess.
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
     * Schedules a one-shot launch of the package's launch intent 500 ms from now, then exits the
     * process. The alarm is what brings the app back after exit.
     */
    public void restartApp2(){
        Intent mainIntent = mAct.getBaseContext().getPackageManager().getLaunchIntentForPackage(mAct.getBaseContext().getPackageName());
        PendingIntent mPendingIntent = PendingIntent.getActivity(mAct.getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) mAct.getSystemService(Context.ALARM_SERVICE);

        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, mPendingIntent);
        System.exit(0);

    }

    /**
     * A failed lookup is only logged and leaves npAppid at its previous value.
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
    public interface onNPServiceListener{
        public void event(String timestamp, int msgCode, String msgString, Bundle msgBundle);
    }
    public interface onWebAccountLoginListener{
        public void event(int msgCode, String msgString, Bundle msgBundle);
    }

}
