/*
 * Shows a dimmed, centered tool-list dialog whose views are all built in code. The dialog has a
 * close bar, a FrameLayout that hosts one Fragment per bookmark type, and a scrolling row
 * (portrait) or column (landscape) of square tab buttons. onCreate runs in a fixed order:
 * StartCount sizes everything from the display metrics, the orientation is read, initFragment
 * creates the Fragments and adds the first one, and only then does portraitUI or landScapeUI build
 * the views around the same contentFrameLayout. Bookmark order, titles and bitmaps all come from
 * the shared NPPlayGameSDK.npBookMarkDataList, and each button's tag keeps its list index so
 * changeTab can swap its pressed and released bitmaps. Picking another tab replaces the Fragment,
 * picking the same tab reattaches it, and opening the group or VIP tab clears its red dot and
 * stores a logdate through LocalData. QR scan results are passed on to the member Fragment.
 */
package com.aldatia.toollist_three.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.fragment.NPBannerFragment;
import com.aldatia.toollist_three.fragment.NPBoardFragment;
import com.aldatia.toollist_three.fragment.NPMemberFragment;
import com.aldatia.toollist_three.fragment.NPSuggestFragment;
import com.aldatia.toollist_three.fragment.NPVIPFragment;
import com.aldatia.toollist_three.icon.NPToolList;
import com.aldatia.toollist_three.tool.NPBitmapUtils;
import com.aldatia.toollist_three.tool.NPResolutionCounter;
import com.aldatia.toollist_three.tool.NPToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything depends on NPPlayGameSDK.npBookMarkDataList being filled before launch. When it is
 * null, initFragment adds no Fragment and both UI builders return only the close bar. onResume
 * then finishes the Activity when the list is null or empty.
 */
public class NPToolListActivity extends Activity {
    private static final String TAG = "ToolMenu";
	
	/**
	 * The field is static, so it is shared by every instance of this Activity and replaced by a
	 * new NPBitmapUtils on each onCreate. onDestroy does not clear it.
	 */
	public static NPBitmapUtils npBitmapUtils;
	
	//Logic
	private FrameLayout contentFrameLayout = null;
	
	//Button
	private Button bannerBtn, boardBtn, memberBtn, suggestBtn, vipBtn;
	/**
	 * Tab indexes are used by mTabSelect and changeTab. mTabSelect starts at -1, so no tab is
	 * selected when initFragment selects nothing.
	 */
	final int TAB_BANNER = 0;
	/**
	 * These values are the case labels in changeTab and the values stored in mTabSelect, so they
	 * must stay distinct and must not equal the starting value of -1.
	 */
	final int TAB_BOARD = 1;
	final int TAB_MEMBER = 2;
	final int TAB_SUGGEST = 3;
	final int TAB_VIP = 4;
	
	//Fragment
	private NPBannerFragment bannerFragment = null;
	/**
	 * initFragment sets each Fragment field only when its bookmark type appears in the list;
	 * otherwise the field stays null. A button is built only for a type that also got a Fragment,
	 * so a click never leads changeTab to a tab without one. The one exception is VIP, whose
	 * Fragment exists even when no VIP button is built.
	 */
	private NPBoardFragment boardFragment = null;
	private NPMemberFragment memberFragment = null;
	private NPSuggestFragment suggestFragment = null;
	private NPVIPFragment vipFragment = null;

	//Tab
	int mTabSelect = -1;//Tab select
	
	//Member use
	private String roleID = "";
	private String serverID = "";
	
	//Counter
	private int npToolListOrientation = -1;
	/**
	 * StartCount sets these pixel sizes once, and both UI builders and initFragment's argument
	 * bundle read them. They stay 0 until StartCount runs, which is why onCreate calls it before
	 * initFragment.
	 */
	private int baseDialogWidth, baseDialogHeight, bannerWidth, bannerHeight, menuListHeight, menuListWidth, barWidth, barHeight, cancelBtnWidth;
	
	//RedDot
	private ImageView redDotNewGroup = null;
	/**
	 * A red dot is created only when the matching new-message flag is set while the buttons are
	 * built. changeTab checks each dot for null before hiding it.
	 */
	private ImageView redDotNewVIP = null;
	
	//ScanningResult
	public static final int REQUEST_CODE_SCAN_GALLERY = 5114; 
	/**
	 * onActivityResult and parseActivityResult both match this request code before treating a
	 * result as a QR scan.
	 */
	public static final int TOOLLIST_QRCODE = 120374;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Because null is passed instead of savedInstanceState, the framework has no saved state
        // to restore Fragments from. The Fragments that initFragment adds are therefore the only
        // ones.
        super.onCreate(null);

        setBackgrandAlpha();
        Log.d(TAG, "NPToolListActivity onCreate");

        //new UI Bitmap by itself
        npBitmapUtils = new NPBitmapUtils(this);
        
        //counter view width&height
        StartCount();
        
        //getOrientation
        getConfigurationOrientation();
        
        // initFragment must run before the UI is built, because it creates contentFrameLayout and
        // gives it an id that the builders place in the layout. The add transaction's commit() is
        // asynchronous, so the Fragment is attached only after setContentView has put its
        // container in place.
        initFragment(savedInstanceState);
        
