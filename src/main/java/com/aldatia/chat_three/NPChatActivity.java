/*
 * Shows a tabbed chat screen with one tab and one chat page for each channel passed in the
 * launching intent. onCreate reads the extras first because the custom action bar, the tab strip
 * and the sliding cursor bar are all built from the values and channel list they fill. The cursor
 * is sized before the pager is built, since the page-change listener created there copies offset
 * and cursorWidth when it is constructed. The selected page index lives in the static
 * NPPlayGameSDK.chatPageIndex. The pager starts from it, and the listener reads and updates it to
 * animate the cursor and swap tab icons. Each fragment reads role, server and message count back
 * through the public getters.
 */
package com.aldatia.chat_three;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.authclient_three.NPChatChannelData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.NPToolUtils;

import java.util.ArrayList;
import java.util.List;

public class NPChatActivity extends AppCompatActivity {

	private TabLayout tabLayout;
	private Toolbar toolbar;
	private ViewPager viewPager;

	private String textViewpager = "viewpager";
	private String tabs ="tabs";
	private String texttoolbar = "toolbar";
	private String textAreaAndSchool="AreaAndSchool";
	private String textlogout="logout";

	private int offset = 0;    // 左邊的偏移
	private int cursorWidth = 0;// bar寬度
	private int screenW =0;//螢幕寬度
    /**
     * Filled from the "RoleName" extra; fragments tag outgoing messages with it, and the message
     * adapter compares each message's user to it to pick the row layout.
     */
    private String RoleID = "";
	private boolean showChatBarInfo = true;
	/**
	 * Default used when the extra is absent; each fragment passes it to limitToLast, so it caps
	 * how many of the newest messages a page shows.
	 */
	private int displayMessageCount = 20;
	private String chatBarTitle = "";
	/**
	 * Defaults to "0"; fragments use it as the first child under the database root for both
	 * reading and sending.
	 */
	private String serverID = "0";

	private Bundle npChatBundle = null;
	/**
	 * Stays null when the intent has no extras, which makes setCursorView and
	 * setTabViewAndViewPager return early; otherwise it holds up to three channels, and list index
	 * i is also the tab, page and fragment index.
	 */
	private List<NPChatChannelData> npChannelList = null;

	private TextView chatBarInfoTV;
    private ImageView logout;
    
    private ImageView cursorView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    
	    // Keeps the soft keyboard closed when the screen opens, even though every page contains a
	    // text input.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    
	    // Must run before setToolBar and the view setup, which read chatBarTitle, showChatBarInfo
	    // and npChannelList.
	    getBundleData();
	    
	    setToolBar();
	    
