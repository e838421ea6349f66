package com.aldatia.authclient_three;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import com.aldatia.auth.util.NPUtil;

/**
 * This class drives the account-transfer dialog flow on one reused CustomDialog. Each step
 * rebuilds its size, layout, texts and listeners and then records its number in currentDialog.
 */
public class NPPlayGameSDK {
	/**
	 * currentDialog is the number of the transfer step on screen, or 0 when the dialog is closed.
	 * It is static, so every instance of this class shares it.
	 */
	public static int currentDialog = 0;

	private Activity mAct;
	private CustomDialog transferCustomDialog;
	private String temp_token, roleID, roleLevel;

	/**
	 * CaseNum selects the step, from 1 to 15. Any other value changes nothing. seconds is used
	 * only by step 13's text, and bundle only by step 12's success callback. Listeners from an
	 * earlier step stay on the dialog unless the new step sets them again.
	 */
	private void switchTransferCustomDialog(int CaseNum, final int seconds, final Bundle bundle) {
		switch (CaseNum) {
		case 1:
			//選擇
			transferCustomDialog
			.setWidthHeight(300, 200)
			.setDialogContentView(2)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_description"))
			.setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button1"), View.VISIBLE)
			.setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button2"), View.VISIBLE)
			.setLeftListener(new CustomDialog.onLeftListener() {
				@Override
				public void onClick(View v) {
					//立即轉移
					switchTransferCustomDialog(2, 0, null);
				}})
			.setRightListener(new CustomDialog.onRightListener() {
				@Override
				public void onClick(View v) {
					//匯入帳號
					switchTransferCustomDialog(4, 0, null);
				}})
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			// Closing the flow from any step resets currentDialog to 0 and reports -35
			// "AccountTransferDialogClose". Only step 12 reports 35 instead.
			currentDialog = 1;
			AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchTransferCustomDialog", "UserAction", "Log", "Transfering");
			break;
		case 2:
			//立即轉移
			transferCustomDialog
			.setWidthHeight(300, 190)
			.setDialogContentView(2)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt1"))
			.setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button3"), View.GONE)
			.setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button4"), View.GONE)
			.setLeftListener(new CustomDialog.onLeftListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(3, 0, null);
				}})
			.setRightListener(new CustomDialog.onRightListener() {
				@Override
				public void onClick(View v) {
                    // The token request is posted to the UI thread from the click handler, so it
                    // runs after this click event returns.
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
							getAccountTransferToken();
                        }
                    });
				}})
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(1, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 2;
			break;
		case 3:
			transferCustomDialog
			.setWidthHeight(300, 250)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct, "transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt2"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 3;
			break;
		case 4:
			//匯入帳號
			transferCustomDialog
			.setWidthHeight(300, 325)
			.setDialogContentView(3)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt3"))
			.setPsTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_ps1"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(1, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setConfirmListener(new CustomDialog.onConfirmListener() {
				@Override
				public void onClick(View v, final String tmpToken) {
				    // The entered token is kept so that step 8's confirm button can send it with
				    // the migrate call.
				    temp_token = tmpToken;

					//next step: query API
                    if(LocalData.getOpenID(mAct, false).compareTo("")==0||LocalData.getOpenID(mAct, false).length()==0) {
						// With no stored OpenID the token is not queried at all. Step 14 is shown
						// instead.
						switchTransferCustomDialog(14, 0, null);
					}else{
						queryAccountMigrate(tmpToken);
					}
				}});
			currentDialog = 4;
			break;
		case 5:
			//倒數計時
			transferCustomDialog
			.setWidthHeight(300, 310)
			.setDialogContentView(4)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt4"))
			.setTokenTxt(LocalData.getLocalToken(mAct, true))
			.setPsTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_ps2"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(2, 0, null);
					// This stops the countdown thread from step 5's Back button. The thread would
					// also stop on its own once currentDialog is no longer 5.
					running = false;
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;
					running = false;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 5;
			new Thread(new Runnable()
			{
				// Step 5 starts a new thread each time it is shown. All such threads share the
				// running, minute and second fields.
				long clock = 180;

				@Override
				public void run() {
					// running is set inside the new thread, not before start(). A Back or Cancel
					// that arrives before the thread first runs is overwritten here.
					running = true;

					String savingTime = LocalData.getLocalTime(mAct, true);
					// The saved time must be a decimal string of epoch milliseconds, because
					// Long.parseLong throws on null, empty or non-numeric text and that would end
					// this worker thread.
					long Lst = Long.parseLong(savingTime);
					long gst = System.currentTimeMillis();
					long dze = (gst - Lst);
					dze /= 1000;

					// The countdown covers 180 seconds from the time saved with the local token,
					// not from when this dialog opens. If the token was saved 45,000 ms ago, dze
					// is 45 and the first tick shows 135 seconds, split as minute 2 and second 15.
					clock -= dze;
					// The loop has no bound at zero. It stops only when running is cleared by Back
					// or Cancel, when another step replaces step 5, or when the sleep is
					// interrupted.
					while(running) {
						// Any step change updates the static currentDialog, so this check is how
						// leaving step 5 ends the thread.
						if (currentDialog == 5) {
							// minute and second are written here on the worker thread and read by
							// whatever handles message 888. They are published only through that
							// message, so they must be set before it is sent.
							minute = clock / 60;
							second = clock % 60;

							Message m = new Message();
							m.what = 888;
							// Dialog views may only be touched on the UI thread. The tick
							// therefore goes through the Handler field, which must be assigned
							// before step 5 opens.
							Handler.sendMessage(m);

							// clock is decremented after each post, so the first message shows the
							// full remaining time.
							--clock;
						}else{
							running = false;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							running = false;
							e.printStackTrace();
						}
					}
				}
			}).start();

			break;
		case 6:
			//轉移成功
			transferCustomDialog
			.setWidthHeight(300, 250)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt5"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 6;
			break;
		case 7:
			//無需轉移
			transferCustomDialog
			.setWidthHeight(300, 210)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt6"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 7;
			break;
		case 8:
			//再次確認
			transferCustomDialog
			.setWidthHeight(300, 250)
			.setDialogContentView(2)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setLeftButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button6"), View.VISIBLE)
			.setRightButtonTxt(NPUtil.getStringFromXml(mAct,"transfer_dialog_button7"), View.VISIBLE)
			.setContent(
					NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt7_1")
					+ roleID
					+ NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt7_2")
					+ roleLevel
					)
			.setLeftListener(new CustomDialog.onLeftListener() {
				@Override
				public void onClick(View v) {
                    // This reuses temp_token from step 4. Reaching step 8 without passing through
                    // step 4's confirm sends whatever token was stored last.
                    aldaTiaApiConnection(
							AuthCommandType.UseAccountMigrate,
                            LocalData.getOpenID(mAct, true),
                            "GooglePlay",
							"",
							"",
							"",
							LocalData.getNPGameUid(mAct, true),
							temp_token);
				}})
			.setRightListener(new CustomDialog.onRightListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(4, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 8;
			break;
		case 9:
			//輸入錯誤(錯碼)
			transferCustomDialog
			.setWidthHeight(300, 220)
			.setDialogContentView(5)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt8"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(4, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 9;
			break;
		case 10:
			//輸入錯誤(無效碼)
			transferCustomDialog
			.setWidthHeight(300, 200)
			.setDialogContentView(5)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt9"))
			.setBackListener(new CustomDialog.onBackListener() {
				@Override
				public void onClick(View v) {
					switchTransferCustomDialog(4, 0, null);
				}})
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 10;
			break;
		case 11:
			//轉入帳號與當前不符合
			transferCustomDialog
			.setWidthHeight(300, 210)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct, "transfer_dialog_prompt10"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 11;
			break;
		case 12:
			// Step 12 is the only step whose close reports success, with code 35 and the caller's
			// bundle. A null bundle is passed through unchanged.
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt11"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							35,
							"Account transfer success",
							bundle);
				}
			})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							35,
							"Account transfer success",
							bundle);
				}});
			currentDialog = 12;
			break;
		case 13:
			//跳轉中
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt12")+"("+seconds+")")
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 13;
			break;
		case 14:
			//帳號轉移支援中
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt16"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 14;
			break;
		case 15:
			//無法確認帳號轉移同意
			transferCustomDialog
			.setWidthHeight(300, 170)
			.setContentAlign(Gravity.CENTER)
			.setDialogContentView(1)
			.setTitle(NPUtil.getStringFromXml(mAct,"transfer_dialog_title"))
			.setContent(NPUtil.getStringFromXml(mAct,"transfer_dialog_prompt17"))
			.setCancelListener(new CustomDialog.onCancelListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}})
			.setCenterListener(new CustomDialog.onCenterListener() {
				@Override
				public void onClick(View v) {
					transferCustomDialog.dismiss();
					currentDialog = 0;

					SendListenerAfterActive(
							"AldaTiaLogin",
							-35,
							"AccountTransferDialogClose",
							null);
				}});
			currentDialog = 15;
			break;
		}
	}



	/**
	 * minute and second hold the last split of the step 5 countdown and are read when message 888
	 * is handled.
	 */
	private long minute = 0;
	private long second = 0;
	/**
	 * running is shared by the countdown thread and the dialog buttons, so clearing it stops every
	 * live countdown loop.
	 */
	private boolean running = false;
	Handler Handler;

}
