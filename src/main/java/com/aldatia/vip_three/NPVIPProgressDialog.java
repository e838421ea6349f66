/*
 * Builds a centred spinner dialog from resources looked up by name at run time, and starts the
 * dialog's frame animation once its window gains focus.
 */
package com.aldatia.vip_three;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * The VIP pages' spinner dialog, the same as the billing one (NPGBCustomProgressDialogV3): layout
 * custom_progressdialog with its turning image, style CustomProgressDialog.
 */
public class NPVIPProgressDialog extends Dialog {

	/**
	 * These fields are static and shared by every instance: each createDialog call overwrites the
	 * looked-up ids and the last dialog built.
	 */
	private static NPVIPProgressDialog customProgressDialog = null;
	private static int layout_id;
	private static int image_id;
	private static int style_id;
	private static int animation_id;

	public NPVIPProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static NPVIPProgressDialog createDialog(Context context) {
		// getIdentifier searches the context's own package, so these resources must be packaged
		// with the app that shows the dialog.
		layout_id = context.getResources().getIdentifier("custom_progressdialog", "layout", context.getPackageName());
		image_id = context.getResources().getIdentifier("loadingImageView", "id", context.getPackageName());
		style_id = context.getResources().getIdentifier("CustomProgressDialog", "style", context.getPackageName());
		animation_id = context.getResources().getIdentifier("iap_progress_round", "drawable", context.getPackageName());

		customProgressDialog = new NPVIPProgressDialog(context, style_id);
		customProgressDialog.setContentView(layout_id);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Returns early when createDialog has not yet run.
		if (customProgressDialog == null) {
			return;
		}

		// An AnimationDrawable started before its window is attached may not run, so the
		// background is set and the animation started here, on each focus change.
		ImageView imageView = (ImageView) findViewById(image_id);

		imageView.setBackgroundResource(animation_id);

		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}
}
