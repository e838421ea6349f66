/*
 * Builds a multi-page phone-binding flow out of Android views created in code. It talks to the
 * server through one NPVIPHttpClient, whose single listener routes every reply by command type and
 * result code. createBindingView sends a bound-state check and returns a shell holding a title bar
 * and a loading spinner. The reply to that check fetches the page texts, and the parsed JSON fills
 * the string fields before the phone and SMS page is built. Later replies swap the body for a
 * messaging-account page and then a gift page, or close the window through
 * OnBindingWindowsStateListener, with isBinded, isSendSMS and isFinishBinding carrying state
 * between callbacks.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDownLoadImageTask;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multi-step VIP phone binding page.
 */

public class NPVIPBindingPage {
    /**
     * These are the orientation values passed to the constructor. They decide which banner side
     * becomes the width and whether rows sit side by side or stack. initFragmentUI gives the
     * title-bar and back-button params a value only for these two, so the constructor's
     * orientation should be one of them.
     */
    public static int NP_PORTRAIT_ORIENTATION = 1;
    public static int NP_LANDSCAPE_ORIENTATION = 2;
    private Activity mAct;
    private int vipBindingOrientation = -1;

    private OnToollistVIPListener mlistener = null;
    private OnBindingWindowsStateListener mWindowslistener = null;
    /**
     * The client is created once in createVIPBindingHttpClient and reused by every button on every
     * page. All server replies come back through the listener installed there.
     */
    private NPVIPHttpClient npvipHttpClient = null;

    /**
     * One modal dialog is shared by all pages. Whichever button first needs it creates it, and the
     * top of every server callback dismisses it, whatever the command.
     */
    private NPVIPProgressDialog vipProgressDialog = null;

    private RelativeLayout baseRelativeLayout = null;
    /**
     * This is the body container under the title bar. Each page (loading spinner, phone/SMS,
     * messaging account, gift) is placed inside it, and later pages clear it with removeAllViews.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    private ProgressBar progressBar = null;

    private EditText countryCodesEditText = null;
    private Spinner countryCodesSpr = null;
    private Button phoneBtn = null;
    private EditText smsEditText = null;
    private Button smsBtn = null;


    /**
     * Banner size in pixels after orientation is applied: short by long side in portrait, swapped
     * otherwise. Most child sizes are fractions of bannershortside or bannerlongside directly, so
     * they do not change with orientation.
     */
    private int bannerWidth, bannerHeight;
    private int bannershortside = -1;
    private int bannerlongside = -1;
    /**
     * Becomes true when the first CheckBinded reply has code -2. Page two then opens with its
     * inputs locked and the stored number shown.
     */
    private boolean isBinded = false;
    /**
     * Set only after a CheckVerifyCode reply with code 1. Until then the SMS button's click does
     * nothing.
     */
    private boolean isSendSMS = false;
    /**
     * The number shown and sent on the messaging page. It is either the message of a -2
     * CheckBinded reply or smsPhoneNumber after a successful BindPhoneAccount.
     */
    private String bindedPhoneNumber = "";
    private String[] titleArray = null;
    /**
     * Parallel arrays filled from the AreaCode JSON array. Entry i of each belongs to the same
     * region, and spinner position i indexes AreaCodeArray and DescriptionArray.
     */
    private String[] AreaArray = null;
    private String[] AreaCodeArray = null;
    private String[] DescriptionArray = null;

    /**
     * sendPhoneNumber is what the phone button last sent for verification. smsPhoneNumber copies
     * it only when the server accepts, so the bind request uses the verified number even if the
     * field is edited afterwards.
     */
    private String smsPhoneNumber = "";
    private String sendPhoneNumber = "";
    /**
     * Area code of the current spinner item, prefixed to the typed number.
     */
    private String selectAreaCode = "";

    private String vipTitle = "";
    private String vipImageURL = "";
    private String checkBoxTxt = "";
    private String nextPageTxt = "";
    private String secondContentTitle = "";
    private String secondPhoneTitle = "";
    private String secondSmsTitle = "";
    private String sendPhoneBtnTxt = "";
    private String sendVerificationPhoneBtnTxt = "";
    private String ButtonText3 = "";
    private String ButtonText2_2 = "";
    private String ButtonText2_3 = "";
    private String ButtonText1_3 = "";

    private String TextBox_Placeholder1 = "";
    private String TextBox_Placeholder2 = "";

    private String thirdContentTitle = "";
    private String thirdRemainTitle = "";
    private String thirdRemainTxt = "";
    private String thirdLineHint = "";
    private String thirdLineRemind = "";
    private String sendDataBtnTxt = "";
    private String fourthContentTitle = "";
    private String fourthGiftTxt = "";
    private String fourthCloseBtnTxt = "";
    private String EventBNUrl = "";
    private String CommunicationSoftWare = "";
    private String GiftName = "";
    /**
     * Set once the messaging account is bound. The back button then reports 899 instead of 0.
     */
    private boolean isFinishBinding = false;

    private TextView titleView = null;
    private EditText clearEditText = null;

    /**
     * Holds 0 or 1 as chosen by createBindingView. It picks the page-two title and the "from"
     * value of the bind request. It also decides whether a -2 final check goes on to the messaging
     * page (0) or closes the window (1).
     */
    private int bindingPageType = -1;
    private Button nextPageBtn = null;


