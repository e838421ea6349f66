/*
 * Sends the VIP queries as GET requests with URL-encoded query strings and the phone-binding steps
 * as POST forms, each on a new background thread, and turns every outcome into one listener call.
 * A request first checks connectivity through the held activity. The worker then reads the reply,
 * processVIPBackData pulls the numeric code out of the JSON, and sendEvent posts the result to the
 * main looper. Failures use fixed codes: -500 with no network, -1001 for an HTTP status other than
 * 200, and -1000 for an exception or an unreadable reply. The listener must be set before the
 * first request, since every path ends in a call on it.
 */
package com.aldatia.vip_three;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * VIP REST client: VIP and Gold VIP qualification, the VIP dialog's page texts, and the phone and
 * communication binding. Every reply reaches the listener on the UI thread, as
 * onEvent(code, message, whole reply, NPVIPCommandType value).
 */
public class NPVIPHttpClient {

    final String TAG = "NPVIPLog";

    // PhoneMemberBind, as in ToolListHttpClient. The final check asks CheckBinded again.
    private static final String CheckBindedUrl = "https://api.gameplatform.example/API/PhoneMemberBind/CheckBinded";
    private static final String CheckVerifyCodeUrl = "https://api.gameplatform.example/API/PhoneMemberBind/CheckVerifyCode";
    private static final String BindPhoneAccountUrl = "https://api.gameplatform.example/API/PhoneMemberBind/BindPhoneAccount";
    private static final String BindCommunicationUrl = "https://api.gameplatform.example/API/PhoneMemberBind/BindCommunication";
    //GetVIPMemberQualificationsUrl取得vip等級
    private static final String GetVIPMemberQualificationsUrl = "https://api-sdk.gameplatform.example/api/VIPMember/GetVIPMemberQualifications?";
    /**
     * Both VIPMember addresses end in '?', so the query methods append their first parameter
     * without a separator.
     */
    private static final String GetGoldVIPQualificationsUrl = "https://api-sdk.gameplatform.example/api/VIPMember/GetGoldVIPQualifications?";
    //GameToolsGameBindVIP: the binding dialog's page texts
    private static final String GameToolsGameBindVIPUrl = "https://api-sdk.gameplatform.example/api/ToolList/GameToolsGameBindVIP?";

    /**
     * Static, so it is shared by every client: a worker thread sets it to true when it starts a
     * request and back to false when it ends.
     */
    public static boolean isNetWorking = false;

    /**
     * Used for connectivity checks, the locale and the stored UID; vipHttpConnection replaces it
     * with the activity it is given.
     */
    private Activity mAct;
    private OnVIPHttpListener onVIPHttpListener;
    /**
     * Bound to the main looper, so sendEvent delivers every listener call on the UI thread, in the
     * order the results were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * commandType is the request's NPVIPCommandType.getIntValue, which tells replies apart when
     * one listener serves several requests; data is the raw reply body, or empty when no body was
     * read.
     */
    public interface OnVIPHttpListener {
        public void onEvent(int code, String message, String data, int commandType);
    }

    public NPVIPHttpClient(Activity act) {
        this.mAct = act;
    }

    public void setVIPHttpListener(OnVIPHttpListener listener) {
        this.onVIPHttpListener = listener;
    }

    /**
     * Code 1: qualified for VVIP; -101: not qualified; -102: already bound.
     */
    public void queryVIPState(String appId, String uid) {
        // With appId "12" and uid "a b", the query appended to the base becomes AppID=12&UID=a+b.
        StringBuilder builder = new StringBuilder();
        builder.append(GetVIPMemberQualificationsUrl);
        builder.append("AppID=").append(encode(appId));
        builder.append("&UID=").append(encode(uid));
        httpGET(NPVIPCommandType.VIPMemberQualifications, builder.toString());
    }

