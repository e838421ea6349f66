/*
 * Shows a board of announcements as up to three stacked layers inside one FrameLayout: a main
 * list, a second-level list fetched for a chosen row, and a WebView page. onCreateView registers
 * the HTTP listener, requests the main page and builds the layer-1 shell with a spinner; the
 * listener parses each successful JSON reply into NPBoardData rows, and refreshView turns them
 * into a swipe-to-refresh scrolling list. Tapping a row acts on its type: Browser asks through a
 * dialog before opening an outside viewer, Webview stacks layer 3, and Nextpage stacks layer 2 and
 * requests its rows. The fields currentBoardLayer, prevBoardLayer, boardIndex, boardIndexSecond,
 * npBoardContentData and isRefresh tie the listener, refresh and back-button callbacks to whatever
 * layer is on screen, and the back button unwinds one layer at a time. A LogDate reported by each
 * reply is saved locally when it is newer than the stored one.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBoardData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolCustomDialog;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose whole view tree is built in code; each layer is a full-size child of one
 * FrameLayout, so a later layer draws over the ones beneath it until the back button removes it.
 */
@SuppressWarnings("deprecation")
public class NPBoardFragment extends Fragment
{
	/**
	 * Root view returned from onCreateView. It is nulled in onDestroyView, and the HTTP listener
	 * checks for that null to drop replies that arrive after the view is gone.
	 */
	private FrameLayout	baseFragmentLayout		= null;
	/**
	 * Body of layer 1 under its title bar; it holds the spinner first and then the
	 * swipe-to-refresh list once the main-page reply is processed.
	 */
	private RelativeLayout baseLodingRelativeLayout = null;
	/**
	 * Body of layer 2. removeContentLayer nulls it, and processBoardContentJsonData returns early
	 * on that null, so a second-page reply that comes back after layer 2 was closed is discarded.
	 */
	private RelativeLayout	baseLodingContentRelativeLayout = null;

	/**
	 * Body of layer 3, holding the WebView; the back button nulls it along with the WebView.
	 */
	private RelativeLayout	baseLodingWebviewRelativeLayout = null;
	//data
	private List<NPBoardData> npBoardDataList		= null;
	/**
	 * Rows parsed from the latest second-page reply; rendered by refreshView(2).
	 */
	private List<NPBoardData> npBoardContentDataList= null;
	/**
	 * One spinner shared by layers 1 and 2. refreshView removes it from the body it sits in and
	 * nulls it, so the next initFragmentUI creates a new one.
	 */
	private ProgressBar progressBar			= null;
	private WebView     mWebView			= null;
	private NPToolCustomDialog npToolCustomDialog  = null;
	
	/**
	 * Title shown on layers 2 and 3; set from the tapped row's title before the layer is built,
	 * because initFragmentUI reads it.
	 */
	private String contentTitle = "";
	/**
	 * Title of layer 1, read from the "9sGroup" argument.
	 */
	private String boardTitle = "";
	/**
	 * Layer on screen, 1 to 3, or -1 before the first build. The back button and both refresh
	 * listeners branch on its value at the moment they run.
	 */
	private int currentBoardLayer = -1;
	/**
	 * Layer (1 or 2) the WebView was opened from; layer 3 uses it to pick which row index holds
	 * the URL, and the back button returns to it.
	 */
	private int prevBoardLayer = -1;
	//http
	private ToolListHttpClient toollistHttpclient;
	/**
	 * True from a pull-to-refresh until its reply is handled. While set, the reply handler tears
	 * down the old swipe layout before rebuilding, and refreshView skips the spinner removal.
	 */
	private boolean isRefresh = false;
	
	//UI
	private RelativeLayout  baseRelativeLayout   	 	 		= null;
	private RelativeLayout  baseContentRelativeLayout    		= null;
	private RelativeLayout  baseWebViewRelativeLayout    		= null;

	private NPChildClickableLinearLayout firstBoardContentLinearLayout     = null;

	private NPChildClickableLinearLayout secondBoardContentLinearLayout    = null;
	
	/**
	 * Pixel sizes from the arguments; nearly every view size in this class is a fraction of these
	 * two values.
	 */
	private int bannerWidth   = 0;
	private int bannerHeight  = 0;
	/**
	 * Only the values 1 and 2 are handled: 2 scales heights from bannerHeight, 1 from bannerWidth;
	 * any other value leaves several layout params null.
	 */
	private int npToolListOrientation = 0;
	private Activity mAct = null;
	private String TAG = "ToollistBoard";
		
	/**
	 * Position of the last tapped layer-1 row in the sorted main list; used by the layer-2 refresh
	 * to find the parent board and by layer 3 when it was opened from layer 1.
	 */
	private int boardIndex = -1;
	/**
	 * Position of the last tapped layer-2 row; used by layer 3 when it was opened from layer 2.
	 */
	private int boardIndexSecond = -1;

	/**
	 * List currently rendered; row click handlers look rows up in it by their tag at tap time.
	 * refreshView points it at the layer's list, and backing out of layer 2 resets it to the main
	 * list.
	 */
	private List<NPBoardData> npBoardContentData = null;

	private SwipeRefreshLayout swipeRefreshLayout       = null;
	private SwipeRefreshLayout swipeRefreshContentLayout= null;

