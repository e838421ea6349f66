/*
 * Builds an Android dialog entirely in code, with a layout chosen by an integer button type. Every
 * type gets a title row with back and close buttons and a content text. Depending on the type, it
 * also gets one centre button, a left/right button pair, a 12-character token entry with a confirm
 * button, or token and time text lines. The caller constructs the dialog, sets size and alignment,
 * then calls setDialogContentView, which builds the view tree through dialogUI and sizes the
 * window in dp. Text setters act on views that exist only after that build. Click handlers are
 * wired during the build but read the listener fields when clicked, so listeners may be set before
 * or after it.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;

/**
 * Every public setter returns this so that configuration calls can be chained, for example new
 * CustomDialog(...).setContentAlign(a).setDialogContentView(2).setTitle(t).
 */
public class CustomDialog extends Dialog {
    private Activity mAct;

    // Dialog 背景圖
    private String dialogBg = "bg_horizontal";

    // 按鈕背景圖
    private String buttonBg = "btn_horizontal";

    // Close 按鈕背景圖
    private String cancelBg = "btn_close";

    // Back 按鈕背景圖
    private String backBg = "btn_back";

    /**
     * Image name given to the back button in types 1, 9 and 10 and to the close button in types 9
     * and 10, in place of their usual images; the 30dp slot is kept, so the title stays centred.
     */
    private String noneBackBg = "none";

    /**
     * Background image for the type 3 token input field.
     */
    private String editBg = "input";

    /**
     * Confirm image shown while the token input holds exactly 12 characters.
     */
    private String confirm1 = "btn_confirm";

    /**
     * Confirm image shown at first and whenever the token input is not exactly 12 characters long.
     */
    private String confirm2 = "btn_confirm2";

    /**
     * Background image for the type 4 token text line.
     */
    private String tokenBg = "input";

    // Dialog 呈現方式
    private int buttonType = 0;

    /**
     * Set by the token TextWatcher; true only while the input length is exactly 12, and required
     * before the confirm listener is called.
     */
    private boolean isConfirm = false;

    // Dialog 寬高 下方按鈕寬高
    private int height, width, buttonWidth, buttonHeight;
    private static int default_height = 200, default_width = 300;

    // Content 文字對齊 -1 或 -2: 置左並垂直置中 其他值: 直接作為 Gravity
    private int align = -1;

    private int npOrientation = 0;

    /**
     * Screen density taken once in the constructor and used to turn every dp size into pixels by
     * multiplying and truncating to int.
     */
    private float density;

    // 標題 (如：系統訊息)
    private TextView titleTextView;

    // 內容 (如：您尚未登入)
    private TextView tv, psTv, tokenTv, timeTv;

    /**
     * Only type 3 builds this field; with other types it stays null unless an earlier build
     * created it.
     */
    private EditText inputTokenEt;

    /**
     * Type 3 only; the TextWatcher swaps its image as the input length changes.
     */
    private Button confirmBtn;

    // 左側按鈕
    private Button leftImageButton;

    // 中間按鈕
    private Button centerImageButton;

    // 右側按鈕
    private Button rightImageButton;

    // 備用資料
    private BitmapDrawable spareDrawableA;
    private BitmapDrawable spareDrawableB;

    private onLeftListener leftListener;
    private onCenterListener centerListener;
    private onRightListener rightListener;
    private onBackListener backListener;
    private onCancelListener cancelListener;
    private onConfirmListener confirmListener;

    /**
     * width and height are in dp and are applied only when setDialogContentView runs; theme is
     * passed straight to Dialog.
     */
    public CustomDialog(Activity act, int width, int height, int theme) {
        super(act, theme);
        this.mAct = act;
        this.height = height;
        this.width = width;

        // The density must be ready before dialogUI runs, because every margin and size there
        // multiplies by it.
        density = getDensity(act);

        // The window feature must be requested before any content view is set, which
        // setDialogContentView does later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside never close the dialog; whether the back key cancels it is left to
        // setDialogCancelable.
        setCanceledOnTouchOutside(false);
    }

