/*
 * Adds two features on top of the SDK. getWebAccountLogin asks NPPlayGameSDK for the web login and
 * relays its callback, copying the account and password into a new Bundle keyed by the
 * AldaTiaToolKeys names. RateBuilder collects look settings through chained setters that each
 * return the builder. create then builds a title-less Dialog from layouts made in code, and
 * addButton wires each button to dismiss the dialog, open the store page for Rating and report its
 * CustomDialogCode.
 */
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatia.authclient_three.NPPlayGameSDK;

/**
 * The tool list's calls for the game: the web account of the bound player, and a rating dialog drawn with the
 * game's own art.
 */
public class NPToolList {
	private static final String TAG = "NPToolList";

	public interface onToolListListener {
		/** code 1: b holds AldaTiaToolKeys.Account and Password; -1 failed; -11 not bound to Google or FB. */
		void onEvent(int code, String msg, Bundle b);
	}

	/**
	 * Receives the code of the pressed button, or Cancel when the dialog itself is cancelled.
	 */
	public interface onCustomDialogListener {
		void onDialogClick(CustomDialogCode status);
	}

	public enum CustomDialogCode {
		Rating, Service, Cancel
	}

	/**
	 * Gets the web site's account and password of the player's bound account (NPPlayGameSDK.getWebAccountLogin, with
	 * the app id and key the SDK was started with) and hands them on under the AldaTiaToolKeys.
	 */
	public void getWebAccountLogin(Activity act, String appId, String appKey, final onToolListListener listener) {
		Log.d(TAG, "getWebAccountLogin appId = " + appId);
		NPPlayGameSDK.getInstance().getWebAccountLogin(act, new NPPlayGameSDK.onWebAccountLoginListener() {
			@Override
			public void event(int nCode, String sMessage, Bundle mBundle) {
				// Stays null when the SDK passes no bundle, so the listener must allow for a null
				// Bundle.
				Bundle b = null;
				if (mBundle != null) {
					b = new Bundle();
					// The keys are the enum constants' names, "Account" and "Password"; a value
					// the SDK bundle lacks is stored as null.
					b.putString(AldaTiaToolKeys.Account.toString(), mBundle.getString(NPPlayGameSDK.ACCOUNT));
					b.putString(AldaTiaToolKeys.Password.toString(), mBundle.getString(NPPlayGameSDK.PASSWORD));
				}
				// Code and message pass through unchanged; listener is called without a null
				// check, so it is required.
				listener.onEvent(nCode, sMessage, b);
			}
		});
	}

	/**
	 * A dialog with a rating, a service and a cancel button. Images are drawable ids and text colour and size
	 * values; -1 (or an unknown name's 0) keeps the default look. Rating opens the game's store page.
	 */
	public static class RateBuilder {
		private Activity act;
		private int orientation;
		private String appId;
		private String serverId;
		private String roleId;

		/**
		 * -1 marks an unset image; create and addButton test with > 0, so 0 also counts as unset.
		 */
		private int ratingImage = -1;
		private int serviceImage = -1;
		private int cancelImage = -1;
		private int bannerImage = -1;
		private int dialogBackgroundImage = -1;
		/**
		 * Empty text means unset; addButton falls back to a default string only for a button that
		 * also has no image.
		 */
		private String ratingTxt = "";
		private String serviceTxt = "";
		private String cancelTxt = "";
		/**
		 * Only -1 means unset, and Color.WHITE has the int value -1, so asking for white text
		 * keeps the default colour.
		 */
		private int buttonTextColor = -1;
		private int buttonTextSize = -1;
		private onCustomDialogListener listener;

		public RateBuilder(Activity act, int orientation, String appId, String serverId, String roleId) {
			this.act = act;
			this.orientation = orientation;
			this.appId = appId;
			this.serverId = serverId;
			this.roleId = roleId;
		}

		public RateBuilder setRatingButtonImage(int id) {
			ratingImage = id;
			return this;
		}

		public RateBuilder setServiceButtonImage(int id) {
			serviceImage = id;
			return this;
		}

		public RateBuilder setCancelButtonImage(int id) {
			cancelImage = id;
			return this;
		}

		public RateBuilder setBannerImage(int id) {
			bannerImage = id;
			return this;
		}

		public RateBuilder setDialogBackgroundImage(int id) {
			dialogBackgroundImage = id;
			return this;
		}

