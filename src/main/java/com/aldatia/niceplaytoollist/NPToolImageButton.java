/*
 * Builds a tappable icon tile for one NPButtonAction. The constructor sizes the outer
 * RelativeLayout from the action type, and setViewData starts an AsyncTask icon download and adds
 * an ImageView whose click handler depends on that type. When the download finishes, both the tile
 * and the image are resized to the bitmap's width scaled to the tile height. An empty result
 * schedules up to three retries through imagehandler. A click first sends message 1 to the
 * supplied menu Handler, then opens the action URL in NPToolWebView or, after placeholder
 * substitution, in an external browser.
 */
package com.aldatia.niceplaytoollist;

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

public class NPToolImageButton extends RelativeLayout{

	NPButtonAction mbuttonaction;
	int mheight;
	Context mContext;
	int mtopmargin;
	Bitmap bitmap;
	Handler mmenucontrol;
	/**
	 * Self reference so the inner LoadImage task can resize the outer tile.
	 */
	NPToolImageButton mimgbutton;
	ImageView Pressed;
	ImageView imgv;
	/**
	 * Stays 0 for any action type outside 1 to 5, so such a tile starts with zero width.
	 */
	int imagewidth = 0;
	/**
	 * Counts failed downloads over the tile's whole lifetime; a success does not reset it.
	 */
	int imageretries = 0;
	public NPToolImageButton(Context context,int topmargin,int height,int L_height,NPButtonAction buttonaction,Handler menucontrol) {
		super(context);
		mimgbutton = this;
		mbuttonaction = buttonaction;
		mheight = height;
		
		mContext = context;
		mtopmargin = topmargin;
		mmenucontrol = menucontrol;
		
		// Scales a base width to the requested height against a base height of 135. For example,
		// height 270 doubles the scale, giving 576 px for type 4 and 356 px for the other types.
		switch (mbuttonaction.getActionType()) {
		case 1:
			imagewidth = CountwidthByHeight(135,mheight,178);
			break;
		case 2:
			imagewidth = CountwidthByHeight(135,mheight,178);
			break;
		case 3:
			imagewidth = CountwidthByHeight(135,mheight,178);
			break;
		case 4:
			imagewidth = CountwidthByHeight(135,mheight,288);
			break;
		case 5:
			imagewidth = CountwidthByHeight(135,mheight,178);
			break;
		}
		
		// The outer tile takes L_height, while the inner image uses mheight plus a top margin of
		// mtopmargin.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				imagewidth,L_height);
		param.setMargins(0, 0, 0, 0);
		
		this.setLayoutParams(param);
		
		setViewData();
		
	}