	/**
	 * Below API 23 the platform only calls the Activity overload, which stores the activity there;
	 * from API 23 this overload stores it and the SDK check in the other overload keeps it from
	 * running twice.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			this.mAct = (Activity) context;
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(android.os.Build.VERSION.SDK_INT < 23){
			this.mAct = activity;
		}
	}

	/**
	 * With no arguments the sizes stay 0 and the layer-1 title stays an empty string;
	 * Bundle.getInt returns 0 for a missing key.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			this.bannerWidth  	= getArguments().getInt("bannerWidth");
			this.bannerHeight 	= getArguments().getInt("bannerHeight");
			this.npToolListOrientation = getArguments().getInt("npToolListOrientation");
			this.boardTitle     = getArguments().getString("9sGroup");		
		}
	}
	
	/**
	 * The listener is registered before the request is sent. The reply path calls refreshView(1),
	 * which needs the layer-1 body and spinner that initFragmentUI(1) creates on the next line.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.createBoardHttpClient(); //create http 
		this.aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
		return this.initFragmentUI(1); //first  layer 
	}
			
	/**
	 * parentid is -1 for the main page; for the second page it is the Index value of the tapped or
	 * parent row.
	 */
	private void aldaTiaToollistApiConnection(ToolListCommandType commandType, int parentid){
		this.toollistHttpclient.toolListHttpConnection(this.mAct, commandType, parentid ,"");
	}
	
	/**
	 * Reuses an existing client but installs a fresh listener on every call.
	 */
	private void createBoardHttpClient(){
		//create http 
		if(this.toollistHttpclient == null){
			this.toollistHttpclient = new ToolListHttpClient(this.mAct);
		}
		
		this.toollistHttpclient.setBoardHttpListener(new ToolListHttpClient.OnBoardHttpListener() {			
			@Override
			public void onEvent(int result, String extraMessage, String jsonString,	int commandType) {
				if(baseFragmentLayout == null){
					isRefresh = false;
					return;
				}
				// Result 1 is success and is dispatched by command type; success replies for any
				// other command type are ignored.
				switch (result) {
				case 1: //success
					if(commandType == ToolListCommandType.GetAnnouncementListMainPage.getIntValue()){
						processBoardJsonData(jsonString, commandType);
					}else if(commandType == ToolListCommandType.GetAnnouncementListSecondPage.getIntValue()){
						processBoardContentJsonData(jsonString, commandType);
					}
					break;
				// On failure the shown rows stay as they are and only the refresh indicators stop;
				// a failure of the first load leaves the spinner showing.
				default:
					Log.d(NPBoardFragment.this.TAG, "callback code default");
					if(isRefresh){
						isRefresh = false;
						if(swipeRefreshLayout != null){
							swipeRefreshLayout.setRefreshing(false);
						}
						if(swipeRefreshContentLayout != null){
							swipeRefreshContentLayout.setRefreshing(false);
						}
					}
					break;
				}
			}
		});
	}
	
	//first layer json data
	private void processBoardJsonData(String jsonString ,int commandType){		
		
		//init data
		this.npBoardDataList = null;
		
		// The list is replaced before parsing, so if an entry throws midway, the rows parsed
		// before it are kept and rendered unsorted. Example: if the third entry has no "Sort", two
		// rows are shown in reply order.
		this.npBoardDataList = new ArrayList<NPBoardData>();
		
		try {
			
			JSONObject      root    				= new JSONObject(jsonString);
					
			// LogDate, Index, NewPost and Sort are numeric strings parsed with Integer.parseInt; a
			// non-numeric LogDate throws before the loop and leaves the list empty.
			this.checkUpdateLogdate(Integer.parseInt(root.getString("LogDate")));
			JSONArray       npArray					= new JSONArray(root.getString("Data"));
			
			for(int i =0; i<npArray.length(); i++){
				
				NPBoardData    npBoardData 		= new NPBoardData();
			
				npBoardData.setBoardIndex(Integer.parseInt(npArray.getJSONObject(i).getString("Index")));
				
				npBoardData.setBoardTitle(npArray.getJSONObject(i).getString("Title"));
				
				npBoardData.setBoardType(npArray.getJSONObject(i).getString("Type"));
				
				npBoardData.setBoardNewPost(Integer.parseInt(npArray.getJSONObject(i).getString("NewPost")));
				
				npBoardData.setBoardUrl(npArray.getJSONObject(i).getString("Url"));
				
				npBoardData.setBoardSort(Integer.parseInt(npArray.getJSONObject(i).getString("Sort")));
				
				this.npBoardDataList.add(npBoardData);
			}
			
			//根據sort 排序
			Collections.sort(this.npBoardDataList, new Comparator<NPBoardData>(){
				 public int compare(NPBoardData object1, NPBoardData object2) {
					 
					 return object1.getBoardSort() - object2.getBoardSort();
					 
				    }
			});
						
		} catch (Exception e) {
			
			Log.d(this.TAG, "Exception");
			Log.i(this.TAG, e.toString());
		}
		
		// During a refresh the old swipe layout is emptied and dropped and the body cleared, so
		// refreshView builds a new swipe layout instead of adding a second one.
		if(this.isRefresh){
			Log.d(this.TAG, "setRefreshing(false)");
			this.swipeRefreshLayout.setRefreshing(false);
			this.swipeRefreshLayout.removeAllViews();
			this.swipeRefreshLayout = null;
			this.baseLodingRelativeLayout.removeAllViews();
		}
		// Runs even after a parse exception, so the layer shows whatever rows were parsed.
		this.refreshView(1);
		
	}
	
