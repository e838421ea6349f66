/*
 * Builds and sends the SDK's account requests and routes each outcome to one listener per command
 * family. A POST command is checked and signed on the caller's thread in authHttpConnection, sent
 * from a new thread through httpPOST, and its outcome is packed by sendMessage into a Message for
 * httpHandler. The maintenance and tool list queries take the same route through startGET and
 * httpGET. httpHandler runs on the main looper and turns each message code into the listener code,
 * and processResult picks the listener by command type. The static fields (AppID, AppKey,
 * TOKEN_ID, ADVERT_ID and the server URLs) are shared by all instances and must be set before the
 * first request.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * The SDK's HTTP client: sign-in, bind/switch, transfer, Facebook, VIP and web account requests
 * (form POSTs, answered with a "Status"), and the maintenance and tool list queries (GETs).
 * Each reply goes to the listener of its family on the UI thread as
 * onEvent(code, message, content, commandType): for a POST the code is the reply's Status (-500 no
 * network, -501 no AppID/AppKey, -1000 exception, -1001 empty or bad reply, -1002 no Status); for a
 * GET it is 1 with the body, or 2000 when the query failed.
 */
public class AuthHttpClient {

	final String TAG = "AuthHttpLog";

	/**
	 * Both must be non-empty, or authHttpConnection reports -501 without sending anything; AppKey
	 * is never sent itself and only enters the sign.
	 */
	public static String AppID = "";
	public static String AppKey = "";
	/** The token of the signed-in account (set by NPPlayGameSDK from the login reply). */
	public static String TOKEN_ID = "";
	/** The advertising id, sent as DeviceID; looked up before the first request. */
	public static String ADVERT_ID = "";
	/**
	 * Set true on the worker thread just before a POST and false once httpPOST has a reply or an
	 * exception; the GET queries never touch it.
	 */
	public static boolean isNetWorking = false;

	// ServerStateAPI, OpenID login and guest login; npOnStart may point them at another server
	public static String TestServerStateAPI = "https://api-sdk.gameplatform.example/api/Open/GetMaintainStatusV3?";
	public static String TestOpenIDApiUrl = "https://api.gameplatform.example/api/MemberV3/OpenID";
	public static String TestLoginApiUrl = "https://api.gameplatform.example/api/MemberV3/MakeLogin";

	private static final String QueryOpenIDUrl = "https://api.gameplatform.example/api/MemberV3/QueryOpenID";
	private static final String BindingOpenIDUrl = "https://api.gameplatform.example/api/MemberV3/BindingOpenID";
	private static final String SwitchOpenIDUrl = "https://api.gameplatform.example/api/MemberV3/SwitchOpenID";
	private static final String DeactiveAccountUrl = "https://api.gameplatform.example/api/MemberV3/DeactiveAccount";
	// 帳號轉移
	private static final String GetAccTransferTokenUrl = "https://api.gameplatform.example/api/MemberV3/GetAccountTransferToken";
	private static final String TransferTokenQueryUrl = "https://api.gameplatform.example/api/MemberV3/AccountTransferTokenQuery";
	private static final String UseAccountMigrateUrl = "https://api.gameplatform.example/api/MemberV3/UseAccountMigrate";
	// Facebook
	private static final String QueryFBConnectionUrl = "https://api.gameplatform.example/api/MemberV3/QueryFBConnection";
	private static final String FBBindingUrl = "https://api.gameplatform.example/api/MemberV3/FBBinding";
	private static final String FBSwitchUrl = "https://api.gameplatform.example/api/MemberV3/FBSwitch";
	private static final String FBLoginUrl = "https://api.gameplatform.example/api/MemberV3/FBLogin";
	// VIP
	private static final String QueryVIPUrl = "https://api-sdk.gameplatform.example/api/VIPMember/GetVIPStatus";
	// 網頁帳號密碼
	private static final String WebAccountLoginUrl = "https://api.gameportal.example/api/MemberV3/GetWebAccountLogin";
	// 工具列
	private static final String ToolListStateUrl = "https://api-sdk.gameplatform.example/api/ToolList/GetToolListState?";
	private static final String ToolListBookMarkUrl = "https://api-sdk.gameplatform.example/api/ToolList/GetToolListBookmark?";

