package com.aldatia.authclient_three;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import com.aldatia.auth.util.NPUtil;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class NPPlayGameSDK {
    private String gameRoleInfo;
    private int npOrientation;
    private int helmetWidth;
    private int helmetHeight;
    private boolean running;
    public boolean isOnStart;

    private Activity mAct;

    // AccountTransfer
    public static int currentDialog;

    private CustomDialog loginCustomDialog;
    private CustomDialog InternetCustomDialog;
    private CustomDialog transferCustomDialog;
    private CustomDialog switchBindCustomDialog;   //判斷是不是已經有支dialog存在

    private MaintainDialog maintainCustomDialog; // 維護大廳

    /**
     * Called at init; when a token and time are stored locally it reopens the transfer countdown
     * dialog instead of asking the server again.
     */
    public void getAccountTransferToken() { //init的時候如果有token 和 time的話就需要打開一個dialog
        String tmpTime = LocalData.getLocalTime(mAct, false);
        // An empty stored time means no transfer countdown is running, so a fresh transfer token
        // must be requested before any dialog is shown.
        if ((tmpTime.compareTo("") == 0 || tmpTime.length() == 0)) {
            // 沒有計時器,向伺服器取得轉移token
            if (LocalData.getFBOpenID(mAct, false).compareTo("") != 0) {
                // Lookup order is fixed: a stored FB open id wins over a Google Play open id,
                // which wins over account plus password. Reordering changes which identity the
                // token is requested for.
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, "", "",
                        LocalData.getAccount(mAct, true), "",
                        LocalData.getNPUid(mAct, true), "", "",
                        this.gameRoleInfo);
            } else if (LocalData.getOpenID(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, LocalData.getOpenID(mAct, true),
                        "GooglePlay",
                        "", "",
                        LocalData.getNPUid(mAct, true), "", "",
                        this.gameRoleInfo);
            } else if (LocalData.getAccount(mAct, false).compareTo("") != 0
                    && LocalData.getPassword(mAct, false).compareTo("") != 0) {
                aldaTiaApiConnection(AuthCommandType.GetAccTransferToken, "", "",
                        LocalData.getAccount(mAct, true),
                        LocalData.getPassword(mAct, true),
                        LocalData.getNPUid(mAct, true), "", "",
                        this.gameRoleInfo);
            } else {
                // 真的找不到
                Log.d("NPGameLog", "getAccountTransferToken() err");
            }
        } else {
            // 有計時器
            long localTime = Long.parseLong(LocalData.getLocalTime(mAct, true));
            // The stored timestamp is in milliseconds since the epoch, so dividing by 1000 gives
            // seconds; the transfer token is treated as expired after 180 seconds.
            if (((System.currentTimeMillis() - localTime) / 1000) > 3 * 60) {
                // 超過3分鐘,檢查onstart狀態
                if (isOnStart && currentDialog == 5) {
                    // 顯示time over
                    LocalData.clearCurrentTimeAndToken(mAct);
                    // The stored time and token are already cleared at this point, so state 6
                    // cannot be reached again for the same token.
                    switchTransferCustomDialog(6, 0, null);
                    running = false;
                    isOnStart = false;
                } else {
                    // 刪除token及計時器,然後重新打一次
                    LocalData.clearCurrentTimeAndToken(mAct);
                    // Recursion ends after one level because clearCurrentTimeAndToken runs first,
                    // so the next call should see an empty local time and take the server request
                    // branch.
                    getAccountTransferToken();
                }
            } else {
                // 計時器顯示中
                switchTransferCustomDialog(5, 0, null);
            }
        }
    }

    private void queryAccountMigrate(String token) {
        this.aldaTiaApiConnection(AuthCommandType.TransferTokenQuery, LocalData.getOpenID(mAct, true),
                "GooglePlay",
                "", "",
                LocalData.getNPUid(mAct, true), token);
    }

    /**
     * Returns at once when loginCustomDialog is null, so the caller must create the dialog first.
     * State 0 is login failure, 1 is expired token, 2 is quit confirmation; any other state only
     * closes the other dialogs.
     */
    private void showLoginCustomDialog(int state, int reqCode, final String reqMessage) {
        if (loginCustomDialog == null) {
            return;
        }

        switch (state) {
            case 0: // 登入失敗
                loginCustomDialog.setWidthHeight(300, 150)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(1) //1=CenterVersion
                        .setTitle(NPUtil.getStringFromXml(mAct, "login_fail_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "login_fail") + "(" + reqCode + ")")
                        .setCancelListener(new CustomDialog.onCancelListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1,
                                        reqMessage, null);

                            }

                        })
                        .setCenterListener(new CustomDialog.onCenterListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                SendListenerAfterActive("AldaTiaLogin", -1, reqMessage, null);

                            }
                        });

                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth",
                        "showLoginCustomDialog", "UserAction", "Log", "login fail");
                break;
            case 1: // invalid token
                loginCustomDialog.setWidthHeight(300, 170)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(10)
                        .setDialogCancelable(false)
                        .setTitle(NPUtil.getStringFromXml(mAct, "np_login_expired_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "np_login_expired"))
                        .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button5"), 9)
                        .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"), 9)
                        .setLeftListener(new CustomDialog.onLeftListener() {
                            @Override
                            public void onClick(View v) {
                                // States 1 and 2 hand off to each other through the left button,
                                // so the expired dialog and the quit confirmation toggle without
                                // dismissing.
                                showLoginCustomDialog(2, 1, "");
                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                // Signing out before signing in silently makes the retry start
                                // from a cleared session instead of reusing the expired token.
                                signOut();
                                signInSilently();
                            }
                        });

                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth",
                        "showLoginCustomDialog", "UserAction", "Log", "login expired");
                break;
            case 2: //quit game
                loginCustomDialog.setWidthHeight(300, 150)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(10)
                        .setDialogCancelable(false)
                        .setTitle(NPUtil.getStringFromXml(mAct, "np_login_expired_title"))
                        .setContent(NPUtil.getStringFromXml(mAct, "np_login_exit"))
                        .setLeftButtonTxt(NPUtil.getStringFromXml(mAct, "np_login_back"), 9)
                        .setRightButtonTxt(NPUtil.getStringFromXml(mAct, "bind_switch_dialog_button4"), 9)
                        .setLeftListener(new CustomDialog.onLeftListener() {
                            @Override
                            public void onClick(View v) {
                                showLoginCustomDialog(1, 1, "");
                            }
                        })
                        .setRightListener(new CustomDialog.onRightListener() {
                            @Override
                            public void onClick(View v) {
                                loginCustomDialog.dismiss();
                                loginCustomDialog = null;
                                // Ends the whole process with no callback to the game.
                                System.exit(0);
                            }
                        });

                break;
        }

        // Only one login related dialog stays visible; the others are closed and the game is told
        // through codes -26 and -35 so it can keep its own state in step.
        if (switchBindCustomDialog != null
                && switchBindCustomDialog.isShowing()) {
            switchBindCustomDialog.dismiss();
            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
        }

        if (transferCustomDialog != null && transferCustomDialog.isShowing()) {
            transferCustomDialog.dismiss();
            // currentDialog is reset so that getAccountTransferToken no longer sees the countdown
            // (5) as the one showing.
            currentDialog = 0;
            SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
        }
    }


    /**
     * Building and showing the dialog is posted to the UI thread, while the dismiss calls below
     * run on the calling thread and may happen before the warning appears.
     */
    private void showInternetCustomDialog() {
        mAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The network warning dialog is created once and reused on later connection
                // failures.
                if (InternetCustomDialog == null) {
                    InternetCustomDialog = new CustomDialog(mAct, 300, 150,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                }

                InternetCustomDialog
                        .setWidthHeight(300, 150)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(1) //1=CenterVersion
                        .setTitle(NPUtil.getStringFromXml(mAct, "warning"))
                        .setContent(NPUtil.getStringFromXml(mAct, "network_error"))
                        .setCancelListener(new CustomDialog.onCancelListener() {
                            @Override
                            public void onClick(View v) {
                                InternetCustomDialog.dismiss();
                                mAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The one second sleep runs on the UI thread, so the
                                        // screen freezes briefly before onStart retries the
                                        // connection.
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            Log.d("NPGameLog", e.toString());
                                        }
                                        onStart(mAct);
                                    }
                                });
                            }
                        }).setCenterListener(new CustomDialog.onCenterListener() {
                    @Override
                    public void onClick(View v) {
                        InternetCustomDialog.dismiss();
                        mAct.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    Log.d("NPGameLog", e.toString());
                                }
                                onStart(mAct);
                            }
                        });
                    }
                });

                InternetCustomDialog.show();
            }
        });

        if (loginCustomDialog != null && loginCustomDialog.isShowing()) {
            loginCustomDialog.dismiss();
        }

        if (switchBindCustomDialog != null
                && switchBindCustomDialog.isShowing()) {
            switchBindCustomDialog.dismiss();
            SendListenerAfterActive("AldaTiaLogin", -26, "SwitchBindDialogClose", null);
        }

        if (transferCustomDialog != null && transferCustomDialog.isShowing()) {
            transferCustomDialog.dismiss();
            currentDialog = 0;
            SendListenerAfterActive("AldaTiaLogin", -35, "AccountTransferDialogClose", null);
        }
    }

    /**
     * Stores the role info as JSON, for example {"userID":"42","userLevel":"7"}, which later
     * transfer token requests send to the server.
     */
    public void showTransferCustomDialog(final String userID,
                                         final String userlevel) // show換帳的dialog的
    {
        Map<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put("userID", userID);
        tempMap.put("userLevel", userlevel);
        final JSONObject gameInfoJson = new JSONObject(tempMap);
        this.gameRoleInfo = gameInfoJson.toString();
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // A new dialog replaces any earlier transfer dialog each time, and it is always
                // opened in state 1.
                transferCustomDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                switchTransferCustomDialog(1, 0, null);
                transferCustomDialog.show();
            }
        });
    }

    private void showMaintainCustomDialog(String title, String msg) {
        mAct.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("NPGameLog", "showMaintainCustomDialog");
                maintainCustomDialog = new MaintainDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                String tempTitle = title;
                // An empty title falls back to the localized default maintenance title.
                if (title.compareTo("") == 0) {
                    tempTitle = NPUtil.getStringFromXml(mAct, "maintain_dialog_title");
                }

                // 按鈕尺寸依畫面方向計算
                int width;
                int height;
                // Button size follows the orientation and uses helmetWidth on both axes. With
                // helmetWidth 1200, orientation 0 gives 800 x 85 and orientation 1 gives 960 x
                // 116, with integer division. Any other value falls back to a fixed 100 x 50.
                if (npOrientation == 0) {
                    width = helmetWidth * 8 / 12;
                    height = helmetWidth * 3 / 42;
                } else if (npOrientation == 1) {
                    width = helmetWidth * 4 / 5;
                    height = helmetWidth * 3 / 31;
                } else {
                    width = 100;
                    height = 50;
                }

                Log.d("NPGameLog", "1width = " + helmetWidth);
                Log.d("NPGameLog", "height = " + helmetHeight);
                maintainCustomDialog
                        .setWidthHeight(helmetWidth, helmetHeight)
                        .setButtonWidthHeight(width, height)
                        .setOrientation(npOrientation)
                        .setDialogContentView(5)
                        .setTitle(tempTitle)
                        .setContent(msg)
                        .setCenterListener(new MaintainDialog.onCenterListener() {
                            @Override
                            public void onClick(View v) {
                                // The null check stops a second tap from starting the login twice,
                                // since the first tap clears the field.
                                if (maintainCustomDialog != null) {
                                    maintainCustomDialog.dismiss();
                                    maintainCustomDialog = null;
                                    loginProcess(mAct);
                                }
                            }
                        });

                maintainCustomDialog.show();
            }
        });
    }

    /**
     * The code argument is not read; the dialog text and the callback code 45 stay the same.
     */
    private void informalLoginDialog(int code, final Bundle bundle) {
        mAct.runOnUiThread(new Runnable() {
            public void run() {
                // A local dialog rather than a field, so each call shows its own instance and
                // nothing else can close it.
                final CustomDialog tmpDialog = new CustomDialog(mAct, 300, 200,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

                tmpDialog.setWidthHeight(300, 170)
                        .setContentAlign(Gravity.CENTER)
                        .setDialogContentView(1) //1=CenterVersion
                        .setTitle("")
                        .setContent(NPUtil.getStringFromXml(mAct, "np_informallogin_toast"))
                        .setCancelListener(new CustomDialog.onCancelListener() {
                            @Override
                            public void onClick(View v) {
                                tmpDialog.dismiss();
                                // Both close paths send the same success callback with the bundle,
                                // so the game is notified only after the player dismisses the
                                // notice.
                                SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                            }
                        }).setCenterListener(new CustomDialog.onCenterListener() {
                    @Override
                    public void onClick(View v) {
                        tmpDialog.dismiss();
                        SendListenerAfterActive("NPInformalLogin", 45, "informal sign in success", bundle);
                    }
                });

                tmpDialog.show();
                AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth",
                        "informalLoginDialog", "UserAction", "Log", "Not logged in with original account, please restart game");

            }
        });
    }
}
