/*
 * Keeps a queue of pending purchase-verification requests in SharedPreferences and replays them
 * one at a time against each entry's stored verify URL. saveData(Context, String, JSONObject)
 * appends an entry under "niceplaykeyjson" unless its tradeid is already queued. CheckBackground
 * resets NPPlayGameSDK.jsonDataIndex to 0 and calls runBackGroundData, which launches a task for
 * the entry at that index. Each task signs its bundle with a timestamp and an MD5 sign and posts
 * it as a form. onPostExecute then either removes the entry or advances the index, and launches
 * the next task, with state shared through static fields.
 */
package com.aldatia.authclient_three;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.aldatia.auth.util.NPGameLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(8)
public class AldaTiaGBillingInBackGroundV3 extends AsyncTask<Bundle, Void, JSONObject>
{
	/**
	 * Does nothing when readData returns null or an empty array, which happens when no queue is
	 * stored or its text cannot be parsed.
	 */
	public static void CheckBackground(Activity activity, Context context)
	{
		mActivity = activity;
		JSONArray jary = readData(context);
		NPGameLog.i(TAG,"jary = " + jary);

		if(jary != null && jary.length() > 0 )
		{
			NPPlayGameSDK.jsonDataIndex = 0;
			runBackGroundData(context, jary, NPPlayGameSDK.jsonDataIndex);
		}

		NPGameLog.i(TAG,"CheckBackground end");
	}

	/**
	 * Posts one diagnostic record synchronously through httpPostStart, so it must run off the main
	 * thread, as sendDebugLogToServer arranges. The response is ignored.
	 */
	public static void sendDebugLog(Activity activity, String pfeatures, String pfunction, String ptradeid, String pstatus, String pmessage)
	{
		Bundle bundle = new Bundle();
		bundle.putString("appid", AuthHttpClient.AppID);
		bundle.putString("projectname", "Payment");
		bundle.putString("features", pfeatures);
		bundle.putString("functionname", pfunction);

		// The uid is sent empty when the value read with false is empty; otherwise the value read
		// with true is sent.
		if(LocalData.getNPGameUid(activity, false).compareTo("") == 0 || LocalData.getNPGameUid(activity, false).length() == 0)
		{
			bundle.putString("uid", "");
		}
		else
		{
			bundle.putString("uid", LocalData.getNPGameUid(activity, true));
		}

		bundle.putString("key1", ptradeid);
		bundle.putString("status", pstatus);
		bundle.putString("message", pmessage);
		httpPostStart(DebugLogUrl, bundle);
	}

	/**
	 * Verifies the entry at index num. Once num passes the end, the chain stops and the shared
	 * index returns to 0. A JSONException from a malformed entry is only logged, and that also
	 * ends the chain.
	 */
	private static void runBackGroundData(Context _c, JSONArray jary, int num)
	{
		try
		{
			NPGameLog.i(TAG,"runBackGroundData index " + num);

			if(jary == null || jary.length() == 0)
			{
				return;
			}
			
			if(num < jary.length())
			{
				JSONObject obj = (JSONObject) jary.get(num);
				String sUrl = (String) obj.get("niceplayverifyurl");
				Bundle bundle = jSONtoBundle((JSONObject) obj.get("jobj"));

				mTradeid = "";

				// Kept for onPostExecute, which uses it to delete and log the matching entry; each
				// launch overwrites it.
				mTradeid = bundle.getString("tradeid");
				AldaTiaGBillingInBackGroundV3 task = new AldaTiaGBillingInBackGroundV3();
				task.setContext(_c, sUrl);
				task.execute(bundle);
			}
			else
			{
				NPPlayGameSDK.jsonDataIndex = 0;
			}
		}
		catch (JSONException e)
		{
			NPGameLog.i(TAG,"JSONException = " + e.toString());
		}
	}

	/**
	 * Returns null when the key is absent or its text is not a JSON array. The empty string that
	 * saveData(JSONArray) stores for an empty queue fails to parse, so it also yields null.
	 */
	public static JSONArray readData(Context _c)
		{
			JSONArray jary = null;
			settings = _c.getSharedPreferences("GoogleBilling", 0);
			NPGameLog.i(TAG,"settings.contains(\"niceplaykeyjson\") = "  + settings.contains("niceplaykeyjson"));
			
			if (settings.contains("niceplaykeyjson"))
			{
				try
				{
					NPGameLog.i(TAG,"readData data = " + settings.getString("niceplaykeyjson", ""));
					jary = new JSONArray(settings.getString("niceplaykeyjson", ""));
				}
				catch (JSONException e)
				{
					Log.d(TAG,"JSONException = " + e.toString());
					e.printStackTrace();
				}
			}
			
			NPGameLog.i(TAG,"b = " + jary);
			
			return jary;
		}


