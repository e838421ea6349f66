/*
 * Sends GET requests to three five-star rating endpoints and passes the results back through an
 * Android Handler. Each public request method returns early unless the static AppID is non-empty,
 * builds a URL on the test or formal domain chosen at construction, and starts a new thread that
 * runs httpGET. httpGET posts one message carrying the response text and the command code to
 * httpPostHandler, which calls processFiveStarBackData on the handler's thread. Only the rating
 * query reaches the registered listener, so setFiveStarRatingHttpListener must be called before
 * that query's response arrives.
 */
package com.aldatia.niceplayfivestarrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

public class NPFiveStarHttpClient
{
	/**
	 * Set to true when a request thread starts, and set back to false only after a 200 response
	 * has been read; the non-200 and exception paths leave it true.
	 */
	public static boolean isNetWorking = false;

	private Activity mAct;
	private NPFiveStarCommandType t;
	final String TAG = "NPFiveStarLog";
	private boolean isTestState = false;

	public void setFiveStarRatingHttpListener(OnFiveStarRatingHttpListener onFiveStarRatingHttpListener) {
		this.onFiveStarRatingHttpListener = onFiveStarRatingHttpListener;
	}

	private OnFiveStarRatingHttpListener onFiveStarRatingHttpListener;
	private Map<String, String> params = null;

	/**
	 * Must be set to a non-empty value before any request is made; while it is null or empty, all
	 * three request methods return without doing anything.
	 */
	public static String AppID = "";
	private static final String TestFiveStarRatingDomain = "http://api-test.sdk-service.example";
	private static final String FormalFiveStarRatingDomain = "https://api.sdk-service.example";

	private static final String GetFiveStarRatingUrl = "/api/open/GetFiveStarRating?";
	private static final String FiveStarRatingUserProposalUrl = "/api/open/FiveStarRatingUserProposal?";
	private static final String FiveStarRatingLogUrl = "/api/open/FiveStarRatingLog?";

	private Activity act;
	
	public NPFiveStarHttpClient(Activity act,boolean isTestState)
	{
		this.act = act;
		this.isTestState = isTestState;
		Log.i(TAG, "deviceIdTask.execute()");
	}

	/**
	 * Checks Wi-Fi first and then mobile, and returns true if either is connected or connecting;
	 * it returns false when the manager gives null for both types.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}
	private boolean isApiInfoExists() {
		if (AppID == null) {
			return false;
		}
		if (AppID.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * On API 24 and above, uses the first entry of the configuration's locale list; older versions
	 * read the single locale field. The query appends the Locale's toString, for example en_US, as
	 * slang.
	 */
	@SuppressLint("NewApi")
	public  Locale getCurrentLocale(Context context)
	{
		if (Build.VERSION.SDK_INT >= 24)
		{
			return context.getResources().getConfiguration().getLocales().get(0);
		}
		else
		{
			return context.getResources().getConfiguration().locale;
		} 
	}
	
	private String getPackgetName(Context context)
	{
		return context.getApplicationContext().getPackageName();
	}
	
	private int getOSVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Only GetFiveStarRating results reach the listener. The literal texts error and Exception,
	 * which httpGET sends for a non-200 status or a thrown exception, map to result 2000; any
	 * other body, including an empty one, maps to 1. The other two types are only logged. If no
	 * listener is set, the NullPointerException is caught and logged here.
	 */
	private void processFiveStarBackData(int commandType, String cmdStr)
	{
		try
		{

			Log.i("NPNetWork", "qa");

				if (commandType == NPFiveStarCommandType.GetFiveStarRating.getIntValue()) {

					if (cmdStr.compareTo("error") == 0 || cmdStr.compareTo("Exception") == 0) {
						// 回傳錯誤
						onFiveStarRatingHttpListener.onEvent( 2000, "連線回傳", cmdStr, commandType);
					} else {
						onFiveStarRatingHttpListener.onEvent( 1, "連線回傳", cmdStr, commandType);
					}
				}
				else if (commandType == NPFiveStarCommandType.FiveStarRatingUserProposal.getIntValue()) {
					Log.d("NPFiveStarLog", "FiveStarRatingUserProposal end");
				}
				else if (commandType == NPFiveStarCommandType.FiveStarRatingLog.getIntValue()) {
					Log.d("NPFiveStarLog", "FiveStarRatingLog end");

				}

		}
		catch(Exception e)
		{
			Log.d("NPFiveStarLog", "processFiveStarBackData Exception " + e.toString());
		}

	}
	
