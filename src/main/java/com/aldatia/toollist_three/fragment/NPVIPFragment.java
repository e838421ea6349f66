/*
 * Builds a VIP menu panel sized to the banner dimensions passed in its arguments, fetches the menu
 * entries over HTTP and shows a spinner until the reply arrives. onCreateView registers the HTTP
 * callback, sends the request, and returns the skeleton from initFragmentUI. A successful reply
 * goes to processVIPMainPageJsonData, which parses and sorts the entries. refreshView then draws
 * them as rows in a pull-to-refresh scroll list. A row click opens the binding, news or gift-code
 * page as an overlay on the root layout, or a dialog that fetches a store link and opens it in a
 * browser. The isRefresh flag and the row container's clickable state are shared between these
 * callbacks and decide whether old views are torn down or rows are locked.
 */
package com.aldatia.toollist_three.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.view.NPVIPBindingPage;
import com.aldatia.toollist_three.view.NPVIPNewsPage;
import com.aldatia.toollist_three.view.NPVIPSerialNumberPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps view references in fields so that asynchronous HTTP and overlay callbacks can reach them
 * later; onDestroyView nulls them, and late callbacks test for that.
 */
public class NPVIPFragment extends Fragment {

	private String TAG = "ToollistVIP";
	private Activity mAct;
	/**
	 * Pixel sizes from the arguments; every layout size below is a fraction of one of these.
	 */
	private int bannerWidth, bannerHeight;
	/**
	 * Only the values 1 and 2 are handled; they decide which banner side the title height, row
	 * padding and text sizes are based on.
	 */
	private int npToolListOrientation; 
	private FrameLayout baseFragmentLayout = null;
	private RelativeLayout baseLodingRelativeLayout = null, baseLodingContentRelativeLayout = null, baseLodingWebviewRelativeLayout = null;
	
	/**
	 * Replaced on every main-page reply; each row's tag is an index into this list, so rows and
	 * list must come from the same reply.
	 */
	private List<NPVIPData> npVIPDataList = null;
	private List<NPVIPData> npVIPContentDataList = null;

	private ToolListHttpClient toollistHttpclient;
	private ProgressBar progressBar = null;
	private WebView mWebView = null;
	private NPToolCustomDialog npToolCustomDialog = null;
	/**
	 * vipTitle is the header text from the "VIP" argument; vipFuncTitle is set to the clicked
	 * row's title and handed to the opened sub-page.
	 */
	private String contentTitle = "", vipTitle = "",  vipFuncTitle = "";
	private int currentVIPLayer = -1, prevVIPLayer = -1;
	/**
	 * True while a pull-to-refresh or binding-triggered reload is pending; the parse methods then
	 * tear down the old list before it is rebuilt, and refreshView or a failed callback clears it.
	 */
	private boolean isRefresh = false; 



	 
	private RelativeLayout baseRelativeLayout = null, baseContentRelativeLayout = null, baseWebViewRelativeLayout = null;
	/**
	 * Rebuilt by every refreshView; its children are made unclickable while an overlay or dialog
	 * is open, so a second page cannot be stacked.
	 */
	private NPChildClickableLinearLayout firstVIPContentLinearLayout = null, secondVIPContentLinearLayout = null;

    
    private Bundle vipDataBundle = null;
    /**
     * Derived once in onCreate from the orientation and passed to the sub-pages.
     */
    private int bannershortside = -1, bannerlongside = -1;
    
	
	private NPVIPBindingPage npvipBindingPage = null;
	private NPVIPNewsPage npvipNewsPage = null;
	private NPVIPSerialNumberPage npvipSerialNumberPage = null;
	/**
	 * Overlay views added to baseFragmentLayout on a row click and removed when their page reports
	 * code 0.
	 */
	private View vipBindingView = null, vipNewsView = null, vipSerialNumberView = null;
    private NPDialogFragment npDialogFragment = null;
    
    private int vipIndex = -1, vipIndexSecond = -1;
	private SwipeRefreshLayout swipeRefreshLayout = null, swipeRefreshContentLayout = null;
	

