/*
 * Builds a dialog entirely in code, with a title row, a message text and one or two bottom
 * buttons, and no layout XML. The constructor stores the requested size in dp and the screen
 * density. Chained setters record alignment, size and listeners, then setDialogContentView builds
 * the view tree through dialogUI for the chosen button type and sizes the window. The title,
 * content and button text setters write into views that dialogUI creates, so they only work after
 * setDialogContentView. Backgrounds are looked up as drawable resources by name in the host
 * package.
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
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewCustomDialog extends Dialog {

	/**
	 * Drawable resource names resolved through getIDFromDrawable, not resource IDs.
	 */
	private String dialogBg = "bg_horizontal";
	private String buttonBg = "btn_horizontal";
	private String noneBackBg = "none";
	private static int default_width = 300; // 默认宽度
	private static int default_height = 200;// 默认高度
	private BitmapDrawable cachedDrawableAlt = null;
	private BitmapDrawable cachedDrawable = null;
	/**
	 * Chooses the button row built in dialogUI: 9 gives one centered button, 10 gives a left and
	 * right pair, and any other value gives no buttons.
	 */
	private int buttonType = 0;
	private boolean isConfirm = false;
	/**
	 * -1 is the marker for "not set", so dialogUI falls back to its own text gravity.
	 */
	private int align = -1;
	private int npOrientation = 0;

	private Activity mAct;
	private int height;
	private int width;
	private TextView tv;
	private TextView titleTextView;
	
	private Button leftImageButton;
	private Button rightImageButton;
	private Button centerImageButton;
	private float density;
	private int buttonWidth;
	private int buttonHeight;

	public NewCustomDialog(Activity act, int width, int height, int style) {
		super(act, style);
		mAct = act;
		this.height = height;
		this.width = width;
		// Density converts dp values to pixels everywhere in this class, e.g. 30 dp at density 2.0
		// becomes 60 px.
		density = getDensity(mAct);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Builds the content now, so setContentAlign and setWidthHeight have to be called before this,
	 * and text setters after it.
	 */
	public NewCustomDialog setDialogContentView(int type) {
		buttonType = type;
		this.setContentView(dialogUI(mAct));

		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// With a non-positive width or height the window keeps the size from the theme; otherwise
		// 300x200 dp at density 2.0 becomes 600x400 px.
		if (width > 0 && height > 0) {
			params.width = (int) (width * density);
			params.height = (int) (height * density);
		}
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		return this;
	}

	public NewCustomDialog setOrientation(int orientation) {
		npOrientation = orientation;
		return this;
	}

	/**
	 * Values are in dp and are read only in setDialogContentView.
	 */
	public NewCustomDialog setWidthHeight(int mWidth, int mHeight) {
		width = mWidth;
		height = mHeight;
		return this;
	}

	/**
	 * The stored button size is not read by dialogUI, which uses fixed dp sizes.
	 */
	public NewCustomDialog setButtonWidthHeight(int mWidth, int mHeight) {
		buttonWidth = mWidth;
		buttonHeight = mHeight;
		return this;
	}

	/**
	 * Takes a Gravity value for the message text; it only takes effect if set before
	 * setDialogContentView.
	 */
	public NewCustomDialog setContentAlign(int alignStyle) {
		align = alignStyle;
		return this;
	}

	public interface onLeftListener {
		public void onClick(View v);
	}

	public interface onRightListener {
		public void onClick(View v);
	}

	public interface onCenterListener {
		public void onClick(View v);
	}

	private onLeftListener leftListener;
	private onRightListener rightListener;
	private onCenterListener centerListener;

	/**
	 * The click handlers built in dialogUI read these fields at click time, so listeners can be
	 * set before or after the content is built.
	 */
	public NewCustomDialog setLeftListener(onLeftListener l) {
		this.leftListener = l;
		return this;
	}

	public NewCustomDialog setCenterListener(onCenterListener l) {
		this.centerListener = l;
		return this;
	}

	public NewCustomDialog setRightListener(onRightListener l) {
		this.rightListener = l;
		return this;
	}
	private float getDensity (Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
	public NewCustomDialog setTitle(String title) {
		// titleTextView is null until dialogUI has run.
		titleTextView.setText(title);	
		return this;
	}
	
	public NewCustomDialog setContent(String message) {
		tv.setText(message);	
		return this;
	}
	
	/**
	 * A size of 0 keeps the 10 sp set in dialogUI; leftImageButton exists only for button type 10.
	 */
	public NewCustomDialog setLeftButtonTxt(String txt, int size) {
		leftImageButton.setText(txt);
		if (size != 0) {
			leftImageButton.setTextSize(size);
		}
		return this;
	}
	
	/**
	 * Same rule as the left button: type 10 only, 0 keeps the default size.
	 */
	public NewCustomDialog setRightButtonTxt(String txt, int size) {
		rightImageButton.setText(txt);
		if (size != 0) {
			rightImageButton.setTextSize(size);
		}
		return this;
	}
	
	/**
	 * centerImageButton exists only for button type 9, whose default size is 11 sp.
	 */
	public NewCustomDialog setCenterButtonTxt(String txt, int size) {
		centerImageButton.setText(txt);
		if (size != 0) {
			centerImageButton.setTextSize(size);
		}
		return this;
	}

	@SuppressWarnings("deprecation")
	private View dialogUI(Activity mAct) {
		RelativeLayout dialogBaseLayout = new RelativeLayout(mAct);
		RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogBaseLayout.setLayoutParams(dialogParams);
		dialogBaseLayout.setBackgroundResource(getIDFromDrawable(mAct, dialogBg));
		dialogBaseLayout.setMinimumHeight(100);

		LinearLayout mainLayout = new LinearLayout(mAct);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(mainParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		dialogBaseLayout.addView(mainLayout);

		LinearLayout headLayout = new LinearLayout(mAct);
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headParams.setMargins((int) (density * 12), (int) (density * 10), (int) (density * 12), 0);
		headLayout.setLayoutParams(headParams);
		headLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.addView(headLayout);
		
		// Empty 30 dp square with the "none" background and no click listener; it is matched by
		// one on the right so the weighted title is centered between them.
		Button exitButton = new Button(mAct);
		LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(
				(int) (density * 30), (int) (density * 30));
		exitParams.rightMargin = 2;
		exitParams.gravity = Gravity.CENTER_HORIZONTAL;
		exitButton.setBackgroundResource(getIDFromDrawable(mAct, noneBackBg));
		exitButton.setLayoutParams(exitParams);
		headLayout.addView(exitButton);

		titleTextView = new TextView(mAct);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the title take all width left over after the two 30 dp side squares.
		titleParams.weight = 1;
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setLayoutParams(titleParams);
		titleTextView.setTextColor(Color.BLACK);
		headLayout.addView(titleTextView);

		Button rightExitButton = new Button(mAct);
		LinearLayout.LayoutParams rightExitParams = new LinearLayout.LayoutParams(
				(int) (density * 30), (int) (density * 30));
		rightExitParams.rightMargin = 2;
		rightExitParams.gravity = Gravity.CENTER_HORIZONTAL;
		rightExitButton.setBackgroundResource(getIDFromDrawable(mAct, noneBackBg));
		rightExitButton.setLayoutParams(rightExitParams);
		headLayout.addView(rightExitButton);

		tv = new TextView(mAct);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 makes the message fill the vertical space between the title row and the button
		// row.
		tvParams.weight = 1;
		tvParams.setMargins((int) (density * 20), 0, (int) (density * 20), 0);
		if (align != -1) {
			tv.setGravity(align);
		} else {
			tv.setGravity(Gravity.LEFT);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}

		tv.setLayoutParams(tvParams);
		tv.setTextColor(Color.BLACK);
		mainLayout.addView(tv);

		// Type 9: one button, 130x35 dp, centered in a vertical row.
		if (buttonType == 9) {
			LinearLayout leftButtonLayout = new LinearLayout(mAct);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.setMargins((int) (density * 13), (int) (density * 8),
					(int) (density * 13), (int) (density * 13));
			leftButtonLayout.setOrientation(LinearLayout.VERTICAL);
			leftButtonLayout.setLayoutParams(buttonLayoutParams);
			mainLayout.addView(leftButtonLayout);

			centerImageButton = new Button(mAct);
			centerImageButton.setTextColor(Color.WHITE); // 字体颜色
			centerImageButton.setTextSize(11); // 字体大小

			LinearLayout.LayoutParams centerButtonParams = new LinearLayout.LayoutParams(
					(int) (density * 130), (int) (density * 35));
			centerButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Its click is forwarded only if a center listener is set; otherwise tapping does
			// nothing.
			centerButtonParams.weight = 1;
			centerImageButton.setBackgroundResource(getIDFromDrawable(mAct, buttonBg));
			centerImageButton.setLayoutParams(centerButtonParams);
			leftButtonLayout.addView(centerImageButton);
			centerImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (centerListener != null) {
						centerListener.onClick(v);
					}
				}
			});
		}

		// Type 10: two buttons with equal weight share the row width, separated by 3 px margins.
		if (buttonType == 10) {

			LinearLayout buttonLayout = new LinearLayout(mAct);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.setMargins((int) (density * 13), (int) (density * 8),
					(int) (density * 13), (int) (density * 13));
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setLayoutParams(buttonLayoutParams);
			mainLayout.addView(buttonLayout);

			leftImageButton = new Button(mAct);
			leftImageButton.setTextColor(Color.WHITE); // 字体颜色
			leftImageButton.setTextSize(10); // 字体大小

			LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, (int) (density * 35));
			leftButtonParams.rightMargin = 3;
			leftButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
			leftButtonParams.weight = 1;
			leftImageButton.setBackgroundResource(getIDFromDrawable(mAct, buttonBg));
			leftImageButton.setLayoutParams(leftButtonParams);
			buttonLayout.addView(leftImageButton);
			// A tap with no left listener does nothing; the dialog is not dismissed here.
			leftImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leftListener != null) {
						leftListener.onClick(v);
					}
				}
			});

			rightImageButton = new Button(mAct);
			rightImageButton.setTextColor(Color.WHITE); // 字体颜色
			rightImageButton.setTextSize(10); // 字体大小

			LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, (int) (density * 35));
			rightButtonParams.leftMargin = 3;
			rightButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
			rightButtonParams.weight = 1;
			rightImageButton.setBackgroundResource(getIDFromDrawable(mAct, buttonBg));
			rightImageButton.setLayoutParams(rightButtonParams);
			buttonLayout.addView(rightImageButton);
			rightImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rightListener != null) {
						rightListener.onClick(v);
					}
				}
			});
		}
		return dialogBaseLayout;
	}

	private Bitmap decodeBase64(String input) {
		// Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not a
		// decodable image.
		byte[] decode = Base64.decode(input, 0);
		return BitmapFactory.decodeByteArray(decode, 0, decode.length);
	}

	private int resourcesID(Context context, String idName, String type) {
		Resources resources = context.getResources();
		final String packageName = context.getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists, and
		// setBackgroundResource(0) then leaves the view without a background.
		return resources.getIdentifier(idName, type, packageName);
	}

	// 获取ID
	private int getIDFromDrawable(Context context, String id) {
		return resourcesID(context, id, "drawable");
	}

}
