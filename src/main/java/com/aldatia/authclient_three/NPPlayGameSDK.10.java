package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.aldatia.auth.util.NPEventTool;
import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.auth.util.NPQRCodeTool;
import com.aldatia.auth.util.NPResolutionCounter;
import com.aldatia.auth.util.NPUtil;
import com.aldatia.news_three.NPNewsActivity;
import com.aldatia.toollist_three.data.NPBookMarkData;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.vip_three.NPVIPCommandType;
import com.aldatia.vip_three.NPVIPDialog;
import com.aldatia.vip_three.NPVIPHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;

public class NPPlayGameSDK
{

	/**
	 * ToolListUtil
	 */
	private boolean manualOpenToollist = false;
	private int helmetWidth;
	private int helmetHeight;
	private int npOrientation;
	
	private Activity mAct;
	private int nLanguage;
	
	/**
	 * NiceID Toolbox Menu.
	 */
	public static Bitmap toollistIcon = null;
	public static Bitmap toollistPopupIcon=null;
	private List<String> toollistFunctionList;
    public static int toollistYaxis;
    public static String toollistRoleID= "" ;
    public static String toollistServerID= "" ;
    
    private Bundle npChatBundle;
    
 // login dialog
    NPFBLogInDialogFragment logInDialogFragment;

    private String npFBAppID;
    private String npFBUID;
    private String npFBName;

	public static List<NPBookMarkData> npBookMarkDataList;
	public static int taskCount;
	
	AuthHttpClient authhttpclient;
	
	
	/**
	 * CustomerService
	 */
	public void showCustomerService(String appID,String serverID,String npRoleID,int language)
	{
		/*
		 * set customer service URL , check null , and check characteristic
		 */
		String npUID = LocalData.getNPUid(mAct,true);
		
		String serviceUrl="https://service-webpage.example/Contact/Index?";
		
		// Appid is the only parameter added without a leading "&". If appID is empty, the query
		// string starts with "&" right after "?".
		if (appID != null && appID.compareTo("") != 0) {
			String appid = "Appid=" + appID;
			serviceUrl += appid;
		}
		if (npUID != null && npUID.compareTo("") != 0) {
			String uid = "&UID=" + npUID;
			serviceUrl += uid;
			Log.i("NPToolList", "uid " + npUID);
		}
		if (serverID != null && serverID.compareTo("") != 0) {
			String serverid = "&Serverid=" + serverID	;
			
			serviceUrl += serverid;
			Log.i("NPToolList","serverid " + serverID );
		}
		if (npRoleID != null && npRoleID.compareTo("") != 0) {
			String roleid = "&Role=" + npRoleID ;
			serviceUrl += roleid;
			Log.i("NPToolList", "roleid " + npRoleID);
		}
		
			String temp_serviceUrl = "";
			// Codes 0 to 4 map to locales. Any other value falls back to en-US, and the same
			// mapping is used in getHetmetInfo.
			switch(language){
			case 0:
				temp_serviceUrl = serviceUrl + "&slang=en-US";
				Log.i("NPToolList","slang " + "en-US");
				break;
			case 1:
				temp_serviceUrl = serviceUrl + "&slang=zh-TW";
				Log.i("NPToolList","slang " + "zh-TW");
				break;
			case 2:
				temp_serviceUrl = serviceUrl + "&slang=zh-CN";
				Log.i("NPToolList","slang " + "zh-CN");
				break;
			case 3:
				temp_serviceUrl = serviceUrl + "&slang=ko-KR";
				Log.i("NPToolList","slang " + "ko-KR");
				break;
			case 4:
				temp_serviceUrl = serviceUrl + "&slang=ja-JP";
				Log.i("NPToolList","slang " + "ja-JP");
				break;
			default:
				temp_serviceUrl = serviceUrl + "&slang=en-US";
				Log.i("NPToolList","slang " + "en-US");
				break;
			}
			
			serviceUrl = temp_serviceUrl;
			
		Log.i("NPGameLog", "serviceUrl = " + serviceUrl);
		showWebView(mAct, serviceUrl);
	}
	
	private void showWebView(Activity act, String url)
	{
		Intent intentWeb = new Intent();
		intentWeb.setClass(act.getApplicationContext(), NPToolWebView.class);
		intentWeb.putExtra("url", url);
		
		// NEW_TASK is added alongside startActivityForResult, so the result for request 0x0229 may
		// not be delivered back to this activity.
		intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivityForResult(intentWeb,0x0229);
	}
	