    // 建立內容並依寬高 (dp) 設定視窗大小
    public CustomDialog setDialogContentView(int buttonType) {
        // buttonType has to be stored before dialogUI runs, since every layout branch there reads
        // it.
        this.buttonType = buttonType;
        // Calling this again rebuilds every view and reassigns the view fields; text set on the
        // previous views is lost.
        setContentView(dialogUI(mAct));

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both sides must be positive; otherwise the window keeps its theme size. Example: 300 x
        // 200 dp at density 2.0 gives 600 x 400 px.
        if (this.width > 0 && this.height > 0) {
            lp.width = (int) (this.width * density);
            lp.height = (int) (this.height * density);
        }

        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public CustomDialog setOrientation(int npOrientation) {
        this.npOrientation = npOrientation;
        return this;
    }

    public CustomDialog setDialogCancelable(boolean isCancelable) {
        this.setCancelable(isCancelable);
        return this;
    }

    /**
     * These values are read only by setDialogContentView, so they must be set before it to have
     * any effect.
     */
    public CustomDialog setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;

        return this;
    }

    public CustomDialog setButtonWidthHeight(int width, int height) {
        this.buttonWidth = width;
        this.buttonHeight = height;

        return this;
    }

    // Content 文字對齊 -1 或 -2: 置左並垂直置中 其他值: 直接作為 Gravity
    public CustomDialog setContentAlign(int align) {
        // align is read only while dialogUI builds the content text, so it must be set before
        // setDialogContentView.
        this.align = align;
        return this;
    }

    public CustomDialog setLeftListener(onLeftListener listener) {
        this.leftListener = listener;
        return this;
    }

    public CustomDialog setCenterListener(onCenterListener listener) {
        this.centerListener = listener;
        return this;
    }

    public CustomDialog setRightListener(onRightListener listener) {
        this.rightListener = listener;
        return this;
    }

    public CustomDialog setBackListener(onBackListener listener) {
        this.backListener = listener;
        return this;
    }

    public CustomDialog setCancelListener(onCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public CustomDialog setConfirmListener(onConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public interface onLeftListener {
        void onClick(View v);
    }

    public interface onCenterListener {
        void onClick(View v);
    }

    public interface onRightListener {
        void onClick(View v);
    }

    public interface onBackListener {
        void onClick(View v);
    }

    public interface onCancelListener {
        void onClick(View v);
    }

    /**
     * Receives the clicked view and the token input's text, which is always 12 characters when
     * this is called.
     */
    public interface onConfirmListener {
        void onClick(View v, String s);
    }

    /**
     * DisplayMetrics.density is the px-per-dp factor; for example 1.5 turns a 30dp button into 45
     * px.
     */
    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        return dm.density;

    }

    /**
     * titleTextView is created by dialogUI, so calling this before setDialogContentView throws a
     * NullPointerException.
     */
    public CustomDialog setTitle(String string) {
        titleTextView.setText(string);
        return this;
    }

    public CustomDialog setContent(String string) {
        tv.setText(string);
        return this;
    }

    /**
     * psTv is built only for types 3 and 4; with other types this throws unless an earlier build
     * created it.
     */
    public CustomDialog setPsTxt(String string) {
        psTv.setText(string);
        return this;
    }

    /**
     * tokenTv exists only after a type 4 build.
     */
    public CustomDialog setTokenTxt(String string) {
        tokenTv.setText(string);
        return this;
    }

    /**
     * Replaces the default prompt text that the type 4 build puts into timeTv.
     */
    public CustomDialog setTimeTv(String string) {
        timeTv.setText(string);
        return this;
    }

    /**
     * The left and right buttons are built only for types 2 and 10.
     */
    public CustomDialog setLeftButtonTxt(String string, int textSize) {
        leftImageButton.setText(string);

        // A size of 0 keeps the 10sp set during the build; any other value is applied in sp, so 14
        // gives 14sp.
        if (textSize != 0) {
            leftImageButton.setTextSize(textSize);
        }

        return this;
    }

    public CustomDialog setRightButtonTxt(String string, int textSize) {
        rightImageButton.setText(string);

        if (textSize != 0) {
            rightImageButton.setTextSize(textSize);
        }

        return this;
    }

    /**
     * The centre button is built only for types 1, -1, -2 and 9.
     */
    public CustomDialog setCenterButtonTxt(String string, int textSize) {
        centerImageButton.setText(string);

        if (textSize != 0) {
            centerImageButton.setTextSize(textSize);
        }

        return this;
    }

    /**
     * @return dialog 的內容 View
     */
    private View dialogUI(Activity act) {
        // The layoutMain RelativeLayout carries the dialog background and holds one vertical
        // layoutContent. Its children are stacked top to bottom: the title row, the content text,
        // the type-specific rows, then the button row.
        RelativeLayout layoutMain;
        LinearLayout layoutContent;
        LinearLayout layoutTitle;
        Button buttonBack, buttonCancel;
        LinearLayout layoutButton;
        LinearLayout layoutTokenText;

        layoutMain = new RelativeLayout(act);
        layoutMain.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutMain.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, dialogBg));
        // This minimum is in raw pixels, not dp.
        layoutMain.setMinimumHeight(100);