	/**
	 * Sent as OSType with every POST and every GET query.
	 */
	private static final String OSTYPE = "1";
	// CommandType handed to the maintenance listener (the query is no AuthCommandType)
	private static final int MAINTAIN_STATE = -1;

	/**
	 * act is kept from the constructor and serves the package name, locale and advertising id;
	 * mAct starts equal to it but is replaced by each authHttpConnection call, and serves the
	 * network check and the SSL toast.
	 */
	private Activity act;
	private Activity mAct;

	/**
	 * Each listener serves one family in processResult; a family's listener must be set before its
	 * first request, since processResult calls it without a null check.
	 */
	private OnAuthHttpListener onAuthHttpListener;
	private OnMaintainHttpListener onMaintainHttpListener;
	private OnToolListHttpListener onToolListHttpListener;
	private OnSwitchBindingHttpListener onSwitchBindingHttpListener;
	private OnTransferHttpListener onTransferHttpListener;
	private OnFacebookHttpListener onFacebookHttpListener;
	private OnVIPHttpListener onVIPHttpListener;
	private OnWebAccountListener onWebAccountListener;

	public interface OnAuthHttpListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setAuthHttpListener(OnAuthHttpListener listener) {
		this.onAuthHttpListener = listener;
	}

	public interface OnMaintainHttpListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setMaintainHttpListener(OnMaintainHttpListener listener) {
		this.onMaintainHttpListener = listener;
	}

	public interface OnToolListHttpListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setToolListHttpListener(OnToolListHttpListener listener) {
		this.onToolListHttpListener = listener;
	}

	public interface OnSwitchBindingHttpListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setSwitchBindingHttpListener(OnSwitchBindingHttpListener listener) {
		this.onSwitchBindingHttpListener = listener;
	}

	public interface OnTransferHttpListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setTransferHttpListener(OnTransferHttpListener listener) {
		this.onTransferHttpListener = listener;
	}

	public interface OnFacebookHttpListener {
		public void onEvent(int code, String errorMsg, String response, int commandType);
	}

	public void setFackbookHttpListener(OnFacebookHttpListener listener) {
		this.onFacebookHttpListener = listener;
	}

	public interface OnVIPHttpListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setVIPHttpListener(OnVIPHttpListener listener) {
		this.onVIPHttpListener = listener;
	}

	public interface OnWebAccountListener {
		public void onEvent(int Code, String errorMessage, String Content, int CommandType);
	}

	public void setWebAccountHttpListener(OnWebAccountListener listener) {
		this.onWebAccountListener = listener;
	}

	public AuthHttpClient(Activity _act) {
		this.act = _act;
		this.mAct = _act;
		Log.i(TAG, "AuthHttpClient Activity = " + this.act);
	}

	/**
	 * Counts only Wi-Fi and mobile data, and a network that is still connecting counts as
	 * available; any other network type gives false.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
			return true;
		}
		NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * False when either value is null or empty; for example AppID "12" with AppKey "" fails.
	 */
	private boolean isApiInfoExists() {
		return (AppID == null || AppKey == null || AppID.length() == 0 || AppKey.length() == 0) ? false : true;
	}