	/**
	 * Every call starts a fresh task and reads the icon URL again, so retries pick up the current
	 * value.
	 */
	private void RefreshView(){
			new LoadImage().execute(mbuttonaction.getIconurl());
	}
	// Retries the icon download when the previous attempt returned no image
	Handler imagehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				RefreshView();
			}
		}
	};
	/**
	 * Dividing as double keeps the fractional scale, and the cast truncates the result. For
	 * example, height 100 with base width 178 gives 100/135*178 = 131.85, which becomes 131.
	 */
	private int CountwidthByHeight(int Baseheight,int oldheight,int Basewidth){
		double dscale = oldheight/(double)Baseheight;
		double newwidth = Basewidth*dscale;
		return (int)newwidth;
	}

	private void setViewData(){
		// Starting the download before imgv exists works because onPostExecute runs later on the
		// UI thread, after this method has returned.
		RefreshView();
		imgv = new ImageView(mContext);
		switch (mbuttonaction.getActionType()) {
		case 1:
			imgv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowWebView(mbuttonaction.getActionUrl());
				}
			});
			break;
		case 2:
			imgv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowWebBrowser(mbuttonaction.getActionUrl());
				}
			});
			break;
		// Type 3 gets no click listener, so its image is display only.
		case 3:
			break;
		case 4:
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

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				imagewidth,mheight);
		
		param.setMargins(0, mtopmargin, 0, 0);
		imgv.setLayoutParams(param);
		imgv.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(imgv);
		
	}
	
	/**
	 * Placeholders are filled in immediately before the intent is built. FLAG_ACTIVITY_NEW_TASK is
	 * needed when the context is not an Activity.
	 */
	private void ShowWebBrowser(String url){
		mmenucontrol.sendEmptyMessage(1);
		String urlstr = ResetUrl(url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(urlstr));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
	/**
	 * Unlike ShowWebBrowser, this passes the URL unchanged under the "url" extra.
	 */
	private void ShowWebView(String url){
		mmenucontrol.sendEmptyMessage(1);
		Intent intent = new Intent();  
        intent.setClass(mContext.getApplicationContext(), NPToolWebView.class);  
        intent.putExtra("url", url);  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
		
	}
	
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		/**
		 * Any network or decode exception is printed, and the task then returns whatever the
		 * bitmap field holds.
		 */
		protected Bitmap doInBackground(String... args) {
			try {
				bitmap = BitmapFactory
						.decodeStream((InputStream) new URL(args[0])
								.getContent());
				

			} catch (Exception e) {
				e.printStackTrace();
			
			}
			return bitmap;
		}
		/**
		 * Runs on the UI thread. The new width is the bitmap's pixel width scaled to mheight, so a
		 * 200 px icon at height 270 becomes 400 px.
		 */
		protected void onPostExecute(Bitmap image) {
			if (image != null) {
				imgv.setImageBitmap(image);
				LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)mimgbutton.getLayoutParams();
				param1.width=CountwidthByHeight(135,mheight,image.getWidth());
				mimgbutton.setLayoutParams(param1);
				mimgbutton.requestLayout();

				RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams)imgv.getLayoutParams();
				param2.width=CountwidthByHeight(135,mheight,image.getWidth());
				imgv.setLayoutParams(param2);
				imgv.requestLayout();

				
				Log.i("tag","finish download set image "+CountwidthByHeight(135,mheight,image.getWidth())+" old width "+image.getWidth());
				
			} else {

				// Allows at most three retries, each 5000 ms apart; after that the image stays
				// empty.
				if (imageretries < 3) {
					imageretries++;
					imagehandler.sendEmptyMessageDelayed(1, 5000);
				}

			}
		}
	}
	/**
	 * Returns "" when MD5 is unavailable. Each char is cast to a byte, keeping its low 8 bits.
	 * Each digest byte is masked to 0 to 255 and zero padded, giving 32 lowercase hex characters.
	 */
	private static String MD5(String s) { 
		MessageDigest digest; 
		try { 
			digest = MessageDigest.getInstance("MD5"); 
		} catch (Exception e) { 
			e.printStackTrace(); 
			return ""; 
		} 
		char[] charArray = s.toCharArray(); 
		byte[] byteArray = new byte[charArray.length]; 
		for (int i = 0; i < charArray.length; i++) { 
			byteArray[i] = (byte) charArray[i]; 
		} 
		byte[] md5Bytes = digest.digest(byteArray); 
		StringBuffer hexValue = new StringBuffer(); 
		for (int i = 0; i < md5Bytes.length; i++) { 
			int val = ((int) md5Bytes[i]) & 0xff; 
			if (val < 16) 
			hexValue.append("0"); 
			hexValue.append(Integer.toHexString(val)); 
		} 
		return hexValue.toString();
	}

	// Fills the {0}..{4} placeholders: app id, account, password, timestamp, signature
	private String ResetUrl(String sourceurl){
		String url = sourceurl;
		String appid = mbuttonaction.getAppId();
		String account = mbuttonaction.getUseraccount();
		String pwd = mbuttonaction.getUserpwd();
		String apikey = mbuttonaction.getApikey();
		// Milliseconds since the epoch; the same value goes into both the signature and {3}.
		String timestamp = System.currentTimeMillis() + "";
		
		// The apikey appears at both ends of the signed string, around appid, account, pwd and
		// timestamp.
		String signStr = apikey + appid + account
				+ pwd + timestamp + apikey;
		String signcode =  MD5(signStr);
		
		// Indices 5 to 9 fall to default and change nothing. String.replace substitutes every
		// occurrence. Only account and pwd are UTF-8 URL-encoded, so "a?u={1}&t={3}" gets an
		// encoded account and a raw timestamp.
		for (int i=0;i<10;i++){
			switch (i) {
			case 0:
				if (url.contains("{" + 0 + "}")) {
					try {
						url = url.replace("{" + 0 + "}", appid);
					} catch (Exception e) {
						// a missing value leaves the placeholder as it is
					}
				}
				break;
			case 1:
				if (url.contains("{" + 1 + "}")) {
					try {
						url = url.replace("{" + 1 + "}", URLEncoder.encode(account, "UTF-8"));
					} catch (Exception e) {
					}
				}
				break;
			case 2:
				if (url.contains("{" + 2 + "}")) {
					try {
						url = url.replace("{" + 2 + "}", URLEncoder.encode(pwd, "UTF-8"));
					} catch (Exception e) {
					}
				}
				break;
			case 3:
				if (url.contains("{" + 3 + "}")) {
					try {
						url = url.replace("{" + 3 + "}", timestamp);
					} catch (Exception e) {
					}
				}
				break;
			case 4:
				if (url.contains("{" + 4 + "}")) {
					try {
						url = url.replace("{" + 4 + "}", signcode);
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		}
		
		
		
		return url;
	}
}