	/**
	 * Wraps the URL and request body into one queue entry. If an entry with the same "tradeid"
	 * already exists, the stored array is rewritten unchanged. If post has no tradeid, the lookup
	 * throws, strNum stays -1, and the entry is appended anyway.
	 */
	public static void saveData(Context _c,
		String _url, JSONObject post)
		{
			settings = _c.getSharedPreferences("GoogleBilling", 0);
			JSONObject _obj = new JSONObject();

			try
			{
				_obj.put("niceplayverifyurl", _url);
				_obj.put("jobj", post);
			}
			catch (JSONException e)
			{
				Log.d(TAG,"JSONException = " + e.toString());
				e.printStackTrace();
			}

			JSONArray jary = readData(_c);

			if(jary == null)
			{
				jary = new JSONArray();
				jary.put(_obj);
			}
			else
			{
				int strNum = -1;
				
				try
				{
					strNum = CompareTradeidgetID(post.getString("tradeid").toString(), jary);
				}
				catch (JSONException e)
				{
					Log.d(TAG,"JSONException = " + e.toString());
					e.printStackTrace();
				}
				
				if(strNum == -1)
				jary.put(_obj);
			}

			NPGameLog.i(TAG,"AldaTiaGBillingInBackGround save data = " + jary.toString());
			
			settings.edit().putString("niceplaykeyjson", jary.toString()).commit();
			
			NPGameLog.i(TAG,"AldaTiaGBillingInBackGround data = " + settings.getString("niceplaykeyjson", ""));
		}

	/**
	 * Replaces the whole stored queue and needs mApplicationContext, which setContext sets. An
	 * empty array is stored as an empty string.
	 */
	public static void saveData(JSONArray j)
		{
			if(j.length() == 0)
			{
				settings = mApplicationContext.getSharedPreferences("GoogleBilling", 0);
				settings.edit().putString("niceplaykeyjson", "").commit();
				return;
			}

			settings = mApplicationContext.getSharedPreferences("GoogleBilling", 0);
			settings.edit().putString("niceplaykeyjson", j.toString()).commit();
		}

	/**
	 * Linear search returning the index of the first entry whose jobj.tradeid equals value, or -1.
	 * Entries without jobj or tradeid are logged and skipped, so the search goes on.
	 */
	private static int CompareTradeidgetID(String value, JSONArray jary)
	{
		int tmpInt = -1;
		
		if(jary == null) return tmpInt;
		
		for(int i = 0;i < jary.length(); i++)
		{
			try
			{
				JSONObject obj = (JSONObject)jary.get(i);
				String tStr = obj.getJSONObject("jobj").getString("tradeid");
				
				if(tStr.compareTo(value) == 0)
				{
					tmpInt = i;
					return tmpInt;
				}
			}
			catch (JSONException e)
			{
				Log.d(TAG,"JSONException = " + e.toString());
				e.printStackTrace();
			}
		}
		
		return tmpInt;
	}

		/**
		 * Copies each key through Bundle.getString, so only string values keep their content.
		 */
		public static JSONObject BundletoJson(Bundle bundle) throws JSONException
		{
			JSONObject json = new JSONObject();

			for (String key : bundle.keySet())
			{
				json.put(key, bundle.getString(key));
			}

			return json;
		}

		/**
		 * obj.getString turns numbers and booleans into their text, so every value reaches the
		 * bundle as a string.
		 */
		private static Bundle jSONtoBundle(JSONObject obj) throws JSONException
		{
			Bundle bundle = new Bundle();
			Iterator<String> iter = obj.keys();

			while (iter.hasNext())
			{
				String key = (String) iter.next();
				bundle.putString(key, obj.getString(key));
			}

			return bundle;
		}

		/**
		 * Mutates the bundle in place before it is posted. ts is the current time in milliseconds,
		 * and sign is the MD5 hex of tradeid + ts + "buy". For tradeid "T1" and ts "1000", the
		 * hashed text is "T11000buy". A missing tradeid makes the text start with "null".
		 */
		private static void processBundle(Bundle bundle)
		{
			String ts = getTimestamp();
			bundle.putString("ts", ts);
			String sign = bundle.getString("tradeid") + ts + "buy";
			bundle.putString("sign", MD5(sign));
		}