	/**
	 * Hands a result to the listener of the command's family.
	 */
	private void processResult(int code, String msg, String content, int commandType) {
		// Checked before the enum lookup because -1 matches no AuthCommandType.
		if (commandType == MAINTAIN_STATE) {
			onMaintainHttpListener.onEvent(code, msg, content, commandType);
			return;
		}
		// The loop has no break, so if two constants shared an int value the last one would be
		// chosen.
		AuthCommandType type = null;
		for (AuthCommandType t : AuthCommandType.values()) {
			if (t.getIntValue() == commandType) {
				type = t;
			}
		}
		switch (type) {
			case OpenIDLogin:
			case GuestLogin:
			case QALogin:
			case DeactiveAccount:
				onAuthHttpListener.onEvent(code, msg, content, commandType);
				break;
			case QueryOpenID:
			case QuerySwitchOpenID:
			case BindingOpenID:
			case SwitchOpenID:
				onSwitchBindingHttpListener.onEvent(code, msg, content, commandType);
				break;
			case GetAccTransferToken:
			case TransferTokenQuery:
			case UseAccountMigrate:
			case AccountMigrateLogin:
				onTransferHttpListener.onEvent(code, msg, content, commandType);
				break;
			case QueryFBConnection:
			case FBBinding:
			case FBSwitch:
			case FBLogin:
				onFacebookHttpListener.onEvent(code, msg, content, commandType);
				break;
			case GetToolListState:
			case GetToolListBookmark:
				onToolListHttpListener.onEvent(code, msg, content, commandType);
				break;
			case QueryVIP:
				onVIPHttpListener.onEvent(code, msg, content, commandType);
				break;
			case WebAccountLogin:
				onWebAccountListener.onEvent(code, msg, content, commandType);
				break;
		}
	}