    /**
     * Code 1 with Data[{BigTitle, ButtonText1, CheckText, EventBNUrl, WebURL}]; -101: not
     * qualified.
     */
    public void queryGoldVIPStateAndData(String appId, String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append(GetGoldVIPQualificationsUrl);
        builder.append("AppID=").append(encode(appId));
        builder.append("&UID=").append(encode(uid));
        // Language is the current locale's toString form, such as zh_TW, encoded like the other
        // values.
        builder.append("&Language=").append(encode(NPUtil.getCurrentLocale(mAct).toString()));
        httpGET(NPVIPCommandType.GoldVIPQualifications, builder.toString());
    }

    /**
     * Status 1 with Page1..Page4 and AreaCode.
     */
    public void queryVIPDialogData(String appId) {
        StringBuilder builder = new StringBuilder();
        builder.append(GameToolsGameBindVIPUrl);
        builder.append("AppID=").append(encode(appId));
        builder.append("&Language=").append(encode(NPUtil.getCurrentLocale(mAct).toString()));
        httpGET(NPVIPCommandType.GameToolsGameBindVIP, builder.toString());
    }

    /**
     * The PhoneMemberBind form: only the values that are not empty are sent.
     */
    public void vipHttpConnection(Activity act, NPVIPCommandType vipCommandType, String uid, String appId, String phoneNumber, String code, String bindType) {
        // Because the held activity is replaced here, later connectivity checks, locale reads and
        // bindingCommunication's UID lookup all use this one.
        this.mAct = act;
        // Empty strings leave their keys out of the form: CheckBinded called with phone number and
        // code both empty sends only UID, AppID, BindType and Language.
        Map<String, String> params = new HashMap<String, String>();
        if (uid.compareTo("") != 0) {
            params.put("UID", uid);
        }
        if (appId.compareTo("") != 0) {
            params.put("AppID", appId);
        }
        if (phoneNumber.compareTo("") != 0) {
            params.put("PhoneNumber", phoneNumber);
        }
        if (code.compareTo("") != 0) {
            params.put("Code", code);
        }
        if (bindType.compareTo("") != 0) {
            params.put("BindType", bindType);
        }
        // Language is added in every case, whatever the other values are.
        params.put("Language", NPUtil.getCurrentLocale(mAct).toString());
        switch (vipCommandType) {
            // Both checks post to the same address; the listener tells the first check from the
            // final one only by the command type passed back.
            case CheckBinded:
            case FianlCheckBinded:
                httpPOST(vipCommandType, CheckBindedUrl, params);
                break;
            case CheckVerifyCode:
                httpPOST(vipCommandType, CheckVerifyCodeUrl, params);
                break;
            case BindPhoneAccount:
                httpPOST(vipCommandType, BindPhoneAccountUrl, params);
                break;
            // Other types, CommunicationBIND among them, send nothing and reach no listener from
            // here; bindingCommunication is the path for that one.
            default:
                Log.i(TAG, "vipHttpConnection: no request for " + vipCommandType);
                break;
        }
    }

    /**
     * Binds the communication app's id (e.g. a LINE id) to the bound phone number.
     */
    public void bindingCommunication(String phoneNumber, String communicationType, String communicationId) {
        Map<String, String> params = new HashMap<String, String>();
        // Unlike vipHttpConnection, this sends all five values even when they are empty; UID comes
        // from the locally stored member id and AppID from AuthHttpClient's static field.
        params.put("UID", LocalData.getNPUid(mAct, true));
        params.put("AppID", AuthHttpClient.AppID);
        params.put("PhoneNumber", phoneNumber);
        params.put("CommunicationSoftWare", communicationType);
        params.put("CommunicationID", communicationId);
        httpPOST(NPVIPCommandType.CommunicationBIND, BindCommunicationUrl, params);
    }