	private static String getTimestamp()
	{
		long time = System.currentTimeMillis();
		return String.valueOf(time);
	}

	/**
	 * Returns 32 lowercase hex digits, or an empty string if the digest cannot be created.
	 */
	private static String MD5(String md5)
		{
			try
			{
				MessageDigest md = MessageDigest.getInstance("MD5");

				// each char is truncated to its low byte
				byte[] bytes = new byte[md5.toCharArray().length];

				for (int i = 0; i < md5.toCharArray().length; i++)
					bytes[i] = (byte) md5.toCharArray()[i];

				byte[] array = md.digest(bytes);

				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < array.length; ++i)
				{
					int v = array[i] & 0xFF;

					// Pads bytes below 0x10 so each byte gives two digits, e.g. 0x0a becomes "0a"
					// rather than "a".
					if (v < 0x10)
						sb.append("0");

					sb.append(Integer.toHexString(v));
				}

				return sb.toString();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return "";
		}

		private static String generateHttpGetURL(Context context, Bundle bundle, String url)
		{
			processBundle(bundle);

			return url;
		}
	
	/**
	 * Writes static fields, so the values are shared by every instance and by the static helpers.
	 */
	public void setContext(Context _c, String _url)
	{
		mApplicationContext = _c;
		VerifyUrl = _url;
	}

	private static String DebugLogUrl = "https://api-sdk.example/api/Log/SetLog";
	private static String VerifyUrl = "";
	private static Context mApplicationContext = null;
	private static Activity mActivity = null;
	private static SharedPreferences settings;
	Bundle mBundle;
	static String TAG = "BACKGROUND";
	private static String mTradeid = "";

	/**
	 * Runs on the worker thread and uses only the first bundle passed to execute.
	 */
	@Override
	protected JSONObject doInBackground(Bundle... params)
	{
		return getTradeInfoWithGet(mApplicationContext, params[0], VerifyUrl);
	}

	/**
	 * Turns the bundle into a form map and posts it. Returns null when the body is empty or is not
	 * a JSON object, or when httpPost throws; the exception is logged and swallowed.
	 */
	private static JSONObject httpPostStart(String url, Bundle bundle)
		{
			Map<String, String> maps = new HashMap<String, String>();

			for (String key : bundle.keySet())
			{
				String val = bundle.getString(key);
				maps.put(key, val);
			}

			NPGameLog.d(TAG, "Post Body " + maps.toString());

			JSONObject retJobj = null;
			String string = "";

			try
			{
				string = httpPost(url, maps)[1];

				if (string.compareTo("") == 0)
					return null;

				retJobj = new JSONObject(string);
			} catch (Exception e1)
			{
				NPGameLog.d(TAG, "Exception e1 " + e1.toString());
				e1.printStackTrace();
			}

			return retJobj;
		}

	public static JSONObject getTradeInfoWithGet(Context context, Bundle bundle, String url)
		{
			String postURL = generateHttpGetURL(context, bundle, url);
			NPGameLog.d(TAG, "URL " + postURL);
			return httpPostStart(url, bundle);
		}

