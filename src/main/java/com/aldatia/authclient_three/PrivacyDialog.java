/*
 * Builds its whole view tree in code when setDialogContentView is called. Margins and padding are
 * taken as fractions of the dialog's width and height, and npOrientation picks the landscape or
 * portrait background. The setters only store values, so the needed order is: construct, set size,
 * orientation, language, button size and listener, then setDialogContentView, then show. Texts and
 * drawables are looked up by name in the host app's resources through NPUtil. The accept button
 * only forwards its click to the listener, and nothing in the class dismisses the dialog, so
 * closing it is left to that listener.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * The privacy notice shown on a first install, laid out like MaintainDialog: a title, the notice
 * with links to the terms of service (NPPlayGameSDK.MemberURL) and the privacy policy
 * (NPPlayGameSDK.PrivacyURL), opened in the set language, and one accept button.
 */
public class PrivacyDialog extends Dialog {

    private Activity mAct;
    private int height;
    private int width;
    /**
     * Name of the drawable looked up at build time for the accept button's background.
     */
    private String buttonBg = "btn";
    private int buttonType = 0;

    /**
     * Both stay 0 unless setButtonWidthHeight is called before building, and 0 gives the button
     * container no size.
     */
    private int buttonWidth;
    private int buttonHeight;

    /**
     * Empty by default, which gives links ending in "lang=" with no value.
     */
    private String language = "";
    private int npOrientation = 0; //0 == landscape,  1==portrait;

    private onPrivacyListener privacyListener;

    public interface onPrivacyListener
    {
        void onClick(View v);
    }

