/*
 * Shows a Facebook link dialog whose button switches between logging in with the public_profile
 * permission and logging out. onCreate registers a login callback and an access-token tracker. On
 * a successful login, a Graph "me" request fetches the id and name. Results reach the
 * onFBConnectListener as code 1 with fbID and fbName, 0 on cancel, -1 on an error or an empty
 * response, and 10 after logout. Views are found by resource name at runtime, and the status text
 * and button image follow the current access token. The host must forward activity results to
 * onActivityResult, or the login callback never fires.
 */
package com.aldatia.authclient_three;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class NPFBLogInDialogFragment extends DialogFragment {
    /**
     * Routes results from the Facebook login screen to the callback registered in onCreate.
     */
    private CallbackManager mFacebookCallbackManager;
    private AccessToken accessToken;
    /**
     * Refreshes the status UI when the current token changes; tracking starts when a login begins
     * and stops in onStop.
     */
    private AccessTokenTracker mAccessTokenTracker;
    LoginManager mLoginManager;

    LinearLayout bgLinearLayout = null;
    RelativeLayout barRelativeLayout = null;
    ImageButton closeBtn = null;
    TextView titleTxt = null;
    TextView detailsTxt = null;

    private int layout_id ;
    private int close_btn_id ;
    private int txt_btn_id ;
    private int txt_title_id ;
    private int txt_id ;
    private int layout_bg_id;
    private int txt_details2;
    private int layout_bar_id;

    private ImageButton text_close;
    TextView mButtonLogin;
    TextView FBstatus;
    /**
     * Receives every login event; the callbacks call it directly, so it must be set before the
     * user presses the button.
     */
    private onFBConnectListener onFBConnectListener = null;

    public interface onFBConnectListener {
        void onEvent(int ecode, Bundle data);
    }

    /**
     * Package-private factory; the listener is set afterwards through setFBConnectListener.
     */
    static NPFBLogInDialogFragment newInstance() {
        return new NPFBLogInDialogFragment();
    }


    public NPFBLogInDialogFragment setFBConnectListener(onFBConnectListener listener){
        onFBConnectListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FB", "FBonCreate");
        setCancelable(true);
        mLoginManager = LoginManager.getInstance();
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mLoginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("TAG", "onSuccess");
                // Uses the new token from the login result rather than the global current token.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null object means the Graph request returned no user, and this
                                // is reported like a login error.
                                if (object == null) {
                                    onFBConnectListener.onEvent(-1, null);
                                    return;
                                }
                                Log.d("FB", object.optString("name"));
                                Log.d("FB", object.optString("id"));

                                String fbID = object.optString("id");
                                String fbName = object.optString("name");
                                Bundle bundle = new Bundle();
                                bundle.putString("fbID", fbID);
                                bundle.putString("fbName", fbName);
                                onFBConnectListener.onEvent(1, bundle);
                            }
                    });
                Bundle parameters = new Bundle();
                // Limits the response to the two fields that onCompleted reads.
                parameters.putString("fields", "id,name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                onFBConnectListener.onEvent(0, null);
            }

            @Override
            public void onError(final FacebookException error) {
                onFBConnectListener.onEvent(-1, null);
                // Toasts must be shown from the UI thread, so the message is posted through the
                // activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "FacebookException : " + error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }

        });
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d("currentAccessToken", currentAccessToken + "");
                updateFacebookButtonUI();
            }
        };
        // An expired cached token is cleared at start, so the UI shows the unlinked state instead
        // of a stale link.
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && accessToken.isExpired() && mLoginManager != null) {
            mLoginManager.logOut();
        }


    }

    //FB login
    private void updateFacebookButtonUI() {
        // Any non-null current token counts as linked. Both branches use views assigned in
        // setupLoginButton, so this must not run before that method.
        if (AccessToken.getCurrentAccessToken() != null) {
            FBstatus.setText(NPUtil.getStringFromXml(getActivity() ,"np_fb_dialog_state1"));
            FBstatus.setTextColor(Color.BLACK);
            FBstatus.setTextSize(20);
            mButtonLogin.setBackgroundResource(NPUtil.getIDFromDrawable(getActivity() ,"fb_link_yes"));
        } else {
            FBstatus.setText(NPUtil.getStringFromXml(getActivity() ,"np_fb_dialog_state2"));
            FBstatus.setTextColor(Color.WHITE);
            FBstatus.setTextSize(20);
            mButtonLogin.setBackgroundResource(NPUtil.getIDFromDrawable(getActivity() ,"fb_link_no"));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("FB", "FBonCreateView");
        // Layout and view ids are looked up by name, so the app's resources must define
        // np_fb_fragment_dialog and every id used below, or findViewById returns null.
        layout_id = NPUtil.getIDFromLayout(getActivity() ,"np_fb_fragment_dialog");
        View v = inflater.inflate(layout_id, container, false);

        layout_bg_id = NPUtil.getIDFromID(getActivity() ,"np_fb_layout");
        bgLinearLayout = (LinearLayout) v.findViewById(layout_bg_id);
        bgLinearLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"fb_bg_dialog")));

        layout_bar_id = NPUtil.getIDFromID(getActivity() ,"np_fb_bar");
        barRelativeLayout = (RelativeLayout) v.findViewById(layout_bar_id);
        barRelativeLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"np_fb_bar")));

        txt_title_id = NPUtil.getIDFromID(getActivity() ,"text_title");
        titleTxt = (TextView) v.findViewById(txt_title_id);
        titleTxt.setText(NPUtil.getStringFromXml(getActivity() ,"np_fb_dialog_title"));

        txt_details2 = NPUtil.getIDFromID(getActivity() ,"text_details2");
        detailsTxt = (TextView) v.findViewById(txt_details2);
        detailsTxt.setText(NPUtil.getStringFromXml(getActivity() ,"np_fb_dialog_message"));

        // Removes the dialog title and makes the window transparent, so only the layout's own
        // background drawable shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("FB", "FBonViewCreated");

        // Login setup runs first because it assigns mButtonLogin and FBstatus, which
        // updateFacebookButtonUI needs.
        setupLoginButton(view);
        setupcloseButton(view);



    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops token-change callbacks once the dialog is hidden; handleFacebookLogin starts them
        // again on the next login.
        mAccessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the LoginManager callback never receives the login outcome.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setupcloseButton(View view) {
        close_btn_id = NPUtil.getIDFromID(getActivity() ,"text_close");
        closeBtn = (ImageButton) view.findViewById(close_btn_id);
        closeBtn.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(),"np_close_btn")));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog sends no event to the listener.
                dismiss();
            }
        });
    }

    private void setupLoginButton(View view) {

        txt_btn_id = NPUtil.getIDFromID(getActivity() ,"login_button2");
        txt_id = NPUtil.getIDFromID(getActivity() ,"FBstatus");

        mButtonLogin =(TextView) view.findViewById(txt_btn_id);
        FBstatus = (TextView) view.findViewById(txt_id);

        //FB login
        updateFacebookButtonUI();
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFacebookLogin();
            }
        });
    }

    /**
     * When a token exists, a press logs out, refreshes the UI at once and reports code 10.
     * Otherwise it starts token tracking so the UI updates when the new token arrives, then opens
     * the login for public_profile with this fragment receiving the result.
     */
    private void handleFacebookLogin() {
        if (AccessToken.getCurrentAccessToken() != null) {
            mLoginManager.logOut();
            updateFacebookButtonUI();
            onFBConnectListener.onEvent(10, null);
        } else {
            mAccessTokenTracker.startTracking();
            mLoginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }

    }
}
