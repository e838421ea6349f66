/*
 * Logs a user in against a remote web API and reports the outcome through a callback.
 * Auth_UserLogin signs the account with an MD5 digest of the key, app id and account, then posts
 * the form on a new thread. httpPOST sends the request and hands the reply body, or an error, to a
 * Handler bound to the thread that built the instance. The handler parses the JSON reply and
 * reports code, message, uid and token to the single registered OnAuthEventListener. The static
 * AppID and ApiKey must be set, and a listener registered, before login starts.
 */
package com.aldatia.niceplayevent;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class sendHttpClient
{
	/**
	 * Supplies the content resolver used to read the device id, so it must not be null when
	 * Auth_UserLogin runs.
	 */
	Context MainActivity = null;	
	public static String version = "10407030814";
	public static boolean isNetWorking = false;
	private static ProgressDialog loadingProgress;
	
	/**
	 * Read once per login call, so a change affects only later logins.
	 */
	public static String AppID = "";
	public static String ApiKey = "";
	public static String defaultserver = "";	
	
	public sendHttpClient(Context mainActivity)
	{
		MainActivity = mainActivity;	
		
	}
	
	private static final String ApiUrl = "https://api.gameservice.example/api/AldaTiaOpenIDMemberLoginV2";

	/**
	 * In every shown call the fourth argument is an empty string. On any failure uid is -1.
	 * ErrorCode is the server's Code on success, or -100 if the request threw, -101 for a non-200
	 * status, and -102 if the reply could not be parsed.
	 */
	public interface OnAuthEventListener { void onProcessDoneEvent(int ErrorCode, String ErrorDesc, Long uid, String placeholder, String token); }
	OnAuthEventListener AuthEventListener = null;	
	/**
	 * With no listener registered, results are dropped silently.
	 */
	private void OnAuthEvent(int ErrorCode, String ErrorDesc, long uid, String retureString, String token)
	{
		if(AuthEventListener != null)
			AuthEventListener.onProcessDoneEvent(ErrorCode, ErrorDesc, uid, retureString,token);
	}
	
	public void AuthEventListener(OnAuthEventListener paraListener)
	{
		AuthEventListener = paraListener;
	}
	
	/**
	 * Returns at once and the result arrives later through the listener. A null account throws
	 * here, on the calling thread, before any request starts.
	 */
	public void Auth_UserLogin(String account)
	{
		
	    final String AppId = AppID;
		final String ApiKey2 = ApiKey;	    
	    account = account.trim();
		final String Account = account;
	    
	    // getString is static, so the null variable only names the class and no instance is
	    // needed.
	    Settings.Secure secure = null;
		String android_id = secure.getString(MainActivity.getContentResolver(), 
	    		secure.ANDROID_ID);
		
		final String dev_id = android_id;
		
	    // request signature: MD5 of key + app id + account + key
	    final String Sign = MD5(ApiKey2+AppId+Account+ApiKey2);
	    
		// The form sends appid, userid, devid and sign, and the signature leaves out the device
		// id. For example, key "k", app id "a" and account "u" sign the string "kauk".
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("appid", AppId));
	    params.add(new BasicNameValuePair("userid",Account));	    
	    params.add(new BasicNameValuePair("devid",dev_id));
	    params.add(new BasicNameValuePair("sign",Sign));
	    
	    
	    Runnable HttpPostThread = new Runnable()
	    {
	    	public void run()
	    	{
	    		httpPOST(AuthCommandType.Login,ApiUrl+"MemberLoginV2",params);
	    	}	    	
	    };
	    // The network call runs off the calling thread, and its outcome comes back through
	    // HttpPostHandler.
	    new Thread(HttpPostThread).start();
	}

	/**
	 * Created at construction and bound to that thread's Looper, so sendHttpClient must be built
	 * on a thread that has one.
	 */
	Handler HttpPostHandler = new Handler()
  	{  		
  		public void handleMessage(Message msg)
        {
  			String JSONString = msg.getData().getString("AuthValue");  			
  			int TypeIndex = msg.getData().getInt("AuthType");
  			System.out.println("HttpPostHandler get data----- " + JSONString);
  			try
  			{
  				// The stored int is used as a position in values(), so each constant's value must
  				// equal its ordinal.
  				AuthBackDataProcess(AuthCommandType.values()[TypeIndex], JSONString);
  				System.out.println("getDtaFromJSON--------");
  				Log.i("1010","1010");
  			}
  			catch(Exception ex)
  			{
  				ex.printStackTrace();
  			}  			  			
        }
  	};
  	
  	/**
  	 * Command types travel through the message Bundle as ints and are mapped back by position.
  	 */
  	public enum AuthCommandType
	{
		Login(0);   
    
	    private final int AuthTypevalue;
	    private AuthCommandType(int Value) {
	    	AuthTypevalue = Value;
	    }

	    public int getIntValue() {
	        return AuthTypevalue;
	    }
	}

	private void AuthBackDataProcess(AuthCommandType CmdType, String JSONstring)
	{
		switch (CmdType)
		{
		case Login:
			AuthBackDataProc_Login(JSONstring);
			break;
		default:
				break;		
		}
	}
	
	private void AuthBackDataProc_Login(String JSONstring)
	{
		int ReceiveErrorCode = -1;
		long uid = -1;
		try
		{
			JSONObject ReceiveObj = new JSONObject(JSONstring);
			// All four keys must be present, and Code and uid must parse as numbers. Otherwise the
			// catch reports -102 with "DataParseError".
			String conde = ReceiveObj.getString("Code");
			String desc = ReceiveObj.getString("Message");
		    String sid = ReceiveObj.getString("uid");		   
		    String token = ReceiveObj.getString("token");
		    ReceiveErrorCode = Integer.parseInt(conde);
		    uid = Long.parseLong(sid);
		    OnAuthEvent(ReceiveErrorCode,desc, uid,"", token);
		    
		}
		catch(Exception ex)
		{
			ReceiveErrorCode = -102;
			String retureString = "DataParseError";
			OnAuthEvent(ReceiveErrorCode, retureString, -1,"",""); 
		}
	}

	/**
	 * Returns the digest as 32 lowercase hex characters, or "" if the MD5 algorithm is
	 * unavailable.
	 */
	public static String MD5(String str)
    {
		MessageDigest md5 = null;
        try
		{
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
        
      char[] ch = str.toCharArray();
      byte[] byteArray = new byte[ch.length];

      // Each char keeps only its low 8 bits, so U+0141 becomes byte 0x41, the same byte as 'A'.
      for (int i = 0; i < ch.length; i++)
          byteArray[i] = (byte) ch[i];

      byte[] md5Bytes = md5.digest(byteArray);
      StringBuffer hexValue = new StringBuffer();

      for (int i = 0; i < md5Bytes.length; i++)
      {
          // Masking maps a negative byte into 0 to 255, so -1 becomes 255 and prints as "ff".
          // Values below 16 get a leading zero, so 10 becomes "0a".
          int val = ((int) md5Bytes[i]) & 0xff;
          if (val < 16)
              hexValue.append("0");
          hexValue.append(Integer.toHexString(val));
      }

      return hexValue.toString();
  }   
  
	
	
	private void httpPOST(AuthCommandType CmdType, String ApiName,List<NameValuePair> param2)
	{
			HttpPost httpost = new HttpPost(ApiName);
	        try
	        {
	            DefaultHttpClient client = null;
	            // Only URLs that start with "https" get the scheme registry with port 443 and the
	            // browser-compatible hostname verifier.
	            if (ApiName.indexOf("https") == 0)
	            {
	                // setup TLS stuff
	                
	                SchemeRegistry schemeRegistry = new SchemeRegistry();
	                X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	                DefaultHttpClient httpClient = new DefaultHttpClient();

	                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	                sf.setHostnameVerifier(hostnameVerifier);
	                schemeRegistry.register(new Scheme("https", sf, 443));

	                ClientConnectionManager ccm = new SingleClientConnManager(httpClient.getParams(), schemeRegistry);
	                client = new DefaultHttpClient(ccm, httpClient.getParams());
	                // Also sets the process-wide default verifier for HttpsURLConnection, which
	                // affects other users of that class.
	                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	            }
	            else
	                client = new DefaultHttpClient();            
	            
	            httpost.setEntity(new UrlEncodedFormEntity(param2, "UTF-8"));
	            
	            // Blocking call that runs on the worker thread started by Auth_UserLogin.
	            HttpResponse response = client.execute(httpost);
	            
	            String ReplyData = "";
	            // Only status 200 reads the body. Any other status is reported as -101 with the
	            // code appended, for example "ServerHttpStatusError404".
	            if(response.getStatusLine().getStatusCode() == 200)
	            	ReplyData = EntityUtils.toString(response.getEntity());
	            else
	            {
	            	final int statusCode = response.getStatusLine().getStatusCode();
	            	// Posting to the handler makes error callbacks run on the handler's thread,
	            	// the same thread as the success path.
	            	HttpPostHandler.post(new Runnable() {
	            		public void run() {
	            			OnAuthEvent(-101, "ServerHttpStatusError"+statusCode ,-1, "","");
	            		}
	            	});
	            	return;
	            }
	            Message msg = new Message();
	            Bundle data = new Bundle();
	            data.putString("AuthValue", ReplyData);
	            // The keys "AuthValue" and "AuthType" must match the ones handleMessage reads.
	            data.putInt("AuthType", CmdType.getIntValue());
	            msg.setData(data);
	            HttpPostHandler.sendMessage(msg);
	            			
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();	            
	            HttpPostHandler.post(new Runnable() {
	            	public void run() {
	            		OnAuthEvent(-100, "HttpPostError" , -1,"","");
	            	}
	            });
	        }
		return;
	}
  

}