    /**
     * Sets the ToolList's server, role, start position and country.
     * 
     */
    public void setToolList (String serverID,String npRoleID,int location,int country,int mode)
    {
    	NPGameInfo.serverid = serverID;
    	NPGameInfo.roleid = npRoleID;
    	NPGameInfo.startY = location;
    	NPGameInfo.Country = country;
    	
    	/*
    	 * mode
    	 */
    	switch (mode)
    	{
    		case 0:
    			break;
    		
    		case 1:
    			break;
    	}
	}
    
    /**
     * Sends the INIT event and queries the maintain server state in the current language
     */
    private void getHetmetInfo()
    {
		// The INIT event is sent before the maintenance query. The query uses the same
		// language-code mapping as showCustomerService.
		eventGameLogin("INIT","");
		
		String temp_language = "";
		
		switch(nLanguage){
		case 0:
			temp_language = "en-US";
			break;
		case 1:
			temp_language = "zh-TW";
			break;
		case 2:
			temp_language = "zh-CN";
			break;
		case 3:
			temp_language = "ko-KR";
			break;
		case 4:
			temp_language = "ja-JP";
			break;
		default:
			temp_language = "en-US";
			break;
		}
		
		authhttpclient.queryMaintainServerState(temp_language);
    }
    
    private void setHelmetInfo()
    {
    	DisplayMetrics dm=new DisplayMetrics();
    	mAct.getWindowManager().getDefaultDisplay().getMetrics(dm);

    	int h=dm.heightPixels;
    	int w=dm.widthPixels;
    	// In portrait the short side becomes the width and orientation is 1. In landscape the long
    	// side becomes the width and orientation is 0. The ratio helper always receives the long
    	// side first.
    	if (h>w) {//直的
    		Bundle npBannerRatio=NPResolutionCounter.countbannerratio("",h, w);
    		helmetWidth=npBannerRatio.getInt("bannershortside");
    		Log.d("NPGameLog","直的helmetWidth = " + helmetWidth);
    		helmetHeight=npBannerRatio.getInt("bannerlongside");
    		Log.d("NPGameLog","直的helmetHeight = " + helmetHeight);
    		npOrientation=1;
    	}else{//橫的
    		
    		Bundle npBannerRatio=NPResolutionCounter.countbannerratio("",w, h);
    		helmetWidth=npBannerRatio.getInt("bannerlongside");
    		Log.d("NPGameLog","橫的helmetWidth = " + helmetWidth);
    		helmetHeight=npBannerRatio.getInt("bannershortside");
    		Log.d("NPGameLog","橫的helmetHeight = " + helmetHeight);
    		npOrientation=0;
    	}
    }
    
    public void setToolListInfo (String roleid,String serverid)
    {
    	Log.d("NPCheck","setToolListInfo : RoleID = " + roleid + " , ServerID = " + serverid);
    	
    	toollistRoleID = roleid;
		toollistServerID = serverid;
    }
    
    /**
     * Read all tool function states from the server
     */
    private void checkToolListState()
    {
    	// These queries are skipped, with only a log line, when no HTTP client has been set.
    	if(authhttpclient != null){
			authhttpclient.queryToolListState();
		}else{
			Log.i("NPGameLog", "authhttpclient null");
		}
    }
    
    private void checkToolListBookMark()
    {
    	if(authhttpclient != null){
			authhttpclient.queryToolListBookMark();
		}else{
			Log.i("NPGameLog", "authhttpclient null");
		}
    }
    
