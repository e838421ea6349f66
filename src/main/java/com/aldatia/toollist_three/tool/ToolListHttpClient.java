/*
 * Sends the SDK's tool-list, announcement, customer-service, VIP, QR-login, fast-login and
 * phone-binding requests on background threads and routes each result to one of several listener
 * interfaces. Public entry methods check app credentials and connectivity, then build a parameter
 * map or query string and start a Thread that calls httpPOST, httpGET or fastLogin. Those workers
 * post a Message whose Bundle carries Code 1, 2 or 3, the ToolType int and the body or error text
 * to httpPostHandler or httpGetHandler. On the handler's thread, processToolBackData or
 * processErrorState then picks a listener by command type, so the matching setter must have run
 * first. The fields params, qrcodeParams, mAct and commandType are overwritten on every call,
 * which is why each worker captures its own map reference before it starts.
 */
package com.aldatia.toollist_three.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.auth.util.NPHttpPost;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class ToolListHttpClient {

    /**
     * Single log tag shared by every Log and NPGameLog call in this class, so filtering on it
     * shows the whole request and dispatch trail.
     */
    final String TAG = "ToollistLog";
    /**
     * Last command passed to either main toolListHttpConnection overload. fastLogin reads it
     * later, inside a web-login callback, so a second request started before that callback fires
     * changes the type the fast-login response is dispatched as.
     */
    private ToolListCommandType commandType;

    /**
     * Endpoint constants. When NPPlayGameSDK.sslStatus is false, httpPOST and httpGET rewrite the
     * scheme from https to http before connecting, so every constant here may be contacted over
     * plain http.
     */
    private static final String GetToollistBannerUrl = "https://api-SDK.gameplatform.example/api/ToolList/Banner";
    private static final String GetAnnouncementListMainPageUrl = "https://api-SDK.gameplatform.example/api/ToolList/AnnouncementListMainPage";
    private static final String GetAnnouncementListSecondPageUrl = "https://api-SDK.gameplatform.example/api/ToolList/AnnouncementListSecondPage";
    private static final String GetCustomerServicePageUrl = "https://api-SDK.gameplatform.example/api/ToolList/CustomerServicePage";
    private static final String GetToolListAccountUrl = "https://api-SDK.gameplatform.example/api/ToolList/GetToolListAccount";
    /**
     * These three phone-binding endpoints are posted to by the eight-argument overload;
     * CheckBinded is also reachable from the six-argument overload.
     */
    private static final String CheckBinded = "https://api.gameplatform.example/API/PhoneMemberBind/CheckBinded";
    private static final String CheckVerifyCode = "https://api.gameplatform.example/API/PhoneMemberBind/CheckVerifyCode";
    private static final String BindPhoneAccount = "https://api.gameplatform.example/API/PhoneMemberBind/BindPhoneAccount";
    //GameToolsVVIPMainTitle
    private static final String GameToolsVVIPMainTitleUrl = "https://api-sdk.gameplatform.example/api/ToolList/GameToolsVVIPMainTitle?";
    //GameToolsVVIPNewDiscountInfoUrl
    private static final String GameToolsVVIPNewDiscountInfoUrl = "https://api-sdk.gameplatform.example/api/ToolList/GameToolsVVIPNewDiscountInfo?";
    //GetVIPMemberQualificationsUrl取得vip等級
    private static final String GetVIPMemberQualificationsUrl = "https://api-sdk.gameplatform.example/api/VIPMember/GetVIPMemberQualifications?";

    //會員中心
    private static final String GiftListInfoUrl = "https://api.gameplatform.example/api/MemberV3/GetList";

    //FastLoginUrl
    private static final String FastLoginUrl = "https://api-sdk.gameplatform.example/api/ToolList/FastLoginURL";
    private static final String FastLoginUrl_TEST = "http://api-sdktest.gameplatform.example/api/ToolList/FastLoginURL";


    //ServerStateAPI
    private static final String ServerStateAPI = "https://api-sdk.gameplatform.example/api/Open/GetMaintainStatusV3?";

    /**
     * postUploadFile opens this endpoint directly and never applies the sslStatus scheme rewrite
     * used by httpPOST and httpGET.
     */
    private static final String CSUploadPictureUrl = "https://api-sdk.gameplatform.example/api/CSTools/PostFile";

    //QRCodeLoginUrl
    private static final String QRCodeLoginUrl = "https://api.gameplatform.example/api/MemberV3/QRCodeLogin";

    //PreLoginModal_GeturlURL
    private static final String PreLoginModal_Get = "https://api-sdk.gameplatform.example/api/ToolList/PreLoginModal_Get?";

    /**
     * Shared by CSQuestionType and GetCustomerServicesInfo; the two requests differ only in the
     * PageName and QuestionType values they post.
     */
    private static final String CSQuestionTypeUrl = "https://api-sdk.gameplatform.example/api/CustomeService/CSToolsPageText";

    private static final String VIPStoreLinkUrl = "https://api.gameplatform.example/api/VIP/VIPStoreLink";

    /**
     * Activity from the constructor, used for the connectivity service, locale and most LocalData
     * lookups. mAct below is assigned only by the toolListHttpConnection overloads. Code that
     * reads mAct, such as fastLogin, the SSL toast, the dialog and postUploadFile, therefore
     * relies on one of those overloads having run first.
     */
    private Activity act;
    /**
     * Rebuilt from scratch by each toolListHttpConnection call; workers keep a final local copy so
     * a later call cannot change the map an earlier thread is posting.
     */
    private Map<String, String> params = null;
    /**
     * For QRCodeLogin this holds only the encrypted Data entry. It is recreated empty on every
     * other command.
     */
    private Map<String, String> qrcodeParams = null;
    /**
     * Sent as OSType in POST bodies and in most query strings; getGameToolsVVIPMainTitle sends it
     * under the key OStype.
     */
    private static final String OSTYPE = "1";
    private Activity mAct;

    /**
     * Key passed to LocalData.encryptTest when the QR login payload is encrypted; it is used
     * nowhere else in this class.
     */
    private static final String AES_KEY = "YOUR_AES_KEY_HERE";

    /**
     * Each listener stays null until its setter is called. The dispatch methods invoke them
     * without null checks, so a request whose group listener was never set throws when its result
     * or error is delivered.
     */
    private OnPREHttpListener onPREHttpListener;
    private OnBannerHttpListener onBannerHttpListener;
    private OnBoardHttpListener onBoardHttpListener;
    private OnSuggestHttpListener onSuggestHttpListener;
    private OnMemberHttpListener onMemberHttpListener;
    private OnQRCodeLoginListener onQRCodeLoginListener;
    private OnToolVIPListener onToolVIPListener;
    private OnVIPStoreListener onVIPStoreListener;

    private OnPreLoginListener onPreLoginListener;

    /**
     * Callback shape shared by every listener interface: a status or error code, a message, the
     * raw response body (empty on errors) and the ToolListCommandType int that identifies which
     * request finished.
     */
    public interface OnPreLoginListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setPreLoginListener(OnPreLoginListener listener) {
        this.onPreLoginListener = listener;
    }

    public interface OnPREHttpListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setPREHttpListener(OnPREHttpListener listener) {
        this.onPREHttpListener = listener;
    }

    /**
     * Static flag shared by all instances. Worker threads set it before posting, and httpPOST
     * clears it when the post ends, whether it succeeds, fails or throws. The GET paths set and
     * clear AuthHttpClient.isNetWorking instead, and the phone-binding and pre-login paths set
     * NPVIPHttpClient.isNetWorking.
     */
    public static boolean isNetWorking = false;


    public interface OnBannerHttpListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setBannerHttpListener(OnBannerHttpListener listener) {
        this.onBannerHttpListener = listener;
    }

    public interface OnBoardHttpListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setBoardHttpListener(OnBoardHttpListener listener) {
        this.onBoardHttpListener = listener;
    }

    public interface OnSuggestHttpListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setSuggestHttpListener(OnSuggestHttpListener listener) {
        this.onSuggestHttpListener = listener;
    }

    public interface OnMemberHttpListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setMemberHttpListener(OnMemberHttpListener listener) {
        this.onMemberHttpListener = listener;
    }

    public interface OnQRCodeLoginListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setQRCodeLoginHttpListener(OnQRCodeLoginListener listener) {
        this.onQRCodeLoginListener = listener;
    }

    public interface OnToolVIPListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setToolVIPHttpListener(OnToolVIPListener listener) {
        this.onToolVIPListener = listener;
    }

    public interface OnVIPStoreListener {
        public void onEvent(int code, String msg, String value, int type);
    }

    public void setVIPStoreHttpListener(OnVIPStoreListener listener) {
        this.onVIPStoreListener = listener;
    }

    /**
     * Stores the activity used later for getSystemService and LocalData reads; it must be non-null
     * before any request method runs.
     */
    public ToolListHttpClient(Activity _act) {
        this.act = _act;

        Log.i(TAG, "ToolListHttpClient Activity = " + this.act);
    }


    /**
     * Returns true when network type 1 (Wi-Fi) is connected or connecting, otherwise falls back to
     * network type 0 (mobile). Only the mobile NetworkInfo result is null-checked before use.
     */
    private boolean isInternetAvailable() {
        boolean available = false;
        Log.d(this.TAG, "Activity = " + this.act);
        ConnectivityManager connectivityManager = (ConnectivityManager) this.act.getSystemService("connectivity");
        if (connectivityManager.getNetworkInfo(1).isConnectedOrConnecting()) {
            available = true;
        } else {
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
            if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Returns false when AuthHttpClient.AppID or AppKey is null or has length 0, and true only
     * when both are non-empty. For example, AppID "A" with AppKey "" returns false, so the caller
     * reports -501.
     */
    private boolean isApiInfoExists() {
        return (AuthHttpClient.AppID == null || AuthHttpClient.AppKey == null || AuthHttpClient.AppID.length()==0 ||AuthHttpClient.AppKey.length() == 0) ? false : true;
    }

    /**
     * Runs on a worker thread and blocks until NPHttpPost.send returns. It reads status text from
     * index 0 and the body from index 1 of the returned array. It never calls listeners itself;
     * every outcome becomes a Message for httpPostHandler with Code 1 (HTTP 200), 2 (other status)
     * or 3 (exception).
     */
    private void httpPOST(final ToolListCommandType _toolListCommandType,final String _url, final Map<String, String> _params) {
        String Url = _url;
        try {
            if(!NPPlayGameSDK.sslStatus){
                if(_url.contains("https")){
                    Url = _url.replace("https","http");
                }
            }
            NPHttpPost httppost = new NPHttpPost();

            // Every command passes -1 as the soft timeout except CSQuestionType, which passes
            // 100000. How NPHttpPost interprets either value is decided inside send.
            int softTimeOut = -1;
            if(_toolListCommandType == ToolListCommandType.CSQuestionType){
                softTimeOut = 100000;
            }
            String[] httpResponse = httppost.send(Url, _params,softTimeOut);
            Log.i(TAG, "httpResponse after ");
            Log.i(TAG, "status code= " + httpResponse[0]);

            // Compares status text, so only the exact string 200 counts as success; any other
            // value, including other 2xx codes, goes to the Code 2 branch.
            if (httpResponse[0].compareTo("200") == 0) //success
            {
                String cmdstr = httpResponse[1];
                // The Bundle keys Code, ToolType and ToolValue are the contract read back by
                // httpPostHandler; renaming one side without the other silently drops results.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 1);
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                data.putString("ToolValue", cmdstr);
                msg.setData(data);
                httpPostHandler.sendMessage(msg);

            } else {
                //連線失敗
                Log.i(TAG, "status NO OK" );

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 2);
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                // For status 500 this becomes "ServerHttpStatusError : 500", which reaches the
                // listener as the message with error code -1001.
                data.putString("ToolStatusCode", "ServerHttpStatusError : " + httpResponse[0]);
                msg.setData(data);
                httpPostHandler.sendMessage(msg);

            }
            isNetWorking = false;

        } catch (final Exception e) {
            // Both branches post the same Code 3 message. The SSL branch additionally shows the
            // exception text in a Toast, but only when the URL still contains https, which means
            // the scheme rewrite above did not apply.
            if(e instanceof SSLException){
                if(Url.contains("https")){
                    // Toasts must be shown from the UI thread and this code runs on the worker, so
                    // it posts through runOnUiThread; mAct must already be set.
                    mAct.runOnUiThread(new Runnable() {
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
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                data.putString("ToolException", "HttpPostError");
                msg.setData(data);
                httpPostHandler.sendMessage(msg);
            }else{
                isNetWorking = false;
                e.printStackTrace();
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 3);
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                data.putString("ToolException", "HttpPostError");
                msg.setData(data);
                httpPostHandler.sendMessage(msg);
            }
        }

    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread constructing
     * this client, so the client must be created on a thread with a Looper. Code 1 goes to
     * processToolBackData, 2 becomes error -1001, 3 becomes -1000, and any other value becomes
     * -100099 with type -1.
     */
    Handler httpPostHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("Code")) {
                case 1://依據返回的json做相對應的處理
                    int _commandType = msg.getData().getInt("ToolType");
                    String cmdstr = msg.getData().getString("ToolValue");
                    NPGameLog.i(TAG, "cmdstr = " + cmdstr);

                    try {
                        // processToolBackData already catches every Exception itself, so this
                        // catch only sees what escapes its logging.
                        processToolBackData(_commandType, cmdstr);
                        System.out.println("getDtaFromJSON--------");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    processErrorState(-1001,msg.getData().getInt("ToolType"), msg.getData().getString("ToolStatusCode"));
                    break;
                case 3:
                    processErrorState(-1000,msg.getData().getInt("ToolType"), msg.getData().getString("ToolException"));
                    break;
                default:
                    // Type -1 matches no branch in processErrorState, so this default delivers no
                    // callback to any listener.
                    processErrorState(-100099,-1, "error");
                    break;
            }

        }
    };

    /**
     * Maps a failed request to its listener group and calls onEvent with the error code, the error
     * text as the message and an empty value. For example, a banner request answered with status
     * 500 becomes onBannerHttpListener.onEvent(-1001, "ServerHttpStatusError : 500", "", type).
     * Types in no branch, such as GetToolListAccount, produce no callback.
     */
    private void processErrorState(int _code, int _commandType, String _value){
        if(_commandType == ToolListCommandType.GetToollistBanner.getIntValue()){//連線banner錯誤
            onBannerHttpListener.onEvent(_code, _value, "" ,_commandType);
        }else if(_commandType == ToolListCommandType.GetAnnouncementListMainPage.getIntValue()||
                _commandType == ToolListCommandType.GetAnnouncementListSecondPage.getIntValue()){//連線公告列表錯誤

            onBoardHttpListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.GetCustomerServicePage.getIntValue() ||
                _commandType == ToolListCommandType.CSQuestionType.getIntValue()||
                _commandType == ToolListCommandType.GetCustomerServicesInfo.getIntValue() ||
                 _commandType == ToolListCommandType.CheckBinded.getIntValue() ||
                 _commandType == ToolListCommandType.CSUploadPicture.getIntValue()){//連線客服列表錯誤

            // CheckBinded errors are grouped with customer service here, matching where
            // processToolBackData sends its successful responses.
            onSuggestHttpListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.GameToolsVVIPMainTitle.getIntValue()||
                _commandType == ToolListCommandType.GetVIPMemberQualifications.getIntValue()||
                _commandType == ToolListCommandType.GameToolsVVIPNewDiscountInfo.getIntValue()){//連線VIP tools錯誤
            onToolVIPListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.GetVIPGiftListInfo.getIntValue() ){//連線VIP tools錯誤會員中心
            // Gift-list failures share onToolVIPListener with the VIP tool requests, so that
            // listener must tell them apart by the type argument.
            onToolVIPListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.VIPStoreLink.getIntValue()){//商店連結錯誤
            onVIPStoreListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.GetMemberListItemTitle.getIntValue()||
                _commandType == ToolListCommandType.FastLogin.getIntValue()){//連線會員中心項目錯誤
            onMemberHttpListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.PreLoginModal.getIntValue()){
            onPreLoginListener.onEvent(_code, _value, "", _commandType);

        }else if(_commandType == ToolListCommandType.QRCodeLogin.getIntValue()){
            onQRCodeLoginListener.onEvent(_code, _value, "", _commandType);
        }else if(_commandType == ToolListCommandType.CheckVerifyCode.getIntValue() ||
                _commandType == ToolListCommandType.BindPhoneAccount.getIntValue()){
            // The phone verify and bind steps report failures to onPREHttpListener, the same
            // listener the eight-argument overload uses for its offline error.
            onPREHttpListener.onEvent(_code, _value, "", _commandType);
        }

    }

    /**
     * Parses the body as a JSONObject and reads a status code whose field depends on the endpoint.
     * Most endpoints use Status, CheckBinded and GetVIPMemberQualifications use lowercase code,
     * and the phone steps use code plus msg. Successes pass the full raw body as value. A non-JSON
     * body, missing field or non-numeric status is logged and swallowed, so the listener gets no
     * callback at all.
     */
    private void processToolBackData(int _commandType, String cmdstr){
        try {
            Log.i("NPToolNetWork", "qa");
            JSONObject jobj = new JSONObject(cmdstr);

            Log.i(TAG, "toolListCommandType : " + _commandType);

            if (_commandType == ToolListCommandType.GetToollistBanner.getIntValue()) {
                // A body like {"Status":"1"} gives code 1. org.json's getString also coerces a
                // numeric Status to text, so {"Status":1} parses the same way.
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onBannerHttpListener.onEvent(code, "連線回傳", cmdstr ,_commandType);

            } else if (_commandType == ToolListCommandType.GetAnnouncementListMainPage.getIntValue() ||
                    _commandType == ToolListCommandType.GetAnnouncementListSecondPage.getIntValue()) {
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onBoardHttpListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.GetCustomerServicePage.getIntValue() ||
                    _commandType == ToolListCommandType.CSQuestionType.getIntValue()||
                    _commandType == ToolListCommandType.GetCustomerServicesInfo.getIntValue()||
                     _commandType == ToolListCommandType.CSUploadPicture.getIntValue()
                ) {
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onSuggestHttpListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.CheckBinded.getIntValue() ) {
                // CheckBinded answers with a lowercase code field and, unlike the phone steps, is
                // reported to the customer-service listener.
                int code = Integer.parseInt(jobj.getString("code"));
                Log.i(TAG, "code : " + code);
                onSuggestHttpListener.onEvent(code, "連線回傳", cmdstr, _commandType);
            } else if (_commandType == ToolListCommandType.GetMemberListItemTitle.getIntValue()||
                    _commandType == ToolListCommandType.FastLogin.getIntValue()) {
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onMemberHttpListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.GameToolsVVIPMainTitle.getIntValue()) {
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onToolVIPListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.GetVIPMemberQualifications.getIntValue()) {
                int code = Integer.parseInt(jobj.getString("code"));
                Log.i(TAG, "code : " + code);
                onToolVIPListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.GameToolsVVIPNewDiscountInfo.getIntValue()) {
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onToolVIPListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.GetVIPGiftListInfo.getIntValue()) {
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onToolVIPListener.onEvent(code, "連線回傳", cmdstr, _commandType);

            } else if (_commandType == ToolListCommandType.VIPStoreLink.getIntValue()){
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onVIPStoreListener.onEvent(code, "連線回傳", cmdstr, _commandType);
            }

            else if (_commandType == ToolListCommandType.PreLoginModal.getIntValue()){
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onPreLoginListener.onEvent(code, "連線回傳", cmdstr, _commandType);
            }
            else if (_commandType == ToolListCommandType.QRCodeLogin.getIntValue()){
                int code = Integer.parseInt(jobj.getString("Status"));
                Log.i(TAG, "code : " + code);
                onQRCodeLoginListener.onEvent(code, "連線回傳", cmdstr, _commandType);
            }
            else if(_commandType == ToolListCommandType.CheckVerifyCode.getIntValue())
            {
                // getInt accepts either a number or a numeric string. The listener receives the
                // server's msg text instead of the fixed message used by the other branches.
                int c = jobj.getInt("code");
                String m = jobj.getString("msg");
                Log.d(TAG, "code = " + c);
                onPREHttpListener.onEvent(c, m, cmdstr, _commandType);
            }
            else if(_commandType == ToolListCommandType.BindPhoneAccount.getIntValue())
            {
                int c = jobj.getInt("code");
                String m = jobj.getString("msg");
                Log.d(TAG, "code = " + c);
                onPREHttpListener.onEvent(c, m, cmdstr , _commandType);
            }
            else if(_commandType == NPVIPCommandType.FianlCheckBinded.getIntValue())
            {
                int c = jobj.getInt("code");
                String m = jobj.getString("msg");
                Log.d(TAG, "code = " + c);
                onPREHttpListener.onEvent(c, m, cmdstr , _commandType);
            }

        } catch (Exception e1) {
            // Any parsing or listener exception ends here with only a debug log; the request then
            // completes without any callback.
            Log.d(TAG, "Exception = " + e1.toString());
        }

    }

    //將 InputStream 的資料轉成 byte[]
    private byte[] getBytesByInputStream(InputStream is){
        // Reads the stream in 8192-byte chunks into an in-memory buffer and returns all bytes. It
        // returns null on IOException. The finally block closes the BufferedInputStream, which
        // also closes the caller's stream.
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        byte[] buffer = new byte[8192];
        int len;
        try {
            // read returns -1 at end of stream. The loop stops on any value of 0 or less.
            while((len = bis.read(buffer))>0){
                bos.write(buffer,0,len);
            }
            bos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Blocking GET that runs on a worker thread. On HTTP 200 it posts Code 1 with the body to
     * httpGetHandler, on any other status Code 2, and on an exception Code 3. The finally block
     * disconnects and clears AuthHttpClient.isNetWorking on every path.
     */
    private void httpGET(final ToolListCommandType _toolListCommandType, String Url)
    {
        Log.i(TAG, "" + _toolListCommandType + " httpGET start");
        HttpURLConnection connection = null;//連線
        InputStream is = null;//輸入流
        BufferedReader br =null;//緩衝流
        String result = null;//儲存擷取json檔的字串
        int code = -1;//狀態碼
        try {
            // Same https-to-http downgrade as httpPOST, driven by NPPlayGameSDK.sslStatus.
            if(NPPlayGameSDK.sslStatus){
            }else {
                if(Url.contains("https")){
                    Url = Url.replace("https","http");
                }
            }
            URL urlObject = new URL(Url);

            connection = (HttpURLConnection)urlObject.openConnection();
            // 1000 * 15 = 15000 ms, applied to both connect and read, so a stalled server ends as
            // an exception reported with Code 3.
            connection.setReadTimeout(1000 * 15);
            connection.setConnectTimeout(1000 * 15);

            // getResponseCode sends the request and waits for the status line; it is the first
            // call that touches the network.
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {//連接成功
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String readLine = null;
                // readLine strips line terminators, so a multi-line body is joined into one string
                // with no separators. JSON parsing is unaffected.
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
               //至此獲得result
                br.close();
                is.close();
                AuthHttpClient.isNetWorking = false;
                result = sb.toString();
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 1);
                data.putString("ToolValue", result);
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                msg.setData(data);
                httpGetHandler.sendMessage(msg);
            }else{
                Log.i(TAG, "getResponseCode != HttpsURLConnection.HTTP_OK ");

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 2);
                // A second getResponseCode call returns the cached status, so the text reads, for
                // example, "Get Error : 404".
                data.putString("ToolValue", "Get Error : " + connection.getResponseCode());
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                msg.setData(data);
                httpGetHandler.sendMessage(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Exception : " + e.toString());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("Code", 3);
            data.putString("ToolValue", "Get Exception : " + e.toString());
            data.putInt("ToolType", _toolListCommandType.getIntValue());
            msg.setData(data);
            httpGetHandler.sendMessage(msg);
        } finally {
            if(connection!=null)connection.disconnect();
            AuthHttpClient.isNetWorking = false;
            Log.i(TAG, "" + _toolListCommandType + " httpGET end");
        }

    }

    /**
     * Same dispatch as httpPostHandler, except that both error codes read their text from
     * ToolValue rather than ToolStatusCode or ToolException. It is bound to the constructing
     * thread's Looper in the same way.
     */
    Handler httpGetHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("Code")) {
                case 1://依據返回的json做相對應的處理
                    int _commandType = msg.getData().getInt("ToolType");
                    String cmdstr = msg.getData().getString("ToolValue");
                    NPGameLog.i(TAG, "cmdstr = " + cmdstr);
                    try {
                        processToolBackData(_commandType, cmdstr);
                        System.out.println("getDtaFromJSON--------");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    processErrorState(-1001,msg.getData().getInt("ToolType"), msg.getData().getString("ToolValue"));
                    break;
                case 3:
                    processErrorState(-1000,msg.getData().getInt("ToolType"), msg.getData().getString("ToolValue"));
                    break;
                default:
                    processErrorState(-100099,-1,"error");
                    break;
            }
        }
    };


    /**
     * Convenience overload: forwards with Uid and QuestionType set to empty strings.
     */
    public void toolListHttpConnection(Activity _act, ToolListCommandType toolListCommandType, int index, String token) {
        toolListHttpConnection(_act, toolListCommandType, index, token, "", "");
    }

    /**
     * Forwards with QuestionType set to the empty string, which only GetCustomerServicesInfo
     * places into the request.
     */
    public void toolListHttpConnection(Activity _act, ToolListCommandType toolListCommandType, int index, String token, String Uid) {
        toolListHttpConnection(_act, toolListCommandType, index, token, Uid, "");
    }

    /**
     * Phone-binding entry point. It skips the AppID/AppKey check and, when offline, reports -500
     * to onPREHttpListener synchronously. All string arguments must be non-null, because each is
     * tested with compareTo. Command types other than the three in the switch start a thread that
     * does nothing and produce no callback.
     */
    public void toolListHttpConnection(Activity act, final ToolListCommandType toolListCommandType, String uid, String appId, String phoneNumber, String code, String type, String language) {
        Log.d(TAG, "start vipHttpConnection");
        this.mAct = act;
        this.commandType = toolListCommandType;
        if (!isInternetAvailable()) {//判斷網路是否有連線
            // Reported synchronously on the caller's thread, before any worker starts; every
            // offline command type goes to onPREHttpListener here, including CheckBinded.
            onPREHttpListener.onEvent(-500, "網路連線失敗","",toolListCommandType.getIntValue());//依據錯誤狀況回傳
            return;
        } else {


            this.params = new HashMap<String, String>();
            // compareTo("") != 0 is true for any non-empty string, so empty arguments are left out
            // of the posted form rather than sent blank.
            if (uid.compareTo("") != 0) {
                this.params.put("UID", uid);
            }
            if (appId.compareTo("") != 0) {
                this.params.put("AppID", appId);
            }
            if (phoneNumber.compareTo("") != 0) {
                this.params.put("PhoneNumber", phoneNumber);
            }
            if (language.compareTo("") != 0) {
                this.params.put("Language", language);
            }

            if (code.compareTo("") != 0) {
                this.params.put("Code", code);
            }
            if (type.compareTo("") != 0) {
                // The type argument is posted under the key BindType.
                this.params.put("BindType", type);
            }

            for (String key : this.params.keySet())
            {
                NPGameLog.i(TAG, " 參數: KEY = " + key + " , Value = " + this.params.get(key));
            }

            // The local final reference lets the worker keep posting this map even if another call
            // replaces this.params meanwhile.
            final Map<String, String> params = this.params;
            Runnable runnable = new Runnable()
            {
                public void run() {
                    // Sets NPVIPHttpClient's flag, while httpPOST clears this class's own
                    // isNetWorking when it finishes.
                    NPVIPHttpClient.isNetWorking = true;
                    switch (toolListCommandType) {

                        case CheckBinded:
                            Log.i(TAG, "UrlType = CheckBinded");
                            httpPOST(toolListCommandType, CheckBinded, params);
                            break;
                        case CheckVerifyCode:
                            Log.i(TAG, "UrlType = CheckVerifyCode");
                            httpPOST(toolListCommandType, CheckVerifyCode, params);
                            break;
                        case BindPhoneAccount:
                            Log.i(TAG, "UrlType = BindPhoneAccount");
                            httpPOST(toolListCommandType, BindPhoneAccount, params);
                            break;
                        // Unlisted types fall through silently, so the listener never hears back
                        // for them.
                        default:
                            break;
                    }
                }
            };
            Thread th = new Thread(runnable);
            th.start();
        }
    }


    /**
     * Main entry point. Checks run in a fixed order: credentials first (-501), then connectivity
     * (-500), then the parameter build and worker start. Those early errors are delivered
     * synchronously on the caller's thread, and types not named in those chains, such as
     * GetToolListAccount, get no error callback. An index of -1 means the Index field is left out.
     */
    public void toolListHttpConnection(Activity _act, final ToolListCommandType toolListCommandType, int index, String token, String Uid, final String QuestionType) {
        this.mAct = _act;
        this.commandType = toolListCommandType;

        if(!isApiInfoExists()){//檢驗APPID是否有錯
             if (toolListCommandType == ToolListCommandType.GetToollistBanner) {
                onBannerHttpListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            } else if (toolListCommandType == ToolListCommandType.GetAnnouncementListMainPage ||
                        toolListCommandType == ToolListCommandType.GetAnnouncementListSecondPage) {
                 onBoardHttpListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            } else if (toolListCommandType == ToolListCommandType.GetCustomerServicePage ||
                       toolListCommandType == ToolListCommandType.CSQuestionType||
                        toolListCommandType == ToolListCommandType.GetCustomerServicesInfo||
                        toolListCommandType == ToolListCommandType.CSUploadPicture  ||
                        toolListCommandType == ToolListCommandType.CheckBinded) {
                onSuggestHttpListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            }else if (toolListCommandType == ToolListCommandType.GetMemberListItemTitle||
                          toolListCommandType == ToolListCommandType.FastLogin) {
                onMemberHttpListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            }else if(toolListCommandType == ToolListCommandType.QRCodeLogin){
                onQRCodeLoginListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
            else if(toolListCommandType == ToolListCommandType.GetVIPGiftListInfo){
                onToolVIPListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
            else if(toolListCommandType == ToolListCommandType.VIPStoreLink){
                onVIPStoreListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
            else if(toolListCommandType == ToolListCommandType.PreLoginModal){
                onPreLoginListener.onEvent(-501, "Appid or Appkey error" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }

        }else if (!isInternetAvailable()) {
                //判斷網路是否有連線
            if(toolListCommandType == ToolListCommandType.GetToollistBanner){
                onBannerHttpListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            }else if(toolListCommandType == ToolListCommandType.GetAnnouncementListMainPage ||
                        toolListCommandType == ToolListCommandType.GetAnnouncementListSecondPage){
                onBoardHttpListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            }else if(toolListCommandType == ToolListCommandType.GetCustomerServicePage ||
                        toolListCommandType == ToolListCommandType.CSQuestionType ||
                        toolListCommandType == ToolListCommandType.GetCustomerServicesInfo||
                        toolListCommandType == ToolListCommandType.CSUploadPicture ||
                        toolListCommandType == ToolListCommandType.CheckBinded) {
                onSuggestHttpListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            }else if(toolListCommandType == ToolListCommandType.GetMemberListItemTitle ||
                        toolListCommandType == ToolListCommandType.FastLogin) {
                onMemberHttpListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳

            }else if(toolListCommandType == ToolListCommandType.QRCodeLogin){
                onQRCodeLoginListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
            else if(toolListCommandType == ToolListCommandType.GetVIPGiftListInfo){
                onToolVIPListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
            else if(toolListCommandType == ToolListCommandType.VIPStoreLink){
                onVIPStoreListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
            else if(toolListCommandType == ToolListCommandType.PreLoginModal){
                onPreLoginListener.onEvent(-500, "網路連線失敗" , "", toolListCommandType.getIntValue());//依據錯誤狀況回傳
            }
        }
        else//API參數拼接
        {

            // Both maps are recreated on every call, so a non-QR command posts with an empty
            // qrcodeParams that its case never reads.
            this.qrcodeParams = new HashMap<String, String>();
            this.params = new HashMap<String, String>();

            // Fields common to every request from this overload: app ID, OS type, package name and
            // current locale string.
            params.put("AppID", AuthHttpClient.AppID);
            params.put("OSType", OSTYPE);
            params.put("PackageName", NPUtil.getPackgetName(act));
            params.put("Language", NPUtil.getCurrentLocale(act).toString());

            // -1 is the sentinel for "no page index"; any other value, including 0, is sent as
            // text.
            if (index != -1){
                params.put("Index", Integer.toString(index));
            }
            // VIPStoreLink signs MD5(AppID + AppKey + game UID + "3" + OpenID). For example, AppID
            // "A", AppKey "K", game UID "u" and OpenID "o" hash "AKu3o". A Google OpenID is
            // preferred over a FB one; with neither, OpenID, channel and sign are all omitted.
            if (toolListCommandType == ToolListCommandType.VIPStoreLink) {

                params.put("GameUID", LocalData.getNPGameUid(mAct, true));
                params.put("DBVersion", "3");

                if(LocalData.getOpenID(this.act,false).compareTo("") != 0 && LocalData.getOpenID(this.act,false).length() != 0){
                    params.put("OpenID", LocalData.getOpenID(this.act, true));
                    params.put("OpenIDChannel", "GooglePlay");
                    params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +LocalData.getNPGameUid(mAct, true)  + "3" + LocalData.getOpenID(this.act, true)));

                }else if(LocalData.getFBOpenID(this.act,false).compareTo("") != 0&& LocalData.getFBOpenID(this.act,false).length() != 0 ){

                    params.put("OpenID", LocalData.getFBOpenID(this.act, true));
                    params.put("OpenIDChannel", "FB");
                    params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +LocalData.getNPGameUid(mAct, true)  + "3" + LocalData.getFBOpenID(this.act, true)));
                }


            } else if (toolListCommandType == ToolListCommandType.GetVIPGiftListInfo) { //會員中心的資料

                // The gift-list sign uses a different order: MD5(AppID + channel + OpenID + "3" +
                // member UID + AppKey). For example, "A", "FB", "o", "3", "n", "K" hash "AFBo3nK".
                params.put("UID", LocalData.getNPUid(mAct, true));
                params.put("Account", LocalData.getAccount(mAct, true));
                params.put("DBVersion", "3");

                if(LocalData.getOpenID(this.act,false).compareTo("") != 0 && LocalData.getOpenID(this.act,false).length() != 0){
                    params.put("OpenID",LocalData.getOpenID(this.act,true));
                    params.put("OpenIDChannel","GooglePlay");
                    params.put("sign",NPUtil.MD5(AuthHttpClient.AppID + "GooglePlay" + LocalData.getOpenID(this.act,true) + "3"+ LocalData.getNPUid(mAct, true) + AuthHttpClient.AppKey));
                }else if(LocalData.getFBOpenID(this.act,false).compareTo("") != 0&& LocalData.getFBOpenID(this.act,false).length() != 0 ){
                    params.put("OpenID",LocalData.getFBOpenID(this.act,true));
                    params.put("OpenIDChannel","FB");
                    params.put("sign",NPUtil.MD5(AuthHttpClient.AppID + "FB" + LocalData.getFBOpenID(this.act,true) + "3"+ LocalData.getNPUid(mAct, true) + AuthHttpClient.AppKey));
                }

            } else if (toolListCommandType == ToolListCommandType.GetCustomerServicePage) {//客服問题標題 客服內容
                // The customer-service page posts Uid, Serverid and Role, capitalised differently
                // from the ServerID and RoleID keys of the two CSQuestionType requests. Its sign
                // formula matches VIPStoreLink.
                params.put("Uid",LocalData.getNPGameUid(mAct, true));
                params.put("Serverid",NPPlayGameSDK.toollistServerID);
                params.put("Role",NPPlayGameSDK.toollistRoleID);
                params.put("DBVersion", "3");


                if(LocalData.getOpenID(this.act,false).compareTo("") != 0 && LocalData.getOpenID(this.act,false).length() != 0){
                    params.put("OpenID", LocalData.getOpenID(this.act, true));
                    params.put("OpenIDChannel", "GooglePlay");
                    params.put("sign", NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +LocalData.getNPGameUid(mAct, true)  + "3" + LocalData.getOpenID(this.act, true)));

                }else if(LocalData.getFBOpenID(this.act,false).compareTo("") != 0&& LocalData.getFBOpenID(this.act,false).length() != 0 ){

                    params.put("OpenID",LocalData.getFBOpenID(this.act, true));
                    params.put("OpenIDChannel","FB");
                    params.put("sign",NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey +LocalData.getNPGameUid(mAct, true) + "3" + LocalData.getFBOpenID(this.act, true)));
                }

            }  else if (toolListCommandType == ToolListCommandType.QRCodeLogin){
                // QR login prefers the FB OpenID, the reverse of the other branches. Otherwise it
                // sends the GooglePlay channel with whatever getOpenID returns. Its Sign is
                // MD5(AppID + account + game UID + QR token + AppKey).
                if(LocalData.getFBOpenID(mAct, false).compareTo("") != 0 && LocalData.getFBOpenID(mAct, false).length() != 0 ){
                    params.put("OpenIDChannel", "FB");
                    params.put("OpenID", LocalData.getFBOpenID(mAct, true));
                }else{
                    params.put("OpenIDChannel", "GooglePlay");
                    params.put("OpenID", LocalData.getOpenID(mAct, true));
                }
                params.put("Account", LocalData.getAccount(mAct, true));
                params.put("UID", LocalData.getNPGameUid(mAct, true));
                params.put("OSVersion", "Android API level " + NPUtil.getOSVersion());
                params.put("DeviceID", AuthHttpClient.ADVERT_ID);
                params.put("Token", AuthHttpClient.TOKEN_ID);
                params.put("QRToken", token);
                params.put("Sign", NPUtil.MD5(AuthHttpClient.AppID + LocalData.getAccount(mAct, true) + LocalData.getNPGameUid(mAct, true) + token + AuthHttpClient.AppKey));

                // 將參數組成 key=value& 字串後加密
                String data = "";
                // Joins entries as key=value& in HashMap iteration order, not insertion order, and
                // values are not URL-encoded. For example, {a=1, b=2} gives "a=1&b=2&", and
                // deleteLastChar trims it to "a=1&b=2".
                for(String key : this.params.keySet()){
                    data += key + "=" + this.params.get(key) + "&";
                }
                data = data.isEmpty() ?"":deleteLastChar(data);

                NPGameLog.i(TAG , "未加密 參數: KEY = Data , Value = " + data);

                try {
                    // Encrypts the joined string with AES_KEY via LocalData.encryptTest. If that
                    // throws, the exception is only logged and data keeps the joined string.
                    data = LocalData.encryptTest(data, AES_KEY);
                    NPGameLog.i(TAG , "加密後 參數: KEY = Data , Value = " + data);
                }catch (Exception e){
                    Log.d(TAG , e.toString());
                }
                // Only the single Data entry is posted for QR login; the readable params map is
                // used to build it but is not sent itself.
                this.qrcodeParams.put("Data",data);

            }
            else if (toolListCommandType == ToolListCommandType.CSQuestionType){
                // Question-type listing: PageName "1" with QuestionType fixed at "0", plus server
                // and role IDs from NPPlayGameSDK.
                params.put("Uid",LocalData.getNPGameUid(mAct, true));
                params.put("DBVersion", "3");
                params.put("PageName", "1");
                params.put("QuestionType", "0");
                params.put("ServerID",NPPlayGameSDK.toollistServerID);
                params.put("RoleID",NPPlayGameSDK.toollistRoleID);
            }
            else if (toolListCommandType == ToolListCommandType.GetCustomerServicesInfo){
                // Question detail: PageName "2", with the caller's QuestionType string sent as the
                // question bank ID.
                params.put("Uid",LocalData.getNPGameUid(mAct, true));
                params.put("DBVersion", "3");
                params.put("PageName", "2");
                params.put("ServerID",NPPlayGameSDK.toollistServerID);
                params.put("RoleID",NPPlayGameSDK.toollistRoleID);
                params.put("QuestionType", QuestionType);//題庫ID
            }

            else if (toolListCommandType == ToolListCommandType.CheckBinded) {
                // CheckBinded adds only the game UID to the common fields and sends no sign.
                params.put("UID", LocalData.getNPGameUid(mAct, true));
            }
            else if(toolListCommandType == ToolListCommandType.GetAnnouncementListMainPage ||
                    toolListCommandType == ToolListCommandType.FastLogin){
               // Announcement main page and fast login sign MD5(AppID + AppKey + member UID). For
               // example, "A", "K" and "n" hash "AKn".
               params.put("UID", LocalData.getNPUid(mAct, true));
                 params.put("Role",NPPlayGameSDK.toollistRoleID);
                 params.put("sign",NPUtil.MD5(AuthHttpClient.AppID + AuthHttpClient.AppKey + LocalData.getNPUid(mAct, true)));
            }


            for (String key : this.params.keySet()) {
                NPGameLog.i(TAG, " 參數: KEY = " + key + " , Value = " + this.params.get(key));
            }

            // Workers capture these locals rather than reading the fields later, because the next
            // call replaces both fields.
            final Map<String, String> params = this.params;
            final Map<String, String> qrcodeParams = this.qrcodeParams;
            Runnable runnable = new Runnable()
            {
                public void run() {
                    // Set before the switch, so the flag stays true for any case that never
                    // reaches httpPOST to clear it.
                    isNetWorking = true;
                    switch (toolListCommandType) {
                        case GetToollistBanner:
                            Log.i(TAG, "UrlType = GetToollistBanner");
                            httpPOST(toolListCommandType, GetToollistBannerUrl, params);
                            break;
                        case GetAnnouncementListMainPage:
                            Log.i(TAG, "UrlType = GetAnnouncementListMainPage");
                            httpPOST(toolListCommandType, GetAnnouncementListMainPageUrl, params);
                            break;
                        case GetAnnouncementListSecondPage:
                            Log.i(TAG, "UrlType = GetAnnouncementListSecondPage");
                            httpPOST(toolListCommandType, GetAnnouncementListSecondPageUrl, params);
                            break;
                        case GetCustomerServicePage:
                            Log.i(TAG, "UrlType = GetCustomerServicePage");
                            httpPOST(toolListCommandType, GetCustomerServicePageUrl, params);
                            break;
                        // GetMemberListItemTitle falls through and posts to the same account
                        // endpoint as GetToolListAccount; responses are still dispatched by the
                        // original type.
                        case GetMemberListItemTitle:
                        case GetToolListAccount:
                            Log.i(TAG, "UrlType = GetToolListAccount");
                            httpPOST(toolListCommandType, GetToolListAccountUrl, params);
                            break;

                        case GetVIPGiftListInfo://會員中心
                            Log.i(TAG, "UrlType = GetVIPGiftListInfo");
                            httpPOST(toolListCommandType,GiftListInfoUrl, params);
                            break;

                        case VIPStoreLink:
                            Log.i(TAG, "UrlType = VIPStoreLink");
                            httpPOST(toolListCommandType,VIPStoreLinkUrl, params);
                            break;
                        case QRCodeLogin:
                            Log.i(TAG, "UrlType = QRCodeLogin");
                            // QR login posts qrcodeParams, which holds only the encrypted Data
                            // field, instead of params.
                            httpPOST(toolListCommandType,QRCodeLoginUrl, qrcodeParams);
                            break;

                        case CSQuestionType:
                            Log.i(TAG, "UrlType = CSQuestionType");
                            httpPOST(toolListCommandType,CSQuestionTypeUrl, params);
                            break;
                        case GetCustomerServicesInfo:
                            Log.i(TAG, "UrlType = GetCustomerServicesInfo");
                            // Same endpoint as CSQuestionType; the server tells the two apart by
                            // PageName.
                            httpPOST(toolListCommandType,CSQuestionTypeUrl, params);
                            break;
                        case CheckBinded:
                            Log.i(TAG, "UrlType = CheckBinded");
                            httpPOST(toolListCommandType, CheckBinded, params);
                            break;
                        case FastLogin:
                            Log.i(TAG, "UrlType = FastLoginUrl");
                            // Fast login does not post here. It first asks the SDK for web account
                            // credentials, and the post happens later from fastLogin's callback.
                            fastLogin(params);
                            break;
                        case PreLoginModal:
                            Log.i(TAG, "UrlType = PreLoginModal");
                            // PreLoginModal_Get ends with "?"; here it is used as a POST target
                            // with params in the body, while queryPREDialogData appends a query
                            // string to it for a GET.
                            httpPOST(toolListCommandType, PreLoginModal_Get, params);
                            break;
                    }
                }
            };
            Thread th = new Thread(runnable);
            th.start();
        }
    }

    /**
     * Requests web account credentials from NPPlayGameSDK. On code 1, a new thread adds Account
     * and Password to the captured params map and posts to FastLoginUrl; httpPOST blocks, so it
     * cannot run inside the callback. Code -11 shows an error dialog. Any other code is only
     * logged, so onMemberHttpListener never hears about it.
     */
    private void fastLogin(final Map<String, String> params) {
        NPPlayGameSDK.getInstance().getWebAccountLogin(mAct, new NPPlayGameSDK.onWebAccountLoginListener() {
            @Override
            public void event(int code, String msg, final Bundle bundle) {
                switch (code) {
                    case 1:{
                        new Thread (new Runnable(){
                            @Override
                            public void run() {
                                String acc = bundle.getString("Account");
                                String pwd = bundle.getString("PassWord");
                                params.put("Account",acc);
                                params.put("Password",pwd);
                                // Reads the commandType field at the moment the callback runs, not
                                // the value it had when the request started.
                                httpPOST(commandType, FastLoginUrl, params);
                            }
                        }).start();

                        break;
                    }
                    case -11:{
                        showFastLoginErrorDialog(NPToolUtils.getStringFromXml(mAct,"web_password_none2"));
                        break;
                    }
                    default:{
                        NPGameLog.d(TAG, "Web LoginFail code : " + code + " " + msg);
                        break;
                    }

                }
            }
        });
    }

    /**
     * Shows an NPDialogFragment with the error text and a centre button whose label comes from the
     * to_browser_btn_1 string resource. The click handler is empty. It uses mAct's framework
     * FragmentManager, so mAct must be a live activity.
     */
    private void showFastLoginErrorDialog(String err) {
        NPDialogFragment npDialogFragment = new NPDialogFragment();
        final Bundle bd = new Bundle();
        bd.putString("content", err);
        bd.putString("canterbtn", NPToolUtils.getStringFromXml(mAct,"to_browser_btn_1"));
        npDialogFragment.setArguments(bd);
        npDialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        npDialogFragment.show(mAct.getFragmentManager(),"TAG");
    }

    /**
     * Builds a GET query on PreLoginModal_Get, whose trailing "?" lets AppID follow directly, and
     * fetches it on a worker thread. Unlike the main overload, it checks neither credentials nor
     * connectivity, so those problems come back through onPreLoginListener as -1000 or -1001.
     * Values are appended without URL encoding.
     */
    public void queryPREDialogData(final String PreAppID){
        StringBuilder builder = new StringBuilder();
        builder.append(PreLoginModal_Get);
        builder.append("AppID=").append(AuthHttpClient.AppID);
        builder.append("&OSType=").append(OSTYPE);
        builder.append("&PreAppID=").append(PreAppID);
        builder.append("&UID=").append(LocalData.getNPUid(act, true));
        builder.append("&Language=").append(NPUtil.getCurrentLocale(act).toString());
        NPGameLog.d(TAG , "get url = " + builder.toString());
        Runnable getData = new Runnable() {
            @Override
            public void run() {
                NPVIPHttpClient.isNetWorking = true;
                httpGET(ToolListCommandType.PreLoginModal, builder.toString());
            }
        };
        Thread th = new Thread(getData);
        th.start();
    }

    /**
     * Fetches the VIP main title with AppID, locale, game UID and OStype; the result is routed to
     * onToolVIPListener and parsed from its Status field.
     */
    public void getGameToolsVVIPMainTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append(GameToolsVVIPMainTitleUrl);
        builder.append("AppID=").append(AuthHttpClient.AppID);
        builder.append("&Language=").append(NPUtil.getCurrentLocale(act).toString());
        builder.append("&GameUid=").append(LocalData.getNPGameUid(act, true));
        builder.append("&OStype=").append(OSTYPE);
        NPGameLog.d(TAG , "get url = " + builder.toString());
        Runnable getData = new Runnable() {
            @Override
            public void run() {
                AuthHttpClient.isNetWorking = true;
                httpGET(ToolListCommandType.GameToolsVVIPMainTitle, builder.toString());
            }
        };
        Thread th = new Thread(getData);
        th.start();
    }

    /**
     * Sends only AppID and game UID. The response is parsed from its lowercase code field before
     * reaching onToolVIPListener.
     */
    public void getVIPMemberQualifications() {
        StringBuilder builder = new StringBuilder();
        builder.append(GetVIPMemberQualificationsUrl);
        builder.append("AppID=").append(AuthHttpClient.AppID);
        builder.append("&GameUid=").append(LocalData.getNPGameUid(act, true));
        NPGameLog.d(TAG , "get url = " + builder.toString());
        Runnable getData = new Runnable() {
            @Override
            public void run() {
                AuthHttpClient.isNetWorking = true;
                httpGET(ToolListCommandType.GetVIPMemberQualifications, builder.toString());
            }
        };
        Thread th = new Thread(getData);
        th.start();
    }

    /**
     * Needs only AppID and locale, so it can run before any user data exists in LocalData.
     */
    public void getGameToolsVVIPNewDiscountInfo(){
        StringBuilder builder = new StringBuilder();
        builder.append(GameToolsVVIPNewDiscountInfoUrl);
        builder.append("AppID=").append(AuthHttpClient.AppID);
        builder.append("&Language=").append(NPUtil.getCurrentLocale(act).toString());
        NPGameLog.d(TAG , "get url = " + builder.toString());
        Runnable getData = new Runnable() {
            @Override
            public void run() {
                AuthHttpClient.isNetWorking = true;
                httpGET(ToolListCommandType.GameToolsVVIPNewDiscountInfo, builder.toString());
            }
        };
        Thread th = new Thread(getData);
        th.start();
    }

    /**
     * Gift-list GET. The base URL has no "?", so one is appended first. The result goes through
     * processToolBackData to onToolVIPListener, the same as the POST variant of
     * GetVIPGiftListInfo.
     */
    public void getVIPGiftListInfo() {//vip禮品內容
        StringBuilder builder = new StringBuilder();
        builder.append(GiftListInfoUrl);
        builder.append("?");
        builder.append("Appid=").append(AuthHttpClient.AppID);
        builder.append("&Language=").append(NPUtil.getCurrentLocale(act).toString());
        builder.append("&Account=").append(LocalData.getAccount(act, true));

        // The OpenID key is always appended, with an empty value when neither ID exists;
        // OpenIDChannel is added only when an ID was found.
        builder.append("&OpenID=");
        if(LocalData.getOpenID(this.act,false).compareTo("") != 0 && LocalData.getOpenID(this.act,false).length() != 0){
            builder.append(LocalData.getOpenID(this.act, true));
            builder.append("&OpenIDChannel=").append("GooglePlay");
        }else if(LocalData.getFBOpenID(this.act,false).compareTo("") != 0&& LocalData.getFBOpenID(this.act,false).length() != 0 ){
            builder.append(LocalData.getFBOpenID(this.act, true));
            builder.append("&OpenIDChannel=").append("FB");
        }

        builder.append("&UID=").append(LocalData.getNPUid(act, true));
        builder.append("&DBVersion=").append("3");

        // Sign is MD5(AppID + "GooglePlay" + getOpenID + 3 + member UID + AppKey), where the int 3
        // becomes the character 3. For example, "A", "o", "n" and "K" hash "AGooglePlayo3nK".
        builder.append("&Sign=").append(NPUtil.MD5(AuthHttpClient.AppID + "GooglePlay"+ LocalData.getOpenID(this.act, true)+ 3+ LocalData.getNPUid(this.act, true)  + AuthHttpClient.AppKey));
        NPGameLog.d(TAG , "get url = " + builder.toString());
        Runnable getData = new Runnable() {
            @Override
            public void run() {
                AuthHttpClient.isNetWorking = true;
                httpGET(ToolListCommandType.GetVIPGiftListInfo, builder.toString());
            }
        };
        Thread th = new Thread(getData);
        th.start();
    }

    /**
     * Opens the connection on the calling thread. On Android's main thread that throws
     * NetworkOnMainThreadException, which lands in the catch as Code 3, so callers run it from a
     * worker. It adds Appid, Uid and Language to the caller's own map, skips list entries whose
     * path is not an existing regular file, and reports through httpPostHandler.
     */
    public void postUploadFile(final ToolListCommandType _toolListCommandType, List<NPImageData> _list, Map<String, String> _param) {
        DataOutputStream outputStream = null;
        List<String> pictures = new ArrayList<>();
        for(NPImageData data : _list){
            File f = new File(data.getPath());
            if(f.isFile()){
                pictures.add(data.getPath());
            }
        }
        _param.put("Appid", AuthHttpClient.AppID);
        _param.put("Uid", LocalData.getNPUid(mAct, true));
        _param.put("Language", NPUtil.getCurrentLocale(act).toString());
        for(String temp : pictures){
            Log.d(TAG , "picture = " + temp);
        }

        for(Map.Entry<String,String> entry: _param.entrySet()){
            Log.d(TAG , "Key = " + entry.getKey() + " , values = " + entry.getValue());
        }

        // Each part starts with "--*****" and CRLF, and the body ends with "--*****--" and CRLF.
        // The boundary must match the one declared in the Content-Type header below.
        String twoHyphens = "--";
        String boundary =  "*****";
        String lineEnd = "\r\n";

        // Posted without the sslStatus scheme rewrite used elsewhere.
        String urlString = CSUploadPictureUrl;
        try
        {
            URL url = new URL(urlString);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);

            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            // ENCTYPE is sent as an extra header; the boundary that matters for parsing is the one
            // declared in Content-Type.
            httpUrlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream( httpUrlConnection.getOutputStream() );


            for(int i = 0 ; i < pictures.size() ; i++){
                Log.d(TAG , "uri = " + pictures.get(i));
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // Every file part uses the field name uploaded_file, its full local path as
                // filename and image/jpeg as its type, regardless of the actual file format.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + pictures.get(i) +"\"" + lineEnd);
                outputStream.writeBytes("Content-Type: image/jpeg" + lineEnd);
                outputStream.writeBytes(lineEnd);
                FileInputStream fSrc = new FileInputStream(pictures.get(i));
                // Chunk size is min(available, 1 MiB = 1048576 bytes). For a 2.5 MiB file, the
                // reads are 1048576, 1048576 and 524288 bytes, and then available is 0, so read
                // returns 0 and the loop ends. An empty file writes no bytes. The buffer is sized
                // once at the first chunk, and later chunks are never larger.
                int lengthOfBytes = Math.min(fSrc.available(), 1024*1024);
                byte[] buffer = new byte[lengthOfBytes];
                int length = fSrc.read(buffer, 0, lengthOfBytes);
                while (length > 0) {
                    outputStream.write(buffer, 0, lengthOfBytes);
                    lengthOfBytes = Math.min(fSrc.available(), 1024*1024);
                    length = fSrc.read(buffer, 0, lengthOfBytes);
                }
                fSrc.close();
                outputStream.writeBytes(lineEnd);
            }


            // Values are written as UTF-8 bytes, but writeBytes in the header lines keeps only the
            // low byte of each char, so field names must be ASCII.
            for(Map.Entry<String,String> temp: _param.entrySet()){
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + temp.getKey() +"\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.write((temp.getValue() + lineEnd).getBytes("UTF-8"));
            }

            // The closing delimiter must come last; the server needs it to see the end of the
            // multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            BufferedReader reader = null;
            // getResponseCode sends the buffered body and waits for the status line, so every part
            // must already be written.
            int serverResponseCode = httpUrlConnection.getResponseCode();
            String serverResponseMessage = httpUrlConnection.getResponseMessage();
            Log.i("uploadFile", "HTTP Response is : "+ serverResponseMessage + ": " + serverResponseCode);

            if(serverResponseCode == 200){
                reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));

                StringBuilder sb = new StringBuilder();
                for(String line = null; (line = reader.readLine()) != null;) {
                    // Lines are rejoined with CRLF, so the Code 1 body keeps its line breaks,
                    // unlike httpGET's.
                    sb.append(line).append("\r\n");
                }
                Log.d(TAG , "response.toString() = " + sb.toString());


                String cmdstr = sb.toString();
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 1);
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                data.putString("ToolValue", cmdstr);
                msg.setData(data);
                httpPostHandler.sendMessage(msg);

            }else{
                //連線失敗
                Log.i(TAG, "status NO OK" );

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("Code", 2);
                data.putInt("ToolType", _toolListCommandType.getIntValue());
                // The reported text is always "ServerHttpStatusError : -100000", whatever the
                // server returned; the actual status appears only in the uploadFile log line
                // above.
                data.putString("ToolStatusCode", "ServerHttpStatusError : " + -100000);
                msg.setData(data);
                httpPostHandler.sendMessage(msg);

            }

            if (reader != null) {
                reader.close();
            }

            // The output stream is flushed and closed only on this normal path; on an exception
            // the catch does not close it.
            outputStream.flush();
            outputStream.close();
            outputStream = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Upload file to server Exception , Exception : " + ex.toString());

            // Any exception, including a missing file or a network failure, reaches the listener
            // as error -1000 with the message HttpPostError.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("Code", 3);
            data.putInt("ToolType", _toolListCommandType.getIntValue());
            data.putString("ToolException", "HttpPostError");
            msg.setData(data);
            httpPostHandler.sendMessage(msg);
        }

    }

    /**
     * Drops the final character, for example "a=1&" becomes "a=1". A null or empty input is
     * returned unchanged.
     */
    private static String deleteLastChar(String str) {
        if(str != null && str.length() > 0){
            return str.substring(0,str.length() -1);
        }
        return str;
    }

}
