/*
 * Keeps a queue of pending purchase-verification requests in the "GoogleBilling" SharedPreferences
 * file under "niceplaykeyjson", as a JSON array of objects holding a verify URL
 * ("niceplayverifyurl") and the request fields ("jobj"), and posts them one at a time from an
 * AsyncTask. CheckBackground starts a task for the first queued entry. doInBackground re-queues
 * the bundle, deduplicated by tradeid, then signs it and posts it. onPostExecute removes the entry
 * when Status is 1 or -410 and chains a new task for the next head. A null or unreadable response
 * retries the head at once. The context, URL, tradeid and preferences are static fields shared by
 * every instance, so setContext must run before execute.
 */
package com.aldatia.niceplaygb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AldaTiaGBillingInBackGroundV3 extends AsyncTask<Bundle, Void, JSONObject> {
	Bundle mBundle;
	/**
	 * Static, so the most recent setContext call decides which context every running task and the
	 * static helpers use.
	 */
	private static Context mApplicationContext ;
	private static SharedPreferences settings;
	private static String VerifyUrl = "";
	/**
	 * Set from the bundle being sent and read back in onPostExecute to pick the queue entry to
	 * remove; a later task overwrites it.
	 */
	private static String mTradeid = "";
	
	String TAG = "BACKGROUND";
	
	public static void CheckBackground(Context context ) 
	{
		// Only the head entry is started here; later entries are reached because each finished
		// task chains the next.
		JSONArray savearray = readData(context);
		
		if(savearray != null && savearray.length() > 0) 
		{
			try {
				JSONObject bddata = (JSONObject)savearray.get(0);
				String oldurl = (String)bddata.get("niceplayverifyurl");
				Bundle oldbundle = jSONtoBundle((JSONObject)bddata.get("jobj"));
				
				AldaTiaGBillingInBackGroundV3 background = new AldaTiaGBillingInBackGroundV3();
				background.setContext(context,oldurl);
				background.execute(oldbundle );
				
			} catch (JSONException e) {

			}
		}
	}
	
	
	/**
	 * Returns null when the key is absent or its content does not parse as a JSON array; parse
	 * errors are swallowed after printing.
	 */
	public static JSONArray readData (Context context) {
		
		JSONArray mySavedValue = null;
		settings = context.getSharedPreferences("GoogleBilling", 0);
		if (settings == null) return mySavedValue;
		
		if(settings.contains("niceplaykeyjson")) {
		
			try {
				NPGBLog.i("readData data = "+settings.getString("niceplaykeyjson", ""));
				
				JSONArray jarray = new JSONArray(settings.getString("niceplaykeyjson", ""));
				mySavedValue = jarray;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mySavedValue;
	}
	/**
	 * New entries are put at the front; an entry whose tradeid is already queued leaves the array
	 * unchanged, so its stored URL and fields are not updated. Example: queue [A,B], saving C
	 * gives [C,A,B]; saving A again keeps [A,B].
	 */
	public static void saveData(Context context,String paramsUrl,JSONObject obj) {
		
		NPGBLog.i("saveData"); 
		settings = context.getSharedPreferences("GoogleBilling", 0);
		
		
		JSONObject builjobj = new JSONObject();
		
		try {
			builjobj.put("niceplayverifyurl", paramsUrl);
			builjobj.put("jobj", obj);
		} catch (JSONException e2) {
			e2.printStackTrace();
			NPGBLog.i("JSONException : "+e2.toString());

		}
		
		JSONArray savearray = readData(context);
		JSONArray newsavearray = new JSONArray();

		if(savearray == null || savearray.length() == 0) {
			newsavearray.put(builjobj);
		} else {
			int getid = -1;
			try {
				// If the bundle has no tradeid, getid stays -1 and the entry is added as new.
				getid = CompareTradeidgetID(obj.getString("tradeid").toString(),savearray);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		
			if(getid == -1 ) {
				try {
					newsavearray.put(builjobj);
					for(int i = 0; i < savearray.length(); i++) {
						newsavearray.put(savearray.get(i));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					NPGBLog.i("JSONException : "+e1.toString());
				}
			}  else {
				newsavearray = savearray;
			}
		}

		NPGBLog.i("AldaTiaGBillingInBackGround save data = "+newsavearray.toString());
		// commit writes synchronously, so the queue is on disk before the network call that
		// follows it.
		settings.edit().putString("niceplaykeyjson", newsavearray.toString()).commit();
		NPGBLog.i("AldaTiaGBillingInBackGround data = "+settings.getString("niceplaykeyjson", ""));
		
		
	}
	
	/**
	 * Replaces the whole stored queue with the given array.
	 */
	public static void saveData (Context context , JSONArray newsaveary) {
		settings = context.getSharedPreferences("GoogleBilling", 0);
		
	
		settings.edit().putString("niceplaykeyjson", newsaveary.toString()).commit();
		
	}
	
	/**
	 * Returns the index of the first entry whose jobj.tradeid exactly equals the given id, or -1;
	 * entries missing either field are skipped.
	 */
	private static int CompareTradeidgetID(String tradeid,JSONArray jsonArray) {
		int back = -1;
		if(jsonArray == null || jsonArray.length() == 0) return back;
		
		for(int i = 0; i < jsonArray.length(); i++) {
			
			try {
				if(((JSONObject)jsonArray.get(i)).getJSONObject("jobj").getString("tradeid").compareTo(tradeid) == 0 ) {
					
					back = i;
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
				
		return back;
	}
	/**
	 * Copies only through getString, so a non-String value yields null, and org.json's put with a
	 * null value removes the key instead of storing it.
	 */
	public static JSONObject BundletoJson (Bundle bundle) throws JSONException {
		JSONObject jsonObj = new JSONObject();

		for (String key : bundle.keySet()) {
		
		    jsonObj.put(key, bundle.getString(key));
		}
		
		return jsonObj;
	}
	/**
	 * Every JSON value is read back as text, so numbers or booleans in the stored object become
	 * strings in the bundle.
	 */
	private static Bundle jSONtoBundle (JSONObject jsonObj) throws JSONException {
		Bundle bundle = new Bundle();
		
		Iterator<String> iter = jsonObj.keys();
		while(iter.hasNext()) {
		  String key = (String)iter.next();
		  String value = jsonObj.getString(key);
		  bundle.putString(key, value);
		}
		  
		return bundle;
	}
	
	/**
	 * Adds ts (current epoch milliseconds) and sign, the MD5 of tradeid + ts + "buy", to the
	 * bundle in place. It runs after the bundle is queued, so the stored copy has neither and each
	 * retry is signed afresh.
	 */
	private static void processBundle(Bundle bundle) {
		String timestamp = getTimestamp();
		String sign = null;
		
		sign = MD5(bundle.getString("tradeid")+timestamp+"buy");
		bundle.putString("ts",timestamp);
	    bundle.putString("sign",sign);

	}
	private static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}
	/**
	 * Each char is cast to a byte, keeping only its low 8 bits, before hashing. Each digest byte
	 * becomes two lowercase hex digits, with 0x0a written as "0a", giving 32 characters. Returns
	 * "" if MD5 is unavailable.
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
	/**
	 * Only signs the bundle and returns the URL unchanged; the call inside the log statement in
	 * getTradeInfoWithGet is what adds ts and sign.
	 */
	private static String generateHttpGetURL(Context context,Bundle bundle,String myurl) {
		processBundle(bundle);
		
		return myurl;
	}
	public void setContext(Context context,String oldurl) {
		mApplicationContext = context;
		VerifyUrl = oldurl;
	}
	
	@Override
	protected JSONObject doInBackground(Bundle... bundles) {
		// Only the first bundle passed to execute is used.
		NPGBLog.i("Bundle = "+bundles[0]);
		return  getTradeInfoWithGet(mApplicationContext, bundles[0],VerifyUrl);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (result != null) {
			NPGBLog.d(TAG+" msg1:" + result.toString());
			try {
				int statusint = result.getInt("Status");
				// Status 1 and -410 both count as finished, so the entry is dropped from the
				// queue.
				if (statusint == 1 || statusint == -410) {
					NPGBLog.d(TAG+" VerifyReceipt success");
					deleteVerifyFinishData(mApplicationContext,mTradeid); 
					JSONArray newsaveary = readData(mApplicationContext);
					
					// Chains a fresh task for the new head entry, since an AsyncTask instance can
					// run only once.
					if (newsaveary.length() != 0 ) {
						NPGBLog.d(TAG+"newsaveary.length() != 0");
						JSONObject newbddata = (JSONObject)newsaveary.get(0);
						String newurl = (String)newbddata.get("niceplayverifyurl");
						Bundle newbundle = jSONtoBundle((JSONObject)newbddata.get("jobj"));
						
						AldaTiaGBillingInBackGroundV3 newbackground = new AldaTiaGBillingInBackGroundV3();
						newbackground.setContext(mApplicationContext,newurl);
						newbackground.execute(newbundle );
						
					} else {
						NPGBLog.d(TAG+"newsaveary.length() == 0");
						// Once the queue is empty, the key is set to an empty string, which
						// readData later fails to parse and reports as null.
						settings = mApplicationContext.getSharedPreferences("GoogleBilling", 0);
						settings.edit().putString("niceplaykeyjson", "").commit();
						
					}
					
				} else {
					// Any other status leaves the entry queued with no retry until CheckBackground
					// runs again.
					NPGBLog.d(TAG+" VerifyReceiptError: " + statusint);
				}
			} catch (JSONException e) {
				
				// A response without an integer Status retries the head entry immediately.
				JSONArray newsaveary = readData(mApplicationContext);
				
				if (newsaveary != null) {
					try {
						
						JSONObject newbddata = (JSONObject)newsaveary.get(0);
						String newurl = (String)newbddata.get("niceplayverifyurl");
						Bundle newbundle = jSONtoBundle((JSONObject)newbddata.get("jobj"));
						
						AldaTiaGBillingInBackGroundV3 newbackground = new AldaTiaGBillingInBackGroundV3();
						newbackground.setContext(mApplicationContext,newurl);
						newbackground.execute(newbundle );

					} catch (JSONException e1) {
		
					}
				} 
			}
			
		} else {
			
			// A null result, from a failed post or an unparsable body, also retries the head with
			// no delay between attempts.
			JSONArray newsaveary = readData(mApplicationContext);
			
			if (newsaveary != null) {
				try {
					
					JSONObject newbddata = (JSONObject)newsaveary.get(0);
					String newurl = (String)newbddata.get("niceplayverifyurl");
					
					Bundle newbundle = jSONtoBundle((JSONObject)newbddata.get("jobj"));
					
					AldaTiaGBillingInBackGroundV3 newbackground = new AldaTiaGBillingInBackGroundV3();
					newbackground.setContext(mApplicationContext,newurl);
					newbackground.execute(newbundle );
				
				} catch (JSONException e1) {
				}
			} 
		}
	
	}

	/**
	 * Removes only the first entry matching the tradeid and does nothing when the queue is
	 * missing, empty or has no match.
	 */
	public static void deleteVerifyFinishData(Context context,String callbackTradeId) {
		JSONArray newsaveary = readData(context);
		NPGBLog.d("JSONArray = "+newsaveary);
		JSONArray newnewsaveary = new JSONArray();
		if(newsaveary == null || newsaveary.length() == 0) return;
	
		int getid = CompareTradeidgetID(callbackTradeId,newsaveary);
		NPGBLog.d("getDeleteVerifyFinishData num = "+getid);
		if(getid == -1) return;
		try {
			
			for(int j = 0; j < newsaveary.length(); j++) {
				
				if(getid != j) {
					newnewsaveary.put(newsaveary.get(j));
					
				}
				
			}
			// Writes the remaining entries, which is "[]" when the removed entry was the last one.
			saveData(context, newnewsaveary);
		} catch (Exception e) {
			NPGBLog.d("getDeleteVerifyFinishData Exception = "+e.toString());
		}

	}
	
	/**
	 * Flattens the bundle to a string map and parses element 1 of the httpPost result as the JSON
	 * response; any exception yields null.
	 */
	private static JSONObject httpPostStart (String url , Bundle bundlev)  {
		Map<String, String> params = new HashMap<String, String>();
	    for (String key : bundlev.keySet()) {
	      params.put(key, bundlev.getString(key));
	    }
	    NPGBLog.d("Post Body "+params.toString());
	    JSONObject result = null;
	    try {
	    	String response = NPConnectJavaHttp.httpPost(url, params)[1];
	    	result = new JSONObject(response);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * The bundle is queued before it is signed and sent, so an unsent or failed request is still
	 * stored for a later retry. Saving uses the static context, not the parameter.
	 */
	public static JSONObject getTradeInfoWithGet(Context context,Bundle bundle, String myurl) {
		try {
			mTradeid  = bundle.getString("tradeid");
			saveData(mApplicationContext, myurl,BundletoJson(bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NPGBLog.i("URL "+ generateHttpGetURL(context,bundle,myurl));
		return httpPostStart(myurl, bundle);
	}
}