        // 整體內容放置處
        layoutContent = new LinearLayout(act);
        layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutMain.addView(layoutContent);

        // 上方標題列
        layoutTitle = new LinearLayout(act);
        LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsTitle.setMargins((int) (12 * density), (int) (10 * density), (int) (12 * density), 0);
        layoutTitle.setLayoutParams(paramsTitle);
        layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
        layoutContent.addView(layoutTitle);

        // 左側: 返回按鈕
        buttonBack = new Button(act);
        LinearLayout.LayoutParams paramsButtonBack = new LinearLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        // Unlike most sizes here, this margin is raw pixels and is not scaled by density.
        paramsButtonBack.rightMargin = 2;
        paramsButtonBack.gravity = Gravity.CENTER_HORIZONTAL;

        // Types 1, 9 and 10 draw the back button with the none image; every other type shows the
        // back image.
        if (buttonType != 1 && buttonType != 10 && buttonType != 9) {
            buttonBack.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, backBg));
        } else {
            buttonBack.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, noneBackBg));
        }

        buttonBack.setLayoutParams(paramsButtonBack);
        layoutTitle.addView(buttonBack);

        // Types 1 and 10 get no click handler at all. Type 9 still forwards clicks to
        // backListener, though it is drawn with the none image.
        if (buttonType != 1 && buttonType != 10) {
            buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (backListener != null) {
                            backListener.onClick(v);
                        }
                    }
                });
        }

        // 中間: 標題
        titleTextView = new TextView(act);
        LinearLayout.LayoutParams paramsTitleTextView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 with MATCH_PARENT makes the title take all row width left over after the two
        // 30dp buttons, keeping it centred between them.
        paramsTitleTextView.weight = 1.0f;
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setLayoutParams(paramsTitleTextView);
        titleTextView.setTextColor(Color.BLACK);
        layoutTitle.addView(titleTextView);

        // 右側: 取消按鈕
        buttonCancel = new Button(act);
        LinearLayout.LayoutParams paramsButtonCancel = new LinearLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        paramsButtonCancel.rightMargin = 2;
        paramsButtonCancel.gravity = Gravity.CENTER_HORIZONTAL;

        // Types 9 and 10 draw the close button with the none image, but the click handler below is
        // attached for every type.
        if (buttonType == 10 || buttonType == 9) {
            buttonCancel.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, noneBackBg));
        } else {
            buttonCancel.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, cancelBg));
        }

        buttonCancel.setLayoutParams(paramsButtonCancel);
        layoutTitle.addView(buttonCancel);

        buttonCancel.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });

        // Dialog 內容 (如：您尚未登入)
        tv = new TextView(act);
        LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // With weight 1, the content text absorbs the spare height in types below 3 and in types 9
        // and 10, pushing the button row to the bottom of the window.
        if (buttonType < 3 || buttonType == 10 || buttonType == 9) {
            paramsTv.weight = 1.0f;
        }

        if (buttonType == 0) {
            paramsTv.setMargins((int) (20 * density), 0, (int) (20 * density), (int) (25 * density));
        }

        // Type 3 uses smaller text and a 6dp bottom gap above the token row; other types end with
        // these side margins and a zero bottom margin.
        if (buttonType == 3) {
            tv.setTextSize(11);
            paramsTv.setMargins((int) (20 * density), 0, (int) (20 * density), (int) (6 * density));
        } else {
            paramsTv.setMargins((int) (20 * density), 0, (int) (20 * density), 0);
        }

        // Each setGravity call replaces the previous value, so only CENTER_VERTICAL remains from
        // these two calls.
        if (align == -1 || align == -2) {
            tv.setGravity(Gravity.LEFT);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            tv.setGravity(align);
        }

        tv.setLayoutParams(paramsTv);
        tv.setTextColor(Color.BLACK);
        layoutContent.addView(tv);

        // Type 3 adds a horizontal row holding the token input and the confirm button, followed by
        // a note text.
        if (buttonType == 3) {
            layoutTokenText = new LinearLayout(act);
            LinearLayout.LayoutParams paramsLayoutToken = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsLayoutToken.setMargins((int) (20 * density), 0, (int) (20 * density), 0);
            layoutTokenText.setLayoutParams(paramsLayoutToken);
            layoutTokenText.setOrientation(LinearLayout.HORIZONTAL);
            layoutContent.addView(layoutTokenText);

            inputTokenEt = new EditText(act);
            inputTokenEt.setTextColor(Color.BLACK);
            inputTokenEt.setSingleLine();
            inputTokenEt.setInputType(InputType.TYPE_CLASS_TEXT);

            // The length filter stops typing or pasting beyond 12 characters, so 12 is both the
            // maximum and the length that enables confirm.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(12);

            inputTokenEt.setFilters(filterArray);

            LinearLayout.LayoutParams paramsInput = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density));
            paramsInput.setMargins((int) (5 * density), 0, (int) (2 * density), 0);
            paramsInput.weight = 1.0f;
            inputTokenEt.setGravity(Gravity.LEFT);
            inputTokenEt.setGravity(Gravity.CENTER_VERTICAL);
            inputTokenEt.setLayoutParams(paramsInput);
            inputTokenEt.setPadding((int) (10 * density), 0, 0, 0);
            inputTokenEt.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, editBg));
            layoutTokenText.addView(inputTokenEt);

            // 輸入滿 12 字才可按確認
            inputTokenEt.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // confirmBtn is assigned just below, after this watcher is added; the
                        // watcher fires only on later edits, by which time the button exists.
                        if (inputTokenEt.getText().length() == 12) {
                            confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm1));
                            isConfirm = true;
                        } else {
                            confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm2));
                            isConfirm = false;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void afterTextChanged(Editable s) {}
                });

            confirmBtn = new Button(act);
            LinearLayout.LayoutParams paramsConfirmButton = new LinearLayout.LayoutParams((int) (30 * density), (int) (30 * density));
            // setMargins gives left 5 and right 10 px, and the next line overrides left to 2, so
            // the final margins are 2 px left and 10 px right.
            paramsConfirmButton.setMargins(5, 0, 10, 0);
            paramsConfirmButton.leftMargin = 2;
            paramsConfirmButton.gravity = Gravity.CENTER_VERTICAL;

            confirmBtn.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, confirm2));

            confirmBtn.setLayoutParams(paramsConfirmButton);
            layoutTokenText.addView(confirmBtn);

            confirmBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored until the input reaches 12 characters, and also when
                        // no listener is set.
                        if (confirmListener != null && isConfirm) {
                            confirmListener.onClick(v, inputTokenEt.getText().toString());
                        }
                    }
                });

            psTv = new TextView(act);
            LinearLayout.LayoutParams paramsPsTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsPsTv.setMargins((int) (20 * density), (int) (6 * density), (int) (20 * density), 0);

            if (buttonType == 3) {
                psTv.setTextSize(11);
            }

            psTv.setGravity(Gravity.LEFT);
            psTv.setGravity(Gravity.CENTER_VERTICAL);
            psTv.setLayoutParams(paramsPsTv);
            psTv.setTextColor(Color.BLACK);
            layoutContent.addView(psTv);

        }

        // Type 4 shows a boxed token text 40dp high, a time line preset with a prompt string, and
        // a note text, with no button row.
        if (buttonType == 4) {
            tokenTv = new TextView(act);
            LinearLayout.LayoutParams paramsTokentTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsTokentTv.setMargins((int) (20 * density), (int) (5 * density), (int) (20 * density), 0);
            paramsTokentTv.height = (int) (40 * density);
            tokenTv.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, tokenBg));
            tokenTv.setGravity(Gravity.LEFT);
            tokenTv.setGravity(Gravity.CENTER_VERTICAL);
            tokenTv.setLayoutParams(paramsTokentTv);
            tokenTv.setTextColor(Color.BLACK);
            tokenTv.setPadding((int) (10 * density), 0, 0, 0);
            layoutContent.addView(tokenTv);

            timeTv = new TextView(act);
            LinearLayout.LayoutParams paramsTimeTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsTimeTv.setMargins((int) (20 * density), 0, (int) (20 * density), 0);

            timeTv.setGravity(Gravity.LEFT);
            // This text comes from a string resource looked up by name; setTimeTv overwrites it.
            timeTv.setText(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt13"));
            timeTv.setGravity(Gravity.CENTER_VERTICAL);
            timeTv.setLayoutParams(paramsTimeTv);
            timeTv.setTextColor(Color.BLACK);
            layoutContent.addView(timeTv);

            psTv = new TextView(act);
            LinearLayout.LayoutParams paramsPsTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            paramsPsTv.setMargins((int) (20 * density), 0, (int) (20 * density), 0);

            psTv.setGravity(Gravity.LEFT);
            psTv.setGravity(Gravity.CENTER_VERTICAL);
            psTv.setLayoutParams(paramsPsTv);
            psTv.setTextColor(Color.BLACK);
            layoutContent.addView(psTv);
        }

        // Types 1, -1, -2 and 9 get a single centre button in a vertical row.
        if (buttonType == 1 || buttonType == -1 || buttonType == -2 || buttonType == 9) {
            // 中間按鈕
            layoutButton = new LinearLayout(act);
            LinearLayout.LayoutParams paramsLayoutButton = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Types 9 and 10 add an 8dp top margin to their button row; the other types start it
            // directly below the content.
            if (buttonType == 9) {
                paramsLayoutButton.setMargins((int) (13 * density), (int) (8 * density), (int) (13 * density), (int) (13 * density));
            } else {
                paramsLayoutButton.setMargins((int) (13 * density), 0, (int) (13 * density), (int) (13 * density));
            }

            layoutButton.setOrientation(LinearLayout.VERTICAL);
            layoutButton.setLayoutParams(paramsLayoutButton);
            layoutContent.addView(layoutButton);

            centerImageButton = new Button(act);
            centerImageButton.setTextColor(Color.WHITE);
            // Types 1, -1 and -2 each get a default label from a string resource; type 9 has none
            // until setCenterButtonTxt supplies it.
            if (buttonType == 1) {
                centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"));
            } else if (buttonType == -1) {
                centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button3"));
            } else if (buttonType == -2) {
                centerImageButton.setText(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button2"));
            }
            centerImageButton.setTextSize(11);
            // The centre button is fixed at 130 x 35 dp; for example, at density 2.0 it is 260 x
            // 70 px.
            LinearLayout.LayoutParams paramsButtonCenter = new LinearLayout.LayoutParams((int) (130 * density), (int) (35 * density));
            paramsButtonCenter.gravity = Gravity.CENTER_HORIZONTAL;
            paramsButtonCenter.weight = 1.0f;
            centerImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
            centerImageButton.setLayoutParams(paramsButtonCenter);
            layoutButton.addView(centerImageButton);

            centerImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (centerListener != null) {
                            centerListener.onClick(v);
                        }
                    }
                });
        }

        // Types 2 and 10 get a horizontal row with left and right buttons.
        if (buttonType == 2 || buttonType == 10) {
            // 左右按鈕
            layoutButton = new LinearLayout(act);
            LinearLayout.LayoutParams paramsLayoutButton = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            if (buttonType == 10) {
                paramsLayoutButton.setMargins((int) (13 * density), (int) (8 * density), (int) (13 * density), (int) (13 * density));
            } else {
                paramsLayoutButton.setMargins((int) (13 * density), 0, (int) (13 * density), (int) (13 * density));
            }

            layoutButton.setOrientation(LinearLayout.HORIZONTAL);
            layoutButton.setLayoutParams(paramsLayoutButton);
            layoutContent.addView(layoutButton);

            leftImageButton = new Button(act);
            leftImageButton.setTextColor(Color.WHITE);
            leftImageButton.setTextSize(10);
            // WRAP_CONTENT width with weight 1 on both buttons splits the leftover row width
            // equally between them; the 3 px margins keep them apart.
            LinearLayout.LayoutParams paramsButtonLeft = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (35 * density));
            paramsButtonLeft.rightMargin = 3;
            paramsButtonLeft.gravity = Gravity.CENTER_HORIZONTAL;
            paramsButtonLeft.weight = 1.0f;
            leftImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
            leftImageButton.setLayoutParams(paramsButtonLeft);
            layoutButton.addView(leftImageButton);

            leftImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftListener != null) {
                            leftListener.onClick(v);
                        }
                    }
                });

            rightImageButton = new Button(act);
            rightImageButton.setTextColor(Color.WHITE);
            rightImageButton.setTextSize(10);
            LinearLayout.LayoutParams paramsButtonRight = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (35 * density));
            paramsButtonRight.leftMargin = 3;
            paramsButtonRight.gravity = Gravity.CENTER_HORIZONTAL;
            paramsButtonRight.weight = 1.0f;
            rightImageButton.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, buttonBg));
            rightImageButton.setLayoutParams(paramsButtonRight);
            layoutButton.addView(rightImageButton);

            rightImageButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightListener != null) {
                            rightListener.onClick(v);
                        }
                    }
                });
        }

        // Only the root is returned; the inner views stay reachable through the fields assigned
        // above.
        return layoutMain;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    private Bitmap decodeBase64(String base64Str) {
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        Bitmap tempBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        return tempBmp;
    }
}
