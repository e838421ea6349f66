package com.aldatia.authclient_three;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import com.aldatia.auth.util.NPUtil;

public class NPPlayGameSDK{

	private Activity mAct;

	private String openID;

	private boolean isSwitchAccount;
	private boolean isBindAccount;

	private CustomDialog switchBindCustomDialog;
	private CustomDialog transferCustomDialog;

	private boolean running = false;

	/**
	 * Deactivates the stored account, choosing the request fields by the saved auth position:
	 * GooglePlay sends openID, AldaTia sends the saved account and password. Any other position
	 * only logs an error and sends nothing.
	 */
	public void deactiveAccount() {
		if (LocalData.getAuthPosition(mAct, true).compareTo(
				NPPlayGameKeys.GOOGLE.toString()) == 0) {
			Log.d("NPGameLog", "NPGameUid"+LocalData.getNPGameUid(mAct, true));
			aldaTiaApiConnection(AuthCommandType.DeactiveAccount, openID,
					"GooglePlay", "", "", "", LocalData.getNPGameUid(mAct, true),"");
		} else if (LocalData.getAuthPosition(mAct, true).compareTo(
				NPPlayGameKeys.ALDATIA.toString()) == 0) {
			aldaTiaApiConnection(AuthCommandType.DeactiveAccount, "", "",
					LocalData.getAccount(mAct, true),
					LocalData.getPassword(mAct, true), "", LocalData.getNPGameUid(mAct, true),"");
		} else {
			Log.d("NPGameLog", "deactiveAccount() err");
		}
	}

