package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.widget.Toast;
import com.aldatia.auth.util.AsyncImageLoader;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPPlayGameSDK {

	AuthHttpClient authhttpclient;
	private AsyncImageLoader asyncImageLoader;
	private Activity mAct;
	private boolean isBindAccount;
	private boolean isSwitchAccount;
	private boolean manualOpenToollist;
	private int BannerStatus;
	private CustomDialog loginCustomDialog;

	private CustomDialog switchBindCustomDialog;

	// ToolList
	private JSONArray imageJsonArray;
	public static int taskCount = 0;
	public static List<NPBookMarkData> npBookMarkDataList = null;
	public static Bitmap toollistIcon = null;
	public static final Map<String, String> npMapClassPath;
	private LruCache<String, Bitmap> mImageLruCache;
	private NPVIPProgressDialog npProgressDialog;
	private Class<?> intentClass;
	private Bundle npChatBundle;
	private String openID;
	// VIP
	public static boolean isVIPPlayer = false;

	onWebAccountLoginListener webAccountLoginListener;

	/**
	 * Every create...Client method reuses one loader or AuthHttpClient and only replaces its
	 * listener, so calling it again swaps the callback rather than adding another.
	 */
	private void createImageLoadingClient() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader(10);
		}
		asyncImageLoader.setImageLoadedListener(new AsyncImageLoader.ImageLoadedListener() {
			@Override
			public void imageLoaded(int type, int index, int loadingType,
					Bitmap bitmap) {
				if (type == 1) {
					// Counted for every type 1 callback, even when loadingType matches neither
					// bookmark case, so the total must be compared with imageJsonArray.length()
					// rather than with the bookmark count.
					taskCount++;
					switch (NPLoadingImageType.valueOf(loadingType)) {
					case TOOLLIST_BOOKMARK1:
						// The index is the bookmark's position in npBookMarkDataList; the list
						// must not be replaced or shrunk while loads are pending, or get(index)
						// fails.
						npBookMarkDataList.get(index).setBookmarkBitmapRelease(
								bitmap);
						// Keyed by the image URL, so a later load of the same URL can be served
						// from mImageLruCache.
						mImageLruCache.put(npBookMarkDataList.get(index)
								.getBookmarkPicUrlRelease(), bitmap);
						Log.d("AsyncImageLoader", "bitmap = " + bitmap);
						Log.d("AsyncImageLoader",
								"TOOLLIST_BOOKMARK1 = index : " + index);
						break;
					case TOOLLIST_BOOKMARK2:
						npBookMarkDataList.get(index).setBookmarkBitmapPressed(
								bitmap);
						mImageLruCache.put(npBookMarkDataList.get(index)
								.getBookmarkPicUrlPressed(), bitmap);
						Log.d("AsyncImageLoader", "bitmap = " + bitmap);
						Log.d("AsyncImageLoader",
								"TOOLLIST_BOOKMARK2 = index : " + index);
						break;
					}
					Log.d("AsyncImageLoader", "npBookMarkDataList.size() = "
							+ npBookMarkDataList.size());
					// 取得BookMarkIamgeList && icon全部下載完成
					if (npBookMarkDataList.size() != 0
							&& taskCount == imageJsonArray.length()
							&& toollistIcon != null) {
						// 手動開啟工具列表
						if (manualOpenToollist) {
							if (npProgressDialog != null
									&& npProgressDialog.isShowing()) {
								npProgressDialog.dismiss();
							}
							Intent intent = new Intent(mAct,
									NPToolListActivity.class);
							mAct.startActivity(intent);
							// Cleared after opening, so the next completed load shows the small
							// tool list button instead of opening the activity again.
							manualOpenToollist = false;
						} else {
							// 顯示工具列表小圖示
							showToolListButton();
						}
						// banner Enter to Tool list
						if (BannerStatus == 1) {
							try {
								intentClass = Class.forName(npMapClassPath
										.get("Toollist"));
							} catch (ClassNotFoundException e) {
								Log.d("intentClass", "intentClass null");
								e.printStackTrace();
							}
							// If Class.forName failed, intentClass keeps its previous value, which
							// may be null.
							Intent intent = new Intent(mAct, intentClass);
							// Extras are only added when a chat bundle was set; otherwise the
							// activity starts with none.
							if (npChatBundle != null)
								intent.putExtras(npChatBundle);
							mAct.startActivity(intent);
							mAct.overridePendingTransition(NPUtil
									.getIDFromAnim(mAct, "anim_enter"), NPUtil
									.getIDFromAnim(mAct, "anim_out"));
						}
					}
				}
			}
		});
	}

	private void createToolListHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setToolListHttpListener(new AuthHttpClient.OnToolListHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage,
					String Content, int CommandType) {
				switch (Code) {
				case 1:
					if (CommandType == AuthCommandType.GetToolListState
							.getIntValue()) {
						processToolListJsonData(Content, CommandType);
					} else if (CommandType == AuthCommandType.GetToolListBookmark
							.getIntValue()) {
						processToolListBookMarkJsonData(Content, CommandType);
					}
					break;
				// Bookmark replies are parsed for every code, so processToolListBookMarkJsonData
				// must handle failure content; state replies are parsed only on code 1.
				case 2000:
					if (CommandType == AuthCommandType.GetToolListBookmark
							.getIntValue()) {
						processToolListBookMarkJsonData(Content, CommandType);
					}
					break;
				default:
					if (CommandType == AuthCommandType.GetToolListBookmark
							.getIntValue()) {
						processToolListBookMarkJsonData(Content, CommandType);
					}
				}
			}
		});
	}

	private void createMaintainHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setMaintainHttpListener(new AuthHttpClient.OnMaintainHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage,
					String Content, int CommandType) {
				switch (Code) {
				case 1: // 回傳即時訊息
					processHelmetJsonData(Content, CommandType);
					break;
				// Both the 2000 reply and any failure fall through to the normal login, so a
				// maintenance check that cannot be read never blocks login.
				case 2000:
					loginProcess(mAct);
					break;
				default: // 呼叫API失敗
					loginProcess(mAct);
				}
			}
		});
	}

	private void createAuthHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setAuthHttpListener(new AuthHttpClient.OnAuthHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage, String Content,
					int CommandType) {
				switch (Code) {
				case 1:
					// A successful DeactiveAccount reply is ignored here; every other command's
					// content goes to processAuthJsonData.
					if (CommandType != AuthCommandType.DeactiveAccount
							.getIntValue())
						processAuthJsonData(Content, CommandType);
					break;
				default:
					String message;
					if (Code == -3)
						message = "Maintain";
					else if (Code == -2)
						message = "Data_Not_Exists";
					else if (Code == -1)
						message = "Fail";
					else if (Code == 0)
						message = "Default";
					else if (Code == -100)
						message = "SignError";
					else if (Code == -101)
						message = "AppIDError";
					else if (Code == -102)
						message = "PackageNameError";
					else if (Code == -106)
						message = "AppKeyError";
					else if (Code == -107)
						message = "AccountError";
					else if (Code == -108)
						message = "AccountClosed";
					else if (Code == -109)
						message = "AccountDisable";
					else if (Code == -110)
						message = "PasswordError";
					else if (Code == -113)
						message = "OpenIDChannelError";
					else if (Code == -115)
						message = "AccountBoundFail";
					else if (Code == -200)
						message = "Expires";
					else if (Code == -9999)
						message = "SystemError";
					else
						message = "ServerHttpStatusError";

					// Copied into a final local so the UI thread Runnable can read it.
					final String inMessage = message;
					Log.d("NPGameLog",
							"Code = " + Code + ", errorMessage = " + message);
					// The first failure builds the dialog on the UI thread before showing it;
					// later failures reuse the existing dialog and only update its content.
					if (loginCustomDialog == null) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loginCustomDialog = new CustomDialog(mAct, 300,
										150,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								showLoginCustomDialog(0, Code, inMessage);

								loginCustomDialog.show();
							}
						});
					} else {
						showLoginCustomDialog(0, Code, inMessage);
					}
					Log.i("NPGameLog", "Code : " + Code);
					Log.i("NPGameLog", "登入失敗回傳 : " + errorMessage);
					break;
				// These cases follow default in the source, but switch still matches them by
				// value, so -500 and -501 never reach the default dialog.
				case -500:
					SendListenerAfterActive("AldaTiaLogin", Code,
							"Internet error", null);
					showInternetCustomDialog();
					break;
				case -501:
					// Reported to the login listener as -1, not as -501.
					SendListenerAfterActive("AldaTiaLogin", -1,
							"Appid or Appkey error", null);
					break;
				}
			}
		});
	}

	private void createSwitchBindingHttpClient() {
		Log.e("NPGameLog", "createSwitchBindingHttpClient");
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient
				.setSwitchBindingHttpListener(new AuthHttpClient.OnSwitchBindingHttpListener() {
					@Override
					public void onEvent(final int Code, String errorMessage,
							String Content, int CommandType) {
						Log.i("NPGameLog", "setBindingHttpListener");
						Log.i("NPGameLog", "Code : " + Code);
						switch (Code) {
						case 1: // 1. 綁定或切換成功
							if (CommandType == AuthCommandType.BindingOpenID
									.getIntValue()) {
								// 綁定成功
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(6, 0);
									}
								});
								processAuthJsonData(Content, CommandType);
							} else if (CommandType == AuthCommandType.SwitchOpenID
									.getIntValue()) {
								// 切換成功
								isSwitchAccount = false;
								// Dismissed directly on the calling thread, unlike the other
								// dialog updates that go through runOnUiThread.
								switchBindCustomDialog.dismiss();
								processAuthJsonData(Content, CommandType);
							}
							break;
						case 2: // 2. 查詢結果回傳
							if (CommandType == AuthCommandType.QueryOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(4, 0);
									}
								});
								isBindAccount = false;
							} else if (CommandType == AuthCommandType.QuerySwitchOpenID
									.getIntValue()) {
								try {
									JSONObject json = new JSONObject(Content);
									String _GameUID = json.getString("GameUID");
									// Same UID means the Google Play account is already bound to
									// the current player, so switching would change nothing; the
									// dialog closes and -26 is reported instead.
									if (LocalData.getNPGameUid(mAct, true)
											.compareTo(_GameUID) == 0) {
										// 若查詢出來的UID(已綁定帳號)等於現在登入的UID
										// 則直接關閉視窗
										switchBindCustomDialog.dismiss();
										isSwitchAccount = false;
										SendListenerAfterActive(
												"AldaTiaLogin",
												-26,
												"SwitchBindDialogClose", null);
									} else {
										// A different UID starts the actual switch with the stored
										// openID.
										aldaTiaApiConnection(
												AuthCommandType.SwitchOpenID,
												openID, "GooglePlay", "", "");
									}
								} catch (final Exception e) {
									mAct.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													mAct,
													"發生不可預期錯誤("
															+ e.toString() + ")",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							} else {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(4, 0);
									}
								});
								isBindAccount = false;
							}
							break;
						// Code 3 means no UID is bound yet: a bind query goes on to bind, a switch
						// query goes straight to the switch.
						case 3: // 3. 查詢結果回傳
							Log.i("NPGameLog", "可綁(沒有uid)");
							if (CommandType == AuthCommandType.QueryOpenID
									.getIntValue()) {
								// 發送綁定電文
								bindingGooglePlayAcc();
								isBindAccount = false;
							} else if (CommandType == AuthCommandType.QuerySwitchOpenID
									.getIntValue()) {
								aldaTiaApiConnection(
										AuthCommandType.SwitchOpenID, openID,
										"GooglePlay", "", "");
							}
							break;
						default:
							// 失敗
							Log.i("NPGameLog", "Code : " + Code);
							Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : "
									+ errorMessage);
							// Cleared on every failure so a new bind can be started, whatever the
							// command type.
							isBindAccount = false;
							if (CommandType == AuthCommandType.QueryOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(9, Code);
									}
								});
							}
							if (CommandType == AuthCommandType.BindingOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										switchBindCustomDialog(7, Code);
									}
								});
							}
							if (CommandType == AuthCommandType.SwitchOpenID
									.getIntValue()) {
								mAct.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Cleared on the UI thread together with showing the
										// switch failure dialog.
										isSwitchAccount = false;
										switchBindCustomDialog(10, Code);
									}
								});
							}
						}
					}
				});
	}

	private void createTransferHttpClient() {
		Log.e("NPGameLog", "createTransferHttpClient");
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setTransferHttpListener(new AuthHttpClient.OnTransferHttpListener() {
			@Override
			public void onEvent(final int Code, String errorMessage, String Content,
					int CommandType) {
				Log.i("NPGameLog", "setTransferHttpListener");
				switch (Code) {
				case 1:
					// 1. 產生轉移碼成功
					if (CommandType == AuthCommandType.GetAccTransferToken
							.getIntValue()) {
						processTransferJsonData(Content, CommandType);
					}
					// 轉移使用者轉移帳號到現在帳號
					else if (CommandType == AuthCommandType.UseAccountMigrate
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// 取得openID
								if (!LocalData.getOpenID(mAct, false)
										.equals("")
										&& LocalData.getOpenID(mAct, false)
												.length() != 0) {
									aldaTiaApiConnection(
											AuthCommandType.AccountMigrateLogin,
											LocalData.getOpenID(mAct, true),
											"GooglePlay", "", "");
								} else {
									Log.d("NPGameLog", "getOpenID is null");
								}
							}
						});
					}
					// 2. 再次請求轉移使用者登入成功回復電文
					else if (CommandType == AuthCommandType.AccountMigrateLogin
							.getIntValue()) {
						processAuthJsonData(Content, CommandType);
					}
					break;
				// These codes are only handled for TransferTokenQuery; for other commands they are
				// silently ignored, unlike unknown codes, which always show dialog 13.
				case -130:
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(9, 0, null);
							}
						});
					}
					break;
				case -129:
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(11, 0, null);
							}
						});
					}
					break;
				case -200:
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(10, 0, null);
							}
						});
					}
					break;
				// Code 8 content is parsed as a successful token entry; code 9 shows dialog 7
				// without parsing.
				case 8:
					// 輸入轉移碼是否成功
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						processTransferBindJsonData(Content);
					}
					break;
				case 9:
					// 輸入轉移碼是否成功
					if (CommandType == AuthCommandType.TransferTokenQuery
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(7, 0, null);
							}
						});
					}
					break;
				case 10:
					if (CommandType == AuthCommandType.GetAccTransferToken
							.getIntValue()) {
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchTransferCustomDialog(15, 0, null);
							}
						});
					}
					break;
				default:
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switchTransferCustomDialog(13, Code, null);
						}
					});
					Log.i("NPGameLog", "Code : " + Code);
					Log.i("NPGameLog", "查詢or綁定or切換失敗回傳 : "
							+ errorMessage);
				}
			}
		});
	}

	private void createVIPHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient.setVIPHttpListener(new AuthHttpClient.OnVIPHttpListener() {
			@Override
			public void onEvent(int Code, String errorMessage, String Content,
					int CommandType) {
				switch (Code) {
				case 1:
					// The VIP flag is static and shared by all instances; any non-1 code clears
					// it.
					isVIPPlayer = true;
					break;
				default:
					isVIPPlayer = false;
					Log.i("NPGameLog", "Code : " + Code);
					Log.i("NPGameLog", "失敗回傳 : " + errorMessage);
				}
				// VIP JSON 資料處理
				processVIPStatusJsonData(Content, CommandType);
			}
		});
	}

	private void createWebAccountHttpClient() {
		if (authhttpclient == null) {
			authhttpclient = new AuthHttpClient(mAct);
		}
		authhttpclient
				.setWebAccountHttpListener(new AuthHttpClient.OnWebAccountListener() {
					@Override
					public void onEvent(final int Code, String errorMessage,
							String Content, int CommandType) {
						switch (Code) {
						case 1:
							// JSON 資料處理
							processWebAccountJsonData(Content);
							break;
						default:
							// Failures are reported to the web account listener with -1 only if
							// one is registered; the toast is always shown.
							mAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mAct,
											"GetWebAccountLogin Fail (" + Code
													+ ")", Toast.LENGTH_LONG)
											.show();
									if (webAccountLoginListener != null) {
										webAccountLoginListener.event(
												-1,
												"GetWebAccountLogin Fail", null);
									}
								}
							});
							break;
						}
					}
				});
	}

	/**
	 * Short form that passes empty strings for the two trailing arguments.
	 */
	private void aldaTiaApiConnection(AuthCommandType type, String npUID,
			String npOpenidChannel, String openID, String MPToken) {
		aldaTiaApiConnection(type, npUID, npOpenidChannel, openID, MPToken,
				"", "");
	}

}
