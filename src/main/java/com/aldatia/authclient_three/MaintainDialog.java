/*
 * Builds a modal dialog in code with a board background, a bold centred title, a scrolling grey
 * message and one image button with a text label. Callers chain setters and then call
 * setDialogContentView, which builds the view tree through dialogUI and sizes the window.
 * Orientation, alignment, window size and button size are read only during that build, so they
 * must be set first. setTitle and setContent write into TextViews that the build creates, so they
 * work only afterwards. The button forwards its clicks to the onCenterListener, and the dialog
 * cannot be cancelled by the user.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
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

public class MaintainDialog  extends Dialog {

    /**
     * Activity used as the dialog's context and to look up drawables and strings by name.
     */
    private Activity mAct;
    /**
     * Window size in pixels, applied in setDialogContentView and used to derive margins and
     * padding; for example, the landscape title margin is width/13.
     */
    private int height;
    private int width;
    private static int default_width = 300;
    private static int default_height = 200;
    private BitmapDrawable backgroundDrawable1;
    private BitmapDrawable backgroundDrawable2;
    private String dialogBg = "";
    private String buttonBg = "btn";
    private String noneBackBg = "none";
    private int buttonType = 0;

    private int buttonWidth;
    private int buttonHeight;

    private boolean isConfirm = false;
    /**
     * Gravity flags for the message text; -1 means none was set, so the default gravity branch is
     * used.
     */
    private int align = -1;

    private TextView tv;
    private TextView titleTextView;
    /**
     * Any other value skips the background, margin and padding branches in dialogUI.
     */
    private int npOrientation = 0; //0 == landscape,  1==portrait;

    /**
     * Receives the centre button's clicks; when it is null, clicks do nothing.
     */
    private onCenterListener centerListener;

    public interface onCenterListener
    {
        void onClick(View view);
    }
    /**
     * Back press and outside touches cannot dismiss this dialog, so it closes only when code calls
     * dismiss. The title feature is removed here because requestWindowFeature must run before any
     * content view is set.
     */
    public MaintainDialog(Activity act, int width, int height, int style) {
        super(act,style);
        this.mAct = act;
        this.height = height;
        this.width = width;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * Builds the content view immediately, so later changes to orientation, alignment or button
     * size do not affect this dialog's layout. The window then gets the stored width and height,
     * is centred, and dims the activity behind it.
     */
    public MaintainDialog setDialogContentView(int buttonType) {
        this.buttonType = buttonType;
        this.setContentView(dialogUI(mAct));
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = this.width;
        lp.height = this.height;
        // The dim amount takes effect only together with the FLAG_DIM_BEHIND flag added below.
        lp.dimAmount = 0.4f;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    public MaintainDialog setOrientation(int o) {
        npOrientation = o;
        return this;
    }

    /**
     * Affects the layout only if called before setDialogContentView, which reads these values for
     * the window size and every derived margin.
     */
    public MaintainDialog setWidthHeight(int width , int height){
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * If this is never called, both sizes stay 0 and the button container is laid out with zero
     * width and height.
     */
    public MaintainDialog setButtonWidthHeight(int width , int height){
        buttonWidth = width;
        buttonHeight = height;
        return this;
    }
    public MaintainDialog setContentAlign(int align) {
        this.align = align;
        return this;
    }

    public MaintainDialog setCenterListener(onCenterListener listener){
        centerListener = listener;
        return this;
    }
    /**
     * titleTextView stays null until setDialogContentView has run, so call this afterwards.
     */
    public MaintainDialog setTitle(String title) {
        titleTextView.setText(title);
        return this;
    }
    public MaintainDialog setContent(String msg) {
        tv.setText(msg);
        return this;
    }

    /**
     * Builds the tree top-down: a RelativeLayout root with the board background holds a vertical
     * LinearLayout containing the title row, the message area and the button row. Margins and
     * padding are fractions of the dialog size chosen by orientation, and integer division
     * truncates them, so a width of 900 gives a 900/13 = 69 pixel margin.
     */
    private View dialogUI(Activity act)
    {
        int barHeight = 100;

        RelativeLayout dialog_LY = new RelativeLayout(act);
        RelativeLayout.LayoutParams lp_Dialog_LY = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog_LY.setLayoutParams(lp_Dialog_LY);
        // Drawables are resolved by name through NPUtil, so the app must ship drawables with these
        // names.
        if (npOrientation == 0) {
            dialogBg = "board_horizontal";
            dialog_LY.setBackgroundResource(NPUtil.getIDFromDrawable(mAct ,dialogBg));
        } else if(npOrientation == 1) {
            dialogBg = "board_straight";
            dialog_LY.setBackgroundResource(NPUtil.getIDFromDrawable(mAct ,dialogBg));
        }
        dialog_LY.setMinimumHeight(barHeight);

        LinearLayout mContainer = new LinearLayout(act);
        LinearLayout.LayoutParams lp_mContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mContainer.setLayoutParams(lp_mContainer);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        dialog_LY.addView(mContainer);

        LinearLayout titleContainer = new LinearLayout(act);
        LinearLayout.LayoutParams lp_titleContainer= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (npOrientation == 0) {
            // For example, a landscape width of 900 gives a 69 pixel top margin, and a portrait
            // height of 1300 gives 100.
            lp_titleContainer.setMargins(0,this.width/13,0,0);
        } else if(npOrientation == 1) {
            lp_titleContainer.setMargins(0,this.height/13,0,0);
        }
        titleContainer.setLayoutParams(lp_titleContainer);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.addView(titleContainer);

        titleTextView = new TextView(act);
        LinearLayout.LayoutParams lp_titleTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp_titleTextView.weight = 1;
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleTextView.setLayoutParams(lp_titleTextView);
        titleTextView.setTextColor(Color.BLACK);
        titleContainer.addView(titleTextView);

        RelativeLayout scroll_Container = new RelativeLayout(mAct);
        LinearLayout.LayoutParams lp_scroll_Container= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 makes the message area take all height left after the wrap-content title and
        // button rows.
        lp_scroll_Container.weight = 1;
        scroll_Container.setLayoutParams(lp_scroll_Container);
        if (npOrientation == 0) {
            // For a 900x500 landscape dialog, the left and right padding is 500/6 = 83 and the top
            // and bottom padding is 900/22 = 40.
            scroll_Container.setPadding(this.height / 6 , this.width / 22, this.height / 6 , this.width / 22);
        } else if(npOrientation == 1) {
            scroll_Container.setPadding(this.width / 9 , this.height / 18, this.width / 9 , this.height / 18);
        }
        mContainer.addView(scroll_Container);


        ScrollView scrollTextView = new ScrollView(mAct);
        // The ScrollView lets a long message scroll inside the weighted area without showing a
        // bar.
        scrollTextView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams lp_scrollTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        scrollTextView.setLayoutParams(lp_scrollTextView);
        scroll_Container.addView(scrollTextView);

        tv = new TextView(act);
        tv.setTextSize(16);
        LinearLayout.LayoutParams lp_mTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A value from setContentAlign is applied directly as Gravity flags.
        if(align != -1){
            tv.setGravity(align);
        }
        else
        {
            tv.setGravity(Gravity.LEFT);
            tv.setGravity(Gravity.TOP);
        }
        tv.setLayoutParams(lp_mTV);
        tv.setTextColor(Color.GRAY);
        scrollTextView.addView(tv);

        LinearLayout bottomButtonContainer = new LinearLayout(act);
        LinearLayout.LayoutParams lp_btnContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (npOrientation == 0) {
            lp_btnContainer.setMargins(0, 0, 0, this.width/13);
        } else if(npOrientation == 1) {
            lp_btnContainer.setMargins(0, 0, 0, this.height / 13);
        }

        bottomButtonContainer.setOrientation(LinearLayout.VERTICAL);
        bottomButtonContainer.setLayoutParams(lp_btnContainer);
        mContainer.addView(bottomButtonContainer);

        // The FrameLayout stacks the label on top of the image button, both centred, so the text
        // appears inside the button.
        FrameLayout centerButtonContainer = new FrameLayout(mAct);
        LinearLayout.LayoutParams lp_centerButtonContainer = new LinearLayout.LayoutParams(buttonWidth,buttonHeight);
        lp_centerButtonContainer.gravity = Gravity.CENTER_HORIZONTAL;
        centerButtonContainer.setLayoutParams(lp_centerButtonContainer);
        bottomButtonContainer.addView(centerButtonContainer);

        ImageButton centerButton = new ImageButton(mAct);
        FrameLayout.LayoutParams lp_centerButton = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        lp_centerButton.gravity = Gravity.CENTER;
        centerButton.setLayoutParams(lp_centerButton);
        // The button image comes from the drawable named by buttonBg.
        centerButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct ,buttonBg));
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(centerListener != null){
                    centerListener.onClick(view);
                }
            }
        });
        centerButtonContainer.addView(centerButton);

        TextView buttontext5 = new TextView(mAct);
        buttontext5.setTextColor(Color.WHITE);
        if (npOrientation == 0) {
            buttontext5.setTextSize(17);
        } else if(npOrientation == 1) {
            buttontext5.setTextSize(15);
        }
        // The label is loaded from a string resource by name; portrait uses a smaller text size.
        buttontext5.setText(NPUtil.getStringFromXml(mAct,"transfer_dialog_button5"));
        FrameLayout.LayoutParams lp_buttontext5 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_buttontext5.gravity = Gravity.CENTER;
        buttontext5.setLayoutParams(lp_buttontext5);
        centerButtonContainer.addView(buttontext5);

        return dialog_LY;
    }

    /**
     * Decodes a Base64 string with DEFAULT flags into a Bitmap; BitmapFactory returns null when
     * the bytes are not a decodable image.
     */
    private Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

}