	public void showSwitchAndBindDialog() {

		// Dialogs must be created and shown on the UI thread, so the work is posted to the
		// activity.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// A new dialog is built on each call, so the field always points to the one
				// currently on screen.
				switchBindCustomDialog = new CustomDialog(mAct, 300, 200,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				// Accounts with a GooglePlay or FB binding start on the switch-or-bind screen (1);
				// the rest start on the bind prompt (11).
				if (isChannelBinding("GooglePlay") == 1
						|| isChannelBinding("FB") == 1) {
					switchBindCustomDialog(1, 0);
				} else {
					switchBindCustomDialog(11, 0);
				}

				switchBindCustomDialog.show();
			}
		});
	}
	
	/**
	 * Shows one screen of the switch/bind flow in the shared switchBindCustomDialog, whose content
	 * and listeners are replaced on each call. Type picks the screen (1 to 13, anything else does
	 * nothing); expire is used only by screens 7, 9 and 10, where it is added to the text in
	 * parentheses, for example 30 gives "...(30)".
	 */
	private void switchBindCustomDialog(int type, int expire) {

		switch (type) {
		case 1:
			switchBindCustomDialog
					.setWidthHeight(300, 200)
					.setDialogContentView(2)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_description"))
					.setLeftButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button1"), 0)
					.setRightButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button2"), 0)
					.setLeftListener(new CustomDialog.onLeftListener() {

						@Override
						public void onClick(View v) {

						    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Switching");

							if (checkGooglePlayAppInstalled()) {
								// Switching is offered directly only when the account already has
								// a GooglePlay or FB binding; otherwise screen 8 warns that
								// progress may be lost first.
								if (isChannelBinding("GooglePlay") == 1
										|| isChannelBinding("FB") == 1) {
									// Any current Google session is signed out first so the silent
									// sign-in starts from a clean state.
									if (isSignedIn()) {
										signOut();
									}

									// The flag is set before signInSilently() so the sign-in
									// result is handled as an account switch and not as a bind or
									// a plain login.
									isSwitchAccount = true;
									signInSilently();
								} else {
									switchBindCustomDialog(8, 0);
								}
							} else {
								switchBindCustomDialog(3, 0);
							}
						}
					})
					.setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							// Moves to the bind screen (5), whose back button returns to screen 1.
							switchBindCustomDialog(5, 0);
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		case 2:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_title_fail"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_prompt2"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						// Both the cancel and the center button close the dialog and report -26
						// "SwitchBindDialogClose", so every exit from this dialog reaches the
						// listener the same way.
						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					}).setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
		    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "The current game account is tied to a Google Account.");
			break;

		case 3:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_prompt1"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
		    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Device No Google Service");
			break;

		case 4:
			// Screens 4, 7, 9 and 10 end the flow, so any Google session is signed out before the
			// message is shown.
			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_title_fail"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt_fail"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		case 5:
			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(-1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt1"))
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
						    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "Binding");
							// A game account already tied to GooglePlay cannot be bound again, so
							// the screen moves to the failure notice (2) and no sign-in is
							// started.
							if (isChannelBinding("GooglePlay") == 1) {
								switchBindCustomDialog(2, 0);
							} else {
							    // With no Google Play app the tap does nothing here and the dialog
							    // stays open.
							    if (checkGooglePlayAppInstalled()) {
									if (isSignedIn()) {
										signOut();
									}

									// Marks this sign-in as a bind request; the flag must be set
									// before signInSilently() starts.
									isBindAccount = true;
									signInSilently();
								}
							}
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							// Back goes to screen 1, the screen that opens screen 5.
							switchBindCustomDialog(1, 0);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		case 6:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_title_success"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt_success"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		case 7:

			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt4")
									+ "(" + expire + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		case 8:
			switchBindCustomDialog
					.setWidthHeight(300, 240)
					.setDialogContentView(2)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"switch_dialog_prompt1"))
					.setLeftButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button3"), 0)
					.setRightButtonTxt(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_button5"), 0)
					.setLeftListener(new CustomDialog.onLeftListener() {

						@Override
						public void onClick(View v) {
							if (isSignedIn()) {
								Log.d("NPGameLog", "isSignedIn");
								signOut();
							}

							isSwitchAccount = true;
							signInSilently();
						}
					})
					.setRightListener(new CustomDialog.onRightListener() {
						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							// Back returns to screen 1, the screen that opened this warning.
							switchBindCustomDialog(1, 0);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
		    AldaTiaGBillingInBackGroundV3.sendDebugLogToServer(mAct, "Auth", "switchBindCustomDialog", "UserAction", "Log", "No Google account bound, if you switch to another Google account now all your progress will be lost. Suggest: Tap cancel, then bind your account to a Google account before switching.");
			break;

		case 9:

			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt5")
									+ "(" + expire + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		case 10:

			if (isSignedIn()) {
				signOut();
			}

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setContentAlign(Gravity.CENTER)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"switch_dialog_prompt2")
									+ "(" + expire + ")")
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							// Unlike the other screens, closing this one reports -25 "switch
							// account error" instead of -26, so the caller can tell a failed
							// switch from a user close.
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-25,
									"switch account error", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-25,
									"switch account error", null);
						}
					});
			break;

		case 11:

			switchBindCustomDialog
					.setWidthHeight(300, 180)
					.setDialogContentView(-2)
					.setTitle(
							NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt0"))
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							// Moves to the bind confirmation (12); its back button returns here to
							// 11.
							switchBindCustomDialog(12, 0);
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		case 12:

			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(-1)
					.setTitle(
							NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_dialog_prompt1"))
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							// Same check as screen 5, but a GooglePlay account that is already
							// bound goes to screen 13 here instead of screen 2.
							if (isChannelBinding("GooglePlay") == 1) {
								switchBindCustomDialog(13, 0);
							} else {
							    if (checkGooglePlayAppInstalled()) {
									if (isSignedIn()) {
										signOut();
									}

									isBindAccount = true;
									signInSilently();
								}
							}
						}
					})
					.setBackListener(new CustomDialog.onBackListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog(11, 0);
						}
					})
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});

			break;

		case 13:
			switchBindCustomDialog
					.setWidthHeight(300, 170)
					.setDialogContentView(1)
					.setTitle(
							NPUtil.getStringFromXml(mAct, "bind_dialog_title"))
					.setContent(
							NPUtil.getStringFromXml(mAct,
									"bind_switch_dialog_prompt2"))
					.setCancelListener(new CustomDialog.onCancelListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					})
					.setCenterListener(new CustomDialog.onCenterListener() {

						@Override
						public void onClick(View v) {
							switchBindCustomDialog.dismiss();
							SendListenerAfterActive("AldaTiaLogin",
									-26,
									"SwitchBindDialogClose", null);
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the countdown text on the transfer dialog. When both hour and min are 0 the timer
	 * has ended; then the stored time and token are cleared, transfer screen 6 is shown, and
	 * running is set to false. Nothing happens while transferCustomDialog is null.
	 */
	private void setDialogTime(long hour, long min) {

		if (transferCustomDialog != null) {
			// With hours left, both hours and minutes are shown; for example 1 hour 5 min uses
			// prompt13 + "1" + prompt14 + "5" + prompt15.
			if (hour != 0) {
				transferCustomDialog.setTimeTv(NPUtil.getStringFromXml(mAct,
						"transfer_dialog_prompt13")
						+ hour
						+ NPUtil.getStringFromXml(mAct,
								"transfer_dialog_prompt14")
						+ min
						+ NPUtil.getStringFromXml(mAct,
								"transfer_dialog_prompt15"));
			} else if (min != 0) {
				// With under an hour left only minutes are shown, for example 5 gives prompt13 +
				// "5" + prompt15.
				transferCustomDialog
						.setTimeTv(NPUtil.getStringFromXml(mAct,
								"transfer_dialog_prompt13")
								+ min
								+ NPUtil.getStringFromXml(mAct,
										"transfer_dialog_prompt15"));
			} else {
				// Time is up: clear the stored transfer state and close the timer flow
				LocalData.clearCurrentTimeAndToken(mAct);
				switchTransferCustomDialog(6, 0, null);
				running = false;
			}
		}
	}
}