	public static String MD5(String md5)
	{
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Returns an empty string when no MD5 digest is available.
			return "";
		}
		// each char is truncated to its low byte
		char[] chars = md5.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; ++i)
		{
			bytes[i] = (byte) chars[i];
		}
		byte[] array = md.digest(bytes);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i)
		{
			// Each digest byte becomes two lowercase hex digits. For example, the byte 0x0A gives
			// v = 10, which is below 0x10, so a 0 is prepended to make 0a; this keeps the result
			// at 32 characters.
			int v = array[i] & 0xFF;
			if (v < 0x10)
			{
				sb.append("0");
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
	
	/**
	 * Copies the whole stream into memory in 8 KB chunks and returns null if a read fails. Closing
	 * the BufferedInputStream in finally also closes the stream passed in.
	 */
	private byte[] getBytesByInputStream(InputStream is)
	{
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);
		byte[] buffer = new byte[1024 * 8];
		int length = 0;
		try
		{
			while ((length = bis.read(buffer)) > 0)
			{
				bos.write(buffer, 0, length);
			}
			bos.flush();
			return baos.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				bis.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this client; constructing on a thread without a Looper throws. Responses are
	 * therefore handled on that thread, not on the request thread.
	 */
	Handler httpPostHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			int cmd = msg.getData().getInt("FiveStarType");
			String cmdstr = msg.getData().getString("FiveStarValue");
			Log.i(TAG, "cmdstr = " + cmdstr);
			try
			{
				processFiveStarBackData(cmd,cmdstr);
				System.out.println("getDtaFromJSON--------");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs on the worker thread and reports its outcome in one message: the response body on HTTP
	 * 200, the text error for any other status, or the text Exception if anything throws. readLine
	 * strips line breaks, so a multi-line body arrives joined into one line.
	 */
	private void httpGET(final NPFiveStarCommandType type, String url)
	{
		HttpURLConnection conn = null;
		try
		{

			URL url2 = new URL(url);
			conn = (HttpURLConnection) url2.openConnection();
			// 设置连接超时为5秒
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);

			// 判断请求Url是否成功
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is));
				StringBuffer sb = new StringBuffer();
				String temp = null;
				while (null != (temp = br.readLine()))
				{
					sb.append(temp);
				}
				br.close();
				is.close();
				isNetWorking = false;
				String message = sb.toString();
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putString("FiveStarValue", message);
				bd.putInt("FiveStarType",type.getIntValue());
				// 将数据包装到消息中主要是给handler
				msg.setData(bd);
				// 将消息对象传递过去
				httpPostHandler.sendMessage(msg);
			}
			else
			{
				Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putString("FiveStarValue", "error");
				bd.putInt("FiveStarType",type.getIntValue());
				// 将数据包装到消息中主要是给handler
				msg.setData(bd);
				// 将消息对象传递过去
				httpPostHandler.sendMessage(msg);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(TAG, "Exception : " + e.toString());
			Message msg = new Message();
			Bundle bd = new Bundle();
			bd.putString("FiveStarValue", "Exception");
			bd.putInt("FiveStarType",type.getIntValue());
			// 将数据包装到消息中主要是给handler
			msg.setData(bd);
			// 将消息对象传递过去
			httpPostHandler.sendMessage(msg);

		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Drops a single trailing lowercase x, so abcx becomes abc and axx becomes ax. Null, empty
	 * strings and strings not ending in x come back unchanged.
	 */
	private static String deleteLastChar(String resultString)
	{
		if (resultString == null)
		{
			return resultString;
		}
		else
		{
			if (resultString.length() > 0)
			{
				char lastchar =  resultString.charAt(resultString.length() -1);
				if (lastchar == 'x')
				{
					return  resultString.substring(0, resultString.length() -1);
				}
			}
		}
		return resultString;
	}

	/**
	 * AppID is appended without URL encoding, and the locale adds the slang parameter. The request
	 * runs on a new thread, so this method returns before any response and the listener is called
	 * later through the handler.
	 */
	public void queryFiveStarRatingContent() {

		if (isApiInfoExists() == false) {
			return;
		}
		final StringBuilder api = new StringBuilder();
		if (this.isTestState) {
			api.append(TestFiveStarRatingDomain);
		}
		else {
			api.append(FormalFiveStarRatingDomain);
		}
		api.append(GetFiveStarRatingUrl);

		api.append("appid=");
		api.append(AppID);
		api.append("&slang=");
		api.append(getCurrentLocale(act));

		Log.d("NPFiveStarLog", "get url = " + api.toString());
		// api is final so the anonymous Runnable can read the finished URL.
		Runnable r = new Runnable() {

			@Override
			public void run() {

				isNetWorking = true;
				httpGET(NPFiveStarCommandType.GetFiveStarRating,api.toString());
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Uses form encoding, so a space becomes + and | becomes %7C. Java guarantees UTF-8 support,
	 * so the catch branch that returns the raw text is only there to satisfy the checked
	 * exception.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Values are URL-encoded (the action record holds '|', the proposal free text). A null argument
	 * is sent as the text "null".
	 */
	public void sendFiveStarRatingProposal(String serverId,String roleId,String uid,String qid ,String proposal , String memo) {

		// AppID goes in unencoded, while all six caller values go through encode. The response for
		// this type is only logged and never passed to the listener.
		if (isApiInfoExists() == false) {
			return;
		}
		final StringBuilder api = new StringBuilder();
		if (this.isTestState) {
			api.append(TestFiveStarRatingDomain);
		}
		else {
			api.append(FormalFiveStarRatingDomain);
		}
		api.append(FiveStarRatingUserProposalUrl);

		api.append("appid=");
		api.append(AppID);
		api.append("&serverid=");
		api.append(encode(serverId));
		api.append("&roleid=");
		api.append(encode(roleId));
		api.append("&uid=");
		api.append(encode(uid));
		api.append("&qid=");
		api.append(encode(qid));
		api.append("&proposal=");
		api.append(encode(proposal));
		api.append("&memo=");
		api.append(encode(memo));

		Log.d("NPFiveStarLog", "get url = " + api.toString());
		Runnable r = new Runnable() {

			@Override
			public void run() {

				isNetWorking = true;
				httpGET(NPFiveStarCommandType.FiveStarRatingUserProposal,api.toString());
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	/**
	 * Follows the same pattern as the proposal request, with actionrecord in place of proposal.
	 * The response is likewise only logged.
	 */
	public void sendFiveStarRatingLog(String serverId,String roleId,String uid,String qid ,String actionRecord , String memo) {

		if (isApiInfoExists() == false) {
			return;
		}
		final StringBuilder api = new StringBuilder();
		if (this.isTestState) {
			api.append(TestFiveStarRatingDomain);
		}
		else {
			api.append(FormalFiveStarRatingDomain);
		}
		api.append(FiveStarRatingLogUrl);

		api.append("appid=");
		api.append(AppID);
		api.append("&serverid=");
		api.append(encode(serverId));
		api.append("&roleid=");
		api.append(encode(roleId));
		api.append("&uid=");
		api.append(encode(uid));
		api.append("&qid=");
		api.append(encode(qid));
		api.append("&actionrecord=");
		api.append(encode(actionRecord));
		api.append("&memo=");
		api.append(encode(memo));

		Log.d("NPFiveStarLog", "get url = " + api.toString());
		Runnable r = new Runnable() {

			@Override
			public void run() {

				isNetWorking = true;
				httpGET(NPFiveStarCommandType.FiveStarRatingLog,api.toString());
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Returns the manifest version name, or an empty string if the package lookup throws.
	 */
	private String getAppVersion(Context context)
	{
		String versionName = "";
		try
		{
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

		}
		catch (Exception e)
		{
			Log.i(TAG, e.toString());
		}
		return versionName;
	}

	/**
	 * result is 1 for a normal body or 2000 for the error and Exception markers, msg is a fixed
	 * label, jsonString is the raw response text, and type is the NPFiveStarCommandType code.
	 */
	public interface OnFiveStarRatingHttpListener {
		public void onEvent(int result, String msg, String jsonString, int type);
	}
}
