/*
 * Builds, entirely in code, a pre-registration panel sized to a banner rectangle, with two stages:
 * a phone-binding form (page type 0) and a follow-up reward page (page type 1).
 * createBindingView(type, data, appid) parses the server JSON into fields. initFragmentUI then
 * lays out a title bar and a content area, which BingingView or GiftView fills. The form sends a
 * verification request through ToolListHttpClient. Once a successful reply has set isSendSMS and
 * the privacy checkbox has set isPrivacyAgree, the bind button sends the code. The HTTP listeners
 * react to each reply type by storing the verified number, fetching reward-page data and swapping
 * the content area to GiftView, and parsing must run before the views that read its fields are
 * built.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistPreListener;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.vip_three.NPVIPDownLoadImageTask;
import com.aldatia.vip_three.NPVIPProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all parsed text, widgets and flags in instance fields shared by the builders and the HTTP
 * callbacks, so one instance serves a single panel.
 */
public class NPPreRegistrationPage {

    /**
     * The constructor treats any code other than this one as landscape, but the layout methods
     * test each code explicitly, so other values skip the orientation-specific sizing.
     */
    public static int NP_PORTRAIT_ORIENTATION = 1; //定義直式螢幕的Code
    public static int NP_LANDSCAPE_ORIENTATION = 2; //定義橫式螢幕或圖片的Code
    /**
     * Stays -1 only until the constructor stores the caller's code.
     */
    private int preBindingOrientation = -1; //定義螢幕的方式
    private Activity mAct = null;
    private OnToollistPreListener mlistener = null;
    private OnPreRegListener mWindowslistener = null;
    private ToolListHttpClient toolListHttpClient = null;
    private NPVIPProgressDialog vipProgressDialog = null;
    /**
     * Created once and reused across initFragmentUI calls; each call adds a new content column to
     * it and returns it as the panel's root.
     */
    private RelativeLayout baseRelativeLayout = null;  //基礎的View
    /**
     * Content area under the title bar; BingingView adds the form into it and GiftView empties it
     * with removeAllViews before drawing the reward page.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    /**
     * Shown in the content area until BingingView removes it and nulls the field, so the next
     * initFragmentUI creates a fresh one.
     */
    private ProgressBar progressBar = null;
    /**
     * Phone-number input; its trimmed text is appended to selectAreaCode to form sendPhoneNumber
     * when the verification button is pressed.
     */
    private EditText countryCodesEditText = null;
    /**
     * Lists AreaArray entries; choosing position p stores AreaCodeArray[p] and shows
     * DescriptionArray[p] as the input hint.
     */
    private Spinner countryCodesSpr = null;
    /**
     * Sends the CheckVerifyCode request unless isBinded is true, in which case it has no click
     * listener.
     */
    private Button phoneBtn = null;
    private EditText smsEditText = null;
    private TextView privacytxt = null;
    /**
     * Its checked state is mirrored into isPrivacyAgree, which the bind button requires.
     */
    private CheckBox smsPrivacyCB = null;
    /**
     * Bind button; the CheckVerifyCode success branch restyles it and sets isSendSMS so its click
     * handler will send the bind request.
     */
    private Button smsBtn = null;

    /**
     * Banner short and long sides as given to the constructor; every layout size below is a
     * fraction of these, used directly as pixels.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;
    /**
     * Derived in the constructor: portrait maps short side to width, anything else maps long side
     * to width.
     */
    private int bannerWidth;
    private int bannerHeight;
    /**
     * When true, BingingView renders the form read-only: inputs lose focus and key input, the
     * spinner is disabled, the phone button gets no listener and the bind button is hidden.
     */
    private boolean isBinded = false;

    /**
     * Becomes true only in the CheckVerifyCode success branch; the bind click sends nothing until
     * then.
     */
    private boolean isSendSMS = false;
    /**
     * Tracks the privacy checkbox; unchecked makes the bind click show a toast instead of sending.
     */
    private boolean isPrivacyAgree = false;

    /**
     * Filled from smsPhoneNumber after a successful bind and shown in the phone field when
     * isBinded is true.
     */
    private String bindedPhoneNumber = "";
    /**
     * title comes from Page1 "BigTitle" for the form; titlefinish comes from Data "Title" for the
     * reward page.
     */
    private String title = "";
    private String titlefinish = "";

    private String[] titleArray = null;
    /**
     * Parallel arrays filled by processPREJsonData from the AreaCode list: index i gives the
     * spinner label, the dialling prefix and the input hint for the same area.
     */
    private String[] AreaArray = null;
    private String[] AreaCodeArray = null;
    private String[] DescriptionArray = null;
    /**
     * The number confirmed by the last successful CheckVerifyCode reply, sent with the bind
     * request so later edits to the field don't change what gets bound.
     */
    private String smsPhoneNumber = "";
    /**
     * Area code plus typed digits, or empty when the field is blank; copied into smsPhoneNumber
     * only on a successful verification reply.
     */
    private String sendPhoneNumber = "";
    /**
     * Set by the spinner listener; the spinner also reports its initial selection, so it normally
     * holds the first area's code before any user choice.
     */
    private String selectAreaCode = "";

    private NPPreRegistrationPage npPreRegistrationPage = null;

    /**
     * Callback taking an integer code and a string payload; the constructor stores an instance in
     * mWindowslistener.
     */
    public interface OnPreRegListener{
        public void onEvent(int Code , String Data);
    }

    /**
     * Stores the activity, orientation code, banner sides and both listeners, then maps sides to
     * width and height; for example portrait with shortside 720 and longside 1280 gives
     * bannerWidth 720 and bannerHeight 1280, while landscape gives 1280 by 720. No views are built
     * here.
     */
    public NPPreRegistrationPage(@NonNull Activity act , int preBindingOrientation , int shortside
            , int longside, OnToollistPreListener listener, OnPreRegListener Listener) {
        this.mAct = act; //抓Activity
        this.preBindingOrientation = preBindingOrientation; //抓直式還是橫式
        this.mlistener = listener;
        this.preTitle = preTitle;
        this.bannershortside = shortside; //抓短邊的大小
        this.bannerlongside = longside; //抓長邊的大小
        this.mWindowslistener = Listener;

        if (this.preBindingOrientation == NP_PORTRAIT_ORIENTATION){ //直式螢幕
            bannerWidth = shortside;
            bannerHeight = longside;
        } else { //橫式螢幕
            bannerWidth = longside;
            bannerHeight = shortside;
        }
    }

    /**
     * Builds views for the page type stored by the last createBindingView(type, ...) call; with
     * the initial -1 only the title bar and progress spinner appear and the title text stays
     * unset.
     */
    public View createBindingView() {
        return initFragmentUI(bindingPageType); // 初始化element
    }


