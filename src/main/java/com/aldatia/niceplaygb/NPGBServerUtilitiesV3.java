/*
 * Builds signed requests to the billing server and parses JSON replies. getTradeInfoWithGet adds
 * ts and sign to the bundle, then sends a GET with the bundle as a query string, or a POST of the
 * bundle when the URL is VerifyReceiptUrl. It makes up to two attempts with a randomized doubling
 * delay and reports a final failure through sendDebugLog's caller in AldaTiaGBillingV3. Requests
 * to TradeInfoUrl record the app and user ids that sendDebugLog attaches to every log post.
 */
package com.aldatia.niceplaygb;

import android.content.Context;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明：网络连接工具
 * 
 */
public final class NPGBServerUtilitiesV3 {
  
	/**
	 * Null until a request to TradeInfoUrl has been made, so earlier debug logs carry null ids.
	 */
	private static String userId;
	private static String appId;
	/**
	 * The loop runs i = 0 to MAX_ATTEMPTS, so a value of 1 means two attempts and one sleep.
	 */
	private static final int MAX_ATTEMPTS = 1; // 最大尝试
	private static final int BACKOFF_MILLI_SECONDS = 2000;	  // 等待
	private static final Random random = new Random();

	public static String TradeInfoUrl    = "http://apibilling.vendor.example/IAP/MobileCreate";
	
	public static String VerifyReceiptUrl = "https://apibilling.vendor.example/IAP/MobileReceipt";
	public static final String TestAPI = "http://api-sdktest.vendor.example/api/open/test";
	
	public static String DebugLogUrl        = "http://api-sdk.vendor.example/api/Log/SetLog";
  