		public RateBuilder setRatingButtonTxt(String txt) {
			ratingTxt = txt;
			return this;
		}

		public RateBuilder setServiceButtonTxt(String txt) {
			serviceTxt = txt;
			return this;
		}

		public RateBuilder setCancelButtonTxt(String txt) {
			cancelTxt = txt;
			return this;
		}

		public RateBuilder setButtonTextColor(int color) {
			buttonTextColor = color;
			return this;
		}

		public RateBuilder setButtonTextSize(int size) {
			buttonTextSize = size;
			return this;
		}

		public RateBuilder setCustomDialogListener(onCustomDialogListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call builds a new Dialog from the current settings and returns it unshown, so the
		 * caller must call show().
		 */
		public Dialog create() {
			Log.d(TAG, "RateBuilder appId = " + appId + " , serverId = " + serverId + " , roleId = " + roleId);
			final Dialog dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Touching outside does nothing, but back still cancels, and the cancel listener below
			// reports that.
			dialog.setCanceledOnTouchOutside(false);

			LinearLayout root = new LinearLayout(act);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setGravity(Gravity.CENTER_HORIZONTAL);
			root.setPadding(30, 30, 30, 30);
			// Any id above 0 becomes the background; -1 or 0 gives plain white.
			if (dialogBackgroundImage > 0) {
				root.setBackgroundResource(dialogBackgroundImage);
			} else {
				root.setBackgroundColor(Color.WHITE);
			}

			if (bannerImage > 0) {
				ImageView banner = new ImageView(act);
				banner.setImageResource(bannerImage);
				banner.setAdjustViewBounds(true);
				root.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			LinearLayout buttons = new LinearLayout(act);
			// Only SCREEN_ORIENTATION_PORTRAIT stacks the buttons; any other value, landscape
			// included, puts them in a row.
			buttons.setOrientation(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.CENTER);
			root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// Buttons appear as rating, service, cancel; the third argument names the fallback
			// string resource.
			addButton(dialog, buttons, ratingImage, ratingTxt, "rate_button_rating", CustomDialogCode.Rating);
			addButton(dialog, buttons, serviceImage, serviceTxt, "rate_button_service", CustomDialogCode.Service);
			addButton(dialog, buttons, cancelImage, cancelTxt, "rate_button_cancel", CustomDialogCode.Cancel);

			dialog.setContentView(root);
			// dismiss() from a button click does not trigger this listener, so a tapped Cancel is
			// reported once, by the click handler.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					if (listener != null) {
						listener.onDialogClick(CustomDialogCode.Cancel);
					}
				}
			});
			return dialog;
		}

		private void addButton(final Dialog dialog, LinearLayout parent, int image, String txt, String defaultTxtName,
				final CustomDialogCode code) {
			Button button = new Button(act);
			if (image > 0) {
				button.setBackgroundResource(image);
			}
			// Given text wins even over an image. For the fallback, an unknown resource name makes
			// getIdentifier return 0, and getString then throws.
			if (txt != null && txt.length() > 0) {
				button.setText(txt);
			} else if (image <= 0) {
				// a button without art or text gets its default word
				button.setText(act.getString(act.getResources().getIdentifier(defaultTxtName, "string", act.getPackageName())));
			}
			if (buttonTextColor != -1) {
				button.setTextColor(buttonTextColor);
			}
			if (buttonTextSize != -1) {
				button.setTextSize(buttonTextSize);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closed before the store page opens and before the listener runs.
					dialog.dismiss();
					// Only Rating has a built-in action; Service and Cancel are left to the
					// listener.
					if (code == CustomDialogCode.Rating) {
						openStorePage();
					}
					if (listener != null) {
						listener.onDialogClick(code);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			parent.addView(button, lp);
		}

		// the game's page in the Play Store app, else on the web
		private void openStorePage() {
			// The market: scheme resolves only if an installed store app handles it; otherwise the
			// web page for the same package is tried.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + act.getPackageName()));
			if (intent.resolveActivity(act.getPackageManager()) == null) {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName()));
			}
			// Checked again because the web url may also have no handler, and startActivity would
			// then throw ActivityNotFoundException.
			if (intent.resolveActivity(act.getPackageManager()) != null) {
				act.startActivity(intent);
			} else {
				Toast.makeText(act, "The browser is not installed", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