	/**
	 * Runs on the main thread after each request and chooses how the chain continues. Status 1 or
	 * -410 removes the entry and keeps the index, since the next entry moves into that slot. Any
	 * other status, a missing Status or a null result keeps the entry and moves the index forward.
	 * Example: with queue [A,B,C] at index 0, A succeeds, the queue becomes [B,C] and index 0 now
	 * points at B. If B then fails, index 1 points at C.
	 */
	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);

		if (result != null)
		{
			NPGameLog.d(TAG, TAG + " msg1:" + result.toString());

			try
			{
				// getInt throws when Status is missing or not numeric, which sends control to the
				// catch branch.
				int msg = result.getInt("Status");

				if (msg == 1 || msg == -410)
				{
					NPGameLog.d(TAG, TAG + " VerifyReceipt success");

					sendDebugLogToServer(mActivity, "Google IAP", "runBackGroundData", mTradeid, "Log", "VerifyReceipt success");

					deleteVerifyFinishData(mTradeid);
					JSONArray jary = readData(mApplicationContext);
					NPGameLog.d(TAG, TAG + " VerifyReceiptError: " + msg);
					runBackGroundData(mApplicationContext, jary, NPPlayGameSDK.jsonDataIndex);
				}
				else
				{
					NPPlayGameSDK.jsonDataIndex ++;
					JSONArray jary = readData(mApplicationContext);
					runBackGroundData(mApplicationContext, jary, NPPlayGameSDK.jsonDataIndex);
					sendDebugLogToServer(mActivity, "Google IAP", "runBackGroundData", mTradeid, "Log", "VerifyReceiptError : " + msg);
					NPGameLog.d(TAG, TAG + " VerifyReceiptError: " + msg);
				}
			} catch (JSONException e)
			{
				// Fail			
				NPPlayGameSDK.jsonDataIndex ++;
				JSONArray jary = readData(mApplicationContext);
				runBackGroundData(mApplicationContext, jary, NPPlayGameSDK.jsonDataIndex);
				sendDebugLogToServer(mActivity, "Google IAP", "runBackGroundData", mTradeid, "Exception", e.toString());
			}
		}
		else
		{
			NPGameLog.d(TAG, "jObj == null");
			NPPlayGameSDK.jsonDataIndex ++;
			JSONArray jary = readData(mApplicationContext);
			runBackGroundData(mApplicationContext, jary, NPPlayGameSDK.jsonDataIndex);
			sendDebugLogToServer(mActivity, "Google IAP", "runBackGroundData", mTradeid, "Log", "callback json is null");
		}
	}

	/**
	 * Stores the queue without the first entry whose tradeid matches. Nothing changes when the
	 * queue is unreadable or no entry matches.
	 */
	public static void deleteVerifyFinishData(String _tid)
	{
		JSONArray a = readData(mApplicationContext);
		JSONArray b = new JSONArray();

		if(a == null) return;

		int num = CompareTradeidgetID(_tid, a);
		NPGameLog.d(TAG, "getDeleteVerifyFinishData num = " + num);

		if (num == -1)
			return;

		try
		{
			for (int i = 0; i < a.length(); i++)
			{
				if (num != i)
					b.put(a.get(i));
			}
			
			saveData(b);
		}
		catch(Exception e)
		{
			NPGameLog.d(TAG, "getDeleteVerifyFinishData Exception = " + e.toString());
		}
	}

	/**
	 * Posts URL-encoded values with 10-second connect and read timeouts. The second element of the
	 * result is the response body, with each line followed by a newline. The first element is
	 * "200" for a non-empty body and "-100000" otherwise; it is not the real HTTP status.
	 * Connection errors, null values rejected by URLEncoder, and error statuses that make
	 * getInputStream throw all propagate to the caller.
	 */
	public static String[] httpPost(String path, Map<String, String> param) throws Exception
		{
			Log.i(TAG,"httpPost start");
			String line = "";
			String msg = "";

			URL url = null;
			HttpURLConnection urlConnection = null;

			try
			{
				url = new URL(path);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true); // 是否開啟輸出於此 URL 連線
				urlConnection.setDoInput(true); // 是否開啟輸入於此 URL 連線
				urlConnection.setRequestMethod("POST"); // Post 或 Get 方法
				urlConnection.setUseCaches(false); // 是否 Cache
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				urlConnection.setRequestProperty("charset", "utf-8");
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);

				msg = "";

				for (String key : param.keySet())
				{
					String keyValues = key + "=" + URLEncoder.encode(param.get(key), "UTF-8") + "&";
					msg = msg + keyValues;
				}

				if (!msg.isEmpty())
					msg = deleteLastChar(msg);

				byte[] bytes = msg.getBytes(Charset.forName("UTF-8"));
				urlConnection.setRequestProperty("Content-Length", Integer.toString(bytes.length));

				urlConnection.connect(); // 連接到遠端資源

				DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());
				outStream.write(bytes);
				outStream.flush();
				outStream.close();

				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

				msg = "";

				while ((line = reader.readLine()) != null)
				{
					msg += line + "\n";
				}

				reader.close();
				urlConnection.disconnect();

				if(!msg.equals(""))
				{
					return new String[]{"200", msg};
				}
				else
				{
					return new String[]{"-100000", ""};
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		private static String deleteLastChar(String str)
		{
			if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == 'x')
				str = str.substring(0, str.length() - 1);
			return str;
		}

	/**
	 * Fire-and-forget: runs sendDebugLog on AsyncTask's thread pool, so it does not queue behind
	 * tasks started with execute.
	 */
	public static void sendDebugLogToServer(final Activity mAct, final String pfeatures, final String pfunctionname, final String ptradeid, final String pstatus, final String pmessage)
	{
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... params)
			{
				sendDebugLog(mAct, pfeatures, pfunctionname, ptradeid, pstatus, pmessage);
				return null;
			}

			@Override
			protected void onPostExecute(JSONObject json)
			{
				super.onPostExecute(json);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