	private void processBoardContentJsonData(String jsonString ,int commandType){
		//init data
		this.npBoardContentDataList = null;
		
		this.npBoardContentDataList = new ArrayList<NPBoardData>();
		
		try {
			
			// Unlike the main page, values here are read with getInt rather than by parsing
			// strings.
			JSONObject      root    				= new JSONObject(jsonString);
					
			this.checkUpdateLogdate(root.getInt("LogDate"));
			
			JSONArray       npArray					= new JSONArray(root.getString("Data"));
			
			for(int i =0; i<npArray.length(); i++){
				
				NPBoardData    npBoardData 		= new NPBoardData();
			
				npBoardData.setBoardIndex(npArray.getJSONObject(i).getInt("Index"));
				
				npBoardData.setBoardTitle(npArray.getJSONObject(i).getString("Title"));
				
				npBoardData.setBoardType(npArray.getJSONObject(i).getString("Type"));
				
				npBoardData.setBoardNewPost(npArray.getJSONObject(i).getInt("NewPost"));
				
				npBoardData.setBoardUrl(npArray.getJSONObject(i).getString("Url"));
				
				this.npBoardContentDataList.add(npBoardData);
			}
						
			//根據sort 排序
			Collections.sort(this.npBoardContentDataList, new Comparator<NPBoardData>(){
				 public int compare(NPBoardData object1, NPBoardData object2) {
					 return object1.getBoardSort() - object2.getBoardSort();
				    }
			});
						
		} catch (Exception e) {
			Log.d(this.TAG, "Exception");
			Log.i(this.TAG, e.toString());
		}
		
		// Layer 2 was closed before this reply came back; the rows are kept in the list but
		// nothing is drawn.
		if(this.baseLodingContentRelativeLayout == null){
			this.isRefresh = false;
			return;
		}
		// Same teardown as the layer-1 refresh, applied to the layer-2 swipe layout and body.
		if(this.isRefresh){
			this.swipeRefreshContentLayout.setRefreshing(false);
			this.swipeRefreshContentLayout.removeAllViews();
			this.swipeRefreshContentLayout = null;
			this.baseLodingContentRelativeLayout.removeAllViews();
		}
		this.refreshView(2);
	}
		
	/************** UI ****************/
	private View initFragmentUI(int boardLayer){
		Log.d(this.TAG, "currentBoardLayer = "+boardLayer);
		
		// The root is created once and resized to the banner size each time layer 1 is built.
		if(boardLayer ==1){
			if(this.baseFragmentLayout ==null){
				this.baseFragmentLayout = new FrameLayout(this.mAct);
			}
			FrameLayout.LayoutParams baseFragmentLayoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
			this.baseFragmentLayout.setLayoutParams(baseFragmentLayoutParams);
		}
		
		this.currentBoardLayer = boardLayer;
		
		RelativeLayout.LayoutParams baseRelativeLayoutParams = null;
		
		// Layer 1's container is reused if it exists and is added to the root as its first child.
		if(currentBoardLayer == 1){
			if(baseRelativeLayout == null){
				baseRelativeLayout = new RelativeLayout(mAct);
			}
			baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			baseRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
			
			 int color =Color.parseColor("#F4F4F4");
			 baseRelativeLayout.setBackgroundColor(color);
			baseFragmentLayout.addView(baseRelativeLayout);
			
		}else if(currentBoardLayer == 2){
			if(baseContentRelativeLayout != null){
				// A next-page row on layer 2 replaces that layer.
				removeContentLayer();
			}
			// A fresh container each time, added above layer 1.
			baseContentRelativeLayout = new RelativeLayout(mAct);
			baseContentRelativeLayout.setId(RelativeLayout.generateViewId());
			baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			baseContentRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
			
			 int color =Color.parseColor("#F4F4F4");
			baseContentRelativeLayout.setBackgroundColor(color);
			baseFragmentLayout.addView(baseContentRelativeLayout);
			
		}else if(currentBoardLayer == 3){
			// Layer 3 is added last, so it covers both list layers.
			if(baseWebViewRelativeLayout == null){
				baseWebViewRelativeLayout = new RelativeLayout(mAct);
			}
			baseRelativeLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
			baseWebViewRelativeLayout.setLayoutParams(baseRelativeLayoutParams);
			
			 int color =Color.parseColor("#F4F4F4");
			 baseWebViewRelativeLayout.setBackgroundColor(color);
			 baseFragmentLayout.addView(baseWebViewRelativeLayout);
		}
		
		// Inner column is nine tenths of the banner width, centred: a 1000px banner gives 1000 -
		// 100 = 900px.
		LinearLayout boardLinearLayout = new LinearLayout(mAct);
		RelativeLayout.LayoutParams boardLinearLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth/10, bannerHeight);
		boardLinearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		boardLinearLayout.setLayoutParams(boardLinearLayoutParams);
		boardLinearLayout.setOrientation(LinearLayout.VERTICAL);
		if(currentBoardLayer == 1){
			baseRelativeLayout.addView(boardLinearLayout);
		}else if(currentBoardLayer == 2){
			baseContentRelativeLayout.addView(boardLinearLayout);
		}else if(currentBoardLayer == 3){
			baseWebViewRelativeLayout.addView(boardLinearLayout);
		}
		