    /**
     * ToolBox of News
     */
	public void showNewsDialog()
	{
		Log.i("NPGameLog", "mAct = " + mAct);
		// Without a stored date, the date check is skipped and the news always opens.
		if(LocalData.getNewsDate(mAct, false).compareTo("") != 0 && LocalData.getNewsDate(mAct, false).length() != 0){
			
			/**
			 * Get system current date
			 */
			
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			Date date = cal.getTime();

			String newsDate = DateFormat.format("yyyy-MM-dd", date).toString();
			String[] rightNowDateSplit = newsDate.split("-");
			
			/**
			 * Get News date from SharePreference
			 */
			String newsLastDate = LocalData.getNewsDate(mAct, true);
			String[] newsLastDateSplit = newsLastDate.split("-");
			int newsRightNowDateCount = 0;
			for(String date_split : newsLastDateSplit){
				Log.d("abc","newsLastDate = " + date_split);
				Log.d("abc","newsRightNowDateSplit = " + rightNowDateSplit[newsRightNowDateCount]);
				
				// Both dates are compared field by field as year, month, day. Any field where
				// today is greater breaks out and the news opens. The return fires only when the
				// last field is reached without today being greater, so a matching day suppresses
				// the news. For example, stored 2024-05-10 against today 2024-05-11: year and
				// month are equal, the day is greater, and the news opens.
				if(Integer.parseInt(rightNowDateSplit[newsRightNowDateCount]) > Integer.parseInt(date_split)){
					break;
				}
				
				if(newsRightNowDateCount == (newsLastDateSplit.length - 1)){
					return;
				}
				newsRightNowDateCount++;
			}
			
		}

		Intent intent = new Intent(mAct,NPNewsActivity.class);
		mAct.startActivity(intent);
	}
    
    private NPToolList npToolList;

    private NPVIPProgressDialog npProgressDialog;
    
