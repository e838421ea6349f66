/*
 * Builds a tappable toolbar button whose icon is downloaded from a URL and which opens a link when
 * tapped. The constructor sizes the button from the action type, then setViewData starts the icon
 * download and adds an ImageView wired to a click handler for that type. LoadImage decodes the
 * icon in the background; on success it resizes the button and image to keep the icon's
 * proportions at the given height, and on a null result it goes back through imagehandler to start
 * another download. Taps notify menucontrol, then open either NPToolWebView or an external VIEW
 * intent whose URL ResetUrl has filled in and signed.
 */
package com.aldatia.toollist_three.icon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatia.authclient_three.NPToolWebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class NPToolImageButton extends RelativeLayout {

	NPButtonAction mbuttonaction;
	ImageView imgv,Pressed;
	Context mContext;
	int mheight;
	Bitmap bitmap;
	int mtopmargin;
	int imagewidth = 0;
	Handler mmenucontrol;

	/**
	 * Bound to the looper of the thread that creates the view; message 1 restarts the icon
	 * download, which the failure branch of LoadImage relies on.
	 */
	Handler imagehandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				RefreshView();
			}

		};
	};
	NPToolImageButton mimgbutton = this;

	public NPToolImageButton(Context context, int topmargin, int height,int displayheight,
			NPButtonAction buttonaction, Handler menucontrol) {
		super(context);
		this.mbuttonaction = buttonaction;
		this.mheight = height;
		this.mContext = context;
		mtopmargin = topmargin;
		mmenucontrol = menucontrol;
		// Sets an initial width before the icon arrives; action types other than 1 to 5 leave
		// imagewidth at 0.
		switch (mbuttonaction.getActionType()) {
		case 1:// webview
			imagewidth = CountwidthByHeight(135, height, 178);
			break;
		case 2:// default browser
			imagewidth = CountwidthByHeight(135, height, 178);
			break;
		case 3:
			imagewidth = CountwidthByHeight(135, height, 178);
			break;
		case 4:// pure url
			imagewidth = CountwidthByHeight(135,height, 288);
			break;
		case 5:
			imagewidth = CountwidthByHeight(135, height, 178);
			break;
		}
		// The outer layout takes displayheight, while the ImageView inside uses mheight offset by
		// mtopmargin.
		RelativeLayout.LayoutParams paramslayout = new LayoutParams(
				imagewidth, displayheight);
		paramslayout.setMargins(0, 0, 0, 0);
		setLayoutParams(paramslayout);
		setViewData();
	}
	
	private void RefreshView()
	{
		new LoadImage().execute(mbuttonaction.getIconurl());
	}
	
	/**
	 * Scales a width by height/baseheight, e.g. height 270 with baseheight 135 gives scale 2.0, so
	 * a width of 178 becomes 356.
	 */
	private int CountwidthByHeight(int baseheight,int height,int imagewidth)
	{
		double scale = ((height/(double)baseheight));
		return (int) (imagewidth * scale);
	}
	
	private void setViewData()
	{
		RefreshView();
		
		imgv = new ImageView(mContext);

		// Action types without a case here, including 3, get no click listener.
		switch (mbuttonaction.getActionType()) {
		case 1:// webview
			imgv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowWebView(mbuttonaction.getActionUrl());
				}
			});
			break;
		case 2:// default browser
			imgv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowWebBrowser(mbuttonaction.getActionUrl());
				}
			});
			break;
		case 4:// pure url
			imgv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowWebBrowser(mbuttonaction.getActionUrl());
				}
			});
			break;
		case 5:
			imgv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowWebBrowser(mbuttonaction.getActionUrl());
				}
			});
			break;
		}
		RelativeLayout.LayoutParams paramslayout = new LayoutParams(
				imagewidth, mheight);
		paramslayout.setMargins(0, mtopmargin, 0, 0);
		imgv.setLayoutParams(paramslayout);
		imgv.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imgv);
		
	}

	private class LoadImage extends AsyncTask<String, String, Bitmap>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				// Stores into the field, so when decoding throws, the task returns whatever bitmap
				// a previous load left there, or null if none succeeded.
				bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			if(image != null){
				imgv.setImageBitmap(image);
				// The outer view and the ImageView both get the same width, the decoded image
				// width scaled to mheight, so the icon is not stretched by FIT_XY.
				LinearLayout.LayoutParams parac = (LinearLayout.LayoutParams)mimgbutton.getLayoutParams();
				parac.width = CountwidthByHeight(135, mheight, image.getWidth());
				mimgbutton.setLayoutParams(parac);
				mimgbutton.requestLayout();
				
				RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams)imgv.getLayoutParams();
				paramslayout.width = CountwidthByHeight(135, mheight, image.getWidth());
				imgv.setLayoutParams(paramslayout);
				imgv.requestLayout();
				
				Log.i("tag", "finish download set image "+CountwidthByHeight(135, mheight, image.getWidth())+" old width "+ image.getWidth());
			}else{
				// A null image posts message 1, which calls RefreshView and starts a new
				// LoadImage; this repeats for as long as decoding yields null.
				imagehandler.sendEmptyMessage(1);
			} 
		}
	}
	
	// open in the external browser
	private void ShowWebBrowser(String url) {
		// The menu handler is told first, then the activity is started; FLAG_ACTIVITY_NEW_TASK
		// lets startActivity run from a non-Activity context.
		mmenucontrol.sendEmptyMessage(1);
		url = ResetUrl(url);
		Intent viewIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(url));
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(viewIntent);
	}

	// link to internal webview
	private void ShowWebView(String url) {
		mmenucontrol.sendEmptyMessage(1);
		Intent gotowebview = new Intent();
		// The URL is passed as the "url" extra without placeholder substitution.
		gotowebview.setClass(mContext.getApplicationContext(),NPToolWebView.class);
		gotowebview.putExtra("url", url);
		gotowebview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(gotowebview);
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string, 32 characters, or an empty string if the digest
	 * cannot be obtained.
	 */
	private static String MD5(String response) {
		MessageDigest messagedigest = null;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
		char[] charArray = response.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Each char is cast to a byte, keeping only its low eight bits.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = messagedigest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i1 = 0; i1 < md5Bytes.length; i1++) {

			int val = (md5Bytes[i1]) & 0xFF;
			// Pads single-digit values so every byte gives two hex digits, e.g. 10 becomes "0a".
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	// replace the {0}..{4} placeholders with app id, account, password, timestamp and signature
	private String ResetUrl(String url) {
		String gameID = mbuttonaction.getAppId();
		String uesraccount = mbuttonaction.getUseraccount();
		String userpwd = mbuttonaction.getUserpwd();
		// Taken once, so the {3} value and the timestamp inside the signature are identical.
		String timestamp = System.currentTimeMillis() + "";
		// The signature hashes the API key, app id, account, password and timestamp, with the API
		// key repeated at the end.
		String signature = mbuttonaction.getApikey() + gameID + uesraccount
				+ userpwd + timestamp + mbuttonaction.getApikey();
		signature = MD5(signature);
		// Indices 5 to 9 match no case and change nothing; an exception while encoding leaves that
		// placeholder unreplaced and moves on.
		for (int i = 0; i < 10; i++) {
			try {
				switch (i) {
				case 0:
					if (url.contains("{" + i + "}"))
						url = url.replace("{" + i + "}", gameID);
					break;
				case 1:
					if (url.contains("{" + i + "}")) 
						url = url.replace("{" + i + "}", URLEncoder.encode(uesraccount, "UTF-8"));
					break;
				case 2:
					if (url.contains("{" + i + "}")) 
						url = url.replace("{" + i + "}", URLEncoder.encode(userpwd, "UTF-8"));
					break;
				case 3:
					if (url.contains("{" + i + "}")) 
						url = url.replace("{" + i + "}", timestamp);
					break;
				case 4:
					if (url.contains("{" + i + "}")) 
						url = url.replace("{" + i + "}", signature);
					break;
				}
			} catch (Exception ex) {

			}
		}
		return url;
	}

}