    /**
     * Stores the callbacks and title and derives bannerWidth and bannerHeight. With shortside 720
     * and longside 1280, portrait gives 720 by 1280 and any other orientation gives 1280 by 720.
     * No view is built here.
     */
    public NPVIPBindingPage(@NonNull Activity act, int orientation, int shortside, int longside, String title, OnToollistVIPListener l, OnBindingWindowsStateListener lw) {
        this.mAct = act;
        this.vipBindingOrientation = orientation;
        this.mlistener = l;
        this.vipTitle = title;
        this.bannershortside = shortside;
        this.bannerlongside = longside;
        this.mWindowslistener = lw;
        if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            this.bannerWidth = bannershortside;
            this.bannerHeight = bannerlongside;
        } else {
            this.bannerWidth = bannerlongside;
            this.bannerHeight = bannershortside;
        }
    }

    /**
     * Same as createBindingView(0), the page type that continues to the messaging-account page.
     */
    public View createBindingView() {
        return createBindingView(0);
    }

    /**
     * The check request goes out before the shell is built. The shell shows only a spinner until
     * the reply chain in the HTTP listener reaches processVIPJsonData, which builds page two into
     * the same body container.
     */
    public View createBindingView(int pagetype) {
        this.bindingPageType = pagetype;
        createVIPBindingHttpClient();
        npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.CheckBinded, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, "", "", "");
        return initFragmentUI(NPToolListVIPType.VIP_BINDING);
    }

    /**
     * Reuses an existing client but always installs a new listener, so each call replaces the
     * previous routing. Every request on this page, from the first check to the messaging bind, is
     * answered through that listener.
     */
    private void createVIPBindingHttpClient() {
        Log.e("", "createVIPHttpClient");
        if (npvipHttpClient == null) {
            npvipHttpClient = new NPVIPHttpClient(mAct);
        }
        npvipHttpClient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {
            @Override
            public void onEvent(final int code, final String message, String data, int commandType) {
                Log.e("NPVIPLog", "Code = " + code);
                // Any reply ends the wait shown by the progress dialog, including replies to
                // requests that never showed it.
                if (vipProgressDialog != null && vipProgressDialog.isShowing()) {
                    vipProgressDialog.dismiss();
                }
                // Result codes 1 and -2 are routed per command, and any other code only shows the
                // server message. CheckBinded with 1 is treated as not bound, and with -2 as
                // bound, with the number in message. For the final check, -2 advances the flow and
                // 1 only shows the message.
                if (code != -2) {
                    if (code != 1) {
                        // Toasts are posted through runOnUiThread so they appear whichever thread
                        // delivers the callback.
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (commandType == NPVIPCommandType.CheckBinded.getIntValue()) {
                        // Both CheckBinded outcomes go on to fetch the page texts, whose reply
                        // arrives as GameToolsGameBindVIP.
                        isBinded = false;
                        npvipHttpClient.queryVIPDialogData(AuthHttpClient.AppID);
                    } else if (commandType == NPVIPCommandType.CheckVerifyCode.getIntValue()) {
                        // smsBtn exists only after page two has been built. The verified number is
                        // latched here and the SMS button switches to its active style and text.
                        if (smsBtn != null) {
                            smsPhoneNumber = sendPhoneNumber;
                            smsBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
                            smsBtn.setText(ButtonText2_2);
                            smsBtn.setTextColor(Color.parseColor("#FFFFFF"));
                            isSendSMS = true;
                        }
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if (commandType == NPVIPCommandType.FianlCheckBinded.getIntValue()) {
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (commandType == NPVIPCommandType.BindPhoneAccount.getIntValue()) {
                        // A successful bind locks page two. Both buttons lose their listeners and
                        // take their done texts, the inputs stop taking keys and the spinner is
                        // disabled, while the next button switches to the active style. All these
                        // fields are set by BingingView, which must have run first.
                        bindedPhoneNumber = smsPhoneNumber;
                        nextPageBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
                        smsBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
                        smsBtn.setText(ButtonText2_3);
                        smsBtn.setTextColor(Color.parseColor("#2E2E2E"));
                        smsBtn.setOnClickListener(null);
                        phoneBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
                        phoneBtn.setText(ButtonText1_3);

                        phoneBtn.setTextColor(Color.parseColor("#2E2E2E"));
                        phoneBtn.setOnClickListener(null);
                        countryCodesEditText.setFocusable(false);
                        countryCodesEditText.setFocusableInTouchMode(false);
                        countryCodesEditText.setKeyListener(null);
                        smsEditText.setFocusable(false);
                        smsEditText.setFocusableInTouchMode(false);
                        smsEditText.setKeyListener(null);
                        countryCodesSpr.setEnabled(false);
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (commandType == NPVIPCommandType.CommunicationBIND.getIntValue()) {
                        // Binding is finished: the gift page replaces the messaging page and the
                        // outer listener receives result 1.
                        isFinishBinding = true;
                        GiftView();
                        if (mlistener != null) {
                            mlistener.onEvent(1, "Binding Success");
                        }
                    } else if (commandType == NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
                        // The page texts have arrived: processVIPJsonData fills the string fields
                        // and then builds page two.
                        processVIPJsonData(data, commandType);
                    }
                } else if (commandType == NPVIPCommandType.CheckBinded.getIntValue()) {
                    // A -2 reply to the first check keeps the message as the bound number, which
                    // the locked phone field later shows.
                    isBinded = true;
                    bindedPhoneNumber = message;
                    npvipHttpClient.queryVIPDialogData(AuthHttpClient.AppID);
                } else if (commandType == NPVIPCommandType.FianlCheckBinded.getIntValue()) {
                    // A -2 reply to the final check continues the flow. Page type 0 moves to the
                    // messaging-account page, type 1 asks the host to close with 899, and other
                    // types do nothing.
                    if (bindingPageType == 0) {
                        CommunicationView();
                    } else if (bindingPageType == 1) {
                        if (mWindowslistener != null) {
                            mWindowslistener.onEvent(899, "close windows");
                        }
                    }
                } else if (commandType == NPVIPCommandType.CommunicationBIND.getIntValue()) {
                    // For the messaging-account bind only code 1 finishes the flow. A -2 reply
                    // just shows the server message and leaves the page open.
                    mAct.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the shell shared by all pages. It has a light-grey base at banner size and a centred
     * column nine tenths of the banner width (1280 gives 1152). The column holds a title bar with
     * back button and title, then the weighted body container with a spinner. Base, body and
     * spinner are reused if they already exist.
     */
    private View initFragmentUI(NPToolListVIPType type) {

        //Base layout
        if (baseRelativeLayout == null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(baseLayoutParams);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));


        //OutSide Layout
        LinearLayout outSideLayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams outSideParams = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth / 10), bannerHeight);
        outSideParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        outSideLayout.setLayoutParams(outSideParams);
        outSideLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(outSideLayout);


        //Top Layout
        RelativeLayout topLayout = new RelativeLayout(mAct);
        topLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
        RelativeLayout.LayoutParams topLayoutParams = null;
        // The title bar height is two elevenths of the short side in both branches, since
        // bannerHeight is the short side in landscape and bannerWidth is in portrait. A short side
        // of 720 gives 130 px.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (bannerHeight * 2) / 11);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (bannerWidth * 2) / 11);
        }
        topLayout.setLayoutParams(topLayoutParams);
        outSideLayout.addView(topLayout);

        //Top Left Button
        ImageButton leftBtn = new ImageButton(mAct);
        leftBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
        RelativeLayout.LayoutParams leftBtnParams = null;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            // The back button is square, two twenty-thirds of the short side: 720 gives 62 px.
            // Only these two orientations give leftBtnParams a value, and the addRule calls below
            // need it.
            leftBtnParams = new RelativeLayout.LayoutParams((bannerHeight * 2) / 23, (bannerHeight * 2) / 23);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            leftBtnParams = new RelativeLayout.LayoutParams((bannerWidth * 2) / 23, (bannerWidth * 2) / 23);
        }
        leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftBtn.setLayoutParams(leftBtnParams);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports 899 once binding has finished and 0 before that, giving the host
                // different results for a completed and an unfinished flow.
                if (mWindowslistener != null) {
                    if (isFinishBinding) {
                        mWindowslistener.onEvent(899, "close windows");
                    } else {
                        mWindowslistener.onEvent(0, "close windows");
                    }
                }
            }
        });
        topLayout.addView(leftBtn);

        //Top Title
        titleView = null;
        titleView = new TextView(mAct);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title width is capped at two thirds of the banner width in landscape and five sixths
        // in portrait, and longer text is cut with an ellipsis.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            titleView.setMaxWidth((bannerWidth * 2) / 3);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            titleView.setMaxWidth((bannerWidth * 5) / 6);
        }
        // A large starting size in sp is set first because adjustTvTextHeightSize only shrinks
        // from the view's current paint size. The fitted result is in pixels and is applied in px.
        // The target is the short side over 11: 720 gives 65, which leaves 55 px for one line
        // after the 10 px allowance.
        titleView.setTextSize(53f);
        float pixelTitleSize = 0;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            pixelTitleSize = adjustTvTextHeightSize(titleView, bannerHeight / 11, vipTitle);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            pixelTitleSize = adjustTvTextHeightSize(titleView, bannerWidth / 11, vipTitle);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelTitleSize);
        titleView.setText(vipTitle);
        titleView.setTextColor(Color.parseColor("#2E2E2E"));
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(textViewParams);
        topLayout.addView(titleView);

        //Body layout
        if (baseLodingRelativeLayout == null) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        LinearLayout.LayoutParams baseLodingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the body fill the column below the fixed-height title bar.
        baseLodingLayoutParams.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(baseLodingLayoutParams);
        outSideLayout.addView(baseLodingRelativeLayout);

        //ProgressBAr
        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        // A fresh id lets BingingView check that the spinner is still a child before removing it.
        progressBar.setId(ProgressBar.generateViewId());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);

        return baseRelativeLayout;
    }

    /**
     * Builds page two, phone and SMS verification, after removing the loading spinner. It reads
     * titleArray, the three area arrays and the page-two strings, so processVIPJsonData must have
     * filled them. DescriptionArray needs at least one entry for the hint. The input and button
     * fields are replaced here and later used by the HTTP listener.
     */
    private void BingingView(NPToolListVIPType type) {
        // Nulling the spinner after removal means a later initFragmentUI call creates a new one.
        if (progressBar != null && baseLodingRelativeLayout.findViewById(progressBar.getId()) != null) {
            baseLodingRelativeLayout.removeView(progressBar);
            progressBar = null;
        }
        if (bindingPageType == 0) {
            titleView.setText(titleArray[1]);
        } else if (bindingPageType == 1) {
            titleView.setText(secondContentTitle);
        }

        LinearLayout secondOutSideLayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams secondOutSideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        secondOutSideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        secondOutSideLayout.setLayoutParams(secondOutSideLayoutParams);
        secondOutSideLayout.setOrientation(LinearLayout.VERTICAL);
        baseLodingRelativeLayout.addView(secondOutSideLayout);

        LinearLayout bodyLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams ll_viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_viewParams.weight = 1;
        bodyLayout.setLayoutParams(ll_viewParams);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        secondOutSideLayout.addView(bodyLayout);


        TextView bodyBigTitleView = new TextView(mAct);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Text on this page is fitted to fractions of the short side: the title to 1/13, labels
        // and inputs to 1/14, buttons to 1/12. With a 720 short side these targets are 55, 51 and
        // 60 px, each less 10 px for the line limit.
        tvParams.setMargins(0, bannershortside / 80, 0, bannershortside / 80);
        bodyBigTitleView.setLayoutParams(tvParams);
        bodyBigTitleView.setText(secondContentTitle);
        bodyBigTitleView.setTextColor(Color.parseColor("#2E2E2E"));
        bodyBigTitleView.setTextSize(53);
        float pixel = adjustTvTextHeightSize(bodyBigTitleView, bannershortside / 13, vipTitle);
        bodyBigTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        bodyBigTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        bodyLayout.addView(bodyBigTitleView);

        LinearLayout secondLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams ll_secondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondLayout.setLayoutParams(ll_secondLayoutParams);
        // Landscape places the phone and SMS blocks side by side with equal weight, and portrait
        // stacks them. The phone block's margin therefore moves from its right side to its bottom.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            secondLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            secondLayout.setOrientation(LinearLayout.VERTICAL);
        }
        bodyLayout.addView(secondLayout);

        LinearLayout phoneLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams ll_phoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_phoneLayoutParams.weight = 1;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            ll_phoneLayoutParams.setMargins(0, 0, bannershortside / 60, 0);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            ll_phoneLayoutParams.setMargins(0, 0, 0, bannershortside / 60);
        }
        phoneLayout.setLayoutParams(ll_phoneLayoutParams);
        phoneLayout.setOrientation(LinearLayout.VERTICAL);
        secondLayout.addView(phoneLayout);

        TextView phoneTextView = new TextView(mAct);
        phoneTextView.setText(secondPhoneTitle);
        phoneTextView.setTextColor(Color.parseColor("#2E2E2E"));
        phoneTextView.setTextSize(50);
        float pixelSize = adjustTvTextHeightSize(phoneTextView, bannershortside / 14, secondPhoneTitle);
        phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        phoneLayout.addView(phoneTextView);

        LinearLayout edTxtLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams ll_edtxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_edtxtParams.setMargins(0, 0, 0, bannershortside / 90);
        edTxtLayout.setLayoutParams(ll_edtxtParams);
        edTxtLayout.setOrientation(LinearLayout.HORIZONTAL);
        phoneLayout.addView(edTxtLayout);

        countryCodesEditText = null;
        countryCodesEditText = new EditText(mAct);
        // Input and button heights scale with the long side: 1/13 for inputs, 1/14 for the
        // spinner, 1/12 for buttons. A long side of 1280 gives 98, 91 and 106 px.
        LinearLayout.LayoutParams clearEditTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 13);
        clearEditTextParams.weight = 1;
        clearEditTextParams.setMargins(bannershortside / 90, 0, 0, 0);
        countryCodesEditText.setLayoutParams(clearEditTextParams);
        // When already bound, the field shows the stored number and takes neither focus nor keys.
        if (isBinded) {
            countryCodesEditText.setFocusable(false);
            countryCodesEditText.setFocusableInTouchMode(false);
            countryCodesEditText.setKeyListener(null);
            countryCodesEditText.setText(bindedPhoneNumber);
        }
        countryCodesEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
        countryCodesEditText.setPadding(0, 0, 0, 0);
        countryCodesEditText.setTextColor(Color.BLACK);
        countryCodesEditText.setSingleLine(true);
        countryCodesEditText.setHintTextColor(Color.GRAY);
        countryCodesEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        countryCodesEditText.setHint(DescriptionArray[0]);
        countryCodesEditText.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        // Phone input is capped at 20 characters.
        countryCodesEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        int layout_row_id = mAct.getResources().getIdentifier("np_drop_down_item", "layout", mAct.getPackageName());
        int layout_row_id2 = mAct.getResources().getIdentifier("np_spinner_item", "layout", mAct.getPackageName());
        ArrayAdapter<String> adapter = null;
        // When bound, the spinner shows only the area entry whose code is empty. If several
        // entries match, the last one wins; if none does, the adapter stays null and the spinner
        // gets no adapter.
        if (isBinded) {
            for (int i = 0; i < AreaCodeArray.length; i++) {
                if (AreaCodeArray[i].equals("")) {
                    adapter = new ArrayAdapter<String>(mAct, layout_row_id2, new String[]{AreaArray[i]});
                    adapter.setDropDownViewResource(layout_row_id);
                }
            }
        } else {
            adapter = new ArrayAdapter<String>(mAct, layout_row_id2, AreaArray);
            adapter.setDropDownViewResource(layout_row_id);
        }
        countryCodesSpr = null;
        countryCodesSpr = new Spinner(mAct, null);
        if (isBinded) {
            countryCodesSpr.setEnabled(false);
        }
        countryCodesSpr.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_menu"));
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, bannerlongside / 14);
        countryCodesSpr.setLayoutParams(menuParams);
        countryCodesSpr.setPadding(0, 0, 0, 0);
        if (adapter != null) {
            countryCodesSpr.setAdapter(adapter);
        }
        edTxtLayout.addView(countryCodesSpr);
        // A Spinner calls onItemSelected for its initial item once laid out, so selectAreaCode and
        // the hint are set from position 0 without a tap. Position i indexes the parallel arrays
        // directly.
        countryCodesSpr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectAreaCode = AreaCodeArray[i];
                countryCodesEditText.setHint(DescriptionArray[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        edTxtLayout.addView(countryCodesEditText);

        phoneBtn = null;
        phoneBtn = new Button(mAct);
        phoneBtn.setPadding(0, bannershortside / 90, 0, 0);
        phoneBtn.setId(Button.generateViewId());
        RelativeLayout.LayoutParams phoneBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        phoneBtn.setLayoutParams(phoneBtnParams);
        // When bound, the phone button gets the inactive style, the done text and no click
        // listener. When unbound, it gets the active style and a listener that sends the number
        // for SMS verification.
        if (isBinded) {
            phoneBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
            phoneBtn.setText(ButtonText1_3);
            phoneBtn.setTextColor(Color.parseColor("#2E2E2E"));
            phoneBtn.setOnClickListener(null);
        } else {
            phoneBtn.setText(sendPhoneBtnTxt);
            phoneBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
            phoneBtn.setTextColor(Color.parseColor("#FFFFFF"));
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty trimmed field sends an empty number without the area code.
                    // Otherwise the area code is prefixed with no separator, so code 81 and input
                    // " 9012 " send 819012.
                    if (countryCodesEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        sendPhoneNumber = "";
                    } else {
                        sendPhoneNumber = selectAreaCode + countryCodesEditText.getText().toString().trim();
                    }
                    npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.CheckVerifyCode, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, sendPhoneNumber, "", "");
                }
            });
        }

        phoneBtn.setTextSize(50);
        // The size fitted here is reused for the SMS and next buttons, so all three are sized
        // against sendPhoneBtnTxt.
        float buttonPixelSize = adjustTvTextHeightSize(phoneBtn, bannershortside / 12, sendPhoneBtnTxt);
        phoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPixelSize);
        phoneBtn.setTypeface(Typeface.DEFAULT_BOLD);
        phoneLayout.addView(phoneBtn);


        LinearLayout setRightLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams ll_secondLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_secondLayoutParams2.weight = 1;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            ll_secondLayoutParams2.setMargins(bannershortside / 60, 0, 0, 0);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            ll_secondLayoutParams2.setMargins(0, bannershortside / 60, 0, 0);
        }
        setRightLayout.setLayoutParams(ll_secondLayoutParams2);
        setRightLayout.setOrientation(LinearLayout.VERTICAL);
        secondLayout.addView(setRightLayout);


        TextView smsTextView = new TextView(mAct);
        smsTextView.setText(secondSmsTitle);
        smsTextView.setTextColor(Color.parseColor("#6B6A65"));
        smsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        setRightLayout.addView(smsTextView);

        smsEditText = null;
        smsEditText = new EditText(mAct);
        LinearLayout.LayoutParams clearEditTextParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 13);
        clearEditTextParams2.weight = 1;
        clearEditTextParams2.setMargins(0, 0, 0, bannershortside / 90);
        smsEditText.setLayoutParams(clearEditTextParams2);
        // The bound state also blocks typing the SMS code.
        if (isBinded) {
            smsEditText.setFocusable(false);
            smsEditText.setFocusableInTouchMode(false);
            smsEditText.setKeyListener(null);
        }
        smsEditText.setSingleLine(true);
        smsEditText.setPadding(0, 0, 0, 0);
        smsEditText.setTextColor(Color.BLACK);
        smsEditText.setHintTextColor(Color.GRAY);
        smsEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        smsEditText.setHint(TextBox_Placeholder2);
        smsEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        smsEditText.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        // The SMS code input is capped at 10 characters.
        smsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        setRightLayout.addView(smsEditText);


        smsBtn = null;
        smsBtn = new Button(mAct);
        smsBtn.setPadding(0, bannershortside / 90, 0, 0);
        smsBtn.setId(Button.generateViewId());
        RelativeLayout.LayoutParams smsBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        smsBtn.setLayoutParams(smsBtnParams);
        if (isBinded) {
            smsBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
            smsBtn.setText(ButtonText2_3);
            smsBtn.setTextColor(Color.parseColor("#2E2E2E"));
            smsBtn.setOnClickListener(null);
        } else {
            smsBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
            smsBtn.setText(sendVerificationPhoneBtnTxt);
            smsBtn.setTextColor(Color.parseColor("#2E2E2E"));
            smsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicks before a successful verification reply do nothing. The request sends
                    // smsPhoneNumber, the number the server accepted, with the trimmed code. Its
                    // from value is 5 for page type 0, 7 for type 1 and empty otherwise.
                    if (isSendSMS) {
                        if (vipProgressDialog == null) {
                            vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                        }
                        vipProgressDialog.setCancelable(false);
                        vipProgressDialog.show();
                        String from = "";
                        if (bindingPageType == 0) {
                            from = "5";
                        } else if (bindingPageType == 1) {
                            from = "7";
                        }
                        npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.BindPhoneAccount, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, smsPhoneNumber, smsEditText.getText().toString().trim(), from);
                    }
                }
            });
        }
        smsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPixelSize);
        smsBtn.setTypeface(Typeface.DEFAULT_BOLD);
        setRightLayout.addView(smsBtn);


        // Only landscape gets a divider between the inputs and the button row, one two-hundredth
        // of the short side thick: 720 gives 3 px.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            View line = new View(mAct);
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannershortside / 200);
            line.setBackgroundColor(Color.parseColor("#CEC9AD"));
            line.setLayoutParams(lineLayoutParams);
            secondOutSideLayout.addView(line);
        }


        LinearLayout buttonLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.setMargins(0, bannershortside / 30, 0, bannershortside / 30);
        buttonLayout.setLayoutParams(btnLayoutParams);
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        }
        secondOutSideLayout.addView(buttonLayout);

        // In landscape an empty weighted spacer shares the row with the next button, pushing the
        // button into the right half.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            LinearLayout buttonMain = new LinearLayout(mAct);
            LinearLayout.LayoutParams btnMainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            btnMainParams.weight = 1;
            btnMainParams.setMargins(0, 0, bannershortside / 60, 0);
            buttonMain.setLayoutParams(btnMainParams);
            buttonLayout.addView(buttonMain);
        }

        nextPageBtn = null;
        nextPageBtn = new Button(mAct);
        nextPageBtn.setPadding(0, bannershortside / 90, 0, 0);
        nextPageBtn.setId(Button.generateViewId());
        // The next button looks active only when already bound, and a BindPhoneAccount success
        // switches it later. Its click handler is the same in both cases.
        if (isBinded) {
            nextPageBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
        } else {
            nextPageBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor2")));
        }
        LinearLayout.LayoutParams nextBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        nextBtnParams.weight = 1;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            nextBtnParams.setMargins(bannershortside / 60, 0, 0, 0);
        }
        nextPageBtn.setLayoutParams(nextBtnParams);
        nextPageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPixelSize);
        nextPageBtn.setText(ButtonText3);

        nextPageBtn.setTextColor(Color.parseColor("#FFFFFF"));

        nextPageBtn.setTypeface(Typeface.DEFAULT_BOLD);
        buttonLayout.addView(nextPageBtn);
        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the final check with no phone data. Its reply decides whether to show the
                // messaging page, close the window or only show a message.
                if (vipProgressDialog == null) {
                    vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                }
                vipProgressDialog.setCancelable(false);
                vipProgressDialog.show();
                npvipHttpClient.vipHttpConnection(mAct, NPVIPCommandType.FianlCheckBinded, LocalData.getNPUid(mAct, true), AuthHttpClient.AppID, "", "", "");
            }
        });

    }


    /**
     * Replaces page two with the messaging-account page: an input with a clear button, a reminder
     * line and the Note HTML in a scrolling WebView. Submitting sends bindedPhoneNumber,
     * CommunicationSoftWare and the trimmed input through bindingCommunication, whose reply comes
     * back as CommunicationBIND.
     */
    private void CommunicationView() {
        baseLodingRelativeLayout.removeAllViews();
        titleView.setText(titleArray[2]);

        LinearLayout thirdOutSideLayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams thirdOutSideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        thirdOutSideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        thirdOutSideLayout.setLayoutParams(thirdOutSideLayoutParams);
        thirdOutSideLayout.setOrientation(LinearLayout.VERTICAL);
        baseLodingRelativeLayout.addView(thirdOutSideLayout);


        LinearLayout thirdBodyLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams tv2_3Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv2_3Params.weight = 1;
        thirdBodyLayout.setLayoutParams(tv2_3Params);
        thirdBodyLayout.setOrientation(LinearLayout.VERTICAL);
        thirdOutSideLayout.addView(thirdBodyLayout);


        TextView bodyBigTitleView = new TextView(mAct);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, bannershortside / 80, 0, 0);
        bodyBigTitleView.setLayoutParams(tvParams);
        bodyBigTitleView.setText(thirdContentTitle);
        bodyBigTitleView.setTextColor(Color.parseColor("#6B6A65"));
        bodyBigTitleView.setTextSize(53);
        float pixel = adjustTvTextHeightSize(bodyBigTitleView, bannershortside / 13, vipTitle);
        bodyBigTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        bodyBigTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        thirdBodyLayout.addView(bodyBigTitleView);


        LinearLayout twoLayout2 = new LinearLayout(mAct);
        LinearLayout.LayoutParams ll_2_1Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        twoLayout2.setLayoutParams(ll_2_1Layout);
        twoLayout2.setOrientation(LinearLayout.VERTICAL);
        thirdBodyLayout.addView(twoLayout2);

        LinearLayout setLeftLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams setLeftLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Landscape puts the reminder beside the input, and portrait puts it below.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            setLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            setLeftLayout.setOrientation(LinearLayout.VERTICAL);
        }
        setLeftLayoutParams.setMargins(0, 0, 0, bannershortside / 60);
        setLeftLayout.setLayoutParams(setLeftLayoutParams);
        twoLayout2.addView(setLeftLayout);

        // The border drawable sits on this row so the EditText and its clear button look like one
        // field. The EditText's own background is removed for the same reason.
        LinearLayout clearEditLayout = new LinearLayout(mAct);
        clearEditLayout.setOrientation(LinearLayout.HORIZONTAL);
        clearEditLayout.setPadding(0, 0, 0, 0);
        clearEditLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        clearEditLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams clearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 13);
        clearLayoutParams.weight = 1;
        clearEditLayout.setLayoutParams(clearLayoutParams);
        setLeftLayout.addView(clearEditLayout);


        clearEditText = null;
        clearEditText = new EditText(mAct);
        clearEditText.setBackground(null);
        LinearLayout.LayoutParams clearEditTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 13);
        clearEditTextParams.setMargins(0, 0, 0, 0);
        clearEditTextParams.weight = 1;
        clearEditText.setLayoutParams(clearEditTextParams);
        clearEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        clearEditText.setHint(thirdLineHint);
        clearEditText.setHintTextColor(Color.GRAY);
        clearEditText.setSingleLine(true);
        clearEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        clearEditText.setTextColor(Color.BLACK);

        clearEditLayout.addView(clearEditText);

        ImageButton clearBtn = new ImageButton(mAct);
        LinearLayout.LayoutParams clearBtnParams = new LinearLayout.LayoutParams(bannershortside / 14, bannershortside / 14);
        clearBtnParams.gravity = Gravity.CENTER_VERTICAL;
        clearBtn.setLayoutParams(clearBtnParams);
        clearBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "vip_clear2"));
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearEditText.setText("");
            }
        });
        clearEditLayout.addView(clearBtn);

        TextView reminderTextView = new TextView(mAct);
        LinearLayout.LayoutParams tvParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams3.weight = 1;
        reminderTextView.setLayoutParams(tvParams3);
        reminderTextView.setPadding(0, 0, 0, 0);
        reminderTextView.setTextSize(48);
        reminderTextView.setGravity(Gravity.CENTER_VERTICAL);
        float pixelSize = adjustTvTextHeightSize(reminderTextView, bannershortside / 15, thirdLineRemind);
        reminderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        reminderTextView.setText(thirdLineRemind);
        reminderTextView.setTextColor(Color.GRAY);
        setLeftLayout.addView(reminderTextView);


        LinearLayout setRightLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams setRightLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setRightLayoutParams.setMargins(0, bannershortside / 60, 0, 0);
        setRightLayout.setLayoutParams(setRightLayoutParams);
        setRightLayout.setOrientation(LinearLayout.VERTICAL);
        twoLayout2.addView(setRightLayout);


        TextView smsTextView = new TextView(mAct);
        smsTextView.setText(thirdRemainTitle);
        smsTextView.setTextColor(Color.parseColor("#6B6A65"));
        smsTextView.setTextSize(50);
        pixelSize = adjustTvTextHeightSize(smsTextView, bannershortside / 14, thirdRemainTitle);
        smsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        smsTextView.setTypeface(Typeface.DEFAULT_BOLD);
        setRightLayout.addView(smsTextView);

        ScrollView webViewScroll = new ScrollView(mAct);
        LinearLayout.LayoutParams wvParams = null;
        // The note area is a third of the short side in landscape and a third of the long side
        // otherwise: 720 gives 240 px and 1280 gives 426 px.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannershortside / 3);
        } else {
            wvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 3);
        }
        wvParams.weight = 1;
        webViewScroll.setLayoutParams(wvParams);
        webViewScroll.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_edittext_border"));
        setRightLayout.addView(webViewScroll);

        WebView remarkWV = new WebView(mAct);
        remarkWV.setFocusable(false);
        LinearLayout.LayoutParams remarkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        remarkWV.setLayoutParams(remarkParams);
        remarkWV.getSettings().setJavaScriptEnabled(true);
        // The Note string from the Page3 JSON is rendered as HTML with a null base URL.
        remarkWV.loadDataWithBaseURL(null, thirdRemainTxt, "text/html", "utf-8", null);
        webViewScroll.addView(remarkWV);

        LinearLayout buttonLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.setMargins(0, bannershortside / 30, 0, bannershortside / 30);
        buttonLayout.setLayoutParams(btnLayoutParams);
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        }
        thirdOutSideLayout.addView(buttonLayout);


        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            LinearLayout buttonMain = new LinearLayout(mAct);
            LinearLayout.LayoutParams btnMainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            btnMainParams.weight = 1;
            btnMainParams.setMargins(0, 0, bannershortside / 60, 0);
            buttonMain.setLayoutParams(btnMainParams);
            buttonLayout.addView(buttonMain);
        }


        Button finalEndBtn = new Button(mAct);
        finalEndBtn.setPadding(0, bannershortside / 90, 0, 0);
        finalEndBtn.setId(Button.generateViewId());
        finalEndBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
        LinearLayout.LayoutParams finalEndBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            finalEndBtnParams.setMargins(bannershortside / 60, 0, 0, 0);
        }
        finalEndBtnParams.weight = 1;
        finalEndBtn.setLayoutParams(finalEndBtnParams);
        finalEndBtn.setTextSize(50);
        // The fit uses sendPhoneBtnTxt and the short side over 12, as on page two, so the buttons
        // on both pages come out the same size.
        float buttonPixelSize = adjustTvTextHeightSize(finalEndBtn, bannershortside / 12, sendPhoneBtnTxt);
        finalEndBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonPixelSize);
        finalEndBtn.setText(sendDataBtnTxt);
        finalEndBtn.setTextColor(Color.parseColor("#FFFFFF"));
        finalEndBtn.setTypeface(Typeface.DEFAULT_BOLD);
        buttonLayout.addView(finalEndBtn);
        finalEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vipProgressDialog == null) {
                    vipProgressDialog = NPVIPProgressDialog.createDialog(mAct);
                }
                vipProgressDialog.setCancelable(false);
                vipProgressDialog.show();
                npvipHttpClient.bindingCommunication(bindedPhoneNumber, CommunicationSoftWare, clearEditText.getText().toString().trim());
            }
        });
    }

    /**
     * Shows the last page after clearing the body. It displays the gift name in a read-only field
     * with its label and loads the banner image from EventBNUrl in the background. Its close
     * button reports 899.
     */
    private void GiftView() {
        baseLodingRelativeLayout.removeAllViews();
        titleView.setText(titleArray[3]);

        LinearLayout fourOutSideLayout = new LinearLayout(mAct);
        RelativeLayout.LayoutParams fourOutSideLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fourOutSideLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fourOutSideLayout.setLayoutParams(fourOutSideLayoutParams);
        fourOutSideLayout.setOrientation(LinearLayout.VERTICAL);
        baseLodingRelativeLayout.addView(fourOutSideLayout);


        LinearLayout fourBodyLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams fourBodyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fourBodyLayoutParams.weight = 1;
        fourBodyLayout.setLayoutParams(fourBodyLayoutParams);
        fourBodyLayout.setOrientation(LinearLayout.VERTICAL);
        fourOutSideLayout.addView(fourBodyLayout);


        TextView fourBodyBigTitleView = new TextView(mAct);
        LinearLayout.LayoutParams fourBodyBigTitleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fourBodyBigTitleViewParams.setMargins(0, bannershortside / 80, 0, 0);
        fourBodyBigTitleView.setLayoutParams(fourBodyBigTitleViewParams);
        fourBodyBigTitleView.setText(fourthContentTitle);
        fourBodyBigTitleView.setTextColor(Color.parseColor("#666666"));
        fourBodyBigTitleView.setTextSize(53);
        // Gift-page text is fitted to the short side over 14 (720 gives 51 px), and the same size
        // is used for the gift name and its label.
        float pixelSize = adjustTvTextHeightSize(fourBodyBigTitleView, bannershortside / 14, vipTitle);
        fourBodyBigTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        fourBodyLayout.addView(fourBodyBigTitleView);

        RelativeLayout giftRLayout = new RelativeLayout(mAct);
        LinearLayout.LayoutParams giftRLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        giftRLayoutParams.weight = 1;
        giftRLayout.setLayoutParams(giftRLayoutParams);
        fourBodyLayout.addView(giftRLayout);

        FrameLayout giftNameFLayout = new FrameLayout(mAct);
        // A generated id lets the label be placed relative to this frame.
        giftNameFLayout.setId(FrameLayout.generateViewId());
        giftNameFLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
        RelativeLayout.LayoutParams giftFLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        giftFLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        giftNameFLayout.setLayoutParams(giftFLayoutParams);
        giftRLayout.addView(giftNameFLayout);

        EditText giftNameEditText = new EditText(mAct);
        giftNameEditText.setFocusable(false);
        giftNameEditText.setFocusableInTouchMode(false);
        giftNameEditText.setTextColor(Color.parseColor("#2E2E2E"));
        giftNameEditText.setBackground(null);
        FrameLayout.LayoutParams giftNameEditTextParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        giftNameEditTextParams.gravity = Gravity.CENTER;
        giftNameEditText.setLayoutParams(giftNameEditTextParams);
        giftNameEditText.setSingleLine(true);
        giftNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        giftNameEditText.setText(GiftName);
        giftNameFLayout.addView(giftNameEditText);


        TextView giftGetTextView = new TextView(mAct);
        giftGetTextView.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams giftGetLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Landscape puts the label left of the gift name and vertically centred; portrait puts it
        // above the name, aligned to its left edge.
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            giftGetLayoutParams.addRule(RelativeLayout.LEFT_OF, giftNameFLayout.getId());
            giftGetLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            giftGetLayoutParams.setMargins(0, 0, bannershortside / 60, 0);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            giftGetLayoutParams.setMargins(0, 0, 0, bannershortside / 60);
            giftGetLayoutParams.addRule(RelativeLayout.ABOVE, giftNameFLayout.getId());
            giftGetLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, giftNameFLayout.getId());
        }
        giftGetTextView.setLayoutParams(giftGetLayoutParams);
        giftGetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        giftGetTextView.setText(fourthGiftTxt);
        giftRLayout.addView(giftGetTextView);

        LinearLayout fourBonusLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams fourBonusLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fourBonusLayoutParams.setMargins(0, bannershortside / 30, 0, bannershortside / 30);
        fourBonusLayout.setLayoutParams(fourBonusLayoutParams);
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            fourBonusLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            fourBonusLayout.setOrientation(LinearLayout.VERTICAL);
        }
        fourOutSideLayout.addView(fourBonusLayout);


        ImageView gitfImageView = new ImageView(mAct);
        LinearLayout.LayoutParams gitfImageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 9);
        gitfImageViewParams.weight = 1;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            gitfImageViewParams.setMargins(0, 0, bannershortside / 60, 0);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            gitfImageViewParams.setMargins(0, 0, 0, bannershortside / 60);
        }
        gitfImageView.setLayoutParams(gitfImageViewParams);
        gitfImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The download task fills the ImageView when it completes, so the layout is built without
        // waiting for it.
        NPVIPDownLoadImageTask task = new NPVIPDownLoadImageTask(gitfImageView);
        task.execute(EventBNUrl);

        fourBonusLayout.addView(gitfImageView);


        Button fourEndBtn = new Button(mAct);
        fourEndBtn.setPadding(0, bannershortside / 90, 0, 0);
        fourEndBtn.setId(Button.generateViewId());
        fourEndBtn.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "vip_btn_seletor")));
        LinearLayout.LayoutParams fourEndBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        fourEndBtnParams.gravity = Gravity.BOTTOM;
        fourEndBtnParams.weight = 1;
        if (vipBindingOrientation == NP_LANDSCAPE_ORIENTATION) {
            fourEndBtnParams.setMargins(bannershortside / 60, 0, 0, 0);
        } else if (vipBindingOrientation == NP_PORTRAIT_ORIENTATION) {
            fourEndBtnParams.setMargins(0, bannershortside / 60, 0, 0);
        }
        fourEndBtn.setLayoutParams(fourEndBtnParams);
        fourEndBtn.setTextSize(50);
        // The close button is fitted the same way as the other pages' buttons.
        pixelSize = adjustTvTextHeightSize(fourEndBtn, bannershortside / 12, sendPhoneBtnTxt);
        fourEndBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        fourEndBtn.setText(fourthCloseBtnTxt);
        fourEndBtn.setTextColor(Color.parseColor("#FFFFFF"));
        fourEndBtn.setTypeface(Typeface.DEFAULT_BOLD);
        fourBonusLayout.addView(fourEndBtn);
        fourEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWindowslistener != null) {
                    mWindowslistener.onEvent(899, "close windows");
                }
            }
        });
    }

    /**
     * Returns a text size in pixels at which one line of tv's font fits targetHeight, less
     * vertical padding and a 10 px allowance. A room of zero or less returns 20; a target of 60
     * with no padding gives 50 px. Starting from tv's current paint size, it drops 2 px per step
     * while descent minus ascent exceeds the room, so a size that already fits is returned
     * unchanged. Callers apply the result with COMPLEX_UNIT_PX.
     */
    public static float adjustTvTextHeightSize(final TextView tv, int targetHeight, String value) {
        int avaiHeight = targetHeight - tv.getPaddingTop() - tv.getPaddingBottom() - 10;
        Log.d("abc", "avaiHeight = " + avaiHeight);
        if (avaiHeight <= 0) {
            return 20;
        }
        // Working on a copy of the paint keeps the trial sizes off the view itself.
        TextPaint tvTextPaint = new TextPaint(tv.getPaint());
        float oldTextSize = tvTextPaint.getTextSize();
        float textSize = oldTextSize;
        // Shrink the text in 2px steps until one line fits into the available height
        while (tvTextPaint.getFontMetrics().descent - tvTextPaint.getFontMetrics().ascent > avaiHeight) {
            Log.d("abc", "height12 = " + (tvTextPaint.getFontMetrics().descent - tvTextPaint.getFontMetrics().ascent));
            // Each pass shrinks by 2 px and measures again, so the result differs from the
            // starting size by an even number of pixels.
            textSize -= 2;
            tvTextPaint.setTextSize(textSize);
        }
        return textSize;
    }

    /**
     * Parses the page-text JSON: arrays Page1 to Page4, whose first object holds that page's
     * strings, and an AreaCode array of Area, AreaCode and Description objects. A missing page key
     * or field is logged and returns before BingingView, so the body keeps its spinner. Errors in
     * the AreaCode entries are caught separately, leaving the area arrays partly filled while the
     * rest still loads.
     */
    private void processVIPJsonData(String value, int commandType) {
        try {
            JSONObject socket_JSON = new JSONObject(value);
            JSONArray page1_JsonArray = socket_JSON.getJSONArray("Page1");
            JSONArray page2_JsonArray = socket_JSON.getJSONArray("Page2");
            JSONArray page3_JsonArray = socket_JSON.getJSONArray("Page3");
            JSONArray page4_JsonArray = socket_JSON.getJSONArray("Page4");
            JSONArray page5_JsonArray = socket_JSON.getJSONArray("AreaCode");
            try {

                // The three area arrays are given the same length so one index describes one
                // region.
                AreaArray = new String[page5_JsonArray.length()];
                AreaCodeArray = new String[page5_JsonArray.length()];
                DescriptionArray = new String[page5_JsonArray.length()];
                for (int index = 0; index < page5_JsonArray.length(); index++) {
                    AreaArray[index] = page5_JsonArray.getJSONObject(index).getString("Area");
                    AreaCodeArray[index] = page5_JsonArray.getJSONObject(index).getString("AreaCode");
                    DescriptionArray[index] = page5_JsonArray.getJSONObject(index).getString("Description");
                }

            } catch (Exception e) {
                Log.e("", "Exception e = " + e.toString());
            }


            // titleArray[i] holds the BigTitle of page i+1. BingingView, CommunicationView and
            // GiftView use entries 1, 2 and 3.
            titleArray = null;
            titleArray = new String[]{page1_JsonArray.getJSONObject(0).getString("BigTitle"), page2_JsonArray.getJSONObject(0).getString("BigTitle"),
                    page3_JsonArray.getJSONObject(0).getString("BigTitle"), page4_JsonArray.getJSONObject(0).getString("BigTitle")};

            vipImageURL = page1_JsonArray.getJSONObject(0).getString("EventBNUrl");
            checkBoxTxt = page1_JsonArray.getJSONObject(0).getString("CheckText");
            nextPageTxt = page1_JsonArray.getJSONObject(0).getString("ButtonText1");
            secondContentTitle = page2_JsonArray.getJSONObject(0).getString("MainTitle");
            secondPhoneTitle = page2_JsonArray.getJSONObject(0).getString("SubTitle1");
            secondSmsTitle = page2_JsonArray.getJSONObject(0).getString("SubTitle2");
            sendPhoneBtnTxt = page2_JsonArray.getJSONObject(0).getString("ButtonText1_1");
            sendVerificationPhoneBtnTxt = page2_JsonArray.getJSONObject(0).getString("ButtonText2_1");
            TextBox_Placeholder1 = page2_JsonArray.getJSONObject(0).getString("TextBox_Placeholder1");
            TextBox_Placeholder2 = page2_JsonArray.getJSONObject(0).getString("TextBox_Placeholder2");
            ButtonText3 = page2_JsonArray.getJSONObject(0).getString("ButtonText3");
            ButtonText2_2 = page2_JsonArray.getJSONObject(0).getString("ButtonText2_2");
            ButtonText2_3 = page2_JsonArray.getJSONObject(0).getString("ButtonText2_3");
            ButtonText1_3 = page2_JsonArray.getJSONObject(0).getString("ButtonText1_3");

            thirdContentTitle = page3_JsonArray.getJSONObject(0).getString("MainTitle");
            thirdLineHint = page3_JsonArray.getJSONObject(0).getString("TextBox_Placeholder1");
            thirdLineRemind = page3_JsonArray.getJSONObject(0).getString("SubTitle1");
            thirdRemainTitle = page3_JsonArray.getJSONObject(0).getString("SubTitle2");
            thirdRemainTxt = page3_JsonArray.getJSONObject(0).getString("Note");
            sendDataBtnTxt = page3_JsonArray.getJSONObject(0).getString("ButtonText1");
            CommunicationSoftWare = page3_JsonArray.getJSONObject(0).getString("CommunicationSoftWare");
            fourthContentTitle = page4_JsonArray.getJSONObject(0).getString("MainTitle");
            fourthGiftTxt = page4_JsonArray.getJSONObject(0).getString("SubTitle1");
            fourthCloseBtnTxt = page4_JsonArray.getJSONObject(0).getString("ButtonText1");
            EventBNUrl = page4_JsonArray.getJSONObject(0).getString("EventBNUrl");
            GiftName = page4_JsonArray.getJSONObject(0).getString("GiftName");

            // Page two is built only after every field above has been set.
            BingingView(NPToolListVIPType.VIP_BINDING);
        } catch (Exception e) {
            Log.i("VIPClient", e.toString());
        }


    }

    /**
     * Callback to the host window. Result 899 comes from the back button after binding finished,
     * from a type-1 final check and from the gift page's close button. Result 0 comes from the
     * back button before binding finished.
     */
    public interface OnBindingWindowsStateListener {
        void onEvent(int result, String message);
    }
}