	    View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("np_chat_activity_chat_main", "layout", getPackageName()), null);

	    // Must precede setTabViewAndViewPager: the page-change listener built there copies offset
	    // and cursorWidth into its slotWidth when constructed, and would read 0 and 0 otherwise.
	    setCursorView(view);
	    setTabViewAndViewPager(view);	    
	    
	    setContentView(view);

	}

    private void setToolBar(){
	    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("np_chat_actionbar_main", "layout", getPackageName()), null);
        TextView title = (TextView) view.findViewById(getResources().getIdentifier("chatTitle", "id", getPackageName()));
        title.setText(chatBarTitle);
		// The first channel's branch name shows only when showChatBarInfo is set and at least one
		// channel exists, and the text is cleared in every other case; onPageSelected later
		// overwrites it with the selected channel's branch.
		chatBarInfoTV = (TextView) view.findViewById(getResources().getIdentifier(textAreaAndSchool, "id", getPackageName()));
		if(showChatBarInfo){
			if(npChannelList!=null && !npChannelList.isEmpty()){

				chatBarInfoTV.setText(npChannelList.get(0).getBranchName());
			}else{
				chatBarInfoTV.setText("");
			}

		}else{
			chatBarInfoTV.setText("");
		}
        logout =(ImageView)view.findViewById(getResources().getIdentifier(textlogout, "id", getPackageName()));
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	// The logout button only closes this screen.
            	NPChatActivity.this.finish();
            }

        });
        actionBar.setCustomView(view, layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so only
		// the custom view built above is shown.
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private void getBundleData(){
		Bundle bundle = getIntent().getExtras();
		// Without extras every field keeps its default and npChannelList stays null.
		if(bundle==null){
			return;
		}
		this.npChatBundle = bundle;

		// Each key overrides its default only when present, so a partial bundle keeps the
		// remaining defaults.
		if(bundle.containsKey("ShowChatBarInfo")){
			showChatBarInfo = bundle.getBoolean("ShowChatBarInfo");
		}

		if(bundle.containsKey("DisplayMessageCount")){
			displayMessageCount = bundle.getInt("DisplayMessageCount");
		}

		if(bundle.containsKey("RoleName")){
			RoleID = bundle.getString("RoleName");
		}

		if(bundle.containsKey("ChatBarTitle")){
			chatBarTitle = bundle.getString("ChatBarTitle");
		}

		if(bundle.containsKey("ServerID")){
			serverID = bundle.getString("ServerID");
		}

        // Channels are appended in First, Second, Third order and missing keys leave no gap; with
        // only Second and Third present they become indices 0 and 1, and so ChannelTag values
        // Channel0 and Channel1.
        npChannelList = new ArrayList<NPChatChannelData>();
		if(bundle.containsKey("FirstChannelData")){
			npChannelList.add((NPChatChannelData)bundle.getSerializable("FirstChannelData"));
		}
		if(bundle.containsKey("SecondChannelData")){
			npChannelList.add((NPChatChannelData)bundle.getSerializable("SecondChannelData"));
		}
		if(bundle.containsKey("ThirdChannelData")){
			npChannelList.add((NPChatChannelData)bundle.getSerializable("ThirdChannelData"));
		}
    }
    
	/**
	 * Read by NPChatFragment.onAttach; the message adapter also calls this to tell the local
	 * role's messages apart.
	 */
	public String getRoleID(){
		return RoleID;
	}

	public int getCount(){
		return displayMessageCount;
	}

    public String getServerID(){
        return serverID;
    }

    private void setTabViewAndViewPager(View view){
		if(npChannelList==null){
			return;
		}

		LinearLayout tabLayout = (LinearLayout)view.findViewById(getResources().getIdentifier("tab_linearlayout", "id", getPackageName()));
		viewPager = (ViewPager)view.findViewById(getResources().getIdentifier(textViewpager, "id", getPackageName()));

		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		//set viewOnClickAndText,addfrag
		for(int i = 0 ;i < npChannelList.size();i++){
			View tabUIView = LayoutInflater.from(this).inflate(getResources().getIdentifier("np_chat_tab_ui", "layout", getPackageName()), null);
			tabUIView.setClickable(true);
			LinearLayout tabViewLayout = (LinearLayout)tabUIView.findViewById(getResources().getIdentifier("tab_view", "id", getPackageName()));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight=1;
			tabViewLayout.setLayoutParams(layoutParams);

			ImageView imgView = (ImageView)tabUIView.findViewById(getResources().getIdentifier("tab_img", "id", getPackageName()));
			// Stores the tab's icon view in the channel data so onPageSelected can later swap that
			// icon between pressed and normal.
			npChannelList.get(i).setIconImg(imgView);
			TextView textView = (TextView)tabUIView.findViewById(getResources().getIdentifier("tab_txt", "id", getPackageName()));
			// Tab 0 starts with the pressed icon and the rest with the normal one.
			if(i==0){
				imgView.setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(this,npChannelList.get(i).getIconPressFileName())));
			}else{
				imgView.setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(this,npChannelList.get(i).getIconFileName())));
			}
			textView.setText(npChannelList.get(i).getChannelName());
            // A click only changes the pager item; the cursor, icons and bar text then update in
            // onPageSelected.
            tabUIView.setOnClickListener(new onChatTabClickListener(i));
			tabLayout.addView(tabUIView);

            NPChatFragment chatFragment = new NPChatFragment();
			Bundle sendChannelInfo = new Bundle();
			// Gives each page its database child name from its list index, e.g. index 2 gives
			// "Channel2".
			sendChannelInfo.putString("ChannelTag",new StringBuilder().append("Channel").append(i).toString());
			sendChannelInfo.putString("BranchName",npChannelList.get(i).getBranchName());
			sendChannelInfo.putString("BranchTag",npChannelList.get(i).getBranchTag());
			chatFragment.setArguments(sendChannelInfo);
			adapter.addFrag(chatFragment, "頻道-"+i);
		}
		// With the limit equal to the page count, every page stays within the offscreen range, so
		// switching tabs keeps each fragment's view and its message listener instead of recreating
		// them.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new onChatPageChangeListener());// 添加页卡改变监听
		// Restores the page last selected in this process from the static index; the listener is
		// added first, so a nonzero index can reach onPageSelected.
		viewPager.setCurrentItem(NPPlayGameSDK.chatPageIndex);
    }
    
    
    
    
    private void setCursorView(View view){

    	// Also prevents the division by the channel count below from dividing by zero.
    	if(npChannelList == null || npChannelList.size()==0)
    		return;
    	
		cursorView = (ImageView) view.findViewById(getResources().getIdentifier("cursor", "id", getPackageName()));
		
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenW = dm.widthPixels;

		// Because cursorWidth equals the slot width, the offset below always comes out to 0.
		cursorWidth = screenW / npChannelList.size();// 获取cursor的宽度

		float density = getResources().getDisplayMetrics().density;
        // Converts 4 dp to pixels with rounding, e.g. density 2.75 gives (int)(11 + 0.5) = 11 px.
        int barHeight = (int) (4 * density + 0.5f);
        // The bar's width is one slot, so it covers exactly one tab.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenW / npChannelList.size(), barHeight);

		cursorView.setLayoutParams(layoutParams);
		offset = ((screenW / npChannelList.size()) - cursorWidth) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		// Places the bar at the first slot; the page-change animation moves it from there.
		matrix.postTranslate(offset, 0);// 将动画初始位置设置在正中间
		Log.e("chattest","offset = "+offset);
		cursorView.setImageMatrix(matrix);// ImageView设置初始位置
    }
    
	/**
	 * Backs the pager with two parallel lists that addFrag keeps the same length, so a position
	 * indexes both the fragment and its title.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
    

	//---------------------------ChatTabListenerAction---------------------------//



	private class onChatPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * One slot width, read once when the listener is created; this happens after setCursorView
		 * has set offset and cursorWidth. With 3 channels on 1080 px, slotWidth = 360.
		 */
		int slotWidth = offset * 2 + cursorWidth;// 页卡1 -> 页卡2 偏移量


		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Builds the animation from the old static index before it is overwritten; with
			// slotWidth 360, moving from page 0 to page 2 slides the bar from x = 0 to x = 720 in
			// 300 ms.
			Animation animation = new TranslateAnimation( slotWidth*NPPlayGameSDK.chatPageIndex , slotWidth*arg0, 0, 0);
			NPPlayGameSDK.chatPageIndex = arg0;
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			cursorView.startAnimation(animation);
			// Relies on setTabViewAndViewPager having stored every tab's icon view; only the
			// selected tab gets its pressed icon and writes its branch name to the action bar.
			for(int i=0;i<npChannelList.size();i++){
				if(i == NPPlayGameSDK.chatPageIndex){
					npChannelList.get(i).getIconImg().setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(NPChatActivity.this,npChannelList.get(i).getIconPressFileName())));
					chatBarInfoTV.setText(npChannelList.get(i).getBranchName());
				}else{
					npChannelList.get(i).getIconImg().setImageDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(NPChatActivity.this,npChannelList.get(i).getIconFileName())));
				}
			}
		}

	}
    
    
    private class onChatTabClickListener implements View.OnClickListener {
		/**
		 * Page index fixed when the tab is built, equal to that channel's position in
		 * npChannelList.
		 */
		private int index = 0;
		public onChatTabClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
    }
	

    
    @Override
	public void onResume() {
		super.onResume();
	}	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

}
