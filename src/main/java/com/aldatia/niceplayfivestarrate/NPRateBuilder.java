/*
 * Collects the activity, orientation and ids, then create() builds an NPFiveStarRateDialog, routes
 * its events to the caller's listener, and sets its content view. The game uid is read from the
 * "DATA" preferences file and, when non-empty, is Base64-decoded and AES/CBC-decrypted before
 * being passed to the dialog. The constructor also writes the app id into a static field of
 * NPFiveStarHttpClient.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NPRateBuilder {

	    /** NPRate dialog activity object */
	    private Activity act = null;
	  
	    /** NPFiveStar dialog listener */
	    private OnFiveStarDialogListener mlistener = null;
	  
	    /** NPRate dialog screen orientation */
	    private int screenOrientation = -1;
	  
	    /**
	     * These values are meant for the screenOrientation argument; they are public and not
	     * final.
	     */
	    public static int Portrait  = 1;
	    public static int LandScape = 0;
	    /** NPRate dialog app id */
	    private String appid = "";
	    
	    /** NPRate dialog server id */
	    private String serverid = "";
	    
	    /** NPRate dialog role id */
	    private String roleid = "";
	    
	    /** NPRate state code */
	    private boolean isTestState = false;
	    
	    /** NPRate custom dialog data */
	    private NPFiveStarRateDialog customDialog;
	    
	    /**
	     * NPRate dialog constructor
	     */
	    public NPRateBuilder(Activity act, int screenOrientation, String appid,
				String serverid, String roleid) {

			this.act = act;
			this.screenOrientation = screenOrientation;
			this.appid = appid;
			// The field is static, so the most recently constructed builder sets the app id used
			// by NPFiveStarHttpClient.
			NPFiveStarHttpClient.AppID = appid;
			this.serverid = serverid;
			this.roleid = roleid;
		}

	    /**
	     * NPRate dialog edit done event trigger
	     */
		public NPRateBuilder setFiveStarDialogListener(OnFiveStarDialogListener mlistener)
		{
			this.mlistener = mlistener;
			// Returning this allows the setter to be chained with create().
			return this;
		}
	
		/**
		 * NPRate dialog function
		 * @return Custom dialog
		 */
		public NPFiveStarRateDialog create()
		{
			String NPGAMEUID = "";
			// Both tests check for a non-empty stored value. If nothing is stored, no decryption
			// is tried and an empty uid is passed to the dialog.
			if(this.getNPGameUid(act,false).compareTo("")!=0 || this.getNPGameUid(act,false).length()>0)
			{
				NPGAMEUID = this.getNPGameUid(act,true);
			}
			// 創建默認的五星評價dialog視窗.
			customDialog = new NPFiveStarRateDialog (act,
                                                     isTestState,
                                                     serverid,
                                                     roleid,
                                                     NPGAMEUID,
                                                     screenOrientation,
                                                     android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            customDialog.setNPFiveStarCustomDialogListener(new NPFiveStarRateDialog.OnNPFiveStarCustomDialogListener(){

				@Override
				public void onEvent(int command, int nextID, String errorMsg) {
					// mlistener is read when each event fires, so a listener set after create()
					// still receives events; with none set, events are dropped.
					if(mlistener!=null)
						mlistener.onEvent(command, nextID, errorMsg);
				}
				
			});
			// The content view is set only after the event listener is attached.
			customDialog.setDialogContentView();
			
			return customDialog;
		}
	
	    /**
	     * NPRate dialog listener 
	     */
	    public interface OnFiveStarDialogListener
	    {
	        void onEvent(int command, int nextID, String errorMsg);
	    }
	    
	    /**
	     * 讀取偏好配置檔中的NPGAMEUID
	     */
		private String getNPGameUid(Activity activity, boolean isDecrypt)
		{
			SharedPreferences sharedPref = activity.getSharedPreferences(
					"DATA", Context.MODE_PRIVATE);
			String NPGameUid ="";
			if(isDecrypt)
			{
				try{
					NPGameUid = sharedPref.getString("NPGAMEUID", "");
					// If decoding or decryption throws, NPGameUid still holds the raw stored
					// string, and that string is returned.
					NPGameUid = decrypt(NPGameUid, "YOUR_AES_KEY_HERE");
				}
				catch (Exception ex) {
	  	    		Log.d("GPGameLog",ex.toString());
				}
			}
			else
			{
				NPGameUid = sharedPref.getString("NPGAMEUID", "");
			}
			return NPGameUid;	    
		}
		
		/**
		 * NPRate decrypt function
		 */
		private String decrypt(String input, String key) throws Exception
		{
			byte[] crypted = Base64.decode(input, Base64.DEFAULT);
			byte[] keyStr = getKeyBytes(key);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skey = new SecretKeySpec(keyStr, "AES");
			IvParameterSpec iv = new IvParameterSpec(keyStr);
			cipher.init(Cipher.DECRYPT_MODE, skey, iv);
			byte[] output = cipher.doFinal(crypted);
			// The decrypted bytes are read as UTF-8 text.
			String result = new String(output, "UTF-8");
			return result;
		}
		
		/**
		 * NPRate getKeyBytes function
		 */
		private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException{
			byte[] keyBytes= new byte[16];
			byte[] parameterKeyBytes= key.getBytes("UTF-8");
			// The key is cut or zero-padded to 16 bytes: a 20-byte key keeps its first 16, and a
			// 10-byte key gets 6 zero bytes.
			System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
			return keyBytes;
	}
}