	public static JSONObject getTradeInfoWithGet(Context context,Bundle bundle, String myurl) {
		
		// The URL and signature are built once before the loop, so every retry reuses the same ts
		// and sign.
		String url = generateHttpGetURL(context,bundle,myurl);
		
		// Exact string comparison, so only the exact TradeInfoUrl value records the ids.
		if(myurl.equals(TradeInfoUrl)) {
			appId = bundle.getString("AppID");
			userId = bundle.getString("GameUID");
		}
		
        // Starts between 2000 and 2999 ms and doubles after each failed attempt.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        JSONObject result = null;
        // The server might be down, so the request is retried on any error.
        for (int i = 0; i <= MAX_ATTEMPTS; i++) {
			
            try {
            	if(!myurl.equals(VerifyReceiptUrl)) 
            		result = httpGetStart(url);
            	else {
            		result = httpPostStart(myurl, bundle);
            	}
                // A null result, from an empty POST body, is returned without retrying.
                return result;
            } catch (Exception e) {
            	NPGBLog.d("Exception : " + e.toString());
                // On the last attempt, the bundle is logged as JSON, or just its tradeid if the
                // conversion throws, and null is returned.
                if (i == MAX_ATTEMPTS) {
					
                	 String sendlog = "";
                	 
                	 try {
						sendlog = AldaTiaGBillingInBackGroundV3.BundletoJson(bundle).toString();
					} catch (JSONException e1) {
						sendlog = bundle.getString("tradeid");
					}
                	 
					
					AldaTiaGBillingV3.sendDebugLogToServer("getTradeInfoWithGet", sendlog,"Exception", e.toString());
                    return null;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and gives up instead of retrying.
                    Thread.currentThread().interrupt();
                    return null;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
		return result;
	}

	/**
	 * key1 is omitted when empty; any exception, including a null key1, triggers a second post
	 * reporting that exception instead.
	 */
	public static void sendDebugLog (String functionname ,String key1, String status, String message) {
		
		try {
			
			Bundle mbundle = new Bundle();
			mbundle.putString("appid", appId);
			mbundle.putString("projectname", "Payment");
			mbundle.putString("features", "Google IAP");
			mbundle.putString("functionname", functionname);
			mbundle.putString("uid", userId);
			if(key1.length() != 0) 
				mbundle.putString("key1", key1);
			mbundle.putString("status", status);

			mbundle.putString("message", message);
			mbundle.putString("timeout","30");
			
			httpPostStart(DebugLogUrl, mbundle);
			
		} catch (Exception e) {
			
			try {
				Bundle mbundle = new Bundle();
				mbundle.putString("appid", appId);
				mbundle.putString("projectname", "Payment");
				mbundle.putString("features", "Google IAP");
				mbundle.putString("functionname", "sendDebugLog");
				mbundle.putString("uid", userId);
				mbundle.putString("key1", "");
				mbundle.putString("status", "Exception");
				mbundle.putString("message", e.toString());
				httpPostStart(DebugLogUrl, mbundle);
				
			} catch (Exception e1) {
			
				NPGBLog.d("sendDebugLog Exception = "+e.toString());
			}
		} 
		
	}
	
	/**
	 * Rethrows after printing so the retry loop in getTradeInfoWithGet sees the failure.
	 */
	private static JSONObject httpGetStart (String url) throws Exception {
		NPGBLog.d("Get = "+url);
		JSONObject result = null;
		try {
			String responseData = NPConnectJavaHttp.httpGet(url);
			result = new JSONObject(responseData);
	    	
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
		} 
		
		return result;
	}
	
	private static JSONObject httpPostStart (String url , Bundle bundlev) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
	    for (String key : bundlev.keySet()) {
	      params.put(key, bundlev.getString(key));
	    }
	    NPGBLog.d("Post Body "+params.toString());
	    JSONObject result = null;
	    try {
	    	String response = NPConnectJavaHttp.httpPost(url, params)[1];
	    	// An empty response body yields null instead of a JSON parse error.
	    	if(response.compareTo("") == 0 || response.length() == 0) return null;
	    	result = new JSONObject(response);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
		} 
		return result;
	}
	
	/**
	 * Signs first, so ts and sign are part of the query. Example: keys a=1 and b=2 give
	 * "url?a=1&b=2", in keySet order, with values appended as they are. The verify URL is returned
	 * unchanged because its bundle is posted.
	 */
	private static String generateHttpGetURL(Context context,Bundle bundle,String myurl) {
		processBundle(context,bundle,myurl.equals(VerifyReceiptUrl));
		if(!myurl.equals(VerifyReceiptUrl)) {
			myurl += "?";
			for (Iterator<String> iterator = bundle.keySet().iterator(); iterator.hasNext();) {
			  String key = iterator.next();
			  myurl += (key + "=" + bundle.getString(key));
			  if (iterator.hasNext()) {
			    myurl += "&";
			  }
			}
		}

	    return myurl;
	}

	/**
	 * Low 8 bits of each char are hashed; output is 32 lowercase hex characters, or "" if MD5 is
	 * unavailable.
	 */
	private static String MD5(String str) {
	    MessageDigest md5 = null;
	    try {
	        md5 = MessageDigest.getInstance("MD5");
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }

	    byte[] theMD5digest;
		char[] ss = str.toCharArray();
         byte[] bb = new byte[ss.length];
        for(int i=0;i<ss.length;i++){
            bb[i] = (byte)ss[i];
        }
	    theMD5digest = md5.digest(bb);
	    StringBuffer md5StrBuff = new StringBuffer();

	    for (int i = 0; i < theMD5digest.length; i++) {
	        int b = (0xFF & theMD5digest[i]);
	        if (b <= 0xF)
	            md5StrBuff.append("0").append(Integer.toHexString(b));
	        else
	            md5StrBuff.append(Integer.toHexString(b));
	    }

	    return md5StrBuff.toString();
	    
	}
	private static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}
	/**
	 * Verify requests sign tradeid + ts + "buy". Others sign GameUID + "GOOGLE" + package name +
	 * ItemID + ts + AppID, where a missing field is concatenated as the text "null".
	 */
	private static void processBundle(Context context,Bundle bundle,boolean verify) {
		String package_name = null;
		String timestamp = getTimestamp();
		String sign = null;

		if(verify) {
			sign = MD5(bundle.getString("tradeid")+timestamp+"buy");
			bundle.putString("ts",timestamp);
		    bundle.putString("sign",sign);
		    
		} else {
			package_name = context.getPackageName();
			sign = MD5(bundle.getString("GameUID")+ "GOOGLE" +package_name+bundle.getString("ItemID")+timestamp+bundle.getString("AppID"));
			bundle.putString("ts",timestamp);
		    bundle.putString("sign",sign);
		    
		}

	}
	
}
