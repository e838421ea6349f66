/*
 * Sends a form-encoded POST of account-login parameters and reports the outcome through
 * OnToolHttpListener. toolHttpConnection checks the AuthHttpClient credentials and connectivity,
 * then fills the shared params map. Next, an AsyncTask looks up the advertising id, and its result
 * goes through getHttpPostHandler to authHttpConnectionAfterADID. That method adds DeviceID and
 * starts a worker thread running httpPOST, which calls httpPost and posts a coded Message back to
 * httpPostHandler, where codes become listener events. params, mAct and the static isNetWorking
 * flag are shared across these steps, and the listener must be set first because no path
 * null-checks it.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.aldatia.authclient_three.AuthHttpClient;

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

    /**
     * Endpoint that authHttpConnectionAfterADID posts to.
     */
    private static final String WebAccountLoginUrl = "https://api.gameportal.example/api/MemberV3/GetWebAccountLogin";
    /**
     * Sent unchanged as the OSType parameter in every request.
     */
    private static final String OSTYPE = "1";
    final String TAG = "NPhttpLog";
    private Activity act;

    /**
     * Built by toolHttpConnection, completed with DeviceID in authHttpConnectionAfterADID, then
     * read by the worker thread; each toolHttpConnection call replaces it.
     */
    private Map<String, String> params = null;
    /**
     * Set true when the worker thread starts and reset to false when httpPOST finishes on either
     * its success or its exception path; static, so it is shared by all instances.
     */
    public static boolean isNetWorking = false;

    /**
     * Status is a negative local code (-500, -501, -1000, -1001, -1002, -100099) or the server's
     * parsed Status; Response carries the raw body only in that parsed case and is "" otherwise.
     */
    public interface OnToolHttpListener {
        public void onEvent(int Status, String Msg, String Response);
    }

    private OnToolHttpListener onToolHttpListener;

    public void setToolHttpListener(OnToolHttpListener listener) {
        this.onToolHttpListener = listener;
    }

    /**
     * Keeps the activity used for the connectivity service and the package name; mAct is set
     * separately on each toolHttpConnection call.
     */
    public NPToolHttpPost(Activity act) {

        this.act = act;

        Log.i(TAG, "deviceIdTask.execute()");

    }
    /**
     * Activity from the latest toolHttpConnection call; used for the advertising id lookup and for
     * the SSL toast.
     */
    private Activity mAct;
    // check if internet is available
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) act
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the wifi and the mobile results are null-checked before use.
        NetworkInfo wifiInfoInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfoInfo != null && wifiInfoInfo.isConnectedOrConnecting()) {
            return true;
        }
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Both AuthHttpClient.AppID and AppKey must be non-null and non-empty, since they feed the
     * AppID parameter and the sign hash.
     */
    private boolean isApiInfoExists() {

        if (AuthHttpClient.AppID == null || AuthHttpClient.AppKey == null) {
            return false;
        }
        if (AuthHttpClient.AppID.length() == 0) {
            return false;
        }
        if (AuthHttpClient.AppKey.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the worker thread and never calls the listener itself: it posts Code 1 (status
     * "200"), 2 (any other status) or 3 (any exception) to httpPostHandler.
     */
    private void httpPOST(final String url, final Map<String, String> params) {
        try {
            String[] strs = httpPost(url, params);
            Log.i(TAG, "httpResponse after ");
            Log.i(TAG, "status code= " + strs[0]);

            // httpPost reports "200" only for a non-empty body and "-100000" otherwise, so an
            // empty reply reaches the listener as -1001 with "ServerHttpStatusError : -100000".
            if (strs[0].compareTo("200") == 0) {

                String cmdstr = strs[1];

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 1);
                data.putString("ToolValue", cmdstr);
                msg.setData(data);
                httpPostHandler.sendMessage(msg);

            } else {

                Log.i(TAG, "status NO OK");

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 2);
                data.putString("ToolStatusCode", "ServerHttpStatusError : " + strs[0]);
                msg.setData(data);
                httpPostHandler.sendMessage(msg);

            }
            isNetWorking = false;

        } catch (Exception e) {
            if (e instanceof SSLException && url.contains("https")) {
                // This code runs on a background thread, so the toast must be posted to the UI
                // thread.
                mAct.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mAct, e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

                Log.i("AldaTiaSSLexception", "" + e.toString());
            }
            isNetWorking = false;
            e.printStackTrace();

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("Code", 3);
            data.putString("ToolException", "HttpPostError");
            msg.setData(data);
            httpPostHandler.sendMessage(msg);

        }

    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs
     * this object, so listener calls happen there. Code 1 goes to processToolBackData, 2 becomes
     * -1001, 3 becomes -1000, and anything else becomes -100099.
     */
    Handler httpPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int value = msg.getData().getInt("Code");
            switch (value) {
                case 1: {
                    String cmdstr = msg.getData().getString("ToolValue");
                    Log.i(TAG, "cmdstr = " + cmdstr);
                    try {
                        processToolBackData(cmdstr);
                        System.out.println("getDtaFromJSON--------");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                }

                case 2: {

                    onToolHttpListener.onEvent(-1001,
                            msg.getData().getString("ToolStatusCode"), "");
                    break;

                }

                case 3: {

                    onToolHttpListener.onEvent(-1000,
                            msg.getData().getString("ToolException"), "");
                    break;
                }

                default:
                    onToolHttpListener.onEvent(-100099, "error", "");
                    break;
            }

        }

    };
    /**
     * check if have google class for adv
     */
    private boolean CheckAdvertisingClassExist(){
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e){
            Log.i(TAG, "Advertising class not exist!");
            return false;
        }
        Log.i(TAG, "Advertising class exist!");
        return true;
    }
    /*
    deviceIdTask returns deviceID . check and handle async task
     */
    private Handler getHttpPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String advertId = msg.getData().getString("advertId");
            authHttpConnectionAfterADID(advertId);
        }
    };

    /**
     * Its toString, for example "en_US", is sent as Languages.
     */
    public Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    private String getPackgetName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    private int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Entry point. An empty openID, openIDChannel or npuid leaves that key out, while null throws
     * at compareTo. The -501 and -500 failures are reported synchronously before any background
     * work; all later results arrive asynchronously.
     */
    public void toolHttpConnection(Activity activity, String openID, String openIDChannel, String npuid) {
        mAct = activity;
        if (!isApiInfoExists()) {
            onToolHttpListener.onEvent(-501, "Appid or Appkey error", "");
            return;
        }

        if (!isInternetAvailable()) {
            onToolHttpListener.onEvent(-500, "網路連線失敗", "");
            return;
        }

        params = new HashMap<String, String>();
        if (openID.compareTo("") != 0) {
            params.put("OpenID", openID);

        }

        if (openIDChannel.compareTo("") != 0) {
            params.put("OpenIDChannel", openIDChannel);

        }

        if (npuid.compareTo("") != 0) {
            params.put("NPUID", npuid);
        }

        params.put("AppID", AuthHttpClient.AppID);

        params.put("OSType", OSTYPE);

        {

            // For example, SDK_INT 30 is sent as "Android API level 30".
            params.put("OSVersion", "Android API level " + getOSVersion());

            params.put("PackageName", getPackgetName(act));

            params.put("Languages", getCurrentLocale().toString());

            // sign = MD5(NPUID + AppKey + PackageName + AppID + AppKey)
            params.put("sign",MD5(npuid+AuthHttpClient.AppKey+getPackgetName(act)+AuthHttpClient.AppID+AuthHttpClient.AppKey));
        }



        Log.i(TAG, "openID = " + openID + "　, openIDChannel = " + openIDChannel);
        //-------------
        AsyncTask<Void, Void, String> deviceIdTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // doInBackground runs off the main thread, which getAdvertisingIdInfo requires.
                // Any exception collapses to "None_advertising", so the request still proceeds
                // without an id.
                if (!CheckAdvertisingClassExist())
                    return "None_googleclass";
                String advertisingId = "None_advertising";
                try {
                    Log.i(TAG, "getAdvertisingIdInfo");
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAct);
                    if (adInfo == null) {
                        advertisingId = "None_advertising";
                        Log.i(TAG, "advertisingId = " + advertisingId);
                    } else {
                        advertisingId = adInfo.getId();
                    }

                } catch (IOException e) {
                    Log.i(TAG, e.toString());
                    // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
                    Log.i(TAG, "signaling connection to Google Play Services failed.");
                    advertisingId = "None_advertising";
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.i(TAG, e.toString());
                    // Google Play services is not available entirely.
                    Log.i(TAG, "indicating that Google Play is not installed on this device.");
                    advertisingId = "None_advertising";
                } catch (GooglePlayServicesRepairableException e) {
                    Log.i(TAG, e.toString());
                    // Encountered a recoverable error connecting to Google Play services.
                    Log.i(TAG, "\tindicating that there was a recoverable error connecting to Google Play Services.");
                    advertisingId = "None_advertising";
                }catch (IllegalStateException e) {
                    Log.i(TAG, e.toString());
                    // Cannot be called on the main thread.
                    Log.i(TAG, "indicating this method was called on the main thread.");
                    advertisingId = "None_advertising";
                }  catch (Exception e) {
                    Log.i(TAG, e.toString());
                    advertisingId = "None_advertising";
                }

                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                Log.i(TAG, "AuthHttpClient.deviceID = advertId");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("advertId", advertId);
                msg.setData(data);
                getHttpPostHandler.sendMessage(msg);
            }

        };
        deviceIdTask.execute();
    }
    /*
    Function called from getHttpPostHandler once the advertising id (or its fallback value) is known.
    We could get deviceID now.
     */
    private void authHttpConnectionAfterADID(String advertId) {
        // advertId is the real id, "None_advertising" or "None_googleclass".
        params.put("DeviceID", advertId);

        for (String key : params.keySet()) {
            String value = params.get(key);
            Log.i("NPhttpLog", " 參數: KEY = " + key + " , Value = " + value);
        }

        // Moves network I/O off the calling thread; the thread reads the shared params map that
        // toolHttpConnection built.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                isNetWorking = true;
                httpPOST(WebAccountLoginUrl, params);

            }
        });
        th.start();

    }

    /**
     * The body must be a JSON object whose Status value parses as an int; for example
     * {"Status":"1"} gives onEvent(1, "連線回傳", body). Non-JSON text, a missing Status or a
     * non-numeric Status gives -1002.
     */
    private void processToolBackData(String cmdStr) {
        String code0 = "";
        try {
            Log.i("NPNetWork", "qa");
            JSONObject json = new JSONObject(cmdStr);
            code0 = json.getString("Status");
            int code = Integer.parseInt(code0);
            Log.i(TAG, "code" + " : " + code);

            onToolHttpListener.onEvent(code, "連線回傳", cmdStr);

        } catch (Exception e) {

            onToolHttpListener.onEvent(-1002, "DataParseError", "");
        }

    }

    /**
     * Returns 32 lowercase hex digits, or "" if MD5 is unavailable. Each char is cast to its low 8
     * bits, so the bytes match the text only for characters up to U+00FF; ASCII hashes the same as
     * its UTF-8 form.
     */
    public static String MD5(String md5) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] c = md5.toCharArray();
        byte[] a = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            a[i] = (byte) c[i];

        }
        byte[] b = md.digest(a);

        StringBuffer HexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            //將資料轉成 0x 格式並將0x部分移除
            int fixInt = 0xFF & b[i];
            // For example, byte 0x0A gives fixInt 10 and toHexString "a", which is padded to "0a"
            // so every byte yields two digits.
            if (fixInt < 0x10) {
                HexString.append("0");
            }
            HexString.append(Integer.toHexString(fixInt));
        }

        return HexString.toString();
    }
    /**
     * Reads the stream fully into a byte array; an IOException during reading makes it return
     * null. Both buffered streams are closed in finally.
     */
    private byte[] getBytesByInputStream(InputStream is){
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bos2 = new BufferedOutputStream(bos);

        byte[] bs = new byte[1024*8];
        int len;
        byte[] array = null;
        try {
            // read returns -1 at end of stream; 0 occurs only for a zero-length buffer, which this
            // 8 KB buffer is not.
            while ((len = bis.read(bs))>0){
                bos2.write(bs,0,len);
            }
            bos2.flush();
            array = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                bos2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
    // 回傳陣列第一個值是狀態碼，回應內容從陣列1開始
    // post
    public String[] httpPost(String url, Map<String, String> params)
            throws Exception {
        Log.i(TAG, "httpPost start");
        Log.i(TAG, "targeturl = " + url);
        String response = "";
        // ========================================================================================
        HttpURLConnection httpConn = (HttpURLConnection) (new URL(url))
                .openConnection();
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setUseCaches(false);
        httpConn.setInstanceFollowRedirects(true);
        httpConn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        httpConn.setRequestProperty("charset", "utf-8");
        String content = "";
        // Only values are URL-encoded, while keys are sent as they stand, and HashMap iteration
        // leaves the parameter order unspecified. For example, {AppID:"a b"} gives "AppID=a+b&",
        // which is trimmed to "AppID=a+b".
        for (String key : params.keySet()) {
            String value = params.get(key);

            String result = key + "=" + URLEncoder.encode(value, "UTF-8")
                    + "&";

            content += result;
        }
        if (!content.isEmpty()) {
            content = deleteLastChar(content);
        }

        byte[] contentbyte = null;
        contentbyte = content.getBytes(Charset.forName("UTF-8"));

        // Content-Length counts UTF-8 bytes, not chars, and it must be set before connect because
        // request properties cannot change after connecting.
        String contentLength = Integer.toString(contentbyte.length);
        httpConn.setRequestProperty("Content-Length", contentLength);
        httpConn.connect();
        DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
        out.write(contentbyte);
        out.flush();
        out.close();

        // Get the server response
        BufferedReader reader = null;
        String line = null;
        // Proces the response
        reader = new BufferedReader(new InputStreamReader(
                httpConn.getInputStream()));

        // readLine strips line endings and each line gets "\n" again, so a non-empty body always
        // ends with a newline.
        while ((line = reader.readLine()) != null) {
            response += line + "\n";
        }

        reader.close();
        httpConn.disconnect();

        if (!response.equals("")) {

            String[] result = {"200", response};
            return result;
        }

        String[] result = {"-100000", ""};
        return result;

    }

    /**
     * Removes at most one trailing '&', so "a=1&&" becomes "a=1&".
     */
    private static String deleteLastChar(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '&') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }


}
