/*
 * Shows a draggable floating button over the host Activity in a TYPE_APPLICATION_PANEL window.
 * setIcon stores the activity and works out the new-message flag from stored log dates. It then
 * measures the display and builds the view tree in SetUI, and show() adds that tree to the
 * WindowManager or updates it there. Touches drag the button, snap it to the left or right edge,
 * open the configured activity on a tap, or dismiss a wider "monkey popup" banner that is shown
 * until LocalData records a non-zero count. After ten idle seconds a timer posts to a Handler that
 * dims the button and slides it half off the edge. Screen metrics and the Y anchors are static and
 * shared through the singleton; the chosen edge and Y are written back to NPPlayGameSDK.
 */
package com.aldatia.toollist_three.icon;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NPToolList {

	private static final String TAG = "NPToolList";

	/**
	 * Filled by toolListOnCreate; shortside sets the icon size to 12% of the shorter screen side
	 * in either orientation.
	 */
	private static int widthpixels = 0;
	private static int heightpixels = 0;
	private static int shortside = 0;
	private static int longside = 0;

	private WindowManager.LayoutParams params;
	/**
	 * Y anchors derived from screen height. For a 1080x1920 display: NICECOUNT_Y = UpY = 192 and
	 * DownY = 1728 - 129 = 1599.
	 */
	private static int NICECOUNT_Y = 0;
	private static int DefaultY = 0;
	private static int UpY = 0;
	private static int DownY = 0;

	private RelativeLayout BtnMenuLayout;

	private LinearLayout MenuControl;
	private WindowManager wm;
	private static NPToolList npToolList;
	private FrameLayout rootLayout;
	private Activity mAct;

	private static ImageButton menu;
	private static boolean isDestory = false;
	/**
	 * True while the idle timer has slid the button half off-screen; drags are then ignored and
	 * the next ACTION_UP slides it back instead of acting.
	 */
	private boolean isHide = false;

	private AnimatorSet set = null;

	private ProgressBar progressBarNew = null;

	// 是否哪一個功能有訊息時間比上一次紀錄還晚
	private boolean isNewMessage = false;
	// 論壇是否有訊息時間比上一次紀錄還晚
	public static boolean isGroupNewMessage = false;
	// VIP是否有訊息時間比上一次紀錄還晚
	public static boolean isVIPNewMessage = false;

	private Bitmap toollistIcon = null;
	private Bitmap toollistPopupIcon = null;
	/**
	 * Kept only when setFunctionList gets more than one entry; intentClass is the activity opened
	 * on a tap, and a null intentClass makes taps do nothing.
	 */
	private List<String> toollistFunctionList = null;
	private Class<?> intentClass = null;
	private Bundle npChatBundle = null;
	/**
	 * Cached by SetUI. isMonkeyPopupGone is set by handler message 1 so that the next
	 * SetMenuToHalfAlpha dims the button at once instead of waiting again.
	 */
	private boolean isMonkeyPopup = false;
	private boolean isMonkeyPopupGone = false;
	/**
	 * Created once by SetMenuToHalfAlpha and then cancelled and restarted on each touch, so only
	 * one idle timer ever runs.
	 */
	CountDownTimer countdown;
	int iconsize;
	/**
	 * Set after the plain icon is first added to the window; while true, show() only updates the
	 * layout and SetUI skips rebuilding the views.
	 */
	boolean update = false;

	/**
	 * Maps function names accepted by setFunctionList to activity class names loaded with
	 * Class.forName.
	 */
	public static final Map<String, String> npMapClassPath;
	static {
		Map<String, String> aMap = new HashMap<String, String>();
		aMap.put("Toollist", "com.aldatia.toollist_three.main.NPToolListActivity");
		aMap.put("Chatroom", "com.aldatia.chat_three.NPChatActivity");
		npMapClassPath = Collections.unmodifiableMap(aMap);
	}

	/**
	 * The banner counts as pending when the stored count is empty or parses to 0;
	 * changeMonkeyStatus stores 1, which turns it off from then on.
	 */
	private Boolean isMonkeyPopup() {
		Boolean b = false;
		String monkeyCount = LocalData.getMonkeyPopup(mAct, true);
		if (monkeyCount.equals("") || monkeyCount.length() == 0)
			b = true;
		else
			b = Integer.parseInt(monkeyCount) == 0 ? true : false;
		return b;
	}

	/**
	 * Created on the first call and returned on every later call; state set through setIcon lives
	 * on this one object.
	 */
	public static NPToolList getInstance() {
		Log.i(TAG, "getInstance()");
		if (npToolList == null) {
			npToolList = new NPToolList();
		}
		return npToolList;
	}

	private void toolListOnCreate(Context mctx) {
		wm = (WindowManager) mctx.getSystemService(Context.WINDOW_SERVICE);
		int[] metrics = getPhoneMetrics(wm);
		widthpixels = metrics[0];
		heightpixels = metrics[1];
		// Width and height are compared so that shortside and longside stay correct in portrait
		// and landscape.
		if (widthpixels < heightpixels) {
			Log.d(TAG, "直" );
			shortside = widthpixels;
			longside = heightpixels;
		}else{
			Log.d(TAG, "橫" );
			longside = widthpixels;
			shortside = heightpixels;
		}
		NICECOUNT_Y = heightpixels / 10;
		DefaultY = NICECOUNT_Y;
		UpY = heightpixels / 10;
		// The lower snap line sits at nine tenths of the height, raised by one icon size so the
		// button stays on screen.
		DownY = (heightpixels / 10) * 9 - (int) (shortside * 0.12);

	}

	/**
	 * 
	 * @param _y 上次Y軸狀態
	 */
	public void toolListonStart(int _y) {
		Log.d(TAG, "onStartCommand");
		try {
			// A negative Y means no saved position, so the button starts one tenth of the way
			// down.
			if (_y < 0) {
				DefaultY = NICECOUNT_Y;
			} else {
				DefaultY = _y;
			}
		} catch (Exception e) {
			DefaultY = NICECOUNT_Y;
		}
		SetUI();

	}
	
	/**
	 * Builds rootLayout > MenuControl > BtnMenuLayout > menu, plus an optional spinner. It does
	 * this only while update is false. In banner mode the width is iconsize*637/200; e.g. iconsize
	 * 129 gives 410 px wide by 129 px high.
	 */
	private void SetUI(){
		isMonkeyPopup = isMonkeyPopup();
		iconsize = (int) (shortside * 0.12);
		int btnWidth = iconsize;
		int btnHeight = iconsize;

		if (isMonkeyPopup) {
			btnWidth = iconsize * 637 / 200;
			btnHeight = iconsize;
		}

		Log.e(TAG, "onStartCommand");
		if(!update){
			Log.i(TAG, "update no" );
			if (rootLayout == null)
				rootLayout = new FrameLayout(mAct);
			rootLayout.setId(101);
			FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			rootLayout.setLayoutParams(rootParams);
			
			// Old children are cleared only when building the plain icon, which is how
			// changeMonkeyStatus replaces the banner with the icon.
			if ( !isMonkeyPopup ) {
				rootLayout.removeAllViews();
			}

			MenuControl = null;
			MenuControl = new LinearLayout(mAct);
			LinearLayout.LayoutParams MenuControlParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,btnHeight);
			MenuControl.setId(103);
			MenuControl.setLayoutParams(MenuControlParams);
			rootLayout.addView(MenuControl);
			BtnMenuLayout = null;
			BtnMenuLayout = new RelativeLayout(mAct);
			RelativeLayout.LayoutParams BtnMenuLayoutParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			BtnMenuLayout.setLayoutParams(BtnMenuLayoutParams);
			BtnMenuLayout.setId(105);
			MenuControl.addView(BtnMenuLayout);
			menu = null;
			menu = new ImageButton(mAct);
			if (isMonkeyPopup)
				menu.setBackground(new BitmapDrawable(mAct.getResources(), toollistPopupIcon));
			else
				menu.setBackground(new BitmapDrawable(mAct.getResources(), toollistIcon));
			LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
			menu.setScaleType(ScaleType.FIT_XY);
			menu.setLayoutParams(menuParams);
			menu.setOnTouchListener(TouchListen);
			menu.setId(106);
			BtnMenuLayout.addView(menu);

			// The new-message marker is an indeterminate ProgressBar the size of the button,
			// stacked over it inside BtnMenuLayout; the banner never gets one.
			if (!isMonkeyPopup) {
				if (isNewMessage) {
					progressBarNew = null;
					progressBarNew = new ProgressBar(mAct);
					progressBarNew.generateViewId();
					LinearLayout.LayoutParams progressBarNewParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
					menu.setScaleType(ScaleType.FIT_XY);
					progressBarNew.setLayoutParams(progressBarNewParams);
					progressBarNew.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "progress_new_r")));
					BtnMenuLayout.addView(progressBarNew);

				}
			}

			// Starts or restarts the ten-second idle timer for the freshly built button.
			SetMenuToHalfAlpha();

			if(!update)
				params = new WindowManager.LayoutParams();
			
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			params.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_TOUCH_MODAL passes touches outside the button to the activity, and
			// FLAG_NOT_FOCUSABLE leaves key focus with it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;

			params.gravity = Gravity.TOP | Gravity.LEFT;
			// A non-zero toollistPosition means the button was last snapped to the right edge;
			// otherwise x stays at its default of 0 on the left.
			if (NPPlayGameSDK.toollistPosition != 0)
				params.x = widthpixels - BtnMenuLayout.getWidth();

			// The window Y comes from NPPlayGameSDK.toollistYaxis, which ACTION_UP updates after
			// each drag.
			if (NPPlayGameSDK.toollistYaxis == DefaultY)
				params.y = DefaultY;
			else
				params.y = NPPlayGameSDK.toollistYaxis;
		}
	}


	/**
	 * The order matters: mAct must be set before checkToolListMessageTime and toolListOnCreate use
	 * it, and the icons before toolListonStart, whose SetUI reads them.
	 */
	public void setIcon(Activity act, Bitmap toollist, Bitmap toollistPopup, int y) {
		mAct = act;
		checkToolListMessageTime();
		toolListOnCreate(mAct);
		toollistIcon = toollist;
		toollistPopupIcon = toollistPopup;
		toolListonStart(y);
	}

	/**
	 * A null bundle is ignored, so the last bundle set keeps being passed to the opened activity.
	 */
	public void setChatBundle(Bundle bundle) {
		if (bundle != null)
			npChatBundle = bundle;
	}

	/**
	 * A null list selects the default Toollist activity. One entry is matched against the map
	 * keys, and an unknown name leaves intentClass unchanged. Several entries are stored without
	 * changing intentClass, and class loading errors are only logged.
	 */
	public void setFunctionList(List functionList) {
		try {
			if (functionList == null) {
				intentClass = Class.forName(npMapClassPath.get("Toollist"));
			} else {
				if (functionList.size() == 0) {
					Log.d(TAG, "Toollist function not set");
				} else if (functionList.size() == 1) {
					for (Object s : npMapClassPath.keySet()) {
						if (functionList.get(0).equals(s))
							intentClass = Class.forName(npMapClassPath.get(s));
					}
				} else {
					toollistFunctionList = functionList;
				}
			}
		} catch (Exception e) {
			Log.d(TAG,"NPToolList " +  e.toString());
		}
	}

	/**
	 * Removes the new-message spinner and clears the flag; it does nothing before setIcon has
	 * obtained the WindowManager or when no message is flagged.
	 */
	public void updateToollistDot(){
		try {
			if(wm!=null){
				if (isNewMessage) {
					BtnMenuLayout.removeView(progressBarNew);
					progressBarNew = null;
					isNewMessage = false;
					wm.updateViewLayout(rootLayout, params);
				}
			}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
	}
	
	/**
	 * The first call adds the window. update is set only for the plain icon, so the banner is
	 * never marked as added, and later calls for the icon just relayout it. Failures such as
	 * adding an attached view are logged.
	 */
	public void show() {
		try {
			if(update){
				wm.updateViewLayout(rootLayout, params);
			}else{
				wm.addView(rootLayout, params);
				if(!isMonkeyPopup){
					if(rootLayout != null)
						update = true;
				}
			}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
	}

	public boolean isShowing() {
		if (rootLayout != null) {
			return rootLayout.isShown();
		} else {
			return false;
		}
	}

	/**
	 * Handles drag, snap and tap on the button. lastX and lastY hold the raw touch point at
	 * ACTION_DOWN, and paramX and paramY the window position at that moment.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener TouchListen = new OnTouchListener() {

		int lastX;
		int lastY;
		int paramX;
		int paramY;
		boolean usedup = false;
		boolean moveing = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the menu ImageButton (id 106) is handled; returning false lets the button's own
			// touch handling run as well.
			if(v.getId() == 106){

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				BtnMenuLayout.isFocusableInTouchMode();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				paramX = params.x;
				paramY = params.y;
				// A touch shows the button at full opacity and stops the idle timer until
				// ACTION_UP restarts it.
				menu.setAlpha(1.0f);
				if (isNewMessage) {
					if(progressBarNew != null){
						progressBarNew.setAlpha(1.0f);
					}
				}
				if (countdown != null)
					countdown.cancel();
				break;

			case MotionEvent.ACTION_MOVE:
				// Dragging is disabled while the banner is shown or the button is slid half away.
				if (isMonkeyPopup()) {
					return false;
				} else if (isHide) {
					return false;
				}

				// The window follows the finger as start position plus raw delta; e.g. starting at
				// y 300 and moving 50 px down gives y 350.
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				Log.d(TAG, "dx = " + dx);
				Log.d(TAG, "dy = " + dy);
				params.x = paramX + dx;
				params.y = paramY + dy;
				Log.d(TAG, "params.x = " + params.x);
				Log.d(TAG, "params.y = " + params.y);
				if (rootLayout != null)
					wm.updateViewLayout(rootLayout, params);
				break;

			case MotionEvent.ACTION_UP:
				// halfHeight is half the screen height less half the button width, e.g. 960 - 64 =
				// 896 for a 1920 px screen and a 129 px button.
				int halfWidth = widthpixels / 2;
				int halfHeight = (heightpixels / 2) - (BtnMenuLayout.getWidth() / 2);

				// ACTION_UP is checked in order: banner tap, hidden slide-back, tap (under 15 px
				// movement on both axes), else a drag that snaps to an edge.
				if (isMonkeyPopup()) {
					changeMonkeyStatus();
				} else if (isHide) {

					isHide = false;
					moveBack();
				} else if (Math.abs(lastX - event.getRawX()) < 15 && Math.abs(lastY - event.getRawY()) < 15) {
					if (intentClass != null) {
						Intent intent = new Intent(mAct, intentClass);
						if (npChatBundle != null) {
							intent.putExtras(npChatBundle);
						}
						Log.d("intentClass", "start intentClass");
						mAct.startActivity(intent);
						mAct.overridePendingTransition(NPUtil.getIDFromAnim(mAct, "anim_enter"), NPUtil.getIDFromAnim(mAct, "anim_out"));
					}
				} else {

					// Snaps to the nearer side. With UpY 192, halfHeight 896 and DownY 1599, y 500
					// becomes 192 and y 1000 becomes 1599, while y 100 or 1700 stay where they
					// are.
					if (params.x < halfWidth) {
						NPPlayGameSDK.toollistPosition = 0;
						params.x = 0;
						if (params.y < halfHeight && params.y > UpY)
							params.y = UpY;
						else if (params.y > halfHeight && params.y < DownY)
							params.y = DownY;
						wm.updateViewLayout(rootLayout, params);
						// The spinner is rebuilt with the "progress_new_r" drawable on the left
						// edge, and with "progress_new_l" on the right edge below.
						if (isNewMessage) {
							if(progressBarNew!= null){
								BtnMenuLayout.removeView(progressBarNew);
								progressBarNew = null;
								progressBarNew = new ProgressBar(mAct);
								progressBarNew.generateViewId();
								LinearLayout.LayoutParams progressBarNewParams = new LinearLayout.LayoutParams(iconsize, iconsize);
								menu.setScaleType(ScaleType.FIT_XY);
								progressBarNew.setLayoutParams(progressBarNewParams);
								progressBarNew.setIndeterminateDrawable(mAct.getResources().getDrawable(
										NPToolUtils.getIDFromDrawable(mAct, "progress_new_r")));
								BtnMenuLayout.addView(progressBarNew);
							}
						}
					} else {
						NPPlayGameSDK.toollistPosition = 1;
						params.x = widthpixels - BtnMenuLayout.getWidth();
						if (params.y < halfHeight && params.y > UpY)
							params.y = UpY;
						else if (params.y > halfHeight && params.y < DownY)
							params.y = DownY;
						wm.updateViewLayout(rootLayout, params);
						if (isNewMessage) {
							if(progressBarNew!= null){
								BtnMenuLayout.removeView(progressBarNew);
								progressBarNew = null;
								progressBarNew = new ProgressBar(mAct);
								progressBarNew.generateViewId();
								LinearLayout.LayoutParams progressBarNewParams = new LinearLayout.LayoutParams(iconsize, iconsize);
								menu.setScaleType(ScaleType.FIT_XY);
								progressBarNew.setLayoutParams(progressBarNewParams);
								progressBarNew.setIndeterminateDrawable(mAct.getResources().getDrawable(
										NPToolUtils.getIDFromDrawable(mAct, "progress_new_l")));
								BtnMenuLayout.addView(progressBarNew);
							}
						}
					}
					// Saving Y lets the next SetUI place the window where the user left it.
					NPPlayGameSDK.toollistYaxis = params.y;
				}
				SetMenuToHalfAlpha();
				break;
			default:
                break;
            
			}
		}
                return false;

		}
	};

	/**
	 * Message 1 follows the idle timeout in banner mode and turns the banner into the icon.
	 * Message 2 dims the button to half opacity and slides it half off the edge.
	 */
	private Handler AlphaToHalf = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// With this flag set, the SetMenuToHalfAlpha call reached through
				// changeMonkeyStatus and SetUI sends message 2 at once, so the new icon starts
				// dimmed.
				isMonkeyPopupGone = true;
				changeMonkeyStatus();
			} else if (msg.what == 2) {
				isHide = true;
				menu.setAlpha(0.5f);
				if (isNewMessage) {
					if (progressBarNew != null) {
						progressBarNew.setAlpha(0.5f);
					}
				}
				move();
			}
		}

	};

	/**
	 * Sends message 2 straight away after a banner timeout; otherwise it creates the timer on the
	 * first call and restarts it from ten seconds on later calls.
	 */
	private void SetMenuToHalfAlpha() {
		if (isMonkeyPopupGone) {
			Log.d(TAG, "isMonkeyPopupGone");
			AlphaToHalf.sendEmptyMessage(2);
			isMonkeyPopupGone = false;
		} else if (countdown == null) {
			// Ten-second timer with unused ticks; onFinish reads isMonkeyPopup when it fires, not
			// when it started.
			countdown = new CountDownTimer(10000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (isMonkeyPopup)
						AlphaToHalf.sendEmptyMessage(1);
					else
						AlphaToHalf.sendEmptyMessage(2);
				}
			}.start();
		} else {
			countdown.cancel();
			countdown.start();
		}
	}

	/**
	 * Storing count 1 makes isMonkeyPopup() false, so SetUI rebuilds as the plain icon; this works
	 * because show() never sets update in banner mode.
	 */
	private void changeMonkeyStatus() {
		LocalData.saveMonkeyPopup(mAct, 1);
		SetUI();
		try {
			wm.updateViewLayout(rootLayout, params);
		} catch (Exception e) {
			Log.d("changeMonkeyStatus", "Exception :" + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Slides MenuControl by half the button width toward the nearer edge over 300 ms, e.g. 64 px
	 * for a 129 px button. Only the view's translation changes; the window params stay put.
	 */
	private void move() {

		int halfWidth = widthpixels / 2;
		if (params.x < halfWidth) {
			set = null;
			set = new AnimatorSet();
			ObjectAnimator translationX = ObjectAnimator.ofFloat(MenuControl, "translationX", 0, (0 - (BtnMenuLayout.getWidth() / 2)));
			translationX.setDuration(300);
			set.play(translationX);
			set.start();
		} else {
			set = null;
			set = new AnimatorSet();
			ObjectAnimator translationX = ObjectAnimator.ofFloat(MenuControl, "translationX", 0, (0 + (BtnMenuLayout.getWidth() / 2)));
			translationX.setDuration(300);
			set.play(translationX);
			set.start();
		}
	}

	/**
	 * Reverses move() in 100 ms, relying on params.x still being on the same side as when the
	 * button was hidden.
	 */
	private void moveBack() {
		int halfWidth = widthpixels / 2;
		if (params.x < halfWidth) {
			set = null;
			set = new AnimatorSet();
			ObjectAnimator translationX = ObjectAnimator.ofFloat(MenuControl, "translationX", (0 - (BtnMenuLayout.getWidth() / 2)), 0);
			translationX.setDuration(100);
			set.play(translationX);
			set.start();
		} else {
			set = null;
			set = new AnimatorSet();
			ObjectAnimator translationX = ObjectAnimator.ofFloat(MenuControl, "translationX", (0 + (BtnMenuLayout.getWidth() / 2)), 0);
			translationX.setDuration(100);
			set.play(translationX);
			set.start();
		}
	}

	/**
	 * Removes the window and resets update so that a later setIcon rebuilds the views and show()
	 * adds them again; the singleton and static fields remain.
	 */
	public void toolListOnDestory() {

		if (rootLayout != null) {
			wm.removeView(rootLayout);
		}
		rootLayout = null;
		isDestory = true;
		update = false;
	}

	/**
	 * Returns {widthPixels, heightPixels} of the default display.
	 */
	private int[] getPhoneMetrics(WindowManager windowManager) {
		int[] value = new int[2];
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		value[0] = metrics.widthPixels;
		value[1] = metrics.heightPixels;
		return value;
	}

	/**
	 * Compares integer log dates saved as JSON in LocalData with the SDK's current dates. An empty
	 * SDK date means no news, and a missing record or key means news. Otherwise news exists when
	 * the saved date is smaller, e.g. saved 20 against board 25. Parse errors clear the saved
	 * record and rerun the check.
	 */
	private void checkToolListMessageTime() {

		if (NPPlayGameSDK.boardLogdate.equals("") || NPPlayGameSDK.boardLogdate.length() == 0) {
			isGroupNewMessage = false;
		} else {
			if (LocalData.getToollistLogdate(mAct, false).equals("")) {
				isGroupNewMessage = true;
			} else {
				try {
					Log.d(TAG, "boardLogdate = " + NPPlayGameSDK.boardLogdate);
					JSONObject json = new JSONObject(LocalData.getToollistLogdate(mAct, true));
					if (json.has("NP9SGROUPLOGDATE")) {
						isGroupNewMessage = Integer.parseInt(json.getString("NP9SGROUPLOGDATE")) < Integer
								.parseInt(NPPlayGameSDK.boardLogdate);
					} else {
						isGroupNewMessage = true;
					}
				} catch (Exception e) {
					Log.d("abc", "JSONException = " + e.toString());
					LocalData.clearToollistLogdate(mAct);
					checkToolListMessageTime();
				}
			}
		}

		if (NPPlayGameSDK.vipLogdate.equals("") || NPPlayGameSDK.vipLogdate.length() == 0) {
			isVIPNewMessage = false;
		} else {
			if (LocalData.getToollistLogdate(mAct, false).equals("")) {
				// The VIP flag is assigned only for VIP players; for others it keeps its previous
				// static value.
				if (NPPlayGameSDK.isVIPPlayer) {
					isVIPNewMessage = true;
				}
			} else {
				Log.d("abc", "vipLogdate = " + NPPlayGameSDK.vipLogdate);
				try {
					JSONObject json = new JSONObject(LocalData.getToollistLogdate(mAct, true));
					if (NPPlayGameSDK.isVIPPlayer) {
						if (json.has("NP9SVIPLOGDATE")) {
							isVIPNewMessage = Integer.parseInt(json.getString("NP9SVIPLOGDATE"))< Integer.parseInt(NPPlayGameSDK.vipLogdate);
						}else{
							isVIPNewMessage = true;
						}
					}
				} catch (Exception e) {
					Log.d("abc", "JSONException = " + e.toString());
					LocalData.clearToollistLogdate(mAct);
					checkToolListMessageTime();
				}
			}
		}

		// The button shows the spinner when either the forum or the VIP section has news.
		if ((isGroupNewMessage || isVIPNewMessage))
			isNewMessage = true;
		else
			isNewMessage = false;
	}

	public void refreshNewIcon() {
	}
}