	/**
	 * On API 23 and later the platform calls this overload; mAct is only set when the context
	 * really is an Activity.
	 */
	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
		if (context instanceof Activity){
		   	mAct = (Activity) context;
		}
	}


	/**
	 * Below API 23 only this Activity overload is called by android.app.Fragment, so mAct is set
	 * here; on newer versions the Context overload already did it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < 23) { // Android 6.0 版本以下
			mAct = activity;
		}
	}




	/**
	 * All sizes and the header title are read here, so the layout code below depends on the
	 * arguments being set before the fragment is created; without them the sizes stay 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			bannerWidth = getArguments().getInt("bannerWidth");
			bannerHeight  = getArguments().getInt("bannerHeight");
			npToolListOrientation = getArguments().getInt("npToolListOrientation");	
			vipTitle = getArguments().getString("VIP");
			// Orientation 1 treats the width as the short side: width 720 and height 1280 give
			// short 720 and long 1280; any other value swaps them.
			if(npToolListOrientation==1){
				bannershortside=bannerWidth;
				bannerlongside=bannerHeight;
			}else{
				bannershortside=bannerHeight;
				bannerlongside=bannerWidth;
			}


		}
	}

	/**
	 * The listener must be registered before the request is sent so the reply has a handler; the
	 * returned layout shows only the title and spinner until that reply arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createVIPHttpClient();
		toollistHttpclient.getGameToolsVVIPMainTitle();
        return initFragmentUI(NPToolListVIPType.VIP_MAIN_PAGE);
	}
	

	/**
	 * Sends a tool-list request through the shared client with the current activity and an empty
	 * extra string.
	 */
	private void aldaTiaToollistApiConnection(ToolListCommandType toolListCommandType, int type){
		toollistHttpclient.toolListHttpConnection(mAct, toolListCommandType, type, "");
	}
	/**
     * 設定ToolListVIPHttpClient的callback
     * */
	private void createVIPHttpClient(){
		// The client is created once and reused; each call replaces its VIP listener.
		if(toollistHttpclient == null) toollistHttpclient = new ToolListHttpClient(mAct);
		toollistHttpclient.setToolVIPHttpListener(new ToolListHttpClient.OnToolVIPListener() {
			
			@Override
			public void onEvent(int code, String message, String responseData, int requestType) {
				switch (code) {
				// Code 1 is treated as success, and only replies to the main-title request are
				// parsed; other request types are ignored.
				case 1:
					if(requestType ==ToolListCommandType.GameToolsVVIPMainTitle.getIntValue()) {
						processVIPMainPageJsonData(responseData, requestType);
					}

					break;
				// On any failure code, a pending pull-to-refresh spinner is stopped; on the first
				// load the progress bar simply stays.
				default:
					Log.d(TAG, "callback code default"+code);
					if(isRefresh && swipeRefreshLayout != null){
						isRefresh = false;
						swipeRefreshLayout.setRefreshing(false);
					}
					break;
				}
			}
		});
	}
	/**
	 * 解析VIP主題目資料
	 * */
	private void processVIPMainPageJsonData(String responseData, int requestType) {
		// onDestroyView nulls this layout, so a reply arriving after the view is gone is dropped
		// here.
		if (baseLodingRelativeLayout == null) { isRefresh = false; return; }
		// A new list each time; if parsing throws midway, the entries parsed so far remain and are
		// shown unsorted.
		npVIPDataList = null;
		npVIPDataList = new ArrayList<NPVIPData> ();

		try {
			JSONObject jsonObject 		= new JSONObject(responseData);
			// LogDate arrives as a string and is parsed to int; a non-numeric value jumps to the
			// catch with an empty list, and refreshView still runs and draws no rows.
			checkUpdateLogdate(Integer.parseInt(jsonObject.getString("LogDate")));
			JSONArray jsonArray 		= new JSONArray(jsonObject.getString("Data"));
			for(int i = 0 ; i < jsonArray.length() ; i++){
				NPVIPData npVIPData = new NPVIPData();
				npVIPData.setVIPTitle(jsonArray.getJSONObject(i).getString("Title"));
				npVIPData.setVIPType(jsonArray.getJSONObject(i).getString("ActionType"));
				npVIPData.setVIPSort(Integer.parseInt(jsonArray.getJSONObject(i).getString("Sort")));
				npVIPData.setVIPSubTitle1(jsonArray.getJSONObject(i).getString("SubTitle1"));
				npVIPData.setVIPSubTitle2(jsonArray.getJSONObject(i).getString("SubTitle2"));
				npVIPDataList.add(npVIPData);
			}	
			
			// Ascending by Sort, so Sort values 3, 1, 2 produce rows in the order 1, 2, 3.
			Collections.sort(npVIPDataList, new Comparator<NPVIPData>() {
				@Override
				public int compare(NPVIPData object1, NPVIPData object2) {
					return object1.getVIPSort() - object2.getVIPSort();
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}
		// On a reload, the old swipe layout is detached and nulled so refreshView creates a new
		// one, and row clicks locked by an opened page are restored.
		if(isRefresh){
			Log.d(TAG, "setRefreshing(false)");
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.removeAllViews();
			swipeRefreshLayout = null;
			baseLodingRelativeLayout.removeAllViews();
			if( firstVIPContentLinearLayout != null)  firstVIPContentLinearLayout.setChildClickable(true);
		} 
		refreshView(NPToolListVIPType.VIP_MAIN_PAGE);  

	}
	/**
	 * 	解析content內容
	 * */
	private void processVIPContentJsonData(String responseData, int requestType) {
		npVIPContentDataList = null;
		npVIPContentDataList = new ArrayList<NPVIPData>();

		try {
			JSONObject jsonObject 		= new JSONObject(responseData);			
			checkUpdateLogdate(jsonObject.getInt("LogDate"));
			JSONArray jsonArray 		= new JSONArray(jsonObject.getString("Data"));
			for(int i = 0 ; i <jsonArray.length(); i++){
				NPVIPData npVipData = new NPVIPData();
				npVipData.setVIPTitle(jsonArray.getJSONObject(i).getString("Title"));
				npVipData.setVIPType(jsonArray.getJSONObject(i).getString("Type"));
				npVipData.setVIPNewPost(jsonArray.getJSONObject(i).getInt("NewPost"));
				npVipData.setVIPUrl(jsonArray.getJSONObject(i).getString("Url"));
				npVIPContentDataList.add(npVipData);
			}	
			
			Collections.sort(npVIPContentDataList, new Comparator<NPVIPData>() {
				@Override
				public int compare(NPVIPData object1, NPVIPData object2) {
					return object1.getVIPSort() - object2.getVIPSort();
				}
			});
			
		} catch (Exception e) {
			Log.d(TAG, "Exception");
			Log.i(TAG, e.toString());
		}

		if(isRefresh){
			swipeRefreshContentLayout.setRefreshing(false);
			swipeRefreshContentLayout.removeAllViews();
			swipeRefreshContentLayout = null;
			baseLodingContentRelativeLayout.removeAllViews();
		}
		refreshView(NPToolListVIPType.VIP_NEWS);


	}
    /**
     * 建立VIP UI
     * */
	private View initFragmentUI(NPToolListVIPType vipLayer) {
        Log.d(TAG, "currentVIPLayer = " + vipLayer);
		currentVIPLayer = vipLayer.getValue();
		if(vipLayer == NPToolListVIPType.VIP_MAIN_PAGE) {
			if(baseFragmentLayout == null) { baseFragmentLayout = new FrameLayout(mAct); }
			FrameLayout.LayoutParams liParams  = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
			baseFragmentLayout.setLayoutParams(liParams);
		}
		
		if(baseRelativeLayout == null) { baseRelativeLayout = new RelativeLayout(mAct); }
		FrameLayout.LayoutParams baseParams  = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
		baseRelativeLayout.setLayoutParams(baseParams);
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
		baseFragmentLayout.addView(baseRelativeLayout);
		

		//建立內容Linear版面配置
		LinearLayout npToolListContentLinearLayout = new LinearLayout(mAct);
		// The column is 90% of the banner width: 1000 px gives 1000 - 100 = 900 px.
		RelativeLayout.LayoutParams contentLinearParams = new RelativeLayout.LayoutParams(bannerWidth-(bannerWidth/10), bannerHeight);
		contentLinearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		npToolListContentLinearLayout.setLayoutParams(contentLinearParams);
		npToolListContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(npToolListContentLinearLayout);

		//建立內容、標題版面配置
		RelativeLayout  titieRelativeLayout= new RelativeLayout (mAct); 
		titieRelativeLayout .setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		LinearLayout.LayoutParams titieParams = null;	
		// The title bar is 2/11 of the short side in both orientations: a short side of 1100 px
		// gives a 200 px bar.
		if(npToolListOrientation==2){
			titieParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight*2/11);
		}else if (npToolListOrientation ==1){
			titieParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerWidth*2/11);
		}
		titieRelativeLayout.setLayoutParams(titieParams);
		npToolListContentLinearLayout.addView(titieRelativeLayout);	
		
		//建立標題文字框
		TextView titieTextView = new TextView(mAct);
		titieTextView.setSingleLine(true);
		titieTextView.setEllipsize(TextUtils.TruncateAt.END);	
		if(npToolListOrientation==2){
			titieTextView.setMaxWidth(bannerWidth*2/3);
		}else if (npToolListOrientation ==1){			
			titieTextView.setMaxWidth(bannerWidth *2/3);
		}
		// 53 is only a starting size; the fitted pixel size computed next replaces it, aimed at
		// 1/11 of the short side, half the bar height.
		titieTextView.setTextSize(53);
		float textSize = 0f;
		
		if(npToolListOrientation==2){
			textSize = NPToolUtils.adjustTvTextHeightSize(titieTextView, bannerHeight/11 ,vipTitle);
		}else if (npToolListOrientation ==1){
			textSize = NPToolUtils.adjustTvTextHeightSize(titieTextView, bannerWidth/11 ,vipTitle);
		}
		titieTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		titieTextView.setText(vipTitle);
		titieTextView.setTextColor(Color.parseColor("#2E2E2E"));
		RelativeLayout.LayoutParams titieTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titieTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titieTextView.setLayoutParams(titieTextParams);
		titieRelativeLayout.addView(titieTextView);


		// Weight 1 makes the loading area fill the column height left under the title bar.
		if(baseLodingRelativeLayout == null) { baseLodingRelativeLayout = new RelativeLayout(mAct); }	
		LinearLayout.LayoutParams baseLodingParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		baseLodingParams.weight = 1.0f;
		baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
		npToolListContentLinearLayout.addView(baseLodingRelativeLayout);
		

		if(progressBar == null){ progressBar = new ProgressBar(mAct);}
        // A generated id lets refreshView find and remove the spinner through findViewById.
        progressBar.setId(ProgressBar.generateViewId());
        RelativeLayout.LayoutParams plParams  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(plParams);
        progressBar.setIndeterminateDrawable(getResources().
        		getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);
        return baseFragmentLayout;
	}

	/**
	 * Draws one row per entry of npVIPDataList whatever layer is passed; the layer only updates
	 * currentVIPLayer.
	 */
	private void refreshView(NPToolListVIPType vipLayer) {
		currentVIPLayer = vipLayer.getValue();
		Log.d(TAG, "vipLayer = " + vipLayer);
        
		// Only the first load removes the spinner; on a reload it was already removed with the old
		// views.
		if(!isRefresh) {
			if( progressBar != null &&  baseLodingRelativeLayout.findViewById(progressBar.getId()) != null ){
				baseLodingRelativeLayout.removeView(progressBar);
				progressBar = null;
			}
		}
		// Cleared before the new list is built, so the next reply is treated as a reload only if a
		// new refresh sets it again.
		isRefresh = false;
		

			// After a reload this is null, so a fresh swipe layout is created; otherwise the
			// existing one is reused.
			if (swipeRefreshLayout == null) {
				swipeRefreshLayout = new SwipeRefreshLayout(mAct);
			}
			RelativeLayout.LayoutParams swipeRefreshParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			swipeRefreshLayout.setLayoutParams(swipeRefreshParams);
			// Pulling down marks a reload and re-sends the main-title request; the reply returns
			// through the listener set in createVIPHttpClient.
			swipeRefreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							isRefresh = true;
							toollistHttpclient.getGameToolsVVIPMainTitle();							
						}
					});
			baseLodingRelativeLayout.addView(swipeRefreshLayout);
        	ScrollView npVIPScorllView = new ScrollView(mAct);
        	npVIPScorllView.setVerticalScrollBarEnabled(false);
        	ViewGroup.LayoutParams scLParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	npVIPScorllView.setLayoutParams(scLParams);
    		swipeRefreshLayout.addView(npVIPScorllView);   	

			
			firstVIPContentLinearLayout = null;
			firstVIPContentLinearLayout = new NPChildClickableLinearLayout(mAct);
			firstVIPContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			firstVIPContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
			firstVIPContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams firstContentParams  = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			firstVIPContentLinearLayout.setLayoutParams(firstContentParams);	
			npVIPScorllView.addView(firstVIPContentLinearLayout);


			//字型設定
			TextView tv = new TextView(mAct); 
			tv.setTextSize(50);
			float textSize = 0;
			// Row text size is fitted once, to 1/14 of the side, using the first title, and then
			// shared by every row. An empty list skips this step.
			if(!npVIPDataList.isEmpty() && npToolListOrientation==2){
				textSize = NPToolUtils.adjustTvTextHeightSize(tv, bannerHeight/14 ,npVIPDataList.get(0).getVIPTitle());
			}else if (!npVIPDataList.isEmpty() && npToolListOrientation ==1){
				textSize = NPToolUtils.adjustTvTextHeightSize(tv, bannerWidth/14 ,npVIPDataList.get(0).getVIPTitle());
			}

			// The tag holds the row's position, which the click listener uses to look up its entry
			// in npVIPDataList.
			int i = 0;
			for (NPVIPData npVIPData : npVIPDataList) {
				//建立新的LinearLayout裝入文字
				LinearLayout contentLinearLayout = new LinearLayout(mAct);
				contentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				contentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				contentLinearLayout.setClickable(true);
				contentLinearLayout.setTag(i);
				i++;
				contentLinearLayout.setOnClickListener(onVIPItemClickListener);		      

				LinearLayout.LayoutParams contentLinearParams = null;

				// Vertical padding is 1/48 of the long side in both orientations: a 1920 px long
				// side gives 40 px above and below.
				if(npToolListOrientation==2){
					contentLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentLinearLayout.setPadding(0, bannerWidth/48 ,0 , bannerWidth/48);
				}else if (npToolListOrientation ==1){
					contentLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentLinearLayout.setPadding(0, bannerHeight/48 ,0 , bannerHeight/48);               
				}
				// Margins are raw pixels, not scaled with the banner.
				contentLinearParams.setMargins(20, 0, 20, 0);
				contentLinearLayout.setLayoutParams(contentLinearParams);


				TextView contentTv = new TextView(mAct);
				contentTv.setSingleLine(true);
				contentTv.setEllipsize(TextUtils.TruncateAt.END);	
				contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
				if(npToolListOrientation==2){
					 contentTv.setMaxWidth(bannerWidth*2/3);
				}else if (npToolListOrientation ==1){			
					 contentTv.setMaxWidth(bannerWidth *2/3);
				}      
				LinearLayout.LayoutParams contentTvParams = null ;
				contentTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentTvParams.setMargins(0, 0, 20, 0);
				contentTv.setLayoutParams(contentTvParams);
				contentTv.setText(npVIPData.getVIPTitle());
				contentTv.setTextColor(Color.parseColor("#2E2E2E"));
				contentLinearLayout.addView(contentTv);

				firstVIPContentLinearLayout.addView(contentLinearLayout);

			}

	}
    
    /**
     * Looks up the clicked entry by tag and dispatches on its type, ignoring case; a type matching
     * none of the four names does nothing, and each matched branch locks the rows until the opened
     * page or dialog ends.
     */
    private View.OnClickListener onVIPItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int clickIndex = (int)v.getTag();
			vipFuncTitle = npVIPDataList.get(clickIndex).getVIPTitle();
			if(npVIPDataList.get(clickIndex).getVIPType().compareToIgnoreCase("VIPDataBind")==0){
				firstVIPContentLinearLayout.setChildClickable(false);
				npvipBindingPage= new NPVIPBindingPage(mAct, npToolListOrientation, bannershortside,bannerlongside, vipFuncTitle, NPGameInfo.toollistVIPListener,
						new NPVIPBindingPage.OnBindingWindowsStateListener() {
					
					@Override
					public void onEvent(int code, String info) {
						// Code 0 closes the page and unlocks the rows; code 899 closes it and
						// reloads the menu with the spinner, and the rows are unlocked again when
						// that reply is parsed.
						if(code==0){
							baseFragmentLayout.removeView(vipBindingView);
							firstVIPContentLinearLayout.setChildClickable(true);
						}else if(code==899){
							baseFragmentLayout.removeView(vipBindingView);
							swipeRefreshLayout.setRefreshing(true);
							isRefresh = true;
							toollistHttpclient.getGameToolsVVIPMainTitle();							
						}
						
					}
				});

				vipBindingView = npvipBindingPage.createBindingView();
				baseFragmentLayout.addView(vipBindingView);
			}else if(npVIPDataList.get(clickIndex).getVIPType().compareToIgnoreCase("VIPNEWMessage")==0){

				//開啟View
				firstVIPContentLinearLayout.setChildClickable(false);
				npvipNewsPage= new NPVIPNewsPage(mAct, npToolListOrientation, bannershortside,bannerlongside, vipFuncTitle,new NPVIPNewsPage.OnNewsWindowsStateListener(){
					
					@Override
					public void onEvent(int code, String info) {
						// Only code 0 is handled: the overlay is removed and the rows unlocked.
						if(code==0){							
							baseFragmentLayout.removeView(vipNewsView);
							firstVIPContentLinearLayout.setChildClickable(true);
						}
						
					}
					
				
				});

				vipNewsView = npvipNewsPage.createNewsView();
				baseFragmentLayout.addView(vipNewsView);

			}else if(npVIPDataList.get(clickIndex).getVIPType().compareToIgnoreCase("VIPGiftCodeCenter")==0){

				//開啟View
				firstVIPContentLinearLayout.setChildClickable(false);
				npvipSerialNumberPage = new NPVIPSerialNumberPage(mAct, npToolListOrientation, bannershortside,bannerlongside, vipFuncTitle, npVIPDataList.get(clickIndex).getVIPSubTitle1(),
						npVIPDataList.get(clickIndex).getVIPSubTitle2(),new NPVIPSerialNumberPage.OnSerialNumberListener(){
					
					@Override
					public void onEvent(int code, String info) {
						if(code==0){
							baseFragmentLayout.removeView(vipSerialNumberView);
							firstVIPContentLinearLayout.setChildClickable(true);
						}
						
					}
					
				});

				vipSerialNumberView = npvipSerialNumberPage.createSerialNumberView();
				baseFragmentLayout.addView(vipSerialNumberView);
			}else if(npVIPDataList.get(clickIndex).getVIPType().compareToIgnoreCase("VIPMarket")==0){

				//開啟彈窗
				firstVIPContentLinearLayout.setChildClickable(false);				
				// The dialog cannot be cancelled, so only its two buttons end it and unlock the
				// rows.
				npDialogFragment=null;
				npDialogFragment=new NPDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
				bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
				bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
				npDialogFragment.setArguments(bundle);
				npDialogFragment.setCancelable(false);

				npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						npDialogFragment.dismiss();
						firstVIPContentLinearLayout.setChildClickable(true);   							
					}
				});
				npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {	                					
						// The rows are unlocked at once, while the dialog stays open until the
						// store reply opens the browser and dismisses it.
						callVIPStoreApi();
						firstVIPContentLinearLayout.setChildClickable(true); 
					}

				});


				npDialogFragment.show(mAct.getFragmentManager(), "TAG");
			}


		}
	};
	
	/**
	 * Calls WebView.onPause through reflection when a WebView is held; any reflection error is
	 * logged, and the reference is dropped either way.
	 */
	public void refreshPage(){

		if(mWebView!=null){
			try {
				Class.forName("android.webkit.WebView")
				.getMethod("onPause", (Class[]) null)
				.invoke(mWebView, (Object[]) null);

			} catch (Exception e) {
				Log.i(TAG, e.toString());				
			}
			mWebView = null;
		}
		

	}
	/**
	 * VIP畫面關閉呼叫
	 * */
	@Override
	public void onDestroyView() {
		// Nulling the loading layout here is what makes processVIPMainPageJsonData ignore replies
		// that arrive later, since the HTTP client and its listener are kept.
		super.onDestroyView();
		baseFragmentLayout.removeAllViews();
		baseLodingRelativeLayout.removeAllViews();
		baseFragmentLayout = null ;
		baseRelativeLayout = null;
		baseContentRelativeLayout = null;
		baseWebViewRelativeLayout = null;
		baseLodingRelativeLayout = null;
		baseLodingContentRelativeLayout = null;
		baseLodingWebviewRelativeLayout = null;
		npVIPDataList = null;
		npVIPContentDataList = null;
		progressBar = null;
		npToolCustomDialog = null;
		mWebView = null;
		swipeRefreshLayout = null;
		swipeRefreshContentLayout = null;

		firstVIPContentLinearLayout = null;
		secondVIPContentLinearLayout = null;
		
	}
	

	/**
	 * Sends one tracking event carrying the game uid, app id and the given item and type.
	 */
	private void eventTrackVIP(String item, String type){
		Log.d(TAG, "eventTrackVIP start");
		AldaTiaEvent npEvent = new AldaTiaEvent(mAct);
		Bundle params = new Bundle();
		params.putString("gameuid", LocalData.getNPGameUid(mAct, true));
		params.putString("NPAPPID", AuthHttpClient.AppID );
		params.putString("Item", item );
		params.putString("Type", type );
		npEvent.logEvent("EventFiveStarTrackBoard", params);
		Log.d(TAG, "eventTrackVIP end");
	}
	
	/** VIP 前往商店
	 */
	private void callVIPStoreApi(){
		if(toollistHttpclient== null) toollistHttpclient = new ToolListHttpClient(mAct);

		toollistHttpclient.setVIPStoreHttpListener(new ToolListHttpClient.OnVIPStoreListener() {

			@Override
			public void onEvent(int code, String message, String responseData, int requestType) {
				if(code ==1 ){
					if(requestType == ToolListCommandType.VIPStoreLink.getIntValue()){
						processVIPStoreJsonData(responseData, requestType);
					}
				}else{
					Log.d(TAG,"callback Code "+code+" , Message "+message);  
				}
			}
		});

		toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.VIPStoreLink,  -1 , "");
	}


	/**
	 * Data is itself a JSON string holding the Url; the dialog is only dismissed after the browser
	 * intent starts, so a parse error or missing browser logs the exception and leaves the dialog
	 * open.
	 */
	private void processVIPStoreJsonData(String responseData, int requestType){			
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			JSONObject dataJsonObject = new JSONObject(jsonObject.getString("Data"));
			String url = dataJsonObject.getString("Url"); 			
			startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(url)));
			npDialogFragment.dismiss();

        } catch (Exception e) {
			Log.d(TAG,"Exception");
			Log.i(TAG, e.toString());  			
		}
	}

	
	/**
	 * 檢查版本
	 * */
	private void checkUpdateLogdate(int serverLogdate) {
		String localData = LocalData.getToollistLogdate(mAct, false);
		if(!localData.equalsIgnoreCase("")){
			try {
				JSONObject jsData = new JSONObject(LocalData.getToollistLogdate(mAct, true));
				int localLogDate = Integer.valueOf(jsData.getString("NP9SVIPLOGDATE")).intValue();
				if(localLogDate < serverLogdate ){
					jsData.put("NP9SVIPLOGDATE", serverLogdate);
					LocalData.saveToollistLogdate(mAct, jsData.toString());
				}
			} catch (Exception e) {
				Log.d(TAG, "Exception = "+e.toString());
			}
		}


	}

}