    /**
     * Entry point that must run before the views are built: it stores the app id, page type and
     * raw JSON, and parses them so the builders find their text and area arrays filled.
     */
    public View createBindingView(int type,String bindingdata,String bindPreappid) {
        bindpreappid = bindPreappid;
        bindingPageType = type;

        // Kept so callbacks and initFragmentUI can re-parse the same data later.
        this.bindingdata = bindingdata;
        // Type 0 registers the verification/bind listener first, because the phone button's click
        // handler uses toolListHttpClient, then parses Page1 and AreaCode.
        if(bindingPageType == 0){
            //初始化PRE
            createPREBindingHttpClient();
            processPREJsonData(bindingdata,bindingPageType);
            Log.d("jsonData", "Data =  " + bindingdata);
        }
        // Type 1 parses the reward-page Data block instead; the form's area arrays stay unfilled.
        if (bindingPageType == 1) {
            processBindfinishJsonData(bindingdata,bindingPageType);
        }
        // Builds the views only after parsing, since BingingView reads DescriptionArray[0] and
        // AreaArray.
        return createBindingView();
    }

    private String preTitle = "";
    private String vipImageURL = "";
    private String checkBoxTxt = "";
    private String nextPageTxt = "";
    /**
     * Text fields read by BingingView; processPREJsonData fills them from Page1, and any key after
     * a missing one keeps its empty default.
     */
    private String secondContentTitle = "";
    private String secondPhoneTitle = "";
    private String secondSmsTitle = "";
    private String sendPhoneBtnTxt = "";
    private String sendVerificationPhoneBtnTxt = "";
    private String bind = "";
    private String TextBox_Placeholder1 = "";
    private String TextBox_Placeholder2 = "";
    private String sendDataBtnTxt = "";