        // If building or setting the view throws IllegalStateException, the Activity closes
        // instead of crashing.
        try{
        	if(npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE){
        		setContentView(landScapeUI());
        	}else if(npToolListOrientation == Configuration.ORIENTATION_PORTRAIT){
        		setContentView(portraitUI());
        	}else{
        		// Any orientation other than landscape or portrait, such as undefined, gets no
        		// content view at all; the value is only logged.
        		Log.i(TAG, "Orientation = "+npToolListOrientation);
        	}
        }catch(IllegalStateException e){
        	Log.i(TAG, "IllegalStateException = "+e.toString());
        	this.finish();
        }
    }
    
    private void setBackgrandAlpha() {
		WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
		// dimAmount ranges from 0 (no dim) to 1 (fully dark), so 0.5 half-darkens whatever lies
		// behind this window. It only takes effect together with FLAG_DIM_BEHIND, which is added
		// below.
		mLayoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(mLayoutParams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
    
    private void initFragment(Bundle savedInstanceState){
    	// An existing contentFrameLayout is reused, but it still gets a newly generated id on
    	// every call.
    	if(contentFrameLayout == null){
    		contentFrameLayout = new FrameLayout(this);
    	}
    	// The add transactions below find the container by this id, so the id must be set before
    	// they are built.
    	contentFrameLayout.setId(FrameLayout.generateViewId());

    	// When the list is null, the method returns before creating any Fragment, and mTabSelect
    	// stays at -1.
    	if(NPPlayGameSDK.npBookMarkDataList == null){
    		Log.d(TAG, "npBookMarkDataList is null");
    		return;
    	}
    	
    	// Shared arguments for every tab Fragment: sizes, orientation and each bookmark's title by type.
    	final Bundle bundle = new Bundle();
    	// All Fragments share this single Bundle instance as their arguments.
    	bundle.putInt("bannerWidth", bannerWidth);
    	bundle.putInt("bannerHeight", bannerHeight);
    	bundle.putInt("npToolListOrientation", npToolListOrientation);
    	
    	// The title is stored under the type string exactly as written, while the matching below
    	// ignores case. Types "Banner" and "banner" would therefore give two keys but pick the
    	// same branch. If the same key appears twice, the later title replaces the earlier one.
    	for(int i = 0; i<NPPlayGameSDK.npBookMarkDataList.size(); i++){
    		bundle.putString(NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkTitle());
    	}
    	
    	// Create a Fragment for each bookmark; the first bookmark's Fragment is shown and its tab selected.
    	for(int i = 0; i<NPPlayGameSDK.npBookMarkDataList.size(); i++){
    		String bookMarkType = NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType();
			// equalsIgnoreCase lets "banner", "Banner" and "BANNER" all pick this branch.
			if(bookMarkType.equalsIgnoreCase("Banner")){
				bannerFragment = new NPBannerFragment();
				bannerFragment.setArguments(bundle); // bundle
				// Only the bookmark at index 0 gets its Fragment added and its tab selected. If
				// index 0 is "Active6", "Active7" or an unknown type, nothing is added and
				// mTabSelect stays at its default of -1, no tab.
				if (i == 0) { // first time focus.
					getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), bannerFragment).commit();
					mTabSelect = TAB_BANNER;	
				}
			}
			else if(bookMarkType.equalsIgnoreCase("9sGroup")){
				boardFragment = new NPBoardFragment();
				boardFragment.setArguments(bundle); // bundle
				if (i == 0) {
					getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), boardFragment).commit();
					mTabSelect = TAB_BOARD;	
				}
			}
    		else if(bookMarkType.equalsIgnoreCase("Account")){
    			memberFragment = new NPMemberFragment();
    			memberFragment.setArguments(bundle); // bundle
    			if (i == 0) {
    				getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), memberFragment).commit();
    				mTabSelect = TAB_MEMBER;
    			}
			}
    		else if(bookMarkType.equalsIgnoreCase("9sCs")){
    			suggestFragment = new NPSuggestFragment();
    			suggestFragment.setArguments(bundle); // bundle
    			if (i == 0) {
    				getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), suggestFragment).commit();
    				mTabSelect = TAB_SUGGEST;
    			}
			}
    		else if(bookMarkType.equalsIgnoreCase("VIP")){
    			vipFragment = new NPVIPFragment();
    			vipFragment.setArguments(bundle); // bundle
    			if (i == 0) {
    				getFragmentManager().beginTransaction().add(contentFrameLayout.getId(), vipFragment).commit();
    				mTabSelect = TAB_VIP;
    			}
			}
    		else if(bookMarkType.equalsIgnoreCase("Active6")){
    			//active
			}
    		else if(bookMarkType.equalsIgnoreCase("Active7")){
    			//active
			}
    	}
    }
    
    private View portraitUI(){
    	// The portrait layout stacks three parts, top to bottom, inside a centered box of
    	// baseDialogWidth by baseDialogHeight: the close bar, the Fragment container, and a
    	// horizontal row of buttons. The heights add up because StartCount sets barHeight to
    	// baseDialogHeight - bannerHeight - menuListHeight.
    	RelativeLayout 	outsideLayout = new RelativeLayout(this);
    	RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	outsideLayout.setLayoutParams(outsideParams);
    	
    	LinearLayout wholeLayout = new LinearLayout(this);
    	// The outer layout fills the whole window, so CENTER_IN_PARENT keeps the dialog box
    	// centered and the dimmed window shows around it.
    	RelativeLayout.LayoutParams wholeLayoutParams = new RelativeLayout.LayoutParams(baseDialogWidth, baseDialogHeight);
    	wholeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	wholeLayout.setLayoutParams(wholeLayoutParams);
    	wholeLayout.setOrientation(LinearLayout.VERTICAL);
    	outsideLayout.addView(wholeLayout);
    	
    	RelativeLayout topButtonBarLayout = new RelativeLayout(this);
    	RelativeLayout.LayoutParams topButtonBarParams = new RelativeLayout.LayoutParams(barWidth, barHeight);
    	topButtonBarLayout.setLayoutParams(topButtonBarParams);
    	wholeLayout.addView(topButtonBarLayout);
    	
    	Button closeButton = new Button(this);
    	closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "toollist_btn_close"));
    	RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(cancelBtnWidth, cancelBtnWidth);
    	// The square close button is vertically centered in the bar and pinned to its right edge.
    	// Clicking it only calls finish().
    	cancelButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	closeButton.setLayoutParams(cancelButtonParams);
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	topButtonBarLayout.addView(closeButton);
    	
    	LinearLayout topWhiteLayer = new LinearLayout(this);
    	topWhiteLayer.setBackgroundColor(Color.parseColor("#F4F4F4"));
    	// This layer's height is the container height plus the button-row height, so the container
    	// and the row fill it exactly.
    	LinearLayout.LayoutParams topWhiteLayerParams = new LinearLayout.LayoutParams(baseDialogWidth, bannerHeight+menuListHeight);
    	topWhiteLayer.setLayoutParams(topWhiteLayerParams);
    	topWhiteLayer.setOrientation(LinearLayout.VERTICAL);
    	wholeLayout.addView(topWhiteLayer);

    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
    	contentFrameLayout.setLayoutParams(params);
    	// ViewGroup.addView throws IllegalStateException if contentFrameLayout already has a
    	// parent. That is one source of the exception that onCreate catches.
    	topWhiteLayer.addView(contentFrameLayout);
    	
    	HorizontalScrollView btnScrollView = new HorizontalScrollView(this);
		btnScrollView.setBackgroundColor(Color.parseColor("#2E2E2E"));
		btnScrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout.LayoutParams btnScrollViewParams = new LinearLayout.LayoutParams(menuListWidth, menuListHeight);
		btnScrollView.setLayoutParams(btnScrollViewParams);
		topWhiteLayer.addView(btnScrollView);
		
		LinearLayout btnlinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams btnlinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, menuListHeight);
		btnlinearLayout.setLayoutParams(btnlinearLayoutParams);
		btnlinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnScrollView.addView(btnlinearLayout);
    	
    	// With no list, the dialog returns with only the close bar, an empty container and an
    	// empty button row.
    	if(NPPlayGameSDK.npBookMarkDataList == null){
    		Log.d(TAG, "npBookMarkDataList is null");
    		return outsideLayout;
    	}
		
    	// Each bookmark gets a square cell menuListHeight on a side, with menuListHeight/10 of
    	// margin on the left and right. For example, a value of 120 gives 12px margins, so each
    	// cell takes 144px of the row. A cell is added even when no button goes into it, as with
    	// Active6, Active7 or VIP for a non-VIP player, so an empty slot remains.
    	for(int i = 0; i<NPPlayGameSDK.npBookMarkDataList.size(); i++){
    		RelativeLayout relativeLayout = new RelativeLayout(this);
        	LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
        	relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        	relativeLayoutParams.setMargins(menuListHeight/10, 0, menuListHeight/10, 0);
        	relativeLayout.setLayoutParams(relativeLayoutParams);
        	btnlinearLayout.addView(relativeLayout);
        	
    		String bookMarkType = NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType();
    		if(bookMarkType.equalsIgnoreCase("Banner")){
    			// A button that already exists is reused and moved into the new cell.
    			if(bannerBtn == null){
    				bannerBtn = new Button(this);
    			}
    	    	
    			// onClickListener compares a clicked view against this generated id. changeTab
    			// uses the tag, which is the list index i, to fetch this bookmark's bitmaps.
    			bannerBtn.setId(Button.generateViewId());
    			bannerBtn.setTag(i);
    	    	
    	    	// Only index 0 starts out pressed, which matches initFragment adding and selecting
    	    	// the Fragment at index 0.
    	    	if(i == 0){
    	    		bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	LinearLayout.LayoutParams tmpHorizontalParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
    	    	tmpHorizontalParams.gravity = Gravity.CENTER_HORIZONTAL;
    	        bannerBtn.setLayoutParams(tmpHorizontalParams);
    	        bannerBtn.setOnClickListener(onClickListener);
    	        relativeLayout.addView(bannerBtn);
			}
			else if(bookMarkType.equalsIgnoreCase("9sGroup")){
				if(boardBtn == null){
    				boardBtn = new Button(this);
    			}
    	    	
    			boardBtn.setId(Button.generateViewId());
    			boardBtn.setTag(i);
    	    	
    	    	if(i == 0){
    	    		boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	LinearLayout.LayoutParams tmpHorizontalParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
    	    	tmpHorizontalParams.gravity = Gravity.CENTER_HORIZONTAL;
    	    	boardBtn.setLayoutParams(tmpHorizontalParams);
    	    	boardBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(boardBtn);

    	    	// The dot is 1/5 of the cell, aligned right and centered vertically, with a right
    	    	// margin of 1/10. With menuListHeight 120 that is a 24px dot 12px from the edge.
    	    	// It is added after the button, so RelativeLayout draws it on top.
    	    	if(NPToolList.isGroupNewMessage){
    	    		redDotNewGroup = null;
    				redDotNewGroup = new ImageView(this);
    				redDotNewGroup.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "reddot"));
    				
    				RelativeLayout.LayoutParams redDotNewGroupParams = new RelativeLayout.LayoutParams(menuListHeight/5, menuListHeight/5);
    				redDotNewGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    				redDotNewGroupParams.addRule(RelativeLayout.CENTER_VERTICAL);
    				redDotNewGroupParams.setMargins(0, 0, menuListHeight/10, 0);
    				redDotNewGroup.setLayoutParams(redDotNewGroupParams);
    				
    				relativeLayout.addView(redDotNewGroup);
    			}
			}
    		else if(bookMarkType.equalsIgnoreCase("Account")){
    			if(memberBtn == null){
    				memberBtn = new Button(this);
    			}
    	    	
    			memberBtn.setId(Button.generateViewId());
    			memberBtn.setTag(i);
    	    	
    	    	if(i == 0){
    	    		memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	LinearLayout.LayoutParams tmpHorizontalParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
    	    	tmpHorizontalParams.gravity = Gravity.CENTER_HORIZONTAL;
    	    	memberBtn.setLayoutParams(tmpHorizontalParams);
    	    	memberBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(memberBtn);
			}
    		else if(bookMarkType.equalsIgnoreCase("9sCs")){
    			if(suggestBtn == null){
    				suggestBtn = new Button(this);
    			}
    			
    			suggestBtn.setId(Button.generateViewId());
    			suggestBtn.setTag(i);
    	    	
    	    	if(i == 0){
    	    		suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	LinearLayout.LayoutParams tmpHorizontalParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
    	    	tmpHorizontalParams.gravity = Gravity.CENTER_HORIZONTAL;
    	    	suggestBtn.setLayoutParams(tmpHorizontalParams);
    	    	suggestBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(suggestBtn);
			}
    		else if(bookMarkType.equalsIgnoreCase("VIP")){
    			// Non-VIP players get no VIP button, so vipBtn stays null. onClickListener and the
    			// reset in changeTab both check it for null.
    			if(NPPlayGameSDK.isVIPPlayer){
    				if(vipBtn == null){
    					vipBtn = new Button(this);
    				}
    				
    				vipBtn.setId(Button.generateViewId());
        			vipBtn.setTag(i);
        	    	
        	    	if(i == 0){
        	    		vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
        	    	}else{
        	    		vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
        	    	}
        	    	
        	    	LinearLayout.LayoutParams tmpHorizontalParams = new LinearLayout.LayoutParams(menuListHeight, menuListHeight);
        	    	tmpHorizontalParams.gravity = Gravity.CENTER_HORIZONTAL;
        	    	vipBtn.setLayoutParams(tmpHorizontalParams);
        	    	vipBtn.setOnClickListener(onClickListener);
        	    	relativeLayout.addView(vipBtn);

        	    	if(NPToolList.isVIPNewMessage){
        	    		redDotNewVIP = null;
        				redDotNewVIP = new ImageView(this);
        				redDotNewVIP.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "reddot"));
        				
        				RelativeLayout.LayoutParams redDotNewVIPParams = new RelativeLayout.LayoutParams(menuListHeight/5, menuListHeight/5);
        				redDotNewVIPParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        				redDotNewVIPParams.addRule(RelativeLayout.CENTER_VERTICAL);
        				redDotNewVIPParams.setMargins(0, 0, menuListHeight/10, 0);
        				redDotNewVIP.setLayoutParams(redDotNewVIPParams);
        				
        				relativeLayout.addView(redDotNewVIP);
        			}
				}
			}
    		else if(bookMarkType.equalsIgnoreCase("Active6")){
    			//active
    		}
    		else if(bookMarkType.equalsIgnoreCase("Active7")){
    			//active
    		}
    	}
		
		return outsideLayout;
    }
    
    private View landScapeUI(){
    	// The landscape layout puts the close bar on top and, below it, a vertical button column
    	// menuListWidth wide on the left with the Fragment container to its right. StartCount sets
    	// barHeight to baseDialogHeight - bannerHeight, and the column's height equals
    	// bannerHeight.
    	RelativeLayout 	outsideLayout = new RelativeLayout(this);
    	RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	outsideLayout.setLayoutParams(outsideParams);
    	
    	LinearLayout wholeLayout = new LinearLayout(this);
    	RelativeLayout.LayoutParams wholeLayoutParams = new RelativeLayout.LayoutParams(baseDialogWidth, baseDialogHeight);
    	wholeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	wholeLayout.setLayoutParams(wholeLayoutParams);
    	wholeLayout.setOrientation(LinearLayout.VERTICAL);
    	outsideLayout.addView(wholeLayout);
    	
    	RelativeLayout topButtonBarLayout = new RelativeLayout(this);
    	RelativeLayout.LayoutParams topButtonBarParams = new RelativeLayout.LayoutParams(barWidth, barHeight);
    	topButtonBarLayout.setLayoutParams(topButtonBarParams);
    	wholeLayout.addView(topButtonBarLayout);
    	
    	Button closeButton = new Button(this);
    	closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "toollist_btn_close"));
    	RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(cancelBtnWidth, cancelBtnWidth);
    	cancelButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	closeButton.setLayoutParams(cancelButtonParams);
    	topButtonBarLayout.addView(closeButton);
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	LinearLayout topWhiteLayer = new LinearLayout(this);
    	topWhiteLayer.setBackgroundColor(Color.parseColor("#F4F4F4"));
    	// The layer is horizontal and only bannerHeight tall, because the buttons sit beside the
    	// container rather than below it.
    	LinearLayout.LayoutParams topWhiteLayerParams = new LinearLayout.LayoutParams(baseDialogWidth, bannerHeight);
    	topWhiteLayer.setLayoutParams(topWhiteLayerParams);
    	topWhiteLayer.setOrientation(LinearLayout.HORIZONTAL);
    	wholeLayout.addView(topWhiteLayer);
    	
    	ScrollView btnScrollView = new ScrollView(this);
    	btnScrollView.setVerticalScrollBarEnabled(false);
		btnScrollView.setBackgroundColor(Color.parseColor("#2E2E2E"));
		// StartCount sets menuListHeight equal to bannerHeight in landscape, so the column is
		// exactly as tall as the container.
		LinearLayout.LayoutParams btnScrollViewParams = new LinearLayout.LayoutParams(menuListWidth, menuListHeight);
		btnScrollView.setLayoutParams(btnScrollViewParams);
		topWhiteLayer.addView(btnScrollView);
		
		LinearLayout btnlinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams btnlinearLayoutParams = new LinearLayout.LayoutParams(menuListWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		btnlinearLayout.setLayoutParams(btnlinearLayoutParams);
		btnlinearLayout.setOrientation(LinearLayout.VERTICAL);
		btnScrollView.addView(btnlinearLayout);
    	
    	if(NPPlayGameSDK.npBookMarkDataList == null){
    		Log.d(TAG, "npBookMarkDataList is null");
    		return outsideLayout;
    	}
		
    	for(int i = 0; i<NPPlayGameSDK.npBookMarkDataList.size(); i++){
    		RelativeLayout relativeLayout = new RelativeLayout(this);
        	// Each cell is a square menuListWidth on a side, with a top margin of
        	// menuListWidth/10. With 100 that means 100x100 cells spaced 10px apart, and the
        	// ScrollView scrolls once the total exceeds the column height.
        	LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(menuListWidth, menuListWidth);
        	relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        	relativeLayoutParams.topMargin = menuListWidth/10;
        	relativeLayout.setLayoutParams(relativeLayoutParams);
        	btnlinearLayout.addView(relativeLayout);
        	
    		String bookMarkType = NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkType();
    		if(bookMarkType.equalsIgnoreCase("Banner")){
    			if(bannerBtn == null){
    				bannerBtn = new Button(this);
    			}
    	    	
    			bannerBtn.setId(Button.generateViewId());
    			Log.d(TAG, "bannerBtn setId = " + Button.generateViewId());
    			Log.d(TAG, "bannerBtn getId = " + bannerBtn.getId());
    			// As in portrait, the tag holds the list index that changeTab uses to look up
    			// bitmaps.
    			bannerBtn.setTag(i);
    	    	
    	    	// The first bookmark starts pressed, matching the tab that initFragment selected.
    	    	if(i == 0){
    	    		bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	RelativeLayout.LayoutParams tmpHorizontalParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
    	    	bannerBtn.setLayoutParams(tmpHorizontalParams);
    	    	bannerBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(bannerBtn);
			}
			else if(bookMarkType.equalsIgnoreCase("9sGroup")){
				if(boardBtn == null){
    				boardBtn = new Button(this);
    			}
    	    	
    			boardBtn.setId(Button.generateViewId());
    			Log.d(TAG, "boardBtn setId = " + Button.generateViewId());
    			Log.d(TAG, "boardBtn getId = " + boardBtn.getId());
    			boardBtn.setTag(i);
    	    	
    	    	if(i == 0){
    	    		boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	RelativeLayout.LayoutParams tmpHorizontalParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
    	    	boardBtn.setLayoutParams(tmpHorizontalParams);
    	    	boardBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(boardBtn);
    	    	
    	    	// The red dot is scaled from menuListWidth, the cell side in this layout: 1/5 of
    	    	// it wide, 1/10 of it from the right edge.
    	    	if(NPToolList.isGroupNewMessage){
    	    		redDotNewGroup = null;
    				redDotNewGroup = new ImageView(this);
    				redDotNewGroup.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "reddot"));
    				
    				RelativeLayout.LayoutParams redDotNewGroupParams = new RelativeLayout.LayoutParams(menuListWidth/5, menuListWidth/5);
    				redDotNewGroupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    				redDotNewGroupParams.addRule(RelativeLayout.CENTER_VERTICAL);
    				redDotNewGroupParams.setMargins(0, 0, menuListWidth/10, 0);
    				redDotNewGroup.setLayoutParams(redDotNewGroupParams);
    				
    				relativeLayout.addView(redDotNewGroup);
    			}
			}
    		else if(bookMarkType.equalsIgnoreCase("Account")){
    			if(memberBtn == null){
    				memberBtn = new Button(this);
    			}
    	    	
    			memberBtn.setId(Button.generateViewId());
    			Log.d(TAG, "memberBtn setId = " + Button.generateViewId());
    			Log.d(TAG, "memberBtn getId = " + memberBtn.getId());
    			memberBtn.setTag(i);
    	    	
    	    	if(i == 0){
    	    		memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	RelativeLayout.LayoutParams tmpHorizontalParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
    	    	memberBtn.setLayoutParams(tmpHorizontalParams);
    	    	memberBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(memberBtn);
			}
    		else if(bookMarkType.equalsIgnoreCase("9sCs")){
    			if(suggestBtn == null){
    				suggestBtn = new Button(this);
    			}
    			
    			suggestBtn.setId(Button.generateViewId());
    			Log.d(TAG, "suggestBtn setId = " + Button.generateViewId());
    			Log.d(TAG, "suggestBtn getId = " + suggestBtn.getId());
    			suggestBtn.setTag(i);
    	    	
    	    	if(i == 0){
    	    		suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
    	    	}else{
    	    		suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
    	    	}
    	    	
    	    	RelativeLayout.LayoutParams tmpHorizontalParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
    	    	suggestBtn.setLayoutParams(tmpHorizontalParams);
    	    	suggestBtn.setOnClickListener(onClickListener);
    	    	relativeLayout.addView(suggestBtn);
			}
    		else if(bookMarkType.equalsIgnoreCase("VIP")){
    			// The VIP button is again built only for VIP players; otherwise the cell stays
    			// empty.
    			if(NPPlayGameSDK.isVIPPlayer){
    				if(vipBtn == null){
    					vipBtn = new Button(this);
    				}
    				
    				vipBtn.setId(Button.generateViewId());
    				Log.d(TAG, "vipBtn setId = " + Button.generateViewId());
    				Log.d(TAG, "vipBtn getId = " + vipBtn.getId());
        			vipBtn.setTag(i);
        	    	
        	    	if(i == 0){
        	    		vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapPressed()));
        	    	}else{
        	    		vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get(i).getBookmarkBitmapRelease()));
        	    	}
        	    	
        	    	RelativeLayout.LayoutParams tmpHorizontalParams = new RelativeLayout.LayoutParams(menuListWidth, menuListWidth);
        	    	vipBtn.setLayoutParams(tmpHorizontalParams);
        	    	vipBtn.setOnClickListener(onClickListener);
        	    	relativeLayout.addView(vipBtn);
        	    	
        	    	if(NPToolList.isVIPNewMessage){
        	    		redDotNewVIP = null;
        				redDotNewVIP = new ImageView(this);
        				redDotNewVIP.setBackgroundResource(NPToolUtils.getIDFromDrawable(this, "reddot"));
        				
        				RelativeLayout.LayoutParams redDotNewVIPParams = new RelativeLayout.LayoutParams(menuListWidth/5, menuListWidth/5);
        				redDotNewVIPParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        				redDotNewVIPParams.addRule(RelativeLayout.CENTER_VERTICAL);
        				redDotNewVIPParams.setMargins(0, 0, menuListWidth/10, 0);
        				redDotNewVIP.setLayoutParams(redDotNewVIPParams);
        				
        				relativeLayout.addView(redDotNewVIP);
        			}
				}
			}
    		else if(bookMarkType.equalsIgnoreCase("Active6")){
    			//active
    		}
    		else if(bookMarkType.equalsIgnoreCase("Active7")){
    			//active
    		}
    	}

    	// The container is added after the loop, so it sits to the right of the button column. The
    	// null-list return above skips this step, so a landscape dialog with no list has no
    	// container at all.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
    	contentFrameLayout.setLayoutParams(params);
    	topWhiteLayer.addView(contentFrameLayout);
		
    	return outsideLayout;
    }
    
    private void getConfigurationOrientation(){
    	// Configuration.orientation holds ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or another
    	// value such as undefined, and onCreate handles only the first two.
    	npToolListOrientation = getResources().getConfiguration().orientation;
    }  
    
    /**
     * NPResolutionCounter is always given the longer side first and the shorter side second, and
     * the branch decides which results become width and which become height. When height equals
     * width, the landscape branch is taken.
     */
    private void StartCount() {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int heightPx = dm.heightPixels;
    	int widthPx = dm.widthPixels;
    	
    	if(heightPx > widthPx){
    		Bundle resolutionBundle = NPResolutionCounter.countbannerratio("", heightPx, widthPx);
        	
        	menuListHeight = resolutionBundle.getInt("titlebutton");
        	bannerWidth = resolutionBundle.getInt("bannershortside");
        	bannerHeight = resolutionBundle.getInt("bannerlongside");
        	menuListWidth = bannerWidth;
        	baseDialogWidth = resolutionBundle.getInt("webviewshortport");
        	baseDialogHeight = resolutionBundle.getInt("webviewlongport");
        	// In portrait the bar takes what the banner and the button row leave over. For
        	// example, a height of 1000 minus a banner of 600 minus a row of 150 gives a 250px
        	// bar.
        	barHeight = baseDialogHeight - bannerHeight - menuListHeight;
        	barWidth = baseDialogWidth;
        	cancelBtnWidth = resolutionBundle.getInt("cancelbutton");
    	}else{
    		Bundle resolutionBundle = NPResolutionCounter.countbannerratio("", widthPx, heightPx);
        	
        	menuListWidth = resolutionBundle.getInt("titlebutton");
        	bannerWidth = resolutionBundle.getInt("bannerlongside");
        	bannerHeight = resolutionBundle.getInt("bannershortside");
        	// In landscape the button column sits beside the banner, so it shares the banner's
        	// height, and only the banner's height is taken from the bar.
        	menuListHeight = bannerHeight;
        	baseDialogWidth = resolutionBundle.getInt("webviewlongland");
        	baseDialogHeight = resolutionBundle.getInt("webviewshortland");
        	// Only bannerHeight is subtracted here, because the buttons no longer sit below the
        	// banner.
        	barHeight = baseDialogHeight - bannerHeight;
        	barWidth = baseDialogWidth;
        	cancelBtnWidth = resolutionBundle.getInt("cancelbutton");
    	}
    }
    
    /**
	 * Click listener
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// The clicked view's id is compared with each existing button's id, and the first match
		// picks the tab. A null button is skipped.
		public void onClick(View v) {
			int getID = v.getId();
			Log.d(TAG, "getID = "+getID);
			if(bannerBtn != null && getID == bannerBtn.getId()){
				Log.d(TAG, "bannerBtn.getId() = "+bannerBtn.getId());
				changeTab(TAB_BANNER);
			}
			else if(boardBtn != null && getID == boardBtn.getId()){
				Log.d(TAG, "boardBtn.getId() = "+boardBtn.getId());
				changeTab(TAB_BOARD);
			}
			else if(memberBtn != null && getID == memberBtn.getId()){
				Log.d(TAG, "memberBtn.getId() = "+memberBtn.getId());
				changeTab(TAB_MEMBER);
			}
			else if(suggestBtn != null && getID == suggestBtn.getId()){
				Log.d(TAG, "suggestBtn.getId() = "+suggestBtn.getId());
				changeTab(TAB_SUGGEST);
			}
			else if(vipBtn != null && getID == vipBtn.getId()){
				Log.d(TAG, "vipBtn.getId() = "+vipBtn.getId());
				changeTab(TAB_VIP);
			}
		}
	};

	/**
	 *  Switch tab, Use every button bind Fragment, Use switch 
	 *
	 * @param tabSelect Which button pressed. 
	 *
	 */
	private void changeTab(int tabSelect) {
		// Reset the previously selected button to its released bitmap.
		switch(mTabSelect){
			// mTabSelect still holds the previous tab here, and its button is reset to the
			// released bitmap of the bookmark at its tag index. At -1 no case matches and nothing
			// is reset.
			case TAB_BANNER:{
				bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)bannerBtn.getTag()).getBookmarkBitmapRelease()));
				break;
			}
			case TAB_BOARD:{
				boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)boardBtn.getTag()).getBookmarkBitmapRelease()));
				break;
			}
			case TAB_MEMBER:{
				memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)memberBtn.getTag()).getBookmarkBitmapRelease()));
				break;
			}
			case TAB_SUGGEST:{
				suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)suggestBtn.getTag()).getBookmarkBitmapRelease()));
				break;
			}
			case TAB_VIP:{
				// vipBtn can be null while mTabSelect is TAB_VIP. That happens when the first
				// bookmark is VIP for a non-VIP player: initFragment still selected that tab, but
				// no button was built.
				if(vipBtn != null) vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)vipBtn.getTag()).getBookmarkBitmapRelease()));
				break;
			}
		}
		
		Button btn = bannerBtn;
		Fragment fragment = bannerFragment;
		switch(tabSelect){
			case TAB_BANNER:{
				btn = bannerBtn;
				fragment = bannerFragment;
				bannerBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)bannerBtn.getTag()).getBookmarkBitmapPressed()));
				break;
			}
			case TAB_BOARD:{
				btn = boardBtn;
				fragment = boardFragment;
				boardBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)boardBtn.getTag()).getBookmarkBitmapPressed()));
				// The dot is cleared only when the flag is set and the dot was built. Clearing
				// stores boardLogdate under NP9SGROUPLOGDATE, resets the flag, and asks NPToolList
				// to update its own dot once neither the group flag nor the VIP flag is set.
				if(NPToolList.isGroupNewMessage){
					if(redDotNewGroup != null){
						redDotNewGroup.setVisibility(View.GONE);
						
						updateLocalToollistLogdate("NP9SGROUPLOGDATE", NPPlayGameSDK.boardLogdate.toString());
						Log.d(TAG, "save9SGroupLogdate = "+NPPlayGameSDK.boardLogdate.toString());
						NPToolList.isGroupNewMessage = false;
						
						// The group flag was just set to false, so this test depends only on the
						// VIP flag.
						if(!NPToolList.isGroupNewMessage && !NPToolList.isVIPNewMessage){
							NPToolList.getInstance().updateToollistDot(); //update toollist dot
						}
					}
				}
				break;
			}
			case TAB_MEMBER:{
				btn = memberBtn;
				fragment = memberFragment;
				memberBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)memberBtn.getTag()).getBookmarkBitmapPressed()));
				break;
			}
			case TAB_SUGGEST:{
				btn = suggestBtn;
				fragment = suggestFragment;
				suggestBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)suggestBtn.getTag()).getBookmarkBitmapPressed()));
				break;
			}
			case TAB_VIP:{
				btn = vipBtn;
				fragment = vipFragment;
				vipBtn.setBackground(new BitmapDrawable(getResources(), NPPlayGameSDK.npBookMarkDataList.get((Integer)vipBtn.getTag()).getBookmarkBitmapPressed()));
				
				if(NPToolList.isVIPNewMessage){
					if(redDotNewVIP != null){
						redDotNewVIP.setVisibility(View.GONE);
						
						// The VIP logdate is stored under its own key in the same JSON text, so it
						// sits beside the group logdate rather than replacing it.
						updateLocalToollistLogdate("NP9SVIPLOGDATE", NPPlayGameSDK.vipLogdate.toString());
						Log.d(TAG, "save9SGroupLogdate = "+NPPlayGameSDK.vipLogdate.toString());
						NPToolList.isVIPNewMessage = false;
						
						if(!NPToolList.isGroupNewMessage && !NPToolList.isVIPNewMessage){
							NPToolList.getInstance().updateToollistDot(); //update toollist dot
						}
					}
				}
				
				break;
			}
		}
		
		// click the same button or press the not same button.
		if (mTabSelect == tabSelect) {
			// same button: reattach the fragment and refresh its page.
			getFragmentManager()
			.beginTransaction()
			.detach(fragment)
			.attach(fragment)
			.commit();
			
			// Only the banner, board and VIP tabs get refreshPage; the member and suggest tabs are
			// just detached and reattached.
			if(tabSelect == TAB_BANNER){
				bannerFragment.refreshPage();
			}
			else if(tabSelect == TAB_BOARD){
				boardFragment.refreshPage();
			}
			else if(tabSelect == TAB_VIP){
				vipFragment.refreshPage();
			}
		} else {
			// another button: show its fragment
			getFragmentManager()
			.beginTransaction()
			.replace(contentFrameLayout.getId(), fragment)
			.commit();
		}
		// mTabSelect is updated last so that the reset switch and the same-tab test above both see
		// the previous tab.
		mTabSelect = tabSelect;
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The tool-list language is applied on each resume, and only on API level 24 and above.
    	if(Build.VERSION.SDK_INT >= 24){
    		NPToolUtils.settingToolListLanguage(this);
    	}
    	
    	//If bookmarkDataList is null or empty, close ToolList.
    	if(NPPlayGameSDK.npBookMarkDataList == null || NPPlayGameSDK.npBookMarkDataList.size() == 0){
    		// This runs on every resume, so a list that was emptied while the Activity was in the
    		// background also closes it.
    		this.finish();
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	Log.d(TAG, "onDestroy()");
    	
    	// Releasing these references lets the views, Fragments and bitmap-backed buttons of this
    	// instance be collected. The static npBitmapUtils is left untouched.
    	contentFrameLayout = null;
    	
    	bannerFragment = null;
    	boardFragment = null;
    	memberFragment = null;
    	suggestFragment = null;
    	vipFragment = null;
    	redDotNewGroup = null;
    	redDotNewVIP = null;
    	
    	bannerBtn = null;
    	boardBtn = null;
    	memberBtn = null;
    	suggestBtn = null;
    	vipBtn = null;
    }
    
    /**
	 * Process the scanning result from qrcode scanning callback.
	 * 
	 * @param requestCode It identifies current request.
	 * @param resultCode It identifies current result.
	 * @param data The contents of camera scan result.
	 * 
	 */
    private NPQRCodeResult parseActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // The method returns null for any other request code, an empty NPQRCodeResult when the
        // result is not RESULT_OK, and a filled one on success.
        if (requestCode == TOOLLIST_QRCODE) {	
            if (resultCode == Activity.RESULT_OK) {
                // Scanning Success!
                String contents = data.getStringExtra("SCAN_RESULT");				
                String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");	
                byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
				
                Integer intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // Integer.MIN_VALUE marks a missing orientation extra. For example, when no extra
                // is present, getIntExtra returns MIN_VALUE and orientation becomes null, while 90
                // is kept as 90.
                Integer orientation = intentOrientation == Integer.MIN_VALUE ? null : intentOrientation;	
                String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				String sourcePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");	
				
			    return new NPQRCodeResult(contents, formatName, rawBytes, orientation, 
			        errorCorrectionLevel, sourcePath);
            }
            else // any other result code, e.g. Activity.RESULT_CANCELED
            {
			    return new NPQRCodeResult();				
            }
		}
		return null;
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {   
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.d(TAG, "requestCode = " + requestCode + " , resultCode = " + resultCode + " , data = " + data);
    	// A scan result goes only to the member Fragment. When there was no Account bookmark,
    	// memberFragment is null, and the catch below logs the failure instead of crashing.
    	if (requestCode == TOOLLIST_QRCODE) {
			NPQRCodeResult scanResult = parseActivityResult(requestCode, resultCode, data);	
			try
			{
			    memberFragment.prcessScanningResult(scanResult);
			}
			catch(Exception e)
			{
				Log.e(TAG, "ScanningResult Fail");
			}
    	}
    }
    
    /**
	 * Query Json's logdate and append logdate
	 *
	 * @param type identifies message source
	 * @param localLongID logdate value to store
	 * 
	 */
    private void updateLocalToollistLogdate(final String type, String localLongID){
    	//Verify if logdate is exist, then updata logdate(update), if not new logdate(new).
    	if(!LocalData.getToollistLogdate(this, false).equals("")){
    		try {
    			// If the stored text is not a JSON object, JSONException is thrown, only logged,
    			// and nothing is saved.
    			JSONObject jsonObject = new JSONObject(LocalData.getToollistLogdate(this, true));
				jsonObject.put(type, localLongID);
				LocalData.saveToollistLogdate(this, jsonObject.toString());
			} catch (JSONException e) {
				Log.d(TAG, "JSONException = "+e.toString());
			}
    	}else{
    	    try {
    	    	JSONObject jsonObject = new JSONObject();
    	    	// On a first save the stored text becomes a one-key object, such as the type
    	    	// mapped to the given logdate.
    	    	jsonObject.put(type, localLongID);
    			LocalData.saveToollistLogdate(this, jsonObject.toString());
			} catch (JSONException e) {
				Log.d(TAG, "JSONException = "+e.toString());
			}
    	}
    	Log.d(TAG, "LocalToollistLogdate = "+LocalData.getToollistLogdate(this, true));
    }
        
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
}