		// Title bar height is 2/11 of bannerHeight for orientation 2 or of bannerWidth for
		// orientation 1; a 1100px side gives 200px.
		RelativeLayout  boardTitleTopRelativeLayout   = new RelativeLayout(mAct);
		boardTitleTopRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		boardTitleTopRelativeLayout.setLayoutParams((npToolListOrientation == 2)? (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight*2/11)):(
				   (npToolListOrientation == 1)? (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerWidth*2/11)) :(null)));
		
		boardLinearLayout.addView(boardTitleTopRelativeLayout); //add 
		
		//backbtn
		if((this.currentBoardLayer == 2) || (this.currentBoardLayer == 3)){
			ImageButton previousBtn = new ImageButton(mAct);
			previousBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
			RelativeLayout.LayoutParams previousBtnLayoutParams = null;
			
			if(this.npToolListOrientation == 2){
				// Square of 2/23 of the chosen side: 1150px gives 100px.
				previousBtnLayoutParams = new RelativeLayout.LayoutParams(bannerHeight*2/23, bannerHeight*2/23);
			}else if(this.npToolListOrientation == 1){
				previousBtnLayoutParams = new RelativeLayout.LayoutParams(bannerWidth*2/23, bannerWidth*2/23);
			}
			
			previousBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			previousBtnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			previousBtn.setLayoutParams(previousBtnLayoutParams);
			
			// Branches on currentBoardLayer when clicked, not on the layer that built this button.
			previousBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Re-enables the layer-1 rows that the tap disabled, removes layer 2 and
					// points npBoardContentData back at the main list so layer-1 row taps index
					// the right rows again.
					if(currentBoardLayer == 2){
						firstBoardContentLinearLayout.setChildClickable(true);
						/*
						 * for remove WebView Content baseContentRelativeLayout value;
						 * */
						if(baseContentRelativeLayout != null){
							removeContentLayer();
						}
						
						npBoardContentData = npBoardDataList;
						
						currentBoardLayer = 1;
						
					}else if(currentBoardLayer == 3){
						if(prevBoardLayer == 1){
							firstBoardContentLinearLayout.setChildClickable(true);
						}else if(prevBoardLayer ==2){
							secondBoardContentLinearLayout.setChildClickable(true);
						}

						/*
						 * for remove WebView Content WebView value;
						 * */
						if(baseWebViewRelativeLayout != null){
							baseFragmentLayout.removeView(baseWebViewRelativeLayout);
							if(baseWebViewRelativeLayout !=null){
								baseWebViewRelativeLayout.removeAllViews();
								baseWebViewRelativeLayout = null;
							}
							
							if(baseLodingWebviewRelativeLayout != null){
								baseLodingWebviewRelativeLayout.removeAllViews();
								baseLodingWebviewRelativeLayout = null;
							}
							
							if(mWebView != null){
								try {
						            // Calls WebView.onPause through reflection; any exception is
						            // only logged, and the reference is dropped either way.
						            Class.forName("android.webkit.WebView")
						                    .getMethod("onPause", (Class[])null)
						                    .invoke(mWebView, (Object[])null);

						        } catch (Exception e) {
						            Log.i(TAG, e.toString());
						        }
								mWebView = null;
							}
							
						}
						
						currentBoardLayer = prevBoardLayer;
					}
					
				}
			});
			
			boardTitleTopRelativeLayout.addView(previousBtn);
		}
		//title
		TextView boardTitleTextView = new TextView(mAct);
		boardTitleTextView.setSingleLine(true);
		boardTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
				
		if(this.npToolListOrientation == 2){
			boardTitleTextView.setMaxWidth(bannerWidth*2/3);
		}else if(this.npToolListOrientation == 1){
			boardTitleTextView.setMaxWidth(bannerWidth*2/3);
		}
		
		// Starts large, then the size returned by adjustTvTextHeightSize for a target of one
		// eleventh of the chosen side and the layer-1 title is applied as a pixel size; for any
		// orientation other than 1 or 2 the size stays 0.
		int adjustTextSizeMax = 53;
		
		boardTitleTextView.setTextSize(adjustTextSizeMax); //文字預設最大 可自適應所有語系

		float adjustedTextSizeButton = 0;
		
		if(this.npToolListOrientation == 2){
		
			adjustedTextSizeButton = NPToolUtils.adjustTvTextHeightSize(boardTitleTextView, bannerHeight/11, boardTitle);
		
		}else if(this.npToolListOrientation == 1){
			adjustedTextSizeButton = NPToolUtils.adjustTvTextHeightSize(boardTitleTextView, bannerWidth/11, boardTitle);
		}
		
		boardTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,adjustedTextSizeButton);
		
		// Layer 1 shows the board title; stacked layers show the title of the row that opened
		// them.
		if(currentBoardLayer == 1){
			boardTitleTextView.setText(boardTitle);
		}else if((currentBoardLayer == 2) || (currentBoardLayer == 3)){
			boardTitleTextView.setText(contentTitle);
		}
		
		int color =Color.parseColor("#2E2E2E");
		boardTitleTextView.setTextColor(color);
		RelativeLayout.LayoutParams boardTitleTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		boardTitleTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		boardTitleTextView.setLayoutParams(boardTitleTextViewLayoutParams);

		boardTitleTopRelativeLayout.addView(boardTitleTextView);
		
		//add item lay
		if(currentBoardLayer == 1){
			
			if(baseLodingRelativeLayout == null){
				baseLodingRelativeLayout = new RelativeLayout(mAct);
			}
			
			LinearLayout.LayoutParams  baseLodingRelativeLayoutLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			baseLodingRelativeLayoutLinearParams.weight =1f;
			
			baseLodingRelativeLayout.setLayoutParams(baseLodingRelativeLayoutLinearParams);
			boardLinearLayout.addView(baseLodingRelativeLayout);
			
		}else if(currentBoardLayer ==2){
			
			if(baseLodingContentRelativeLayout == null){
				baseLodingContentRelativeLayout = new RelativeLayout(mAct);
			}
			
			LinearLayout.LayoutParams  baseLodingRelativeLayoutLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			baseLodingRelativeLayoutLinearParams.weight =1f;
			
			baseLodingContentRelativeLayout.setLayoutParams(baseLodingRelativeLayoutLinearParams);
			boardLinearLayout.addView(baseLodingContentRelativeLayout);
			
		}else if(currentBoardLayer == 3){
			if(baseLodingWebviewRelativeLayout == null){
				baseLodingWebviewRelativeLayout = new RelativeLayout(mAct);
			}
			
			LinearLayout.LayoutParams  webLoadingRelativeLayoutLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			webLoadingRelativeLayoutLinearParams.weight =1f;
			
			baseLodingWebviewRelativeLayout.setLayoutParams(webLoadingRelativeLayoutLinearParams);
			boardLinearLayout.addView(baseLodingWebviewRelativeLayout);
		
			// A WebView is reused if one is still held; the back button and refreshPage null it,
			// so a later page gets a new one.
			if(mWebView == null){
				mWebView = new WebView(mAct);
				
			}
			
			if(Build.VERSION.SDK_INT >=24){
				NPToolUtils.settingToolListLanguage(mAct);
				
			}
			mWebView.setId(WebView.generateViewId());
			RelativeLayout.LayoutParams  mWebViewRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mWebView.setLayoutParams(mWebViewRelativeLayoutParams);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setUseWideViewPort(true);			
			mWebView.requestFocus();
						
			// The shared client keeps every link navigation inside this WebView.
			mWebView.setWebViewClient(webViewClient);
			
			Log.d(this.TAG, "boardIndex = "+boardIndex);
			Log.d(this.TAG, "npBoardContentData.size = "+npBoardContentData.size());
			
			// npBoardContentData is still the list of the layer that was tapped, so the index
			// saved for that layer picks the row. Example: tapping the third row on layer 1 sets
			// boardIndex to 2 and loads that row's Url.
			if(prevBoardLayer == 1){
				mWebView.loadUrl(npBoardContentData.get(boardIndex).getBoardUrl());
			}else if(prevBoardLayer ==2){
				mWebView.loadUrl(npBoardContentData.get(boardIndexSecond).getBoardUrl());
			}
			
           	baseLodingWebviewRelativeLayout.addView(mWebView);	        
		}
	
		// The spinner stays in the body until refreshView removes it when the reply is drawn; it
		// gets a new view id each time so findViewById can locate it.
		if(currentBoardLayer != 3){ //僅第一 二layer
			if(progressBar == null){
				progressBar = new ProgressBar(mAct);
			
				Log.d(TAG, "new ProgressBar(mAct)");
			
			}
			
			progressBar.setId(ProgressBar.generateViewId());
			RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(progressBarLayoutParams);
			progressBar.setIndeterminateDrawable(this.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
			
			if(currentBoardLayer == 1){
				baseLodingRelativeLayout.addView(progressBar);
			}else if(currentBoardLayer ==2){
				baseLodingContentRelativeLayout.addView(progressBar);
			}
		}
				
		// Only onCreateView uses the returned root; calls for layers 2 and 3 add to it in place.
		return this.baseFragmentLayout;
	}
		
	
	/**
	 * Takes layer 2, its loading layout and its swipe layout off the board.
	 */
	private void removeContentLayer(){
		// Nulling the body and swipe fields also makes a late layer-2 reply get dropped and makes
		// the next layer 2 build new ones.
		baseFragmentLayout.removeView(baseContentRelativeLayout);
		if(baseContentRelativeLayout !=null){
			baseContentRelativeLayout.removeAllViews();
			baseContentRelativeLayout = null;
		}
		
		if(baseLodingContentRelativeLayout != null){
			baseLodingContentRelativeLayout.removeAllViews();
			baseLodingContentRelativeLayout = null;
		}
		if(swipeRefreshContentLayout != null){
			swipeRefreshContentLayout.removeAllViews();
			swipeRefreshContentLayout = null;
		}
	}

	private void refreshView(int  boardLayer){
		
		// Keeps currentBoardLayer in step with the layer being filled, which the refresh listeners
		// read.
		this.currentBoardLayer = boardLayer;
		
		Log.d(this.TAG, "boardLayer = "+boardLayer);
		
		if(boardLayer == 1){
			
			// On a first load the spinner is removed if it sits in this body; on a refresh the
			// process method has already cleared the body.
			if(!this.isRefresh){
				if(baseLodingRelativeLayout.findViewById(progressBar.getId()) !=null){
					baseLodingRelativeLayout.removeView(progressBar);
					progressBar = null;
				}
			}
			this.isRefresh = false;
			
			if(this.swipeRefreshLayout == null){				
				this.swipeRefreshLayout = new SwipeRefreshLayout(this.mAct);
			}
			
			LinearLayout.LayoutParams swipeRefreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			swipeRefreshLayoutParams.weight = 1f;
			this.swipeRefreshLayout.setLayoutParams(swipeRefreshLayoutParams);
			// Re-requests based on currentBoardLayer at pull time; for layer 2 the parent is the
			// main-list row saved in boardIndex.
			this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
									
					isRefresh = true; 
					
					if(currentBoardLayer == 1){
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
					}else if(currentBoardLayer == 2){
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardDataList.get(boardIndex).getBoardIndex());
					}
				}
			});
			
			baseLodingRelativeLayout.addView(this.swipeRefreshLayout); //first layer 
				
		}else if(boardLayer == 2){
			
			if(!this.isRefresh){
				if(baseLodingContentRelativeLayout.findViewById(progressBar.getId()) !=null){
					baseLodingContentRelativeLayout.removeView(progressBar);
					progressBar = null;
				}
			}
			this.isRefresh = false;
			
			if(this.swipeRefreshContentLayout == null){				
				this.swipeRefreshContentLayout = new SwipeRefreshLayout(this.mAct);
			}
			
			LinearLayout.LayoutParams swipeRefreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			swipeRefreshLayoutParams.weight = 1f;
			this.swipeRefreshContentLayout.setLayoutParams(swipeRefreshLayoutParams);
			this.swipeRefreshContentLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					isRefresh = true;
					
					if(currentBoardLayer == 1){
						aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListMainPage, -1);
					}else if(currentBoardLayer == 2){
						Log.d(TAG, "npBoardDataList = "+npBoardDataList.size());
                        Log.d(TAG, "boardIndex = "+boardIndex);
                        aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardDataList.get(boardIndex).getBoardIndex());
					}
					
				}
			});
			baseLodingContentRelativeLayout.addView(this.swipeRefreshContentLayout); //second layer 	
			
		}
				
		// The scroll view is the single child of the swipe layout and holds the row column.
		ScrollView boardContentScrollView = new ScrollView(this.mAct);
		boardContentScrollView.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams boardContentScrollViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		boardContentScrollView.setLayoutParams(boardContentScrollViewLayoutParams);
		
		Log.d(this.TAG, "boardLayer = "+boardLayer);
		
		if(boardLayer == 1){
			this.swipeRefreshLayout.addView(boardContentScrollView);
		}else if(boardLayer == 2){
			this.swipeRefreshContentLayout.addView(boardContentScrollView);
		}
		
		// A new row column on every render; the back button and dialog handlers re-enable rows
		// through this field, so it must point at the column on screen.
		if(boardLayer == 1){
			this.firstBoardContentLinearLayout = null;
			this.firstBoardContentLinearLayout = new NPChildClickableLinearLayout(mAct);
			this.firstBoardContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			this.firstBoardContentLinearLayout.setDividerDrawable(this.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
			this.firstBoardContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams firstBoardContentLinearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			this.firstBoardContentLinearLayout.setLayoutParams(firstBoardContentLinearLayoutLayoutParams);
			boardContentScrollView.addView(this.firstBoardContentLinearLayout);
		}else if(boardLayer == 2){
			this.secondBoardContentLinearLayout = null;
			this.secondBoardContentLinearLayout = new NPChildClickableLinearLayout(mAct);
			this.secondBoardContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			this.secondBoardContentLinearLayout.setDividerDrawable(this.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
			this.secondBoardContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams secondBoardContentLinearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			this.secondBoardContentLinearLayout.setLayoutParams(secondBoardContentLinearLayoutLayoutParams);
			boardContentScrollView.addView(this.secondBoardContentLinearLayout);
		}
		
		//修正文字大小
		TextView boardTextView = new TextView(this.mAct);
		int adjustTextSizeMax = 50;
		boardTextView.setTextSize(adjustTextSizeMax);
		float adjustedTextSize = 0;
		
		if(this.npToolListOrientation == 2 && !npBoardDataList.isEmpty()){
			adjustedTextSize = NPToolUtils.adjustTvTextHeightSize(boardTextView, bannerHeight/14, npBoardDataList.get(0).getBoardTitle());
		}else if(this.npToolListOrientation == 1 && !npBoardDataList.isEmpty()){
			adjustedTextSize = NPToolUtils.adjustTvTextHeightSize(boardTextView, bannerWidth/14, npBoardDataList.get(0).getBoardTitle());
		}
		
		// Row click handlers read this field when tapped, not when built, so it must track the
		// layer that is on screen.
		this.npBoardContentData = null;
		
		if(boardLayer == 1){
			this.npBoardContentData = npBoardDataList;
		}else if(boardLayer == 2){
			this.npBoardContentData = npBoardContentDataList;
		}
		
		// Tags are 0, 1, 2, ... in list order, so a row's tag is its index in npBoardContentData.
		int count = 0;
		
		for(final NPBoardData npBoardData : this.npBoardContentData){
						
			LinearLayout boardContentItem = new LinearLayout(this.mAct);
			
			boardContentItem.setOrientation(LinearLayout.HORIZONTAL);
			boardContentItem.setGravity(Gravity.CENTER_VERTICAL);
			boardContentItem.setClickable(true);
			boardContentItem.setTag(count);
			
			count++;
			
			// Each tap first disables the rows of its layer; they come back through a dialog
			// button or the back button of the layer it opens.
			boardContentItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Log.d(TAG,"boardLayer = "+boardLayer);
					
					if(boardLayer == 1){
						firstBoardContentLinearLayout.setChildClickable(false);
					}else if(boardLayer == 2){
						secondBoardContentLinearLayout.setChildClickable(false);
					}
					
					int getTagIndex = (Integer) v.getTag();
					
					// Layer-1 taps save boardIndex and log a tracking event with the row title;
					// layer-2 taps only save boardIndexSecond.
					if(boardLayer == 1){
						
						Log.d(TAG, "1--boardIndex = "+boardIndex);
						boardIndex = getTagIndex;
						
						eventTrackBoard(npBoardContentData.get(getTagIndex).getBoardTitle(), "Board");
					}
					
					if(boardLayer == 2){
						
						Log.d(TAG, "2--boardIndex = "+boardIndex);
						boardIndexSecond = getTagIndex;
					}
					
					Log.d(TAG, "Type : "+ npBoardContentData.get(getTagIndex).getBoardType() );
					
					// Types are matched ignoring case: Browser shows a confirm dialog, Webview
					// opens layer 3, Nextpage opens layer 2 and fetches its rows.
					if(npBoardContentData.get(getTagIndex).getBoardType().compareToIgnoreCase("Browser") == 0){
						
						// The dialog gets its text, button labels and the row URL as arguments; it
						// cannot be cancelled, so one of its two buttons must close it and
						// re-enable the rows.
						final NPDialogFragment npDialogFragment = new NPDialogFragment();
						
						Bundle bundle = new Bundle();
                        bundle.putString("content",	NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
                        bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
                        bundle.putString("rightbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
                        bundle.putString("url", 	npBoardContentData.get(getTagIndex).getBoardUrl());

                        npDialogFragment.setArguments(bundle);	
                        npDialogFragment.setCancelable(false);                       
                        // Closes the dialog and re-enables the rows if their column still exists.
                        npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								npDialogFragment.dismiss();
								if(boardLayer == 1){
									if(firstBoardContentLinearLayout !=null){
										firstBoardContentLinearLayout.setChildClickable(true);
									}
								}else if(boardLayer == 2){
									if(secondBoardContentLinearLayout != null){
										secondBoardContentLinearLayout.setChildClickable(true);
									}
								}
							}
						});
                        
                        npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url;
								
								if (!npBoardContentData.get(getTagIndex).getBoardUrl().contains("http")) {
	                                url = "http://"+npBoardContentData.get(getTagIndex).getBoardUrl();
	                            }else{
	                            	url = npBoardContentData.get(getTagIndex).getBoardUrl();
	                            }
								
								// ACTION_VIEW hands the URI to whichever app on the device handles
								// it.
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                startActivity(intent);
								npDialogFragment.dismiss();
								
								if(boardLayer == 1){
									firstBoardContentLinearLayout.setChildClickable(true);
								}else if(boardLayer == 2){
									secondBoardContentLinearLayout.setChildClickable(true);
								}				
								
							}
						});
                        
                        npDialogFragment.show(mAct.getFragmentManager(), "TAG");
						
					}else if(npBoardContentData.get(getTagIndex).getBoardType().compareToIgnoreCase("Webview") == 0){
                        
						// prevBoardLayer and contentTitle must be set before initFragmentUI(3),
						// which reads both.
						if((boardLayer == 1) || (boardLayer == 2)){
							prevBoardLayer = boardLayer;
							contentTitle = npBoardContentData.get(getTagIndex).getBoardTitle();
							Log.d(TAG, "Url : "+ npBoardContentData.get(getTagIndex).getBoardUrl() );
							//open webview
							initFragmentUI(3);
						}
						
					}else if(npBoardContentData.get(getTagIndex).getBoardType().compareToIgnoreCase("Nextpage") == 0){
                       
						// The layer is built first so the reply finds its body and spinner; the
						// row's Index value is sent as the parent id.
						if((boardLayer == 1) || (boardLayer == 2)){
							
							contentTitle = npBoardContentData.get(getTagIndex).getBoardTitle();							
							//open another layer
							initFragmentUI(2);
							
							aldaTiaToollistApiConnection(ToolListCommandType.GetAnnouncementListSecondPage, npBoardContentData.get(getTagIndex).getBoardIndex());
						}
						
					}
					
				}
			});
			
			LinearLayout.LayoutParams boardContentItemLayoutParams = null;
			
			// Vertical padding is 1/48 of the other side: orientation 2 uses bannerWidth,
			// orientation 1 bannerHeight, so a 960px side gives 20px above and below.
			if(this.npToolListOrientation == 2){
				boardContentItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				boardContentItem.setPadding(0, bannerWidth/48, 0, bannerWidth/48);
			}else if(this.npToolListOrientation == 1){
				boardContentItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				boardContentItem.setPadding(0, bannerHeight/48, 0, bannerHeight/48);
			}
			
			boardContentItemLayoutParams.setMargins(20, 0, 20, 0);
			
			boardContentItem.setLayoutParams(boardContentItemLayoutParams);
			
			// A NewPost value of 1 puts a square badge, 1/17 of the chosen side, before the title.
			if(npBoardData.getBoardNewPost() == 1){
				ImageView isNewImageView = new ImageView(this.mAct);
				LinearLayout.LayoutParams isNewImageViewLayoutParams = null;
								
				if(this.npToolListOrientation == 2){
					isNewImageViewLayoutParams = new LinearLayout.LayoutParams(bannerHeight/17, bannerHeight/17);
				}else if(this.npToolListOrientation == 1){
					isNewImageViewLayoutParams = new LinearLayout.LayoutParams(bannerWidth/17, bannerWidth/17);
				}
				
				isNewImageViewLayoutParams.setMargins(0, 0, 15, 0);
				isNewImageView.setLayoutParams(isNewImageViewLayoutParams);
				isNewImageView.setImageBitmap(BitmapFactory.decodeResource(this.mAct.getResources(), NPToolUtils.getIDFromDrawable(this.mAct, "new_bg")));
				boardContentItem.addView(isNewImageView);
			}
			
			// Titles stay on one line and are cut with an ellipsis at two thirds of the banner
			// width.
			TextView	boardContenttTextView = new TextView(this.mAct);			
			boardContenttTextView.setSingleLine(true);
			boardContenttTextView.setEllipsize(TextUtils.TruncateAt.END);			
			boardContenttTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,adjustedTextSize);
			
			if(this.npToolListOrientation == 2){
				boardContenttTextView.setMaxWidth(bannerWidth*2/3);
			}else if(this.npToolListOrientation ==1){
				boardContenttTextView.setMaxWidth(bannerWidth*2/3);
			}
						
			LinearLayout.LayoutParams boardContenttTextViewLayoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			boardContenttTextViewLayoutParams.setMargins(0, 0, 20, 0);
			boardContenttTextView.setLayoutParams(boardContenttTextViewLayoutParams);
			boardContenttTextView.setText(npBoardData.getBoardTitle());
			
			int color =Color.parseColor("#2E2E2E");
			boardContenttTextView.setTextColor(color);
			
			boardContentItem.addView(boardContenttTextView);
			
			// Browser rows end with an icon button sized 1/28 of the chosen side, matched ignoring
			// case.
			if(npBoardData.getBoardType().compareToIgnoreCase("browser") == 0){ //browser
								
				Button boardNewBtn = new Button(mAct);
				
				boardNewBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "door_open_out"));
				
				LinearLayout.LayoutParams boardNewBtnLayoutParams = (this.npToolListOrientation ==2)? (new LinearLayout.LayoutParams(bannerHeight/28, bannerHeight/28)):((this.npToolListOrientation ==1)? (new LinearLayout.LayoutParams(bannerWidth/28, bannerWidth/28)):null);
				boardNewBtn.setLayoutParams(boardNewBtnLayoutParams);
				boardContentItem.addView(boardNewBtn);
			}
			
			// Rows are appended in list order, matching their tags.
			if(boardLayer == 1){
				this.firstBoardContentLinearLayout.addView(boardContentItem);
			}else if(boardLayer == 2){
				this.secondBoardContentLinearLayout.addView(boardContentItem);
			}
		}
	}
	
	/**
	 * One client is shared by every WebView this fragment creates; both overrides load the
	 * requested URL into the same view and return true, and the request overload covers API 24 and
	 * up.
	 */
	private WebViewClient webViewClient = new WebViewClient()
	{

		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        
	       view.loadUrl(url);
	        return true;
	    }
		
	    @TargetApi(Build.VERSION_CODES.N)
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	        view.loadUrl(request.getUrl().toString());
	        return true;
	    }
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
	};

	/**
	 * Pauses the current WebView through reflection and drops the reference while leaving the
	 * views attached; the next layer-3 build creates a new WebView.
	 */
	public void refreshPage(){
        if(mWebView != null){
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[])null)
                        .invoke(mWebView, (Object[])null);

            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            mWebView = null;
        }

    }

	
	/**
	 * Empties the root and layer-1 body and nulls the view and list fields; the null root makes
	 * the HTTP listener discard late replies, and the next onCreateView rebuilds everything.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.baseFragmentLayout.removeAllViews();
		this.baseLodingRelativeLayout.removeAllViews();
		this.baseFragmentLayout                 = null;
		this.baseRelativeLayout	    			= null;	
		this.baseContentRelativeLayout 			= null;
		this.baseWebViewRelativeLayout			= null;
		this.baseLodingRelativeLayout 			= null;
		this.baseLodingContentRelativeLayout 		= null;
		this.baseLodingWebviewRelativeLayout		= null;
		this.npBoardDataList             						= null;
		this.npBoardContentDataList             				= null;
		this.progressBar        					            	= null;
		this.npToolCustomDialog 			 					= null;
        this.mWebView                                           = null;
        this.swipeRefreshLayout                 = null;
        this.swipeRefreshContentLayout = null;
        this.firstBoardContentLinearLayout      = null;
        this.secondBoardContentLinearLayout 	= null;
		
	}

    //檢查更新版本號
	private void checkUpdateLogdate(int logDate){
		// Acts only when a value is stored already; the stored JSON is parsed and its
		// NP9SGROUPLOGDATE replaced only by a larger value. Stored 100 and reply 105 saves 105;
		// reply 90 changes nothing. Any exception is logged and leaves the stored value as it was.
		if(!LocalData.getToollistLogdate(mAct, false).equalsIgnoreCase("")) {
			try {
				JSONObject root = new JSONObject(LocalData.getToollistLogdate(mAct, true));
				int oldLogData = Integer.valueOf(root.getString("NP9SGROUPLOGDATE"));
				if (oldLogData < logDate) {
					root.put("NP9SGROUPLOGDATE", logDate);
					LocalData.saveToollistLogdate(mAct, root.toString());
				}
			}catch(Exception e){
				Log.d(TAG, "Exception = "+e.toString());
			}
		}
	}

	/**
	 * Logs a tracking event carrying the game uid, app id, the tapped row title and the given
	 * type; called for layer-1 row taps with type "Board".
	 */
	private void eventTrackBoard(String item, String type){
		Log.d(TAG, "eventTrackBoard start");
		AldaTiaEvent aldaTiaEvent = new AldaTiaEvent(mAct);
		Bundle bundle = new Bundle();
		bundle.putString("gameuid", LocalData.getNPGameUid(mAct,true));
		bundle.putString("NPAPPID", AuthHttpClient.AppID);
		bundle.putString("Item", item);
		bundle.putString("Type", type);
		aldaTiaEvent.logEvent("EventFiveStarTrackBoard", bundle);
		Log.d(TAG, "eventTrackBoard end");
	}

}