    /**
     * Null becomes an empty value. UTF-8 form encoding turns "a b&c" into "a+b%26c", and a failure
     * to encode also yields an empty value instead of an exception.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A network that is still connecting counts as available; with no active network this returns
     * false, and the request fails at once with -500.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    private String sslUrl(String url) {
        if (!NPPlayGameSDK.sslStatus && url.contains("https")) {
            return url.replace("https", "http");
        }
        return url;
    }

    private void httpPOST(final NPVIPCommandType vipCommandType, final String url, final Map<String, String> params) {
        // The connectivity check runs on the caller's thread, but even this early failure is
        // posted through the handler, so the listener is never called inside the request method
        // itself.
        if (!isInternetAvailable()) {
            sendEvent(-500, "網路連線失敗", "", vipCommandType);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                try {
                    // send returns the HTTP status as text in slot 0 and the body in slot 1; only
                    // status "200" goes on to parsing.
                    String[] httpResponse = new NPHttpPost().send(sslUrl(url), params, NPHttpPost.NonTimeOut);
                    if (httpResponse[0].compareTo("200") == 0) {
                        processVIPBackData(vipCommandType, httpResponse[1]);
                    } else {
                        sendEvent(-1001, "ServerHttpStatusError : " + httpResponse[0], "", vipCommandType);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Exception : " + e.toString());
                    sendEvent(-1000, "HttpPostError", "", vipCommandType);
                }
                isNetWorking = false;
            }
        }).start();
    }

    private void httpGET(final NPVIPCommandType vipCommandType, final String url) {
        NPGameLog.d(TAG, "get url = " + url);
        if (!isInternetAvailable()) {
            sendEvent(-500, "網路連線失敗", "", vipCommandType);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(sslUrl(url)).openConnection();
                    // Connecting and each read wait at most 15 seconds; a timeout throws and is
                    // reported as -1000.
                    connection.setReadTimeout(1000 * 15);
                    connection.setConnectTimeout(1000 * 15);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String readLine;
                        // readLine drops line breaks, so a reply spread over several lines reaches
                        // the parser joined into one string, which JSON parsing accepts.
                        while ((readLine = br.readLine()) != null) {
                            sb.append(readLine);
                        }
                        br.close();
                        processVIPBackData(vipCommandType, sb.toString());
                    } else {
                        sendEvent(-1001, "Get Error : " + code, "", vipCommandType);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Exception : " + e.toString());
                    sendEvent(-1000, "Get Exception : " + e.toString(), "", vipCommandType);
                } finally {
                    // The finally block disconnects and clears isNetWorking whether the request
                    // succeeded, failed or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    isNetWorking = false;
                }
            }
        }).start();
    }

    /**
     * PhoneMemberBind and VIPMember replies carry "code" (and "msg"); the ToolList page texts carry
     * "Status". A reply that is not JSON comes back as -1000.
     */
    private void processVIPBackData(NPVIPCommandType vipCommandType, String cmdstr) {
        NPGameLog.i(TAG, "cmdstr = " + cmdstr);
        try {
            // getString also reads a numeric JSON value as text, so {"code":-101} and
            // {"code":"-101"} both give -101; a missing key, a non-number or a non-JSON body
            // throws and becomes -1000 with the raw body.
            JSONObject jobj = new JSONObject(cmdstr);
            int code;
            // Only the dialog page-text request is keyed by Status; every other command type reads
            // its result from code.
            if (vipCommandType == NPVIPCommandType.GameToolsGameBindVIP) {
                code = Integer.parseInt(jobj.getString("Status"));
            } else {
                code = Integer.parseInt(jobj.getString("code"));
            }
            // msg defaults to empty, and the whole reply goes out as data so the listener can
            // parse whatever fields it needs.
            sendEvent(code, jobj.optString("msg", ""), cmdstr, vipCommandType);
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            sendEvent(-1000, "Data read error", cmdstr, vipCommandType);
        }
    }

    private void sendEvent(final int code, final String message, final String data, final NPVIPCommandType vipCommandType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; the command type is passed as its int value.
                onVIPHttpListener.onEvent(code, message, data, vipCommandType.getIntValue());
            }
        });
    }
}