    /**
     * Creates the HTTP client on first use and installs the listener for CheckVerifyCode,
     * BindPhoneAccount and PreLoginModal replies, dispatching on the reply's type.
     */
    private void createPREBindingHttpClient() {
        Log.e("", "createVIPHttpClient");
        // Reused if already created, so the PRE and PreLogin listeners end up on the same client.
        if (toolListHttpClient == null) {
            toolListHttpClient = new ToolListHttpClient(mAct);
        }
        toolListHttpClient.setPREHttpListener(new ToolListHttpClient.OnPREHttpListener() {
            @Override
            public void onEvent(int code, final String message, String arg2,int type) {
                Log.e("NPVIPLog", "Code = " + code);
                // Any reply, success or failure, closes the progress dialog that the bind click
                // opened.
                if ((vipProgressDialog != null) && vipProgressDialog.isShowing()) {
                    vipProgressDialog.dismiss();
                }
                // A code other than 1 is a failure: the server message is toasted and no state
                // changes.
                if(code != 1)
                {
                    // The toast is posted with runOnUiThread so it shows on the main thread
                    // whatever thread delivers the callback.
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct , message ,Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    // Verification succeeded: locks in the number and enables binding.
                    if (type == ToolListCommandType.CheckVerifyCode.getIntValue()) {
                        if (smsBtn != null) {
                            // Copying sendPhoneNumber now ties the later bind request to the
                            // verified number.
                            smsPhoneNumber = sendPhoneNumber;
                            smsBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct,"pre_bind_seletor")));
                            smsBtn.setText(bind);
                            smsBtn.setTextColor(Color.parseColor("#FFFFFF"));
                            // Lets the bind click handler proceed, provided the privacy box is
                            // also checked.
                            isSendSMS = true;
                        }
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct , message ,Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (type == ToolListCommandType.BindPhoneAccount.getIntValue()){
                        // Bind succeeded: record the number, then ask for reward-page data.
                        Log.d("BindPhoneAccount code ", "BindPhoneAccount code = " + code);
                        // Saved so a later read-only form can show the bound number.
                        bindedPhoneNumber = smsPhoneNumber;
                        // Registers the PreLogin listener before the query below so its reply is
                        // handled.
                        createNextPreHttpClient();
                        // Its reply goes to createNextPreHttpClient's listener, which parses the
                        // new Data and calls GiftView.
                        toolListHttpClient.queryPREDialogData(bindpreappid);
                        // Re-parses the stored bindingdata with the stored page type before any
                        // new data arrives.
                        processBindfinishJsonData(bindingdata,bindingPageType);
                        // Requests the PreLoginModal command; its successful reply comes back to
                        // this listener's last branch and draws the gift page.
                        toolListHttpClient.toolListHttpConnection(mAct, ToolListCommandType.PreLoginModal, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, "", "", "", "");
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mAct , message ,Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (type == ToolListCommandType.PreLoginModal.getIntValue()) {
                        // The PreLoginModal reply redraws the content area as the reward page from
                        // the fields already parsed.
                        GiftView();

                    }
                }
            }
        });
    }
    /**
     * Page type: -1 until set, 0 for the binding form, 1 for the reward page; PreLogin replies can
     * overwrite it.
     */
    private  int bindingPageType = -1;
    /**
     * App id passed to queryPREDialogData after a successful bind.
     */
    private String bindpreappid = "";
    /**
     * Raw JSON last received; replaced by the PreLogin reply's payload.
     */
    private String bindingdata = "";
    /**
     * Installs the listener for the reward-page query; only code 1 stores the reply's type and
     * payload, parses them as a Data block and draws GiftView, while other codes just close the
     * dialog.
     */
    private void createNextPreHttpClient() {
        Log.e("", "createVIPHttpClient");
        if (toolListHttpClient == null) {
            toolListHttpClient = new ToolListHttpClient(mAct);
        }
        toolListHttpClient.setPreLoginListener(new ToolListHttpClient.OnPreLoginListener() {
            @Override
            public void onEvent(int code, String arg1, String arg2,int type) {
                if ((vipProgressDialog != null) && vipProgressDialog.isShowing()) {
                    vipProgressDialog.dismiss();
                }
                if (code == 1) {
                    bindingPageType = type;
                    // The payload replaces the stored JSON, so later re-parses use the reward-page
                    // data.
                    bindingdata = arg2;
                    processBindfinishJsonData(bindingdata,bindingPageType);
                    GiftView();
                }
            }
        });
    }


    /**
     * Reward-page values parsed from Data[0]; Language and BtnContent_C choose button images in
     * GiftView.
     */
    private String Language = "";
    /**
     * Button visibility flags: 0 hides the button, 1 shows it, and each also sets the other
     * button's margins.
     */
    private int BtnStatus_A = 1;
    private int BtnStatus_C = 1;
    private String BtnContent_C = "";
    private String BannerURL = "";
    private String ModalContent = "";
    private String BtnUrl_A = "";
    private String BtnUrl_C = "";
    private String CommunicationSoftWare = "";


    private boolean isFinishBinding = false;

    /**
     * Rebuilt on every initFragmentUI; BingingView and GiftView set its text, so initFragmentUI
     * must have run first.
     */
    private TextView titleView = null;
    private EditText clearEditText = null;

    /**
     * Lays out the root: a column 90% of the banner width with a title bar on top and a weighted
     * content area showing a spinner, then hands the content area to the form or the reward
     * builder by page type.
     */
    private View initFragmentUI(int bindingPageType) {
        // The root is kept between calls, but its layout params are reset to the current banner
        // size each time.
        if (baseRelativeLayout == null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        RelativeLayout.LayoutParams baserllp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(baserllp);

        LinearLayout baseContentLinearLayout = new LinearLayout(mAct);
        // Content column width is 90% of the banner width; with bannerWidth 720 that is 720 - 72 =
        // 648 px.
        RelativeLayout.LayoutParams basecontentllp = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth/10, bannerHeight);
        basecontentllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseContentLinearLayout.setLayoutParams(basecontentllp);
        baseContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(baseContentLinearLayout);


        RelativeLayout toollistTitieLL = new RelativeLayout(mAct);
        toollistTitieLL.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
        RelativeLayout.LayoutParams baseallp = null;
        // Title bar height is 2/11 of the short side in both orientations; for a 720 short side
        // that is 1440 / 11 = 130 px.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION){
            baseallp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight * 2/ 11);
        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            baseallp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerWidth * 2/ 11);
        }
        toollistTitieLL.setLayoutParams(baseallp);
        baseContentLinearLayout.addView(toollistTitieLL);

        titleView = null;
        titleView = new TextView(mAct);
        titleView.setSingleLine(true); //設定只有1行
        titleView.setEllipsize(TextUtils.TruncateAt.END); //超過範圍的話,末尾補上...
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            titleView.setMaxWidth(bannerWidth * 2/ 3); //設定TextView的寬度
        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            titleView.setMaxWidth(bannerWidth * 5/ 6); //設定TextView的寬度
        }
        // A large starting size, because adjustTvTextHeightSize only shrinks from the view's
        // current size.
        titleView.setTextSize(56); //設定預設字型大小
        float tvTitleSize = 0.0f; //Title的字型
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION){
            // Caps the title's line height at short side / 11, for example 720 / 11 = 65 px.
            tvTitleSize = adjustTvTextHeightSize(titleView, bannerHeight / 11 , title);

        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {

            tvTitleSize = adjustTvTextHeightSize(titleView, bannerWidth/ 11 , title);
        }
        // Pixel unit is needed because adjustTvTextHeightSize returns a raw paint size in pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTitleSize); //設定字型
        // Only types 0 and 1 set text here; other values leave the title blank.
        if (bindingPageType == 0){
            titleView.setText(title); //設定Title文字
        }
        if (bindingPageType == 1){
            titleView.setText(titlefinish); //設定Title文字
        }
        titleView.setTextColor(Color.parseColor("#2E2E2E")); //設定文字顏色

        RelativeLayout.LayoutParams titleRllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleRllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleRllp);
        toollistTitieLL.addView(titleView);

        // Toollist內容的Layout
        if (baseLodingRelativeLayout == null) {
            // Created once; later calls reuse it and add to it again.
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        LinearLayout.LayoutParams RelativeLayoutlllp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 makes the content area take all height left under the title bar.
        RelativeLayoutlllp.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(RelativeLayoutlllp);
        baseContentLinearLayout.addView(baseLodingRelativeLayout);

        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        // A generated id lets BingingView find the spinner inside the content area before removing
        // it.
        progressBar.setId(progressBar.generateViewId());
        RelativeLayout.LayoutParams progressbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressbar.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressbar);
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);
        // Type 0 builds the form at once, which removes the spinner.
        if (bindingPageType == 0){
            BingingView(bindingPageType);
        }
        // Type 1 re-parses the stored Data and draws the reward page; GiftView's removeAllViews
        // clears the spinner.
        if(bindingPageType == 1){
            processBindfinishJsonData(bindingdata,bindingPageType);
            GiftView();
        }

        return baseRelativeLayout;
    }

    /**
     * Fills the content area with the binding form: a heading, the area spinner with phone field
     * and verification button, a divider, then the code field, privacy checkbox with linked text
     * and the bind button.
     */
    private void BingingView(int bindingPageType){
        // Removes the spinner only while it is still a child of the content area, then drops the
        // reference so a new one is made next time.
        if ((progressBar != null) &&
                (baseLodingRelativeLayout.findViewById(progressBar.getId()) != null)) {
            baseLodingRelativeLayout.removeView(progressBar);
            progressBar = null;
        }
        Log.d("testdemo" , "into BingingView  " + bindingPageType);
        if (bindingPageType == 0){
            titleView.setText(title); //設定Title文字
        }
        if (bindingPageType == 1){
            titleView.setText(titlefinish); //設定Title文字
            GiftView();
        }

        // Full-size vertical column that holds everything the form adds.
        LinearLayout coreLinearLayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams Linearlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        Linearlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        coreLinearLayout.setLayoutParams(Linearlp);
        coreLinearLayout.setOrientation(LinearLayout.VERTICAL);
        baseLodingRelativeLayout.addView(coreLinearLayout);

        // 內容文字的LinearLayout
        LinearLayout contentTitleLinearLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams contentLinearlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLinearlp.weight = 1;
        contentTitleLinearLayout.setLayoutParams(contentLinearlp);

        contentTitleLinearLayout.setOrientation(LinearLayout.VERTICAL);
        coreLinearLayout.addView(contentTitleLinearLayout);

        TextView contentTitle = new TextView(mAct);
        LinearLayout.LayoutParams contentTitlellp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        // Heading margins are fractions of the short side: with 720, top 36 px and bottom 9 px.
        contentTitlellp.setMargins(0 , bannershortside/20 , 0 , bannershortside/80);
        contentTitlellp.gravity = Gravity.CENTER_HORIZONTAL;
        contentTitle.setLayoutParams(contentTitlellp);
        contentTitle.setText(secondContentTitle); //設定Title文字
        contentTitle.setTextSize(20); //設定預設字型大小
        contentTitle.setTextColor(Color.parseColor("#2E2E2E")); //設定文字顏色
        float secondContentTitleSize =0.0f;
        // The heading starts at 20 sp and is capped at short side / 14, for example 720 / 14 = 51
        // px.
        secondContentTitleSize = adjustTvTextHeightSize(contentTitle, bannershortside /14 , secondContentTitle);
        contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , secondContentTitleSize); //這裡才是設定字型
        contentTitleLinearLayout.addView(contentTitle);

        // 其他內容的LinearLayout 為Vertical
        LinearLayout smsContentLinearLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams smsContentLinearlp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        smsContentLinearLayout.setLayoutParams(smsContentLinearlp);
        smsContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        contentTitleLinearLayout.addView(smsContentLinearLayout);

        // 驗證碼對話框的外框 設定 bannerlongside * 2/3
        LinearLayout varifyBackgroundLinearLayout = new LinearLayout(mAct);
        // Frame width is two-thirds of the long side, for example 1280 * 2 / 3 = 853 px; only
        // landscape uses this frame.
        LinearLayout.LayoutParams varifyBackgroundLinearllp = new LinearLayout.LayoutParams(bannerlongside * 2/3, RelativeLayout.LayoutParams.MATCH_PARENT);
        varifyBackgroundLinearLayout.setOrientation(LinearLayout.VERTICAL);
        varifyBackgroundLinearLayout.setLayoutParams(varifyBackgroundLinearllp);

        // 手機號碼與傳簡訊按鈕的外框
        LinearLayout leftVerifyLay = new LinearLayout(mAct);
        LinearLayout.LayoutParams leftVerifyLaylp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftVerifyLaylp.weight = 1;
        // Landscape puts the phone block and the verification button side by side; portrait stacks
        // them.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            leftVerifyLaylp.setMargins(0, bannershortside / 40, 0, bannershortside / 40);
            leftVerifyLay.setOrientation(LinearLayout.HORIZONTAL);
        }else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION){
            leftVerifyLaylp.setMargins(0, bannerlongside / 70, 0, bannerlongside / 20);
            leftVerifyLay.setOrientation(LinearLayout.VERTICAL);
        }
        leftVerifyLay.setLayoutParams(leftVerifyLaylp);
        smsContentLinearLayout.addView(leftVerifyLay);

        TextView subTitlePhone = new TextView(mAct);
        subTitlePhone.setText(secondPhoneTitle);
        subTitlePhone.setTextColor(Color.parseColor("#2E2E2E")); //設定文字顏色
        // This fitted size is also used for the phone field's text.
        float btnSize = adjustTvTextHeightSize(subTitlePhone, bannershortside / 10, secondPhoneTitle);
        subTitlePhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize); //設定字型
        // Landscape puts the label in the frame above the input row; portrait adds it straight
        // into the phone block.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            varifyBackgroundLinearLayout.addView(subTitlePhone);
        }

        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            leftVerifyLay.addView(subTitlePhone);
        }

        LinearLayout fourRe = new LinearLayout(mAct);
        LinearLayout.LayoutParams fourRellp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fourRe.setLayoutParams(fourRellp);
        // The setTextSize calls in this block are in sp and replace the pixel size fitted above
        // for the label.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            fourRellp.setMargins(0, bannershortside / 120, 0, bannershortside / 80);
            subTitlePhone.setWidth(bannerlongside/5);
            subTitlePhone.setTextSize(16);
        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            fourRellp.setMargins(0, bannerlongside / 80, 0, 0);
            // The en_US locale gets 16 sp, every other locale 17 sp.
            if (NPUtil.getCurrentLocale(mAct).toString().equals("en_US")) {
                subTitlePhone.setTextSize(16);
            } else {
                subTitlePhone.setTextSize(17);
            }
        }
        fourRe.setOrientation(LinearLayout.HORIZONTAL);
        // Order matters: the label went in first, so the input row sits under it; landscape nests
        // the row in the frame and the frame in the phone block.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            varifyBackgroundLinearLayout.addView(fourRe);
            leftVerifyLay.addView(varifyBackgroundLinearLayout);
        }
        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION)
            leftVerifyLay.addView(fourRe);

        countryCodesEditText = null;
        countryCodesEditText = new EditText(mAct);

        // Input row height is long side / 13, for example 1280 / 13 = 98 px.
        LinearLayout.LayoutParams tellp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 13);

        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            tellp.setMargins(bannershortside / 30, 0, 0, bannershortside / 20);
            countryCodesEditText.setWidth(bannerlongside * 4 / 5);
        } else if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            tellp.setMargins(bannerlongside / 80, 0, 0, bannershortside / 60);
            countryCodesEditText.setWidth(bannerlongside / 2);
        }

        countryCodesEditText.setLayoutParams(tellp);

        // Read-only mode: no focus, no key listener, and the bound number shown as text.
        if (isBinded == true){
            countryCodesEditText.setFocusable(false);
            countryCodesEditText.setFocusableInTouchMode(false);
            countryCodesEditText.setKeyListener(null);
            countryCodesEditText.setText(bindedPhoneNumber);
        }
        // setRawInputType expects an InputType value; KEYBOARD_12KEY has the same integer as the
        // phone input class, so a phone keypad is requested.
        countryCodesEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
        countryCodesEditText.setTextColor(Color.BLACK); //設定字體顏色
        countryCodesEditText.setSingleLine(true); //設定字體只有1行
        countryCodesEditText.setHintTextColor(Color.GRAY);
        countryCodesEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize); //設定字體大小
        // Requires at least one parsed area entry; the spinner listener replaces this hint when
        // another area is selected.
        countryCodesEditText.setHint(DescriptionArray[0]);

        countryCodesEditText.setBackgroundResource(NPUtil.getIDFromDrawable(mAct,"np_edittext_border"));
        // Phone input is limited to 20 characters.
        countryCodesEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//限制長度

        float edtPhoneSize = 0.0f;
        // Caps the field's text at short side / 12 and overrides btnSize set just above.
        edtPhoneSize = adjustTvTextHeightSize(countryCodesEditText, bannershortside/ 12, bindedPhoneNumber);
        countryCodesEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, edtPhoneSize);
        countryCodesEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        ArrayAdapter<String> adapter = null;


        // Spinner row layouts are looked up by name at runtime; an unknown name gives id 0.
        int spinnerDropDownItem = mAct.getResources().getIdentifier("np_drop_down_item", "layout", mAct.getPackageName());
        int spinnerItem = mAct.getResources().getIdentifier("np_spinner_item", "layout", mAct.getPackageName());
        // Read-only mode offers only the area whose code is empty; if several match, the last
        // wins, and if none match the adapter stays null and the spinner gets none.
        if (isBinded == true){
            for (int i = 0; i < AreaCodeArray.length; i++){
                if (AreaCodeArray[i].equals("")){
                    adapter = new ArrayAdapter<String>(mAct, spinnerItem, new String[]{
                            AreaArray[i]});
                    adapter.setDropDownViewResource(spinnerDropDownItem);
                }
            }
        }
        else {
            // Normal mode lists every parsed area in AreaArray order, so positions line up with
            // AreaCodeArray and DescriptionArray.
            adapter =
                    new ArrayAdapter<String>(mAct, spinnerItem, AreaArray);
            adapter.setDropDownViewResource(spinnerDropDownItem);
        }

        countryCodesSpr = null;
        countryCodesSpr = new Spinner(mAct, null);
        if (isBinded == true){
            countryCodesSpr.setEnabled(false);
        }
        countryCodesSpr.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_menu")); //放邊框
        LinearLayout.LayoutParams spinnerllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 13);
        countryCodesSpr.setLayoutParams(spinnerllp);
        if (adapter != null) {
            countryCodesSpr.setAdapter(adapter);
        }

        // Position p picks the matching code and hint; nothing changes when the selection is
        // cleared.
        countryCodesSpr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 選擇地區後取出相對應的地區電話號碼
                selectAreaCode = AreaCodeArray[position];
                countryCodesEditText.setHint(DescriptionArray[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fourRe.addView(countryCodesSpr); // 將區碼選單加入

        fourRe.addView(countryCodesEditText);

        // Button 傳簡訊
        phoneBtn = null;
        phoneBtn = new Button(mAct);
        phoneBtn.setPadding(0 ,bannershortside /90,0,0);
        phoneBtn.setId(phoneBtn.generateViewId());
        RelativeLayout.LayoutParams reBtnsms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Only portrait sets an explicit button height, long side / 12.
        if(preBindingOrientation == NP_PORTRAIT_ORIENTATION)
        {
            phoneBtn.setHeight(bannerlongside/12);
        }
        phoneBtn.setLayoutParams(reBtnsms);
        // Read-only mode styles the button but attaches no click listener.
        if (isBinded == true){
            phoneBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "pre_sendmsg_seletor"));
            phoneBtn.setText(sendVerificationPhoneBtnTxt);
            phoneBtn.setTextColor(Color.parseColor("#FFFFFF"));
            phoneBtn.setOnClickListener(null);

        }

        else {
            phoneBtn.setText(sendVerificationPhoneBtnTxt);
            phoneBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "pre_sendmsg_seletor"));
            phoneBtn.setTextColor(Color.parseColor("#FFFFFF"));
            // Builds the number from area code and trimmed input, for example code 81 with " 9012
            // " gives 819012, or sends an empty number for a blank field.
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countryCodesEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        sendPhoneNumber = "";
                    } else {
                        sendPhoneNumber = selectAreaCode + countryCodesEditText.getText().toString().trim();
                    }
                    // Sends the user id, AppID, number and current locale string; the reply
                    // reaches the CheckVerifyCode branch of the PRE listener.
                    toolListHttpClient.toolListHttpConnection(mAct, ToolListCommandType.CheckVerifyCode, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID
                            , sendPhoneNumber, "", "", NPUtil.getCurrentLocale(mAct).toString());
                    Log.d("mlanguage", "mlanguage = " + NPUtil.getCurrentLocale(mAct).toString());
                }
            });
        }

        // Starts at 50 sp so the fit below can shrink it to short side / 12.
        phoneBtn.setTextSize(50); //設定預設字型大小
        float phoneBtnTextSize = adjustTvTextHeightSize(phoneBtn, bannershortside /12, sendVerificationPhoneBtnTxt);
        phoneBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "pre_sendmsg_seletor"));
        phoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , phoneBtnTextSize); //這裡才是設定字型

        leftVerifyLay.addView(phoneBtn);

        // 分隔線
        View linebk = new View(mAct);
        // Divider height is short side / 200, for example 720 / 200 = 3 px.
        LinearLayout.LayoutParams linelllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannershortside/ 200);
        linebk.setBackgroundColor(Color.parseColor("#BDBDBD"));
        linebk.setLayoutParams(linelllp);
        smsContentLinearLayout.addView(linebk);

        // 驗證碼與綁定按鈕的LinearLayout
        final LinearLayout smsBtnLinearL = new LinearLayout(mAct);

        LinearLayout.LayoutParams smsinneLLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        smsinneLLp.weight = 1;

        // Landscape lays the code label, field and bind button in one row; portrait stacks them.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            smsBtnLinearL.setOrientation(LinearLayout.HORIZONTAL);
            smsinneLLp.setMargins(0, bannershortside / 20, 0, bannershortside / 40);
        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            smsBtnLinearL.setOrientation(LinearLayout.VERTICAL);
            smsinneLLp.setMargins(0, bannerlongside / 20, 0, bannerlongside / 30);
        }
        smsBtnLinearL.setLayoutParams(smsinneLLp);
        smsContentLinearLayout.addView(smsBtnLinearL);

        //左邊txt
        TextView Txt1 = new TextView(mAct);
        // Label for the verification-code field.
        Txt1.setText(secondSmsTitle);
        Txt1.setTextColor(Color.parseColor("#2E2E2E")); //設定文字顏色

        Txt1.setTextSize(16); //設定預設字型大小
        // The size is measured on subTitlePhone with a cap of short side / 12, then applied to
        // this label.
        float Txt1TextSize = adjustTvTextHeightSize(subTitlePhone, bannershortside / 12, secondPhoneTitle);
        Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX , Txt1TextSize); //設定字型

        smsBtnLinearL.addView(Txt1);

        LinearLayout verticalLil = new LinearLayout(mAct);
        LinearLayout.LayoutParams verticallp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        verticalLil.setOrientation(LinearLayout.VERTICAL);
        verticalLil.setLayoutParams(verticallp);
        smsBtnLinearL.addView(verticalLil);

        smsEditText = null;
        smsEditText = new EditText(mAct);
        // Code field height is long side / 12; its text reuses the phone field's fitted size.
        LinearLayout.LayoutParams tellp1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            tellp1.setMargins(0, bannerlongside / 60, 0, 0);
            smsEditText.setWidth(bannerlongside);
        } else if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            tellp1.setMargins(bannerlongside / 80, 0, bannerlongside / 40, 0);
            smsEditText.setWidth(bannerlongside * 4 / 11);
        }
        smsEditText.setLayoutParams(tellp1);
        if (isBinded == true){
            smsEditText.setFocusable(false);
            smsEditText.setFocusableInTouchMode(false);
            smsEditText.setKeyListener(null);
        }
        smsEditText.setSingleLine(true); //設定字體只有1行
        smsEditText.setPadding(0 , 0 , 0 , 0);
        smsEditText.setTextColor(Color.BLACK); //設定字體顏色
        smsEditText.setHintTextColor(Color.GRAY);
        smsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, edtPhoneSize); //設定字型
        smsEditText.setHint(TextBox_Placeholder2);
        smsEditText.setRawInputType(Configuration.KEYBOARD_12KEY);
        smsEditText.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        // Code input is limited to 10 characters.
        smsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});//限制長度
        verticalLil.addView(smsEditText);


        // Row holding the privacy checkbox and its linked text.
        final LinearLayout radioLineL = new LinearLayout(mAct);
        LinearLayout.LayoutParams resmsllp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        radioLineL.setOrientation(LinearLayout.HORIZONTAL);
        radioLineL.setLayoutParams(resmsllp);

        verticalLil.addView(radioLineL);

        // 隱私權checkBox
        smsPrivacyCB = null;
        smsPrivacyCB = new CheckBox(mAct);
        LinearLayout.LayoutParams smsPricacyCBllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps isPrivacyAgree equal to the checkbox state on every toggle.
        smsPrivacyCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isPrivacyAgree = true;
                }
                else {
                    isPrivacyAgree = false;
                }
            }
        });

        smsPricacyCBllp.setMargins(0, bannershortside/50, 0, 0);

        smsPrivacyCB.setLayoutParams(smsPricacyCBllp);

        smsPrivacyCB.setTextColor(Color.parseColor("#2E2E2E"));
        radioLineL.addView(smsPrivacyCB);

        privacytxt = null;
        privacytxt = new TextView(mAct);
        privacytxt.setId(privacytxt.generateViewId());
        // HTML made from localized resource strings with two anchors pointing at the member and
        // privacy URLs from NPPlayGameSDK.
        String privacyTxt = NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content1") +
                "<a href=\"" + NPPlayGameSDK.MemberURL + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_service") + "</a>" +
                NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content2") +
                "<a href=\"" + NPPlayGameSDK.PrivacyURL + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_privacy") + "</a>" +
                NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content3");
        privacytxt.setText(Html.fromHtml(privacyTxt));
        // Html.fromHtml turns the anchors into link spans, and LinkMovementMethod makes them
        // tappable.
        privacytxt.setMovementMethod(LinkMovementMethod.getInstance());
        privacytxt.setTextSize(10);

        //抓隱私權TXT的文字大小
        float privacytxtSize = 0.0f;
        // Fitted against the text with tags stripped, capped at short side / 8.
        privacytxtSize = adjustTvTextHeightSize(privacytxt , bannershortside/ 8 , Html.fromHtml(privacyTxt).toString());
        privacytxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , privacytxtSize);

        privacytxt.setTextColor(Color.parseColor("#2E2E2E"));

        LinearLayout.LayoutParams privacyTxtRellp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);

        // Fixed box for the privacy text: landscape short/5 by long*5/13, portrait long/8 by
        // short*4/5.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            privacytxt.setHeight(bannershortside/5);
            privacytxt.setWidth(bannerlongside * 5/ 13);
        }

        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
                privacytxt.setHeight(bannerlongside/8);
                privacytxt.setWidth(bannershortside * 4/5);
        }

        privacytxt.setLayoutParams(privacyTxtRellp);
        radioLineL.addView(privacytxt);

        smsBtn = null;
        smsBtn = new Button(mAct);
        smsBtn.setPadding(bannershortside /90 , bannershortside /80,0,0);
        smsBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "pre_bind_seletor")));
        smsBtn.setId(smsBtn.generateViewId());

        // Starts at 55 sp; the fit below caps it at short side / 11.
        smsBtn.setTextSize(55); //設定預設字型大小

        float smsBtnTextSize = adjustTvTextHeightSize(smsBtn, bannershortside /11, sendVerificationPhoneBtnTxt);
        smsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX , smsBtnTextSize); //這裡才是設定字型

        // Button height is long side / 8, for example 1280 / 8 = 160 px.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bannerlongside / 8);

        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            rllp.setMargins(0, bannershortside / 120, 0, 0);
            smsBtn.setWidth(bannershortside);
        }
        else if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION){
            smsBtn.setWidth(bannerlongside/3);
        }

        smsBtn.setLayoutParams(rllp);


        // Read-only mode hides the bind button; removeView runs before the addView below, so the
        // button is still added but GONE.
        if (isBinded == true){
            smsBtnLinearL.removeView(smsBtn);
            smsBtn.setVisibility(View.GONE);
        }

        else {
            smsBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "pre_bind_seletor")));
            smsBtn.setText(bind);
            smsBtn.setTextColor(Color.parseColor("#ffffff"));


            // Sends the bind request only when a code was verified and privacy is agreed; with no
            // verification yet, the click does nothing beyond the privacy toast.
            smsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecked privacy shows a warning toast and blocks the request.
                    if (isPrivacyAgree == false){
                        Toast.makeText(mAct, NPUtil.getStringFromXml(mAct, "np_provicy_check"), Toast.LENGTH_LONG).show();
                    }
                    if (isSendSMS == true && isPrivacyAgree == true) {
                        // The dialog is created once and reused; the HTTP listeners dismiss it on
                        // any reply.
                        if (vipProgressDialog == null) {
                            vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                        }
                        vipProgressDialog.setCancelable(false);
                        // Non-cancelable, so the user waits for the reply; the request then binds
                        // smsPhoneNumber with the typed code.
                        vipProgressDialog.show();
                        // 綁定
                        toolListHttpClient.toolListHttpConnection(mAct, ToolListCommandType.BindPhoneAccount, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID
                                , smsPhoneNumber, smsEditText.getText().toString().trim(), "10", "");
                    }
                }
            });

        }
        // Bold text is applied in every mode; the button is added last so it sits after the code
        // field.
        smsBtn.setTypeface(Typeface.DEFAULT_BOLD);
        smsBtnLinearL.addView(smsBtn);
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel: 10 dp at density 2.0 gives
     * (int)(20.5) = 20.
     */
    private float dp2px( float dpValue,Context mContext) {
        final float scale = getDensity(mContext);
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Reads the display density factor from the context's resources.
     */
    private float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density; // 螢幕密度（像素比例：0.75/1.0/1.5/2.0/3.0）
        return density;
    }


    /**
     * Replaces the content area with the reward page: a banner image with text along its bottom,
     * and a row of up to two link buttons whose images, sizes and margins depend on the parsed
     * Data fields.
     */
    private void GiftView(){
        // Clears whatever the content area held, spinner or binding form, before drawing.
        baseLodingRelativeLayout.removeAllViews();
        Log.d("GiftView" , "into GiftView");
        // Sets the title here too, because this method can run straight from an HTTP callback.
        titleView.setText(titlefinish); //設定Title文字

        final LinearLayout corelayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams corellp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        corellp.addRule(RelativeLayout.CENTER_IN_PARENT);
        corelayout.setLayoutParams(corellp);
        corelayout.setOrientation(LinearLayout.VERTICAL);
        baseLodingRelativeLayout.addView(corelayout);

        // Banner的大小
        RelativeLayout contentRelativeLayout = new RelativeLayout(mAct);
        RelativeLayout.LayoutParams contentRllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentRllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Banner area height: landscape short*15/28, for example 720 gives 385 px; portrait
        // long*205/299, for example 1280 gives 877 px.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION)
            contentRllp.height = bannershortside * 15/ 28;
        if (preBindingOrientation == NP_PORTRAIT_ORIENTATION)
            contentRllp.height = bannerlongside * 205/299;
        contentRelativeLayout.setLayoutParams(contentRllp);
        corelayout.addView(contentRelativeLayout);

        //此為Banner
        ImageView ToollistBanner = new ImageView(mAct);
        LinearLayout.LayoutParams BannerImageViewllp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        BannerImageViewllp.weight = 1;
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION)
            BannerImageViewllp.setMargins(0, bannershortside / 30, 0, bannershortside / 60);
        else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION)
            BannerImageViewllp.setMargins(0, bannershortside / 20, 0, bannershortside / 60);
        ToollistBanner.setLayoutParams(BannerImageViewllp);
        ToollistBanner.setScaleType(ImageView.ScaleType.FIT_CENTER); //依照螢幕設定照片比例 完整顯示圖片
        // The image is downloaded asynchronously and set on the view when the task finishes.
        new NPVIPDownLoadImageTask(ToollistBanner).execute(BannerURL);
        contentRelativeLayout.addView(ToollistBanner);

        // Added to the same RelativeLayout as the banner with no placement rules, so it overlays
        // the image, aligned to the bottom-left.
        TextView Text = new TextView(mAct);
        Text.setId(Text.generateViewId());
        Text.setText(ModalContent);
        Text.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        Text.setWidth(bannerlongside * 9/10);
        Text.setHeight(bannershortside/6);
        Text.setTextSize(17); //設定預設字型大小
        // Starts at 17 sp and is capped at short side / 14.
        float textSize = adjustTvTextHeightSize(Text , bannershortside/ 14, ModalContent);
        Text.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        Text.setTextColor(Color.parseColor("#2E2E2E"));
        LinearLayout.LayoutParams Textllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        Textllp.gravity = Gravity.BOTTOM;
        // Side and bottom margins are fixed fractions of the banner sides, for example landscape
        // left margin 1280 * 15 / 299 = 64 px.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            Text.setWidth(bannerlongside);
            Textllp.setMargins(bannerlongside * 15 / 299, 0, bannerlongside * 13 / 299, bannershortside * 5 / 168);
        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            Text.setWidth(bannershortside );
            Textllp.setMargins(bannershortside * 7/112 ,            0, bannershortside * 17/336, bannershortside/30);
        }
        Text.setLayoutParams(Textllp);

        contentRelativeLayout.addView(Text);

        // 按鈕列
        LinearLayout fblinearLayout = new LinearLayout(mAct);
        // Horizontal row for the A and C buttons under the banner.
        LinearLayout.LayoutParams fbLinearlp = new LinearLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        fbLinearlp.setMargins(0 , bannershortside/30 , 0 , bannershortside/60);
        fblinearLayout.setLayoutParams(fbLinearlp);
        fblinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        corelayout.addView(fblinearLayout);

        /**
         * A 按鈕
         */
        Button AButton = new Button(mAct);
        AButton.setPadding(0,0,0,0);
        AButton.setId(AButton.generateViewId());
        // 0 hides and 1 shows the button; any other value keeps the default visibility.
        if (BtnStatus_A == 0){
            AButton.setVisibility(View.GONE);
        }
        if (BtnStatus_A == 1){
            AButton.setVisibility(View.VISIBLE);
        }
        // Language chooses the localized image; an unlisted language keeps the default button
        // background.
        if( Language.equals("zh_TW")){
            AButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "gp_tw")));
        }
        if( Language.equals("ko_KR")){
            AButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "gp_kr")));
        }
        if( Language.equals("ja_JP")){
            AButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "gp_jp")));
        }
        if( Language.equals("en_US")){
            AButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "gp_en")));
        }
        if( Language.equals("zh_CN")){
            AButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "gp_cn")));
        }
        LinearLayout.LayoutParams Abtnllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Abtnllp.gravity = Gravity.CENTER_VERTICAL;

        // Overwrites the CENTER_VERTICAL gravity set just above, so only RIGHT applies.
        Abtnllp.gravity = Gravity.RIGHT;

        // The left margin shifts A depending on whether C is shown: landscape 1280 * 2 / 3 = 853
        // px when C is hidden, 1280 * 247 / 598 = 528 px when it is visible.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            fbLinearlp.weight = 5;
            if (BtnStatus_C == 0){
                Abtnllp.setMargins(bannerlongside * 2 / 3, bannershortside / 90, bannershortside/150, bannershortside / 90);
            }
            if (BtnStatus_C == 1){
                Abtnllp.setMargins(bannerlongside * 247 / 598, bannershortside/90, bannershortside/50, bannershortside / 90);
            }
            // Button size: 1280 * 141 / 598 = 301 px wide and 720 * 23 / 168 = 98 px high.
            AButton.setWidth(bannerlongside * 141 / 598);
            AButton.setHeight(bannershortside * 23 / 168);

        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            fbLinearlp.weight = 5;
            if (BtnStatus_C == 0){
                Abtnllp.setMargins(bannershortside * 10/21, bannershortside / 30, bannershortside/200, bannershortside / 20);
            }
            if (BtnStatus_C == 1){
                Abtnllp.setMargins(bannershortside/28, bannershortside / 30, bannershortside/200, bannershortside / 20);
            }
            // Portrait sets the same ratios on the layout params rather than on the button.
            Abtnllp.width = bannerlongside * 141/598;
            Abtnllp.height = bannershortside * 23/168;

        }
        AButton.setLayoutParams(Abtnllp);
        fblinearLayout.addView(AButton);

        // Opens BtnUrl_A with ACTION_VIEW; if no app handles the URI, startActivity throws
        // ActivityNotFoundException.
        AButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                uri = Uri.parse(BtnUrl_A);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mAct.startActivity(intent);
            }
        });

        /**
         * C按鈕
         */
        Button CButton = new Button(mAct);
        CButton.setPadding(0,0,0,0);
        CButton.setId(CButton.generateViewId());
        // Same visibility rule as button A, driven by BtnStatus_C.
        if (BtnStatus_C == 0){
            CButton.setVisibility(View.GONE);
        }
        if (BtnStatus_C == 1){
            CButton.setVisibility(View.VISIBLE);
        }
        // BtnContent_C picks the image family, and one value also branches on Language; an
        // unmatched value keeps the default background.
        if (BtnContent_C.equals("Line@")){
            if( Language.equals("zh_TW")){
                CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "line_tw")));
            }
            if( Language.equals("ja_JP")){
                CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "line_jp")));
            }
            if( Language.equals("zh_CN")){
                CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "line_cn")));
            }
            if (Language.equals("ko_KR")){
                CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "line_kr")));
            }
            if (Language.equals("en_US")){
                CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "line_en")));
            }

        }
        if (BtnContent_C.equals("FB")){
            CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct ,"fb")));
        }
        if (BtnContent_C.equals("Cafe")){
            CButton.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct ,"cafe")));
        }
        LinearLayout.LayoutParams Cbtnllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Cbtnllp.gravity = Gravity.CENTER_VERTICAL;
        Cbtnllp.gravity = Gravity.RIGHT;


        // C's margins mirror A's: when A is hidden, C takes the large left margin so it lands
        // where A would be.
        if (preBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            fbLinearlp.weight = 5;
            Cbtnllp.width = bannerlongside * 141 / 598;
            Cbtnllp.height = bannershortside * 23 / 168;

            if (BtnStatus_A == 0){
                Cbtnllp.setMargins(bannerlongside * 2 / 3,  bannershortside / 90, bannershortside/150, bannershortside / 90);
            }
            if (BtnStatus_A == 1){
                Cbtnllp.setMargins(bannershortside / 150 , bannershortside / 90, bannershortside/150, bannershortside / 90);
            }

        } else if (preBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            fbLinearlp.weight = 5;
            if (BtnStatus_A == 0){
                Cbtnllp.setMargins(bannershortside * 10/21, bannershortside / 30, bannershortside/200, bannershortside / 20);
            }
            if (BtnStatus_A == 1){
                Cbtnllp.setMargins(bannershortside/70, bannershortside / 30, bannershortside/200, bannershortside / 20);
            }
            Cbtnllp.width = bannerlongside *141 / 598;
            Cbtnllp.height = bannershortside * 23/168;
        }
        CButton.setLayoutParams(Cbtnllp);
        fblinearLayout.addView(CButton);

        // Opens BtnUrl_C the same way button A opens its URL.
        CButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                uri = Uri.parse(BtnUrl_C);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mAct.startActivity(intent);
            }
        });
    }

    // 依可用高度逐步縮小字型, 回傳適合的字型大小(px)
    public static float adjustTvTextHeightSize(TextView mTextView, int maxHeight, String input) {
        // Usable height subtracts vertical padding plus a 10 px allowance, for example maxHeight
        // 65 with no padding gives 55.
        int usableHeight = maxHeight - mTextView.getPaddingTop() - mTextView.getPaddingBottom() - 10;
        Log.d("abc" , "avaiHeight = " + usableHeight);
        // When padding leaves no room, it falls back to a fixed 20.
        if(usableHeight <= 0) {
            return 20;
        }
        // Measures on a copy of the view's paint, so the view keeps its size until the caller
        // applies the result.
        TextPaint paint = new TextPaint(mTextView.getPaint());
        float size = paint.getTextSize();
        float height = 0;
        // Lowers the size by 2 px per step until the line height from ascent to descent fits; only
        // font metrics are measured, so the result depends on the starting size and the cap, not
        // on the text's length.
        while (true) {
            height = (paint.getFontMetrics().descent - paint.getFontMetrics().ascent);
            if (height > usableHeight) {
                Log.d( "abc" , "height12 = " + height);
                size -= 2;
                paint.setTextSize(size);
            } else {
                break;
            }
        }
        // Returns the first size that fits, or the starting size if it already fit.
        return size;
    }


    /**
     * Fills the area arrays from "AreaCode" and the form text from the first "Page1" object; a
     * missing root key skips everything, and a missing text key stops the assignments that follow
     * it.
     */
    private void processPREJsonData( String json , int option){
        try {
            JSONObject rootObj = new JSONObject(json);
            JSONArray Page1Data = rootObj.getJSONArray("Page1");
            JSONArray areaCodeArray = rootObj.getJSONArray("AreaCode");
            // Separate try so a bad area entry still lets the title fields be read; the arrays are
            // allocated first, so entries after a failure stay null.
            try {
                AreaArray = new String[areaCodeArray.length()];
                AreaCodeArray = new String[areaCodeArray.length()];
                DescriptionArray = new String[areaCodeArray.length()];

                // Each entry must have Area, AreaCode and Description keys.
                for (int index = 0; index < areaCodeArray.length(); index++) {
                    AreaArray[index] = areaCodeArray.getJSONObject(index).getString("Area");
                    AreaCodeArray[index] = areaCodeArray.getJSONObject(index).getString("AreaCode");
                    DescriptionArray[index] = areaCodeArray.getJSONObject(index).getString("Description");
                }
            } catch (Exception e) {
                Log.e("AreaCode Array", "Exception e = " + e.toString());
            }

            // Only the first Page1 object is read.
            title = null;
            title = Page1Data.getJSONObject(0).getString("BigTitle");
            secondContentTitle = Page1Data.getJSONObject(0).getString("MainTitle");
            secondPhoneTitle = Page1Data.getJSONObject(0).getString("SubTitle1");
            secondSmsTitle = Page1Data.getJSONObject(0).getString("SubTitle2");
            sendVerificationPhoneBtnTxt = Page1Data.getJSONObject(0).getString("ButtonText1_1");
            bind = Page1Data.getJSONObject(0).getString("ButtonText3");
            TextBox_Placeholder1 = Page1Data.getJSONObject(0).getString("TextBox_Placeholder1");
            TextBox_Placeholder2 = Page1Data.getJSONObject(0).getString("TextBox_Placeholder2");


        } catch (Exception e) {
            // Parse errors are only logged; fields keep whatever was assigned before the failure.
            Log.i("VIPClient", e.toString());
        }
    }

    /**
     * Reads the reward-page fields from the first object of "Data"; a missing key stops later
     * assignments and leaves those fields with their previous values.
     */
    private  void processBindfinishJsonData(String json , int option){
       try {

            JSONObject rootObj = new JSONObject(json);
            JSONArray vipgotdata = rootObj.getJSONArray("Data");

            titlefinish = null;
            titlefinish = vipgotdata.getJSONObject(0).getString("Title");
            Language = vipgotdata.getJSONObject(0).getString("Language");
            // getInt means these flags must be numbers or numeric strings in the JSON.
            BtnStatus_A = vipgotdata.getJSONObject(0).getInt("BtnStatus_A");
            BtnStatus_C = vipgotdata.getJSONObject(0).getInt("BtnStatus_C");
            BtnContent_C = vipgotdata.getJSONObject(0).getString("BtnContent_C");
            BannerURL = vipgotdata.getJSONObject(0).getString("BannerURL");
            ModalContent= vipgotdata.getJSONObject(0).getString("ModalContent");
            BtnUrl_A= vipgotdata.getJSONObject(0).getString("BtnUrl_A");
            BtnUrl_C= vipgotdata.getJSONObject(0).getString("BtnUrl_C");
        } catch (Exception e) {
            Log.i("VIPClient", e.toString());
        }
    }
}
