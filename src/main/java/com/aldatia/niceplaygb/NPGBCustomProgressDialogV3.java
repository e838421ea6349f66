/*
 * A loading dialog that shows an animated image and a message, built through createDialog.
 * createDialog resolves the layout, view, style and drawable IDs by name into static fields and
 * keeps the newly built dialog in a static slot. All instances share those IDs and that slot, so
 * the latest createDialog call decides what each instance uses, and an instance built with a
 * constructor alone sees IDs of 0 until createDialog has run. The frame animation starts in
 * onWindowFocusChanged, once the window is attached.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class NPGBCustomProgressDialogV3 extends Dialog {

	private static NPGBCustomProgressDialogV3 customProgressDialog = null;
	private static int layout_id;
	private static int image_id;
	private static int txt_id;
	private static int style_id;
	private static int animation_id;

	public NPGBCustomProgressDialogV3(Context context) {
		super(context);
		// The field initializer for context runs before this constructor body, so its "= null"
		// does not overwrite the assignment here.
		this.context = context;
	}

	public NPGBCustomProgressDialogV3(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private Context context = null;
	private ImageView imageView;

	public static NPGBCustomProgressDialogV3 createDialog(Context context) {
		layout_id = context.getResources().getIdentifier("custom_progressdialog", "layout", context.getPackageName());
		image_id = context.getResources().getIdentifier("loadingImageView", "id", context.getPackageName());
		txt_id = context.getResources().getIdentifier("id_tv_loadingmsg", "id", context.getPackageName());
		style_id = context.getResources().getIdentifier("CustomProgressDialog", "style", context.getPackageName());
		animation_id = context.getResources().getIdentifier("iap_progress_round", "drawable", context.getPackageName());

		customProgressDialog = new NPGBCustomProgressDialogV3(context, style_id);
		customProgressDialog.setContentView(layout_id);
		// Centres the window of the same dialog that is returned, after its content view is set.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Skips the animation if createDialog never ran.
		if (customProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) findViewById(image_id);

		// Runs on every focus change, whether focus is gained or lost, and each call reassigns the
		// background drawable and starts it again.
		imageView.setBackgroundResource(animation_id);

		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	/**
	 * Ignores the title and returns the dialog most recently made by createDialog, which may not
	 * be this instance.
	 */
	public NPGBCustomProgressDialogV3 setTitile(String strTitle) {
		return customProgressDialog;
	}

	/**
	 * Updates the text only when the view exists, for example after the content view is set. It
	 * returns the static dialog, which is not necessarily this instance.
	 */
	public NPGBCustomProgressDialogV3 setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(txt_id);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}
}