	/**
	 * Runs on the main looper, so every reply sent through sendMessage reaches its listener on the
	 * UI thread; the -500 and -501 results of authHttpConnection skip it and reach the listener on
	 * the caller's thread.
	 */
	Handler httpHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			int commandType = msg.getData().getInt("AuthType");
			String value = msg.getData().getString("AuthValue");
			// The message codes come from the senders: 1 is a POST with HTTP 200, 2 a POST with
			// another HTTP status, 3 a POST that threw, 4 a GET with HTTP 200 and 5 a GET that
			// failed.
			switch (msg.getData().getInt("Code")) {
				case 1: // POST 回傳: 依 Status 交給 listener
					NPGameLog.i(TAG, "cmdstr = " + value);
					int status;
					try {
						// Status may come as a JSON string or number, and getString accepts both;
						// for example {"Status":"3"} gives 3, while a body without Status, or one
						// that is not JSON, gives -1002 with the raw body as content.
						status = Integer.parseInt(new JSONObject(value).getString("Status"));
					} catch (Exception e) {
						Log.d(TAG, "Exception = " + e.toString());
						processResult(-1002, "DataParseError", value, commandType);
						break;
					}
					processResult(status, "連線回傳", value, commandType);
					break;
				case 2:
					// The ServerHttpStatusError text with the HTTP status travels as errorMessage,
					// and the content is empty.
					processResult(-1001, value, "", commandType);
					break;
				case 3:
					processResult(-1000, value, "", commandType);
					break;
				case 4: // GET 回傳
					NPGameLog.i(TAG, "cmdstr = " + value);
					processResult(1, "連線回傳", value, commandType);
					break;
				case 5: // GET 失敗
					// The content here is the "error" or "Exception" text from httpGET, not a
					// reply body.
					processResult(2000, "連線回傳", value, commandType);
					break;
				default:
					processResult(-100099, "error", "", commandType);
					break;
			}
		}
	};

	/**
	 * Packs the code, command type and text into a Bundle under the keys httpHandler reads; it can
	 * be called from any thread because the Handler owns the delivery.
	 */
	private void sendMessage(int code, int commandType, String value) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("Code", code);
		data.putInt("AuthType", commandType);
		data.putString("AuthValue", value);
		msg.setData(data);
		httpHandler.sendMessage(msg);
	}

	private String toHttp(String url) {
		if (!NPPlayGameSDK.sslStatus && url.contains("https")) {
			return url.replace("https", "http");
		}
		return url;
	}

	/**
	 * Blocking, so it runs on the thread started by authHttpConnection. Any reply other than HTTP
	 * "200" becomes code 2 with the status in the text, and any exception becomes code 3.
	 */
	private void httpPOST(final AuthCommandType authCommandType, String _url, Map<String, String> params) {
		String Url = toHttp(_url);
		try {
			String[] httpResponse = new NPHttpPost().send(Url, params, 10000);
			Log.i(TAG, "status code= " + httpResponse[0]);
			isNetWorking = false;
			if (httpResponse[0].compareTo("200") == 0) {
				sendMessage(1, authCommandType.getIntValue(), httpResponse[1]);
			} else {
				Log.i(TAG, "status NO OK");
				sendMessage(2, authCommandType.getIntValue(), "ServerHttpStatusError : " + httpResponse[0]);
			}
		} catch (final Exception e) {
			// A Toast needs the UI thread, so it is posted through runOnUiThread on mAct; other
			// exceptions are only logged.
			if (e instanceof SSLException && Url.contains("https")) {
				mAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mAct, e.toString(), Toast.LENGTH_LONG).show();
					}
				});
				Log.i("AldaTiaSSLexception", "" + e.toString());
			}
			e.printStackTrace();
			isNetWorking = false;
			sendMessage(3, authCommandType.getIntValue(), "HttpPostError");
		}
	}

	/**
	 * Blocking, so it runs on the thread from startGET. The body's lines are joined without line
	 * breaks, so a multi-line body arrives as one line; connecting and reading each time out after
	 * 15 seconds.
	 */
	private void httpGET(int commandType, String Url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(toHttp(Url)).openConnection();
			connection.setReadTimeout(1000 * 15);
			connection.setConnectTimeout(1000 * 15);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String readLine;
				while ((readLine = br.readLine()) != null) {
					sb.append(readLine);
				}
				br.close();
				sendMessage(4, commandType, sb.toString());
			} else {
				Log.i(TAG, "getResponseCode != HttpURLConnection.HTTP_OK ");
				sendMessage(5, commandType, "error");
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception : " + e.toString());
			sendMessage(5, commandType, "Exception");
		} finally {
			// Runs on every path, including after sendMessage has queued the result.
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Starts one new thread per query, with nothing limiting how many run at once.
	 */
	private void startGET(final int commandType, final String url) {
		NPGameLog.d(TAG, "get url = " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpGET(commandType, url);
			}
		}).start();
	}

	/**
	 * Query values are encoded before being joined into the URL, so for example a space becomes
	 * "+" and "&" becomes "%26".
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * 維護狀態 (language: "zh-TW", "en-US", ...)
	 */
	public void queryMaintainServerState(String language) {
		// With AppID "77" and language "zh-TW", "AppID=77&OSType=1&Language=zh-TW" is appended
		// after the "?" that ends TestServerStateAPI.
		startGET(MAINTAIN_STATE, TestServerStateAPI + "AppID=" + encode(AppID) + "&OSType=" + OSTYPE
				+ "&Language=" + encode(language));
	}

	/**
	 * 工具列各功能狀態
	 */
	public void queryToolListState() {
		startGET(AuthCommandType.GetToolListState.getIntValue(), ToolListStateUrl + "AppID=" + encode(AppID)
				+ "&OSType=" + OSTYPE + "&PackageName=" + encode(NPUtil.getPackgetName(act))
				+ "&Language=" + encode(NPUtil.getCurrentLocale(act).toString()));
	}

	/**
	 * 工具列書籤
	 */
	public void queryToolListBookMark() {
		startGET(AuthCommandType.GetToolListBookmark.getIntValue(), ToolListBookMarkUrl + "AppID=" + encode(AppID)
				+ "&OSType=" + OSTYPE + "&Language=" + encode(NPUtil.getCurrentLocale(act).toString())
				+ "&UID=" + encode(LocalData.getNPUid(act, true)));
	}

	/**
	 * AccountMigrateLogin shares the OpenID login endpoint and QALogin the guest login endpoint;
	 * any command not listed gets an empty string.
	 */
	private String getUrl(AuthCommandType authCommandType) {
		switch (authCommandType) {
			case OpenIDLogin:
			case AccountMigrateLogin:
				return TestOpenIDApiUrl;
			case GuestLogin:
			case QALogin:
				return TestLoginApiUrl;
			case QueryOpenID:
			case QuerySwitchOpenID:
				return QueryOpenIDUrl;
			case BindingOpenID:
				return BindingOpenIDUrl;
			case SwitchOpenID:
				return SwitchOpenIDUrl;
			case DeactiveAccount:
				return DeactiveAccountUrl;
			case GetAccTransferToken:
				return GetAccTransferTokenUrl;
			case TransferTokenQuery:
				return TransferTokenQueryUrl;
			case UseAccountMigrate:
				return UseAccountMigrateUrl;
			case QueryFBConnection:
				return QueryFBConnectionUrl;
			case FBBinding:
				return FBBindingUrl;
			case FBSwitch:
				return FBSwitchUrl;
			case FBLogin:
				return FBLoginUrl;
			case QueryVIP:
				return QueryVIPUrl;
			case WebAccountLogin:
				return WebAccountLoginUrl;
			default:
				return "";
		}
	}

	/**
	 * Leaves out null and empty values, so the server sees such a field as absent rather than
	 * empty.
	 */
	private static void putNotEmpty(Map<String, String> params, String key, String value) {
		if (value != null && value.compareTo("") != 0) {
			params.put(key, value);
		}
	}

	/**
	 * The callers reuse the slots by command: npRefItem = OpenID, npRefPrice = OpenIDChannel,
	 * npRefCurrency = Account, npRefUid = Password, npRefuiData = NPUID (the game uid for
	 * WebAccountLogin), npAccessToken = game uid, npGameToken = transfer token,
	 * npLanguage = game role info (GetAccTransferToken), npEventName = Facebook app id,
	 * facebookToken = Facebook user id.
	 */
	public void authHttpConnection(Activity _act, final AuthCommandType authCommandType, String npRefItem,
			String npRefPrice, String npRefCurrency, String npRefUid, String npRefuiData, String npAccessToken,
			String npGameToken, String npLanguage, String npEventName, String facebookToken) {
		// Replaces mAct for later network checks and toasts; act is left as it was.
		this.mAct = _act;

		// Both checks report synchronously through processResult and send nothing; the AppID check
		// runs first, so a device that is offline and has no AppID gets -501.
		if (!isApiInfoExists()) {//檢驗APPID是否有錯
			processResult(-501, "Appid or Appkey error", "", authCommandType.getIntValue());
			return;
		}
		if (!isInternetAvailable()) {//判斷網路是否有連線
			processResult(-500, "網路連線失敗", "", authCommandType.getIntValue());
			return;
		}

		// These are the fields every POST carries; DeviceID is added later on the worker thread.
		final Map<String, String> params = new HashMap<String, String>();
		String packageName = NPUtil.getPackgetName(act);
		params.put("AppID", AppID);
		params.put("OSType", OSTYPE);
		params.put("OSVersion", "Android API level " + NPUtil.getOSVersion());
		params.put("PackageName", packageName);
		params.put("Languages", NPUtil.getCurrentLocale(act).toString());

		String sign;
		// Each command fills its own fields from the reused slots, and sign joins AppID, the
		// command's key values and AppKey as plain text. For GuestLogin with AppID "10", Account
		// "u1", Password "p9" and AppKey "K" the string is "10u1p9K", and its MD5 is sent. The
		// sign uses the raw arguments, so a value left out of params by putNotEmpty still takes
		// part in it, and a null joins as "null".
		switch (authCommandType) {
			case OpenIDLogin:
			case AccountMigrateLogin:
			case QueryOpenID:
			case QuerySwitchOpenID:
			case SwitchOpenID:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				sign = AppID + npRefItem + npRefPrice + AppKey;
				break;
			case GuestLogin:
			case QALogin:
				putNotEmpty(params, "Account", npRefCurrency);
				putNotEmpty(params, "Password", npRefUid);
				sign = AppID + npRefCurrency + npRefUid + AppKey;
				break;
			case BindingOpenID:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				putNotEmpty(params, "Account", npRefCurrency);
				putNotEmpty(params, "NPUID", npRefuiData);
				sign = AppID + npRefItem + npRefPrice + npRefuiData + AppKey;
				break;
			case DeactiveAccount:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				putNotEmpty(params, "Account", npRefCurrency);
				putNotEmpty(params, "Password", npRefUid);
				putNotEmpty(params, "GameUID", npAccessToken);
				// Token comes from the static TOKEN_ID, not from an argument.
				putNotEmpty(params, "Token", TOKEN_ID);
				sign = AppID + npAccessToken + AppKey;
				break;
			case GetAccTransferToken:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				putNotEmpty(params, "Account", npRefCurrency);
				putNotEmpty(params, "Password", npRefUid);
				putNotEmpty(params, "NPUID", npRefuiData);
				putNotEmpty(params, "GameRoleInfo", npLanguage);
				sign = AppID + npRefuiData + AppKey;
				break;
			case TransferTokenQuery:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				putNotEmpty(params, "NPUID", npRefuiData);
				putNotEmpty(params, "AccountTransferToken", npGameToken);
				sign = AppID + npRefuiData + npGameToken + AppKey;
				break;
			case UseAccountMigrate:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				putNotEmpty(params, "GameUID", npAccessToken);
				putNotEmpty(params, "AccountTransferToken", npGameToken);
				sign = AppID + npAccessToken + npGameToken + AppKey;
				break;
			case QueryFBConnection:
			case FBBinding:
			case FBSwitch:
			case FBLogin:
				putNotEmpty(params, "Account", npRefCurrency);
				putNotEmpty(params, "NPUID", npRefuiData);
				putNotEmpty(params, "FBAppID", npEventName);
				putNotEmpty(params, "FBUID", facebookToken);
				sign = AppID + facebookToken + AppKey;
				break;
			case QueryVIP:
				putNotEmpty(params, "GameUID", npAccessToken);
				sign = AppID + npAccessToken + AppKey;
				break;
			case WebAccountLogin:
				putNotEmpty(params, "OpenID", npRefItem);
				putNotEmpty(params, "OpenIDChannel", npRefPrice);
				putNotEmpty(params, "NPUID", npRefuiData);
				// sign = MD5(NPUID + AppKey + PackageName + AppID + AppKey)
				sign = npRefuiData + AppKey + packageName + AppID + AppKey;
				break;
			default:
				sign = AppID + AppKey;
				break;
		}
		// Only the MD5 of the joined string is sent, under the key "sign".
		params.put("sign", NPUtil.MD5(sign));

		for (String key : params.keySet()) {
			NPGameLog.i(TAG, " 參數: KEY = " + key + " , Value = " + params.get(key));
		}

		final String url = getUrl(authCommandType);
		Log.i(TAG, "UrlType = " + authCommandType);
		// The worker thread sets isNetWorking, looks up the advertising id if needed, then sends;
		// params is not touched again on the caller's thread after this point.
		new Thread(new Runnable() {
			public void run() {
				isNetWorking = true;
				// The id is cached in the static field after the first lookup, including the
				// placeholder from getAdvertisingId, so a failed lookup is not retried while the
				// process lives.
				if (ADVERT_ID == null || ADVERT_ID.length() == 0) {
					ADVERT_ID = getAdvertisingId();
				}
				params.put("DeviceID", ADVERT_ID);
				httpPOST(authCommandType, url, params);
			}
		}).start();
	}

	/**
	 * The advertising id (off the UI thread), or a fixed placeholder when it cannot be read.
	 */
	private String getAdvertisingId() {
		try {
			// AdvertisingIdClient blocks and must not be called on the main thread, which is why
			// only the worker thread in authHttpConnection calls this.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
			if (adInfo != null && adInfo.getId() != null) {
				return adInfo.getId();
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return "None_advertising";
	}
}
