/*
 * Builds its whole first page in the constructor, from sizes borrowed from the tool list's banner
 * layout, so the dialog has content before show() is called. Pages are swapped with showPage,
 * which always sets the content at banner size. firstPageView is built once and reused, so
 * returning from the binding pages keeps the check state. Binding results travel out through two
 * listeners: the global NPGameInfo.toollistVIPListener and the one given here. The check state
 * lives in isClick and is acted on only in dismiss.
 */
package com.aldatia.vip_three;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.tool.NPResolutionCounter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;
import com.aldatia.toollist_three.view.NPVIPBindingPage;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The VIP popup shown over the game. Its first page shows the server's banner, a "don't show
 * today" check and one button. Mode 0 (VVIP) goes on with the tool list's phone binding flow
 * (NPVIPBindingPage: phone and SMS code, communication id, gift) and reports 1 when the binding is
 * done; mode 1 (Gold VIP) opens the Gold VIP web page. Closing with the check set saves today's
 * date, so the SDK skips the popup for the rest of the day.
 */
public class NPVIPDialog extends Dialog {

    private static final String TAG = "NPVIPLog";
    /**
     * These are compared against the type by the next button; a type that is neither does nothing
     * on tap.
     */
    private static final int VIP_TYPE_VVIP = 0;
    private static final int VIP_TYPE_GOLD = 1;

    private Activity mAct;
    private int vipType;
    private Bundle vipBundle;
    private int vipOrientation;
    private OnVIPBindingListener mlistener;

    private int bannerWidth, bannerHeight;
    /**
     * These are -1 until the constructor fills them from NPResolutionCounter; every size on the
     * pages is a fraction of these two.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;

    private View firstPageView = null;
    private NPVIPBindingPage npvipBindingPage = null;
    private ImageButton checkedButton = null;
    /**
     * The state of the "don't show today" check, flipped by taps and read by dismiss.
     */
    private boolean isClick = false;

    /**
     * Codes: 1 when the phone binding is done. The SDK itself sends 10 (shown), -1 (closed) and
     * its own error codes on the same listener.
     */
    public interface OnVIPBindingListener {
        void onEvent(int code, String message);
    }

    /**
     * isTest is only logged, and themeResId goes to Dialog. l must not be null once a binding
     * event fires.
     */
    public NPVIPDialog(Activity act, int type, boolean isTest, Bundle bundle, int orientation, int themeResId, OnVIPBindingListener l) {
        super(act, themeResId);
        this.mAct = act;
        this.vipType = type;
        this.vipBundle = bundle;
        this.vipOrientation = orientation;
        this.mlistener = l;
        Log.d(TAG, "NPVIPDialog type = " + type + " , isTest = " + isTest);

        // The banner sizes are the tool list's, so the binding pages look as they do there.
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The long and short screen sides are passed whatever the orientation. Example: a 1920 x
        // 1080 screen gives unit = min(1728 / 19.5, 972 / 10.5) = 88.6, so bannerlongside is 1417
        // and bannershortside is 797.
        Bundle resolutionBundle = NPResolutionCounter.countbannerratio("", Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
        bannershortside = resolutionBundle.getInt("bannershortside");
        bannerlongside = resolutionBundle.getInt("bannerlongside");
        // Portrait stands the banner box upright, e.g. 797 wide by 1417 high; any other
        // orientation gives 1417 by 797.
        if (vipOrientation == NPVIPBindingPage.NP_PORTRAIT_ORIENTATION) {
            bannerWidth = bannershortside;
            bannerHeight = bannerlongside;
        } else {
            bannerWidth = bannerlongside;
            bannerHeight = bannershortside;
        }

        // Window features must be requested before any content is set, so this comes before
        // showPage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        firstPageView = createFirstPage();
        showPage(firstPageView);
    }

    private void showPage(View view) {
        // Every page is laid out in the same banner-sized box, so switching pages never resizes
        // the dialog.
        setContentView(view, new ViewGroup.LayoutParams(bannerWidth, bannerHeight));
    }

    /**
     * Title bar with the close button, the banner image, the check with its text, and the button
     * that goes on.
     */
    private View createFirstPage() {
        RelativeLayout baseRelativeLayout = new RelativeLayout(mAct);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));