    /**
     * The dialog cannot be cancelled by Back or by touching outside it: only accepting closes it.
     */
    public PrivacyDialog(Activity act, int width, int height, int style) {
        super(act, style);
        this.mAct = act;
        this.height = height;
        this.width = width;
        // A window feature must be requested before any content is set; the content is set later,
        // in setDialogContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * Builds the views now, so size, orientation and language must be set before this call.
     */
    public PrivacyDialog setDialogContentView(int buttonType) {
        this.buttonType = buttonType;
        // The content is built from the width, height and orientation current at this moment. The
        // window attributes are applied to it afterwards.
        this.setContentView(dialogUI(mAct));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is sized in pixels as given, overriding the size from the theme.
        lp.width = this.width;
        lp.height = this.height;
        // dimAmount takes effect only with FLAG_DIM_BEHIND, added below. 0.4 darkens the screen
        // behind the dialog by 40%.
        lp.dimAmount = 0.4f;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public PrivacyDialog setOrientation(int o) {
        // Any value other than 0 or 1 leaves the background and the scroll padding unset.
        npOrientation = o;
        return this;
    }

    public PrivacyDialog setWidthHeight(int width , int height){
        this.width = width;
        this.height = height;
        return this;
    }

    public PrivacyDialog setButtonWidthHeight(int width , int height){
        buttonWidth = width;
        buttonHeight = height;
        return this;
    }

    /**
     * The locale, URL-encoded (for example "zh_TW"), that the linked pages are asked for.
     */
    public PrivacyDialog setLanguage(String language) {
        this.language = language;
        return this;
    }

    public PrivacyDialog setPrivacyListener(onPrivacyListener listener){
        privacyListener = listener;
        return this;
    }

    private String withLanguage(String url) {
        // Appends lang as a new query or adds it to an existing one, e.g. "page" with "zh_TW"
        // becomes "page?lang=zh_TW", and "page?a=1" becomes "page?a=1&lang=zh_TW".
        return url + (url.contains("?") ? "&" : "?") + "lang=" + language;
    }

    private View dialogUI(Activity act)
    {
        RelativeLayout dialog_LY = new RelativeLayout(act);
        dialog_LY.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        if (npOrientation == 0) {
            // getIDFromDrawable returns 0 for a missing drawable, and setBackgroundResource(0)
            // just leaves the layout without a background.
            dialog_LY.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "board_horizontal"));
        } else if (npOrientation == 1) {
            dialog_LY.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "board_straight"));
        }

        LinearLayout mContainer = new LinearLayout(act);
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mContainer.setOrientation(LinearLayout.VERTICAL);
        dialog_LY.addView(mContainer);

        // The long side sets the margins, as in MaintainDialog.
        int margin = npOrientation == 1 ? this.height / 13 : this.width / 13;

        TextView titleTextView = new TextView(act);
        LinearLayout.LayoutParams lp_titleTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top margin from the long side, e.g. a landscape dialog 1300 pixels wide gets 100 pixels.
        lp_titleTextView.setMargins(0, margin, 0, 0);
        titleTextView.setLayoutParams(lp_titleTextView);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        // getStringFromXml throws when the string is missing, so the host app must provide every
        // string this dialog uses.
        titleTextView.setText(NPUtil.getStringFromXml(mAct, "np_private_dialog_title"));
        mContainer.addView(titleTextView);

        ScrollView scrollTextView = new ScrollView(mAct);
        scrollTextView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams lp_scrollTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the scroll area take whatever height the title and button leave, which
        // keeps the button on screen however long the notice is.
        lp_scrollTextView.weight = 1;
        scrollTextView.setLayoutParams(lp_scrollTextView);
        if (npOrientation == 0) {
            // Landscape padding crosses the axes: side padding comes from the height and
            // top/bottom padding from the width. For example, a 1200x600 dialog gets 100 pixels at
            // the sides and 54 at top and bottom.
            scrollTextView.setPadding(this.height / 6, this.width / 22, this.height / 6, this.width / 22);
        } else if (npOrientation == 1) {
            // Portrait: a 600x1200 dialog gets 66 pixels of padding on every side (600/9 and
            // 1200/18).
            scrollTextView.setPadding(this.width / 9, this.height / 18, this.width / 9, this.height / 18);
        }
        mContainer.addView(scrollTextView);

        // The same notice as the consent dialog: service link first, privacy link second.
        String msgStr = NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content1")
                + "<a href=\"" + withLanguage(NPPlayGameSDK.MemberURL) + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_service") + "</a>"
                + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content2")
                + "<a href=\"" + withLanguage(NPPlayGameSDK.PrivacyURL) + "\">" + NPUtil.getStringFromXml(mAct, "np_privacy_privacy") + "</a>"
                + NPUtil.getStringFromXml(mAct, "np_privacy_dialog_content3");
        TextView tv = new TextView(act);
        tv.setTextSize(16);
        tv.setTextColor(Color.GRAY);
        // Html.fromHtml turns the anchor tags into URL spans, and the LinkMovementMethod set below
        // makes them respond to taps.
        tv.setText(Html.fromHtml(msgStr));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        scrollTextView.addView(tv);

        FrameLayout centerButtonContainer = new FrameLayout(mAct);
        // The container takes the button's size, and the ImageButton inside fills it.
        LinearLayout.LayoutParams lp_centerButtonContainer = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        lp_centerButtonContainer.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin matches the title's top margin, so the layout is balanced top and
        // bottom.
        lp_centerButtonContainer.setMargins(0, 0, 0, margin);
        centerButtonContainer.setLayoutParams(lp_centerButtonContainer);
        mContainer.addView(centerButtonContainer);

        ImageButton centerButton = new ImageButton(mAct);
        centerButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        centerButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the button does nothing, and since the dialog cannot be
                // cancelled it then stays open.
                if (privacyListener != null) {
                    privacyListener.onClick(view);
                }
            }
        });
        centerButtonContainer.addView(centerButton);

        TextView buttonText = new TextView(mAct);
        buttonText.setTextColor(Color.WHITE);
        // The label is 17 sp in landscape and 15 sp otherwise.
        buttonText.setTextSize(npOrientation == 0 ? 17 : 15);
        buttonText.setText(NPUtil.getStringFromXml(mAct, "np_provicy_dialog_btn1"));
        FrameLayout.LayoutParams lp_buttonText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp_buttonText.gravity = Gravity.CENTER;
        buttonText.setLayoutParams(lp_buttonText);
        // Added after the ImageButton, so the FrameLayout draws the label on top of the button.
        centerButtonContainer.addView(buttonText);

        return dialog_LY;
    }
}
