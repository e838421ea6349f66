/*
 * Runs a sign-in request to a fixed HTTPS endpoint and reports the outcome to a registered
 * OnToolHttpListener. toolHttpConnection checks the static AppID/AppKey and connectivity, builds
 * the form fields in the shared params map, and fetches the advertising ID on an AsyncTask. Its
 * onPostExecute hands the ID to getHttpPostHandler, which adds DeviceID to params and starts a
 * worker thread running httpPOST. httpPOST posts the form and sends a coded Message to
 * httpPostHandler, which turns it into a listener event. The listener must be set before
 * toolHttpConnection runs, since every outcome calls it without a null check.
 */
package com.aldatia.niceplaytoollist;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class NPToolHttpPost {
	
	private static final String WebAccountLoginUrl = "https://api.memberportal.example/api/MemberV3/GetWebAccountLogin";
	private static final String OSTYPE = "1";
	final String TAG = "NPhttpLog";
	/**
	 * Static, so it is shared by all instances; set true on the worker thread just before the POST
	 * and false once httpPOST finishes, on success or failure.
	 */
	public static boolean isNetWorking;
	
	/**
	 * Negative codes come from this class: -501 missing credentials, -500 no network, -1000
	 * exception, -1001 bad status, -1002 unparsable reply, -100099 unknown message; other codes
	 * are the server's Status value.
	 */
	public interface OnToolHttpListener{
		void onEvent(int code, String status, String message);
	}
	
	private OnToolHttpListener onToolHttpListener;
	private Map<String, String> params = null;
	private Activity act;
	private Activity mAct;
	/**
	 * Must be set to non-empty values before toolHttpConnection, or it reports -501; AppKey is
	 * never sent itself and only feeds the sign hash.
	 */
	public static String AppID="";
	public static String AppKey="";
	
	public void setToolHttpListener(OnToolHttpListener onToolHttpListener){
		this.onToolHttpListener = onToolHttpListener;
	}
	
	public NPToolHttpPost(Activity act) {
		this.act = act;
		Log.i(TAG, "deviceIdTask.execute()");
	}
	
	/**
	 * Only Wi-Fi and mobile networks are checked, in that order; any other network type, or
	 * neither connected or connecting, yields false.
	 */
	public boolean isInternetAvailable() {
	    ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (info != null && info.isConnectedOrConnecting()) {
	        return true;
	    } else {
	        info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (info != null && info.isConnectedOrConnecting()) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	}
	
	private boolean isApiInfoExists(){
		if(AppID == null || AppKey == null)return false;
		if(AppID.length() == 0)return false;
		if(AppKey.length() == 0)return false;
		return true;
	}
	
	/**
	 * Runs on the worker thread, so it never touches the listener directly and only posts Messages
	 * whose Code is read by httpPostHandler.
	 */
	private void httpPOST(String urlStr, Map<String, String> params)
	{
		try {
			String[] respoResult = httpPost(urlStr, params);
			Log.i(TAG,"httpResponse after ");
			Log.i(TAG,"status code= "+respoResult[0]);
			// httpPost returns "200" only for a non-empty body and "-100000" otherwise, so an
			// empty reply takes the Code 2 path; an HTTP error status makes getInputStream throw
			// and lands in the catch as Code 3.
			if (respoResult[0].compareTo("200")==0)
			{
				String getCmdStr =respoResult[1];
				Message message = new Message();
	            Bundle bundle = new Bundle();		   
	            bundle.putInt("Code",1);
	            bundle.putString("ToolValue",getCmdStr);
	            message.setData(bundle);
	            httpPostHandler.sendMessage(message);
			}
			else {
				Log.i(TAG,"status NO OK");
				// action---->> status Code
	    		Message message = new Message();
	            Bundle bundle = new Bundle();		   
	            bundle.putInt("Code",2);
	            bundle.putString("ToolStatusCode","ServerHttpStatusError : "+respoResult[0]);
	            message.setData(bundle);
	            httpPostHandler.sendMessage(message);
			}
			isNetWorking = false;
			
		} catch(Exception e)
		{
			if(e instanceof SSLException){
				Log.i("AppSSLexception",""+e.toString());
			}
			isNetWorking = false;
			e.printStackTrace();
    		Message message = new Message();
            Bundle bundle = new Bundle();		   
            bundle.putInt("Code",3);
            bundle.putString("ToolException", "HttpPostError");
            message.setData(bundle);
            httpPostHandler.sendMessage(message);
		}
	}
	
	/**
	 * Looks the Play Services class up by name so a missing library gives a false result instead
	 * of a failure inside the task.
	 */
	private boolean CheckAdvertisingClassExist(){
		boolean go = false;
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			go = true;
			Log.i(TAG,"Advertising class exist!");
		}catch (ClassNotFoundException e) {
			Log.i(TAG, "Advertising class not exist!");
		}
		return go;
	}
	
	/**
	 * mAct is kept for the advertising ID lookup, while the constructor's act is used for
	 * connectivity and the package name.
	 */
	public void toolHttpConnection(Activity mAct, final String openid , final String openidChannel, final String npuid){
		this.mAct = mAct;
		if(!isApiInfoExists()){
			onToolHttpListener.onEvent(-501, "Appid or Appkey error", "");
			return;
		}
		if(!isInternetAvailable()){
			onToolHttpListener.onEvent(-500, "網路連線失敗", "");
			return;
		}
		
		// A fresh map per call, so fields from an earlier call do not carry over; it is read later
		// by the handler and the worker thread.
		params = new HashMap<String, String> ();
		
		// Empty strings leave a field out of the form entirely, but npuid still goes into the sign
		// hash as empty text.
		if(openid.compareTo("") != 0)
			params.put("OpenID", openid);
		if(openidChannel.compareTo("") != 0)
			params.put("OpenIDChannel", openidChannel);
		if(npuid.compareTo("") != 0)
			params.put("NPUID", npuid);
		
		params.put("AppID", AppID);
		params.put("OSType", OSTYPE);
		params.put("OSVersion", "Android API level " + this.getOSVersion());
		params.put("PackageName", this.getPackgetName(act));
		params.put("Languages",this.getCurrentLocale().toString());
		// For npuid "" the hashed text is AppKey + package name + AppID + AppKey, giving 32
		// lowercase hex characters.
		params.put("sign", MD5(npuid+AppKey+this.getPackgetName(act)+AppID+AppKey));
		
		Log.i(TAG, "openID = "+openid + "　, openIDChannel = " + openidChannel);
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String advertisingId = null;
				try {
					
					// Every failure path returns a marker string instead of null, so DeviceID
					// always gets a value unless getId itself returns null.
					if(!CheckAdvertisingClassExist())return "None_googleclass";
					Log.i(TAG, "getAdvertisingIdInfo");
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAct);
					if (adInfo == null){
						advertisingId = "None_advertising";
						Log.i(TAG, "advertisingId = "+advertisingId );
						return advertisingId;
					}
					advertisingId = adInfo.getId();
				} catch (IOException e) {
					Log.i(TAG, e.toString());
					Log.i(TAG, "signaling connection to Google Play Services failed.");
					return "None_advertising";
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.i(TAG, e.toString());
					Log.i(TAG, "indicating that Google Play is not installed on this device.");
					return "None_advertising";
				} catch (GooglePlayServicesRepairableException e) {
					Log.i(TAG, e.toString());
					Log.i(TAG, "\tindicating that there was a recoverable error connecting to Google Play Services.");
					return "None_advertising";
				} catch (IllegalStateException e) {
					Log.i(TAG, e.toString());
					Log.i(TAG, "indicating this method was called on the main thread.");
					return "None_advertising";
				} catch (Exception e){
					Log.i(TAG, e.toString());
					return "None_advertising";
				}
				return advertisingId;
			}
			
			@Override
			protected void onPostExecute(String result) {
				Log.i(TAG, "AuthHttpClient.deviceID = advertId");
				Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("advertId",result);
                message.setData(bundle);
                // Posting through a Handler moves the rest of the work off onPostExecute and onto
                // getHttpPostHandler's looper.
                getHttpPostHandler.sendMessage(message);
			}

		}.execute();
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * this object.
	 */
	private Handler getHttpPostHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
            String advertisingId = msg.getData().getString("advertId");
			authHttpConnectionAfterADID(advertisingId);
		}
	};
	/**
	 * Adds DeviceID last, after the AsyncTask, so the POST always carries the advertising ID or
	 * one of the marker strings.
	 */
	private void authHttpConnectionAfterADID(String id){
		params.put("DeviceID", id);
		
		for(String key:params.keySet()){
			Log.i(TAG, " 參數: KEY = "+key+" , Value = "+params.get(key));
		}
		Thread th = new Thread(new Runnable() {	
			@Override
			public void run() {
				isNetWorking = true;
					httpPOST(WebAccountLoginUrl,params);
			}
	    });
		th.start();
	}
	
	/**
	 * Code 1 carries the body on to processToolBackData; Codes 2 and 3 report their text with no
	 * payload.
	 */
	Handler httpPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
        	int id = msg.getData().getInt("Code");
            
        	switch(id){
        		case 1:
        			String cmdstr = msg.getData().getString("ToolValue");
        			Log.i(TAG,"cmdstr = "+cmdstr);
        			try {
						processToolBackData(cmdstr);
						System.out.println("getDtaFromJSON--------");
					} catch (Exception e) {
						e.printStackTrace();
					}
        			break;
        		case 2:
        			String status = msg.getData().getString("ToolStatusCode");
        			onToolHttpListener.onEvent(-1001, status, "");
        			break;  
        		case 3:
        			String ex_str = msg.getData().getString("ToolException");
        			onToolHttpListener.onEvent(-1000, ex_str, "");
        			break;
        		default:
        			onToolHttpListener.onEvent(-100099, "error", "");
        			break;
        	}
        }
            
	};
	
	public  Locale getCurrentLocale(){
        return Locale.getDefault();
	}
	
	private String getPackgetName(Context mContext){
        return mContext.getApplicationContext().getPackageName();
	}
	
	private int getOSVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * A reply such as {"Status":"1"} yields onEvent(1, ..., full body); a missing or non-numeric
	 * Status, or invalid JSON, yields -1002.
	 */
	private void processToolBackData(String cmdStr){
    	JSONObject cmdObj = null;
    	try {
    		Log.i("NPNetWork","qa");
    		cmdObj = new JSONObject(cmdStr);
    		int code = Integer.parseInt(cmdObj.getString("Status")); 
    		Log.i(TAG,"code : "+code);
    		onToolHttpListener.onEvent(code, "連線回傳", cmdStr);
			} catch (Exception e) {
				onToolHttpListener.onEvent(-1002, "DataParseError", "");
			}
		}
	
	/**
	 * Returns "" if the MD5 algorithm is not available.
	 */
	public static String MD5(String s) { 
	       MessageDigest digest;
	       try {
	               digest = MessageDigest.getInstance("MD5");
	       } catch (Exception e) {
	               e.printStackTrace();
	               return "";
	             
	       } 
	       // Each char is cast to a byte, keeping only its low 8 bits, so non-Latin-1 input hashes
	       // differently from its UTF-8 bytes.
	       char[] chars = s.toCharArray(); 
	       byte[] bytes = new byte[chars.length]; 
	       for (int i = 0; i < chars.length; i++) { 
	               bytes[i] = (byte) chars[i]; 
	       } 
	       byte[] hash = digest.digest(bytes);
	       StringBuffer hashString = new StringBuffer();
	       for (int i = 0; i < hash.length; ++i) { 
	               // Masking with 0xFF keeps the value positive; a byte 0x0A gives "a", padded to
	               // "0a" so every byte is two hex digits.
	               String hex = Integer.toHexString(hash[i] & 0xFF); 
	               if (hex.length() == 1) { 
	                       hashString.append('0');
	               } 
	               hashString.append(hex);
	       }
	       return hashString.toString(); 
	} 
	
	/**
	 * Reads until read returns zero or less; returns null if an IOException happens before
	 * toByteArray, and closes both streams either way.
	 */
	private byte[] getBytesByInputStream (InputStream in) {
		BufferedInputStream bis = new BufferedInputStream (in);
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		BufferedOutputStream bos = new BufferedOutputStream (baos);
		byte [] buffer = new byte [8192];
		byte [] result = null;
		try {
			int len;
			while ((len = bis.read (buffer)) > 0) {
				bos.write (buffer, 0, len);
			}
			bos.flush ();
			result = baos.toByteArray ();
		} catch (IOException e) {
			e.printStackTrace ();
		} finally {
			try {
				bos.close ();
			} catch (IOException e) {
				e.printStackTrace ();
			}
			try {
				bis.close ();
			} catch (IOException e) {
				e.printStackTrace ();
			}
		}
		return result;
	}


	/**
	 * Returns a two-element array of status text and body; any network or HTTP error is thrown to
	 * the caller rather than returned.
	 */
	public String[] httpPost(String targeturl, Map<String, String> params) throws Exception{
		String [] retStringArray = null;
		Log.i(TAG,"httpPost start");
		String response = "";
		Log.i(TAG,"targeturl = "+targeturl);
		URL url = new URL(targeturl);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
		urlConnection.setUseCaches(false);
		urlConnection.setInstanceFollowRedirects(true);
		urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 
		urlConnection.setRequestProperty("charset", "utf-8");
		
		String paramsValue = "";
		// Only values are URL-encoded, keys are used as they are; HashMap order is unspecified, so
		// field order can vary, e.g. AppID "a b" becomes AppID=a+b&.
		for (String key : params.keySet()) { 			
			String value = params.get(key);
			paramsValue += (key + "=" +URLEncoder.encode(value, "UTF-8") + "&");		
		    }
		if(!paramsValue.isEmpty())paramsValue = deleteLastChar(paramsValue);
		byte[] mydata = paramsValue.getBytes(Charset.forName("UTF-8"));	
		// The length is taken from the UTF-8 bytes, not the string, so multi-byte characters are
		// counted correctly.
		urlConnection.setRequestProperty( "Content-Length", Integer.toString(mydata.length));		
		urlConnection.connect();
		DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());
		outStream.write(mydata);
		outStream.flush();
		outStream.close();
		String inputLine;
		// readLine drops line breaks, so each line is re-joined with "\n" and a non-empty body
		// always ends in a newline.
		BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		while ((inputLine = in.readLine()) != null) 
		{
			response += inputLine+"\n";
		} 
		in.close();
		urlConnection.disconnect();
		if (!response.equals("")){
			retStringArray = new String[]{ "200", response};
		} else {
			retStringArray = new String[]{ "-100000", ""};
		}
		in.close();
	    urlConnection.disconnect();
	    return retStringArray;

	}
	

	
	// strips the trailing '&' separator from the form body
	private static String deleteLastChar(String str) 
	{
	    if (str != null && str.length()>0 && str.charAt(str.length()-1)=='&') {
	        str = str.substring(0, str.length()-1);
	    }
	    return str;
	}

}