        LinearLayout outSideLayout = new LinearLayout(mAct);
        // The column is nine tenths of the banner width and centred; with a width of 1417 that is
        // 1417 - 141 = 1276 px.
        RelativeLayout.LayoutParams outSideParams = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth / 10), bannerHeight);
        outSideParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        outSideLayout.setLayoutParams(outSideParams);
        outSideLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(outSideLayout);

        //Top Layout
        RelativeLayout topLayout = new RelativeLayout(mAct);
        topLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
        // The title bar is 2/11 of the short side: (797 * 2) / 11 = 144 px. The close button below
        // is (797 * 2) / 23 = 69 px square.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (bannershortside * 2) / 11));
        outSideLayout.addView(topLayout);

        ImageButton closeBtn = new ImageButton(mAct);
        closeBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams((bannershortside * 2) / 23, (bannershortside * 2) / 23);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtnParams);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the overridden dismiss, so a set check is saved on this path
                // too.
                dismiss();
            }
        });
        topLayout.addView(closeBtn);

        TextView titleView = new TextView(mAct);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth((bannerWidth * 2) / 3);
        titleView.setTextSize(53f);
        // The fit height passed is bannershortside / 11, half the title bar's 2/11, e.g. 72 px for
        // 797.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPVIPBindingPage.adjustTvTextHeightSize(titleView, bannershortside / 11, vipBundle.getString("firstTitle", "")));
        titleView.setText(vipBundle.getString("firstTitle", ""));
        titleView.setTextColor(Color.parseColor("#2E2E2E"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);
        topLayout.addView(titleView);

        //Banner
        ImageView bannerImageView = new ImageView(mAct);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Weight 1 with zero height lets the banner take whatever height the title bar and bottom
        // row leave.
        bannerParams.weight = 1;
        bannerParams.setMargins(0, bannershortside / 60, 0, bannershortside / 60);
        bannerImageView.setLayoutParams(bannerParams);
        bannerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image loads asynchronously; without an "imageURL" entry the task gets an empty
        // string.
        new NPVIPDownLoadImageTask(bannerImageView).execute(vipBundle.getString("imageURL", ""));
        outSideLayout.addView(bannerImageView);

        //Bottom: check and button
        LinearLayout bottomLayout = new LinearLayout(mAct);
        // The bottom row is sized from the long side in either orientation: 1417 / 12 = 118 px,
        // with a 797 / 30 = 26 px gap under it.
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerlongside / 12);
        bottomParams.setMargins(0, 0, 0, bannershortside / 30);
        bottomLayout.setLayoutParams(bottomParams);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        outSideLayout.addView(bottomLayout);

        LinearLayout checkLayout = new LinearLayout(mAct);
        LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        checkLayoutParams.weight = 1;
        checkLayout.setLayoutParams(checkLayoutParams);
        checkLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.addView(checkLayout);

        checkedButton = new ImageButton(mAct);
        checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_confirm"));
        // The check is 797 / 14 = 56 px square, the same height its text is fitted to.
        checkedButton.setLayoutParams(new LinearLayout.LayoutParams(bannershortside / 14, bannershortside / 14));
        checkLayout.addView(checkedButton);

        TextView checkTextView = new TextView(mAct);
        LinearLayout.LayoutParams checkTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkTextParams.setMargins(bannershortside / 90, 0, 0, 0);
        checkTextView.setLayoutParams(checkTextParams);
        checkTextView.setTextSize(50);
        checkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPVIPBindingPage.adjustTvTextHeightSize(checkTextView, bannershortside / 14, vipBundle.getString("checkBoxTxt", "")));
        checkTextView.setText(vipBundle.getString("checkBoxTxt", ""));
        checkTextView.setTextColor(Color.parseColor("#666666"));
        checkLayout.addView(checkTextView);

        // The check and its text both toggle; the date is saved only when the dialog closes.
        View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips isClick and swaps the drawable to match; tapping twice returns to
                // unchecked, and nothing is saved.
                isClick = !isClick;
                checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, isClick ? "btn_confirm2" : "btn_confirm"));
            }
        };
        checkedButton.setOnClickListener(checkListener);
        checkTextView.setOnClickListener(checkListener);

        Button nextBtn = new Button(mAct);
        nextBtn.setPadding(0, bannershortside / 90, 0, 0);
        nextBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn_seletor"));
        LinearLayout.LayoutParams nextBtnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // The check group and the button both have weight 1 and zero width, so they split the row
        // equally.
        nextBtnParams.weight = 1;
        nextBtn.setLayoutParams(nextBtnParams);
        nextBtn.setTextSize(50);
        // The button's text is fitted to the full row height, bannerlongside / 12.
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPVIPBindingPage.adjustTvTextHeightSize(nextBtn, bannerlongside / 12, vipBundle.getString("verificationBtnTxt", "")));
        nextBtn.setText(vipBundle.getString("verificationBtnTxt", ""));
        nextBtn.setTextColor(Color.parseColor("#FFFFFF"));
        nextBtn.setTypeface(Typeface.DEFAULT_BOLD);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vipType == VIP_TYPE_VVIP) {
                    showBindingPage();
                } else if (vipType == VIP_TYPE_GOLD) {
                    // The Gold VIP page opens in the browser and the popup closes.
                    mAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vipBundle.getString("webURL", ""))));
                    dismiss();
                }
            }
        });
        bottomLayout.addView(nextBtn);

        return baseRelativeLayout;
    }

    /**
     * Runs the tool list's binding pages inside the popup. Their back button returns to the first
     * page; the gift page's close button closes the popup. A fresh page is made each time, since a
     * page adds its views again on every start.
     */
    private void showBindingPage() {
        // A new page receives the tool list's banner sides and the "secondTitle" text from the
        // bundle.
        npvipBindingPage = new NPVIPBindingPage(mAct, vipOrientation, bannershortside, bannerlongside, vipBundle.getString("secondTitle", ""),
                new OnToollistVIPListener() {
                    @Override
                    public void onEvent(int code, String vipLevel) {
                        // The global VIP listener, when set, hears each binding event first, then
                        // this dialog's listener.
                        if (NPGameInfo.toollistVIPListener != null) {
                            NPGameInfo.toollistVIPListener.onEvent(code, vipLevel);
                        }
                        mlistener.onEvent(code, vipLevel);
                    }
                },
                new NPVIPBindingPage.OnBindingWindowsStateListener() {
                    @Override
                    public void onEvent(int result, String message) {
                        // Result 899 closes the popup. Any other result shows the kept first page
                        // again, with the check as it was.
                        if (result == 899) {
                            dismiss();
                        } else {
                            showPage(firstPageView);
                        }
                    }
                });
        showPage(npvipBindingPage.createBindingView(0));
    }

    /**
     * Every way of closing passes here; with the check set, today's date (yyyy-MM-dd) is kept.
     */
    @Override
    public void dismiss() {
        if (isClick) {
            // The date comes from the default time zone's calendar, so "today" is the device's
            // local day.
            CharSequence today = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime());
            LocalData.saveVIPDate(mAct, today.toString());
        }
        // The date is written before the window goes. It is saved even when the back key cancels
        // the dialog, since cancel ends in dismiss.
        super.dismiss();
    }
}