    /**
     * Show ToolList Menu 
     */
	private void showToolListButton()
	{
		// Tool list views must be touched on the UI thread. Nothing is shown if npToolList has not
		// been created.
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Log.i("AuthLocalCache", "showToolListButton()");
				
				if (npToolList != null) {
					if (npChatBundle != null) {
						npToolList.setChatBundle(npChatBundle);
					}

					npToolList.setFunctionList(toollistFunctionList);
					npToolList.setIcon(mAct, toollistIcon, toollistPopupIcon,
							toollistYaxis);
					npToolList.show();
				}
			}
		});
	}
    
	
    
    private  int getScreenHight() {  
		Display mDisplay = ((WindowManager) mAct
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();  
        mDisplay.getMetrics(mDisplayMetrics);  
        return mDisplayMetrics.heightPixels;  
    }
	
	
	
	private boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A token that carries no permissions is treated as logged out.
		return accessToken != null && !accessToken.getPermissions().isEmpty();
	}
	
	public String getFBAccessToken(){
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		// An expired or missing token yields an empty string rather than null.
		if (accessToken == null || accessToken.isExpired()) {
			return "";
		}else{
			return AccessToken.getCurrentAccessToken().getToken();
		}
	}
 	
 	
 	
	// 1 = bound, 0 = not bound, -1 = stored channel list unreadable
	private int isChannelBinding(String channel){
		String channel_json;
		if(LocalData.getBindingChannel(mAct, false).compareTo("") != 0 && LocalData.getBindingChannel(mAct, false).length() != 0){
				channel_json = LocalData.getBindingChannel(mAct, true);
			try {
				JSONArray jsArray = new JSONArray(channel_json);
				// The stored value is a JSON array of channel names. An exact string match returns
				// 1, and a parse failure returns -1 rather than 0.
				for(int i = 0;i < jsArray.length(); i++){
					if(jsArray.getString(i).compareTo(channel) == 0){
						return 1;
					}
				}
			} catch (Exception e) {
				return -1;
			}
		}else{
			return 0;
		}
		return 0;
	}
	// Facebook logout
	private void facebookLogout() {
		if (!isLoggedIn()) {
	    } else {

	    	Log.i("TAG_FB", "isLoggedIn() = " + isLoggedIn());
	        LoginManager.getInstance().logOut();
	    }
	}
	
	public void showNPFBDialog(){
		
		mAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				

				// Create and show the dialog.

				logInDialogFragment = null;
				// A fresh fragment is created on every call, replacing the reference to any
				// previous one.
				logInDialogFragment = NPFBLogInDialogFragment.newInstance();

				logInDialogFragment
						.setFBConnectListener(new NPFBLogInDialogFragment.onFBConnectListener() {

							@Override
							public void onEvent(int nType, Bundle bundle) {
								switch (nType) {
								case 1:
									// FB login succeeded
									if (bundle != null) {
										// On a successful FB login, the FB user id and app id are
										// sent to the connection query. If facebook_app_id is not
										// found, npFBAppID keeps its earlier value.
										npFBUID = bundle.getString("fbID");
										npFBName = bundle.getString("fbName");
										Log.i("NPGameLogFB", "fbUID = " + npFBUID
												+ "fbName = " + npFBName);
										try {
											npFBAppID = NPUtil
													.getStringFromXml(mAct,
															"facebook_app_id");
										} catch (Exception ex) {
											Log.i("NPGameLogFB",
													"FB not fine facebook_app_id");
											Log.i("NPGameLogFB",
													"FBException = "
															+ ex.toString());
										}

										aldaTiaApiConnection(
												AuthCommandType.QueryFBConnection,
												"", "", "", "", "", "", "", "",
												npFBAppID, npFBUID);

									} else {
										// Type 1 with no user data logs out of Facebook.
										facebookLogout();
									}

									break;
								case 2:
									break;
								case 3:
									break;
								case 10:

									break;
								}

							}
						});
				logInDialogFragment.show(mAct.getFragmentManager(), "dialog");

			}
		});
	}
	
	public void getAllData(Activity npActivity)
	{
		LocalData.getSharedPreferencesAllData(npActivity);
	}
	
	public void showToolList()
	{
		// This guard stops a second tap from stacking another progress dialog and query. The flag
		// is set to true here, and this method never resets it.
		if (manualOpenToollist) return;
		
		npProgressDialog = null;
		npProgressDialog = NPVIPProgressDialog.createDialog(mAct);
		npProgressDialog.setCancelable(false);
		npProgressDialog.show();
		manualOpenToollist = true;

		if (npBookMarkDataList == null)
			npBookMarkDataList = new ArrayList<NPBookMarkData>();
		taskCount = 0;
		// The shared static bookmark list and task counter are reset before the VIP query, so
		// results from an earlier open are not mixed in.
		npBookMarkDataList.removeAll(npBookMarkDataList);
		toollistIcon = null;
		toollistPopupIcon = null;
		toollistIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "button_banana_close"));
		toollistPopupIcon = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "monkeypopup"));
		
		// The tool list is not shown here. This only starts the VIP query while the non-cancelable
		// progress dialog blocks input.
		aldaTiaApiConnection(AuthCommandType.QueryVIP, "", "", "", "", "", LocalData.getNPGameUid(mAct, true), "");
	}
	
	public void initNPChat(NPChatBuilder npChatBuilder) {
		npChatBundle = npChatBuilder.getChatBundle();
	}
	
	public void showQRCodeScanner()
	{
		// QR login is offered only when the account is bound to GooglePlay or FB. A -1 from an
		// unreadable list counts as not bound.
		if (isChannelBinding("GooglePlay") == 1
				|| isChannelBinding("FB") == 1) {
			NPQRCodeTool.createQRCodeLoginHttpClient(mAct);
			
			NPDialogFragment QRCodedialogFragment = new NPDialogFragment();
			
			Bundle QRCodeBundle = new Bundle();
			QRCodeBundle.putString("content",NPToolUtils.getStringFromXml(mAct, "to_camera_content"));
			QRCodeBundle.putString("leftbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			QRCodeBundle.putString("rightbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
			
			QRCodedialogFragment.setArguments(QRCodeBundle);
			
			QRCodedialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Cancel
				}
			});
			
			QRCodedialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					/*
					 * Go to Scan QR Code
					 */
					mAct.startActivityForResult(NPQRCodeTool.createScanIntent(mAct), 0x145DEB);
				}
			});
			
			QRCodedialogFragment.show(mAct.getFragmentManager(), "TAG");
			
			NPEventTool.eventTrackMember(mAct, "QRCodeLogin", "Member");
		}else{
			NPDialogFragment dialogFragment = new NPDialogFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("content",NPToolUtils.getStringFromXml(mAct, "web_password_none2"));
			bundle.putString("canterbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
			
			dialogFragment.setArguments(bundle);
			
			dialogFragment.setCenterButtonListener(new NPDialogFragment.onCenterButtonListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Cancel
				}
			});
			
			dialogFragment.show(mAct.getFragmentManager(), "TAG");
		}
	}
	
	public void onQRCodeResult(int requestCode, int resultCode, Intent data) {
		NPQRCodeResult npQRCodeResult = NPQRCodeTool.parseActivityResult(requestCode, resultCode, data);
		
		NPQRCodeTool.prcessScanningResult(mAct, npQRCodeResult);
	}
	
  /*
	 * Show NPVIPDialog
	 */
		private int showVIPState=0,showVVIPState=0;//0=不顯示,1=顯示
  /**
   * VIP Data Connect
   */
	public void showVIPDialog(final Activity npActivity, final int screenOrientation,final NPVIPDialog.OnVIPBindingListener onVIPBindingListener)
	{
		// When both VIP and VVIP display states are 0, the listener gets -25 and no date check or
		// network request happens.
		if (showVIPState == 0 && showVVIPState == 0) {
			onVIPBindingListener.onEvent(-25, "VVIP and VIP closed");
			return;
		}
			/*
			 * Show Dailog for VIP
			 */
		if(LocalData.getVIPDate(npActivity, false).compareTo("") != 0 && LocalData.getVIPDate(npActivity, false).length() != 0){
			
			/**
			 * Get system current date
			 */
			
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			Date date = cal.getTime();

			String vipDate = DateFormat.format("yyyy-MM-dd", date).toString();
			String[] rightNowDateSplit = vipDate.split("-");
			
			/**
			 * Get VIP date from SharePreference
			 */
			String vipLastDate = LocalData.getVIPDate(npActivity, true);
			String[] vipLastDateSplit = vipLastDate.split("-");
			int vipRightNowSplitCount = 0;
			for(String date_split : vipLastDateSplit){
				Log.d("abc","vipLastDate = " + date_split);
				Log.d("abc","vipRightNowDateSplit = " + rightNowDateSplit[vipRightNowSplitCount]);

				// Same field-by-field year, month, day comparison as the news check. Reaching the
				// final field without today being greater reports -98 and skips the dialog. A
				// stored value that is not three numeric fields throws NumberFormatException from
				// parseInt.
				if(Integer.parseInt(rightNowDateSplit[vipRightNowSplitCount]) > Integer.parseInt(date_split)){
					break;
				}
				
				if(vipRightNowSplitCount == (vipLastDateSplit.length - 1)){
					onVIPBindingListener.onEvent(-98, "Don't show this again today");
					return;
				}
				vipRightNowSplitCount++;
				
			}
			
		}
		
	
			
			/*
			 * Http get dialog data manager
			 */ 
			
		final NPVIPHttpClient vipHttpclient = new NPVIPHttpClient(npActivity);
			vipHttpclient.setVIPHttpListener(new NPVIPHttpClient.OnVIPHttpListener() {
				
				@Override
				public void onEvent(int nType, String title, String dialog,
						int commandType) {
					switch(nType){
					case 1:
						// A successful member qualification query goes on to fetch the dialog
						// data, but only when VVIP display is enabled. Otherwise it reports -30.
						if(commandType==NPVIPCommandType.VIPMemberQualifications.getIntValue())
						{	
							if(showVVIPState==0){
								onVIPBindingListener.onEvent(-30, "VVIP closed");
								return;
							}
							vipHttpclient.queryVIPDialogData(AuthHttpClient.AppID);
						}else if (commandType==NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
								processGoldVIPJsonData( dialog,commandType,screenOrientation,onVIPBindingListener);
								
						}else if (commandType==NPVIPCommandType.GameToolsGameBindVIP.getIntValue()) {
							processVIPJsonData( dialog,commandType,screenOrientation,onVIPBindingListener);
						}
						break;
					// Any result code other than 1, -101 or -102 reports -100 to the listener.
					default:
						Log.d("NPGameLog", "VIPCode = "+nType);
							onVIPBindingListener.onEvent(-100, "Data read error");
						break;
					// A -101 on the member qualification query falls back to the gold VIP query,
					// but only when VIP display is on. A -101 on the gold query reports -99.
					case -101:
						// check user qualified or not
						if(commandType==NPVIPCommandType.VIPMemberQualifications.getIntValue())
						{
							if(showVIPState==0){
								onVIPBindingListener.onEvent(-99, "VVIP Not qualified");
								return;
							}
							else if(showVIPState==1){
								vipHttpclient.queryGoldVIPStateAndData(AuthHttpClient.AppID, LocalData.getNPUid(npActivity, true));
							}
						}else if (commandType==NPVIPCommandType.GoldVIPQualifications.getIntValue()) {
							onVIPBindingListener.onEvent(-99, "VIP Not qualified");
						}
						break;
					case -102:
						// check user bind niceid or channel
						onVIPBindingListener.onEvent(-102, "already binding");
						break;
					}
				
				}
			});
			//Connect Web check vip
			vipHttpclient.queryVIPState(AuthHttpClient.AppID, LocalData.getNPUid(npActivity, true));
		
		
	}
	
}
