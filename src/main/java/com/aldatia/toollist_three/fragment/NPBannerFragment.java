/*
 * Shows a banner page whose layout is picked from NPPlayGameSDK.memo: type 2 is a swipeable
 * ViewPager with a row of dots, and types 1 and 3 split the page into a first image plus a
 * ListView. onCreate reads the sizes and orientation from the arguments, then creates one
 * ToolListHttpClient and registers its banner and pre-login listeners. onCreateView asks for the
 * banner list and builds the empty UI; the banner reply is parsed into NPBannerData entries,
 * sorted by Index and bound to an adapter. A tap acts by link type: 1 opens an external browser
 * after a confirm dialog, 3 opens an in-page WebView, and 4 queries pre-registration data, whose
 * reply replaces the content with a binding view. A progress overlay is shown before each request
 * and removed when the result arrives, and the static clickable flag blocks repeated taps while an
 * action runs.
 */
package com.aldatia.toollist_three.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.aldatia.auth.util.NPGameInfo;
import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.AuthHttpClient;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.niceplayevent.AldaTiaEvent;
import com.aldatia.toollist_three.data.NPBannerData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPImgListAdapter;
import com.aldatia.toollist_three.tool.NPPagerAdapter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.toollist_three.view.NPPreRegistrationPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AldaTia Banner Page , ToolList Second Page
 */
public class NPBannerFragment extends Fragment {
	private static final String TAG = "ToollistBannerPage";
	/**
	 * Both sizes come from the arguments and are used directly as LayoutParams sizes, which are
	 * pixels.
	 */
	private int bannerHeight;// Banner高度
	private int bannerWidth;// Banner寬度
	private ViewPager viewPager = null;
	private ImageView firstpartPiciv = null;
	/**
	 * Copied from the lowest-Index entry once data arrives; until then the first image has no URL
	 * and link type 2, so a tap only re-enables clicking.
	 */
	private String firstparturl = null;
	private int firstpartlinktype = 2;
	private RelativeLayout firstpartPicsv = null;
	private RelativeLayout secondpartPicsv = null;
	private RelativeLayout baseLodingRelativeLayout = null;
	private ListView secondpartPiclv = null; // 圖片列表
	private NPPagerAdapter npPagerAdapter; // BannerAdapter
	private NPImgListAdapter npImgListAdapter; // 圖片列表Adapter
	private ToolListHttpClient toollistHttpclient;
	/**
	 * Compared with Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT; any other value
	 * leaves several size branches below unset.
	 */
	private int npToolListOrientation;
	private Activity mAct;
	/**
	 * App id of the latest pre-registration query; it is passed to createBindingView when the
	 * reply comes back.
	 */
	private String mPreAppID = ""; // 預註冊遊戲APPID
	/**
	 * Page last selected in the ViewPager, starting at 0; webviewcheck reads it for the type 2 URL
	 * and for event tracking in every layout type.
	 */
	private int currentItem = 0;
	private List<NPBannerData> npBannerDataList = null;
	private RelativeLayout bannerFragmentLayout = null; // FragmentLayterout
	private NPDialogFragment npDialogFragment = null;
	/**
	 * Both sides stay -1 if the fragment has no arguments; they are handed to
	 * NPPreRegistrationPage.
	 */
	private int bannershortside = -1; // 短邊
	private int bannerlongside = -1; // 長邊
	/**
	 * Static and public, so every instance and other classes share one flag; a tap on the first
	 * image is acted on only while it is true.
	 */
	public static Boolean clickable = true; // 圖片列表點擊參數
	private static String binddata = ""; // 綁定獎品內容
	/**
	 * 1 after a successful pre-login reply, 0 after reply code -103, 100 before any reply.
	 */
	private int bindsuccess = 100; // 綁定結果
	private NPPreRegistrationPage npPreRegistrationPage = null;
	private View preRegistrationView = null; // 綁定頁面view
	public static String PreAppID = ""; // 點擊圖片預註冊取得遊戲AppID
	/**
	 * 2 selects the carousel, 1 and 3 the split list layout; any other value builds an empty root
	 * layout.
	 */
	private int BanPicUItype = 0; // 廣告版型

	private String weburl = "";
	private String listweburl = ""; // 圖片列表url
	private WebView mWebView = null; // WebView
	private ProgressBar progressBar = null;

	private LinearLayout dotLinearLayout = null; // 下方小圖標
	private LinearLayout divideLinearLayout = null;

	// 切換到目前的頁面
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * ViewPager滑動事件
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// 小黑點
			for (int i = 0; i < npBannerDataList.size(); i++) {
				if (i == position) {
					npBannerDataList
							.get(position)
							.getDotView()
							.setBackgroundResource(
									NPToolUtils.getIDFromDrawable(mAct,
											"dot_black"));
				} else {
					npBannerDataList
							.get(i)
							.getDotView()
							.setBackgroundResource(
									NPToolUtils.getIDFromDrawable(mAct,
											"dot_white"));
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// All three scroll states are accepted without any action.
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			}
		}
	};

	 /**
     * Api23變更規範之 onAttach(Context) 
     * @param context Activity
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
       
        if(context instanceof Activity){
            this.mAct = (Activity) context;
        }
    }

    /**
     * Api23變更規範之 onAttach(Activity)
     * @param activity activity 
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("Deprecated")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later mAct was already set by the Context overload; older platforms call
        // only this overload, so it is stored here.
        if (Build.VERSION.SDK_INT < 23) {
            this.mAct = activity;
        }
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null, empty or space-containing memo gives layout type 0; any other memo is parsed as
		// a number, so "2" selects the carousel.
		if ((NPPlayGameSDK.memo == null) || (NPPlayGameSDK.memo.compareTo("") == 0) || NPPlayGameSDK.memo.contains(" ")) {
			BanPicUItype = 0;
		} else {
			BanPicUItype = Integer.parseInt(NPPlayGameSDK.memo);
		}
		Log.d("memotest ", "memo = " + NPPlayGameSDK.memo);

		// Without arguments the sizes stay 0 and the orientation matches neither branch used
		// below.
		if (getArguments() != null) {
			bannerWidth = getArguments().getInt("bannerWidth");
			bannerHeight = getArguments().getInt("bannerHeight");
			npToolListOrientation = getArguments().getInt(
					"npToolListOrientation");

			// In portrait the width is the short side: a 720 x 1280 banner gives short 720 and
			// long 1280; landscape swaps the two fields.
			if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				bannershortside = bannerWidth;
				bannerlongside = bannerHeight;
			} else {
				bannershortside = bannerHeight;
				bannerlongside = bannerWidth;
			}

		}

		// Both listeners are attached here, before onCreateView sends the first request, so no
		// reply can reach the client without a handler.
		createBannerHttpClient();

		PreBind();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 圖片列表事件開始
		aldaTiaToollistApiConnection(ToolListCommandType.GetToollistBanner);
		// The request is sent before the views exist; processBannerJsonData drops any reply that
		// arrives while getView() is still null.
		return initFragmentUI();
	}

	/**
	 * Reuses the client if PreBind or an earlier call made one. Code 1 carries the banner JSON in
	 * msg2, and any other code is only logged.
	 */
	private void createBannerHttpClient() {
		if (toollistHttpclient == null)
			toollistHttpclient = new ToolListHttpClient(mAct);
		toollistHttpclient
				.setBannerHttpListener(new ToolListHttpClient.OnBannerHttpListener() {
					@Override
					public void onEvent(int value, String msg,
							String msg2, int BanPicUItype) {
						switch (value) {
						case 1:
							processBannerJsonData(msg2, BanPicUItype);
							break;
						default:
							Log.d(TAG, "callback code default");
							break;
						}
					}
				});

	}
	/**
	 * 取得prebind
	 * */
	public void PreBind() {
		if (toollistHttpclient == null)
			toollistHttpclient = new ToolListHttpClient(mAct);
		toollistHttpclient
				.setPreLoginListener(new ToolListHttpClient.OnPreLoginListener() {
					@Override
					public void onEvent(int value, String msg,
							String msg2, int bantype) {
						if (progressBar != null) {
							bannerFragmentLayout.removeView(progressBar);
							bannerFragmentLayout.removeView(baseLodingRelativeLayout);
							progressBar = null;
						}
						switch (value) {
						case 1:
							bindsuccess = 1;
							binddata = msg2;
							if (BanPicUItype == 2) {
								showPreRegistrationOverPager();
							}
							if (BanPicUItype == 1 || BanPicUItype == 3) {
								showPreRegistrationOverList();
							}
							break;
						case -1:
							Toast.makeText(mAct, msg, Toast.LENGTH_LONG).show();
							break;
						case -103:
							bindsuccess = 0;
							binddata = msg2;
							if (BanPicUItype == 2) {
								showPreRegistrationOverPager();
							}
							if (BanPicUItype == 1 || BanPicUItype == 3) {
								showPreRegistrationOverList();
							}
							break;
						case -2:
							Toast.makeText(mAct, msg, Toast.LENGTH_LONG).show();
							break;

						default:
							break;
						}

					}
				});

	}

	/**
	 * 處理JsonDate資料
	 * 
	 * @param toolListJsonData
	 * @param bannerType
	 */
	private void processBannerJsonData(String toolListJsonData,
			int bannerType) {

		// No view means onCreateView has not returned yet or onDestroyView has run, so there is
		// nothing to bind and the reply is dropped.
		if (getView() == null) {
			return;
		}
		// The list is kept between replies, so a second reply appends to it; onDestroyView sets it
		// back to null.
		if (npBannerDataList == null) {
			npBannerDataList = new ArrayList<>();
		}
		// 解析取得的json字串換成NPBannerData物件
		try {
			NPGameLog.d(TAG, "BannerJson = " + toolListJsonData);
			// Expects an object whose "Data" holds an array of objects with Index, PicUrl, Url,
			// LinkType and PreAppID; a missing key throws into the catch below and keeps only the
			// entries built so far.
			JSONObject jsonobj = new JSONObject(toolListJsonData);
			String data = jsonobj.getString("Data");
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject imgjsonObject = new JSONObject(array.get(i)
						.toString());
				NPBannerData npBannerData = new NPBannerData();
				npBannerData.setIndex(imgjsonObject.getInt("Index"));
				npBannerData.setBannerUrl(imgjsonObject.getString("PicUrl"));
				npBannerData.setWebViewUrl(imgjsonObject.getString("Url"));
				npBannerData.setLinkType(imgjsonObject.getInt("LinkType"));
				npBannerData.setPreAppID(imgjsonObject.getString("PreAppID"));

				// imageview
				ImageView banner = new ImageView(mAct);
				LayoutParams rlImageViewParams = null;

				// 不同廣告模式進行不同大小設定
				if (BanPicUItype == 2) { // 橫式輪播
					rlImageViewParams = new LayoutParams(bannerWidth,
							bannerHeight);

				} else if (BanPicUItype == 1) { // 前一後多，列表顯示
					if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 取得目前螢幕狀態-橫
						rlImageViewParams = new LayoutParams(bannerWidth
								/ 2, bannerHeight / 4); // Banner/2橫向
					} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) { //  取得目前螢幕狀態-直
						rlImageViewParams = new LayoutParams(bannerWidth,
								(int) (bannerHeight * 0.125));
					}
				} else if (BanPicUItype == 3) { // 前多後一，列表顯示
					if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						rlImageViewParams = new LayoutParams(bannerWidth/2,
								bannerHeight / 2); // Banner/2橫向
					} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
						rlImageViewParams = new LayoutParams(bannerWidth ,
								bannerHeight /4); 
					}
				}

				// Params stay null when the orientation or the layout type matches no branch
				// above, and the ImageView is then left without params.
				if (rlImageViewParams != null) {
					banner.setLayoutParams(rlImageViewParams);
				}
				npBannerData.setImageView(banner);
				// 小白點
				npBannerData.setDotView(new View(mAct));
				// 加入集合
				npBannerDataList.add(npBannerData);
				Log.d("abc", "npBannerDataList size = "
						+ npBannerDataList.size());
				Log.d("abc", "npBannerDataList BannerUrl = "
						+ npBannerDataList.get(i).getBannerUrl());
			}

			// 排序
			Collections.sort(npBannerDataList, new Comparator<NPBannerData>() {
				@Override
				public int compare(NPBannerData lhs, NPBannerData rhs) {
					return (lhs.getIndex()) - (rhs.getIndex());
				}
			});

			// ImageView
			if (BanPicUItype == 1 || BanPicUItype == 3) { // 前一後多，列表顯示
				// 前一後多取得第一個產出url等資料
				NPToolListActivity.npBitmapUtils.disPlay(firstpartPiciv,
						npBannerDataList.get(0).getBannerUrl());
				firstpartlinktype = npBannerDataList.get(0).getLinkType();
				firstparturl = npBannerDataList.get(0).getWebViewUrl();

			}

		} catch (Exception e) {
			// Parse failures are only logged; the adapter binding below still runs with whatever
			// list was built.
			Log.i("ToolClient", e.toString());
		}
		// 產生Adapter並綁定
		if (BanPicUItype == 2) {// 橫式輪播位
			// The adapter is built once per view; on later replies the existing one is reused over
			// the same list object.
			if (npPagerAdapter == null) {
				npPagerAdapter = new NPPagerAdapter(mAct, npBannerDataList);

				// AdgCall back
				npPagerAdapter
						.setPreEventListener(new NPPagerAdapter.OnPreEventListener() {

							@Override
							public void onProcessDoneEvent(int value,
									String title, int bantype,
									String PreAppID, String imgUrl,
									long updatetime) {
								Log.d("listimgUrl", "PreAppID = "
										+ PreAppID);
								// 1 asks before opening the browser, 2 only re-enables clicks, and
								// 3 opens the WebView, which in this layout loads the current
								// page's URL rather than imgUrl. 4 stores the app id, shows the
								// spinner, sends the pre-registration query and drops the dot row
								// so it does not sit over the binding view.
								switch (bantype) {
								case 1:
									progressbar();
									webcheck(imgUrl);
									break;
								case 2:
									clickable = true;
									break;
								case 3:
									progressbar();
									webviewcheck(imgUrl);
									break;
								case 4:
									mPreAppID = PreAppID;
									progressbar();
									toollistHttpclient
											.queryPREDialogData(PreAppID);
									bannerFragmentLayout
											.removeView(dotLinearLayout);
									break;

								}

							}
						});
			}
			viewPager.setAdapter(npPagerAdapter);
			// 設置監聽
			viewPager.addOnPageChangeListener(onPageChangeListener);

			// 動態控制下方小圖示位置
			for (int i = 0; i < npBannerDataList.size(); i++) {
				RelativeLayout dotLayout = new RelativeLayout(mAct);
				dotLayout.setGravity(Gravity.CENTER);

				if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					LayoutParams rl = new LayoutParams(bannerWidth / 40,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					dotLayout.setLayoutParams(rl);
				} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
					LayoutParams rl = new LayoutParams(bannerHeight / 40,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					dotLayout.setLayoutParams(rl);
				}
				dotLinearLayout.addView(dotLayout);
				View dotView = npBannerDataList.get(i).getDotView();
				if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					LayoutParams rl = new LayoutParams(bannerWidth / 65,
							bannerWidth / 65);
					dotView.setLayoutParams(rl);
				} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
					LayoutParams rl = new LayoutParams(bannerHeight / 65,
							bannerHeight / 65);
					dotView.setLayoutParams(rl);
				}
				// The first dot starts black because the pager opens on page 0.
				if (i == 0) {
					dotView.setBackgroundResource(NPToolUtils
							.getIDFromDrawable(mAct, "dot_black"));
				} else {
					dotView.setBackgroundResource(NPToolUtils
							.getIDFromDrawable(mAct, "dot_white"));
				}

				dotLayout.addView(dotView);
			}

		} else if (BanPicUItype == 1 || BanPicUItype == 3) {

			// 第一種廣告模式用
			if (npImgListAdapter == null) {
				npImgListAdapter = new NPImgListAdapter(mAct,
						npBannerDataList);

				// AdgCall back
				npImgListAdapter
						.setPreEventListListener(new NPImgListAdapter.OnPreEventListListener() {
							@Override
							public void onProcessListDoneEvent(
									int updateDataType, String title,
									int intData, String update,
									String urlString, long updateTimestamp) {
								Log.d("listimgUrl",
										"BanPicUItype = " + BanPicUItype);
								Log.d("listimgUrl", "bantype = " + intData);
								Log.d("listimgUrl", "listimgUrl = "
										+ urlString);
								// Same link-type codes as the pager callback; here case 4 takes
								// the app id from update, and case 3 loads urlString directly.
								switch (intData) {
								
								
								case 1:
									progressbar();
									webcheck(urlString);
									break;
									
								case 2:
									clickable = true;
									break;
									
								case 3:
									if (clickable) {
										Log.d("clickable", "true");
									}
									if (!clickable) {
										Log.d("clickable", "false");
									}
									progressbar();
									webviewcheck(urlString);
									break;
									
								case 4:
									mPreAppID = update;
									progressbar();
									toollistHttpclient.queryPREDialogData(update);
									break;
								default:
									break;

								}

							}
						});
			}
			secondpartPiclv.setAdapter(npImgListAdapter);
		}

		// The data is now bound, so any loading overlay is taken down.
		if (progressBar != null) {
			bannerFragmentLayout.removeView(progressBar);
			bannerFragmentLayout.removeView(baseLodingRelativeLayout);
			progressBar = null;
		}
	}

	// 圖片列表事件開始
	private void aldaTiaToollistApiConnection(
			ToolListCommandType commandtype) {
		// Sends the banner request; its reply reaches the listener set in createBannerHttpClient.
		toollistHttpclient
				.toolListHttpConnection(mAct, commandtype, -1, "");
	}

	/**
	 * 初始化FragmentUI
	 */
	private View initFragmentUI() {
		// The root layout is kept across onDestroyView, which only empties it, so it is reused and
		// filled again here.
		if (bannerFragmentLayout == null) {
			bannerFragmentLayout = new RelativeLayout(mAct);
		}
		LayoutParams rlFragmentLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bannerFragmentLayout.setLayoutParams(rlFragmentLayoutParams);

		// 橫式輪播圖
		if (BanPicUItype == 2) {
			if (viewPager == null) {
				viewPager = new ViewPager(mAct);
			}
			LayoutParams ParamsViewPage = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			viewPager.setLayoutParams(ParamsViewPage);
			viewPager.setFocusable(true);
			bannerFragmentLayout.addView(viewPager);

			dotLinearLayout = new LinearLayout(mAct);
			LayoutParams rlLinearParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlLinearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			dotLinearLayout.setLayoutParams(rlLinearParams);

			dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			dotLinearLayout.setGravity(Gravity.CENTER);
			dotLinearLayout.setPadding(5, 5, 5, 25);

			bannerFragmentLayout.addView(dotLinearLayout);
		} else if (BanPicUItype == 1 || BanPicUItype == 3) { // 第一種（文章）廣告樣式
			// Holds the first image and the list side by side in landscape, or stacked in
			// portrait.
			divideLinearLayout = new LinearLayout(mAct);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			divideLinearLayout.setLayoutParams(params);

			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				divideLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				divideLinearLayout.setGravity(Gravity.CENTER);
			} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				divideLinearLayout.setOrientation(LinearLayout.VERTICAL);
				divideLinearLayout.setGravity(Gravity.CENTER);
			}
			bannerFragmentLayout.addView(divideLinearLayout);

			// 前一
			if (firstpartPicsv == null) {
				firstpartPicsv = new RelativeLayout(mAct);
			}
			LinearLayout.LayoutParams rlFirstPartparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// Landscape gives half the width at full height; portrait gives full width at half
			// height for both types, e.g. 720 x 1280 becomes 720x640.
			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				rlFirstPartparams.width = bannerWidth / 2;
				rlFirstPartparams.height = bannerHeight;
			} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				rlFirstPartparams.width = bannerWidth;
				if (BanPicUItype == 1) {
					rlFirstPartparams.height = bannerHeight / 2;
				} else
					if (BanPicUItype == 3) {
					rlFirstPartparams.height = bannerHeight / 2;
				}
			}

			firstpartPicsv.setLayoutParams(rlFirstPartparams);
			divideLinearLayout.addView(firstpartPicsv);

			if (firstpartPiciv == null) {
				firstpartPiciv = new ImageView(mAct);
			}
			// imglistclick is a static flag owned by NPImgListAdapter; when it is set, it
			// re-enables clicking here and is then cleared.
			if (NPImgListAdapter.imglistclick) {
				clickable = true;
				NPImgListAdapter.imglistclick = false;
			}
			// The first tap clears clickable so further taps do nothing until the dialog, WebView
			// close or pre-login flow sets it back. Types 1 and 3 also need a URL, and type 4
			// queries with the first entry's PreAppID.
			firstpartPiciv
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (clickable) {
								Log.d("clickable", "true");
							}
							if (!clickable) {
								Log.d("clickable", "false");
							}
							if (clickable == true) {
								clickable = false;
								if (firstparturl != null) {
									if (firstpartlinktype == 1) {
										progressbar();
										webcheck(firstparturl);
									}
									if (firstpartlinktype == 3) {
										progressbar();
										webviewcheck(firstparturl);
									}
								}
								if (firstpartlinktype == 2) {
									clickable = true;
								}
								if (firstpartlinktype == 4) {
									mPreAppID = npBannerDataList.get(0).getPreAppID();
									progressbar();
									toollistHttpclient
											.queryPREDialogData(npBannerDataList.get(0).getPreAppID());
								}
								
							}
						}
					});
			// The same params object sizes both the image and its container, so the image fills
			// that half.
			firstpartPiciv.setLayoutParams(rlFirstPartparams);
			firstpartPicsv.setGravity(Gravity.CENTER);
			firstpartPicsv.addView(firstpartPiciv);

			// Drops any WebView or spinner left from before and sets clickable back to true before
			// the list half is built.
			refreshPage();
			if (secondpartPicsv == null) {
				secondpartPicsv = new RelativeLayout(mAct);

			}
			RelativeLayout.LayoutParams slparams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			if (npToolListOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				rlFirstPartparams.width = bannerWidth / 2;
				rlFirstPartparams.height = bannerHeight;
			} else if (npToolListOrientation == Configuration.ORIENTATION_PORTRAIT) {
				rlFirstPartparams.width = bannerWidth;
				if (BanPicUItype == 1) {
					rlFirstPartparams.height = bannerHeight / 2;
				} else if (BanPicUItype == 3) {
					rlFirstPartparams.height = bannerHeight / 2;
				}
			}
			secondpartPicsv.setLayoutParams(slparams);
			if (secondpartPiclv == null) {
				secondpartPiclv = new ListView(mAct);
			}
			// A divider height of 0 makes the list images stack without gaps.
			secondpartPiclv.setDividerHeight(0);
			secondpartPiclv.setLayoutParams(slparams);
			secondpartPicsv.addView(secondpartPiclv);
			divideLinearLayout.addView(secondpartPicsv);}

		// Every rebuilt view starts with taps enabled, even if an earlier action left the flag
		// false.
		clickable = true;

		return bannerFragmentLayout;
	}

	// 綁定獎品廣告一
	public void showPreRegistrationOverPager() {
		npPreRegistrationPage = new NPPreRegistrationPage(mAct,
				npToolListOrientation, bannershortside, bannerlongside,
				NPGameInfo.toollistPreListener,
				new NPPreRegistrationPage.OnPreRegListener() {
					@Override
					public void onEvent(int value, String message) {
						if (value ==0){
							bannerFragmentLayout.removeView(preRegistrationView);
						}

					}
				});

		preRegistrationView = npPreRegistrationPage.createBindingView(
				bindsuccess, binddata, mPreAppID);

		bannerFragmentLayout.removeView(viewPager);
		bannerFragmentLayout.removeView(divideLinearLayout);
		bannerFragmentLayout.addView(preRegistrationView);
	}

	// 綁定獎品廣告二
	public void showPreRegistrationOverList() {
		npPreRegistrationPage = new NPPreRegistrationPage(mAct,
				npToolListOrientation, bannershortside, bannerlongside,
				NPGameInfo.toollistPreListener,
				new NPPreRegistrationPage.OnPreRegListener() {
					@Override
					public void onEvent(int value, String message) {
						if (value ==0){
							bannerFragmentLayout.removeView(preRegistrationView);
						}

					}
				});
		preRegistrationView = npPreRegistrationPage.createBindingView(
				bindsuccess, binddata, mPreAppID);

		bannerFragmentLayout.removeView(secondpartPiclv);
		// Removing the divide layout takes both the first image and the list with it.
		bannerFragmentLayout.removeView(divideLinearLayout);
		bannerFragmentLayout.addView(preRegistrationView);
	}

	// 關於網址的頁面

	private void webcheck(final String weburl) {

		// The dialog takes over from the spinner, so the overlay is cleared before it is shown.
		if (progressBar != null) {
			bannerFragmentLayout.removeView(progressBar);
			bannerFragmentLayout.removeView(baseLodingRelativeLayout);
			progressBar = null;
		}

		final NPDialogFragment npDialogFragment = new NPDialogFragment();
		Bundle args = new Bundle();
		args.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
		args.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
		args.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
		npDialogFragment.setArguments(args);
		// Not cancelable, so only the two buttons close it, and each one sets clickable back to
		// true.
		npDialogFragment.setCancelable(false);
		npDialogFragment
				.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						clickable = true;
						npDialogFragment.dismiss();
					}
				});

		npDialogFragment
				.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						String url = "";
						if (!weburl.contains("http")) {
							url = "http://" + weburl;
						} else {
							url = weburl;
						}

						clickable = true;
						Intent getGoogle = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(getGoogle);
						npDialogFragment.dismiss();
					}
				});
		npDialogFragment.show(mAct.getFragmentManager(),
				"TAG");

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@SuppressWarnings("deprecation")
	private void webviewcheck(String weburl) {

		// 取得mWebView
		if (mWebView == null) {
			mWebView = new WebView(mAct);
		}
		// 設定mWebView的語言系統
		if (Build.VERSION.SDK_INT >= 24) {

			// On API 24 and later the tool list language is applied to the Activity before the
			// page loads.
			NPToolUtils.settingToolListLanguage(mAct);

		}
		mWebView.setId(WebView.generateViewId());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(params);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// webview 縮放功能
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.requestFocus();
		mWebView.setWebViewClient(webViewClient);

		if (BanPicUItype == 2) {
			mWebView.loadUrl(npBannerDataList.get(currentItem).getWebViewUrl());
		}
		if (BanPicUItype == 1 || BanPicUItype == 3) {
			mWebView.loadUrl(weburl);
		}

		bannerFragmentLayout.addView(mWebView);

		if (progressBar != null) {
			bannerFragmentLayout.removeView(progressBar);
			bannerFragmentLayout.removeView(baseLodingRelativeLayout);
			progressBar = null;
		}
		// The tracked item is always the URL at currentItem, which only pager swipes change, so
		// types 1 and 3 report the first entry.
		eventTrackBanner(npBannerDataList.get(currentItem).getWebViewUrl(),
				"Banner");
	}

	@SuppressLint("NewApi")
	public void progressbar() {

		if (progressBar == null) {
			progressBar = new ProgressBar(mAct);
		}

		if (baseLodingRelativeLayout == null) {
			baseLodingRelativeLayout = new RelativeLayout(mAct);
		}
		LinearLayout.LayoutParams mLoadingParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLoadingParams.weight = 1f;
		baseLodingRelativeLayout.setLayoutParams(mLoadingParams);
		bannerFragmentLayout.addView(baseLodingRelativeLayout);

		if (progressBar == null) {
			progressBar = new ProgressBar(mAct);
		}
		progressBar.setId(ProgressBar.generateViewId());

		android.widget.RelativeLayout.LayoutParams proParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		proParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(proParams);

		progressBar
		.setIndeterminateDrawable(getResources()
				.getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
		baseLodingRelativeLayout.addView(progressBar);

	}

	public void refreshPage() {
		// Only the spinner is detached here; a WebView that is not on screen is still paused and
		// dropped below.
		if (progressBar != null) {
			bannerFragmentLayout.removeView(progressBar);
			progressBar = null;
		}

		if (mWebView == null) {
			return;
		}
		if (bannerFragmentLayout.findViewById(mWebView.getId()) != null) {
			bannerFragmentLayout.removeView(mWebView);
		}

		try {

			// WebView.onPause is called by reflection to pause the page; any failure is only
			// logged.
			Class.forName(android.webkit.WebView.class.getName())
					.getMethod("onPause", (Class[]) null)
					.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}

		// With the reference cleared, the next webviewcheck builds a new WebView, and taps are
		// enabled again.
		mWebView = null;
		clickable = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		bannerFragmentLayout.removeAllViews();

		currentItem = 0;
		firstparturl = null;
		npPreRegistrationPage = null;
		baseLodingRelativeLayout = null;
		mWebView = null;
		viewPager = null;
		weburl = null;
		listweburl = null;
		npPagerAdapter = null;
		npImgListAdapter = null;
		progressBar = null;

		// With the list nulled, the next banner reply starts a new list instead of appending to
		// the old entries.
		npBannerDataList = null;
		dotLinearLayout = null;
		divideLinearLayout = null;
		secondpartPicsv = null;

		firstpartPiciv = null;
		firstpartPicsv = null;
		secondpartPiclv = null;
		preRegistrationView = null;

	}

	// Banner事件
	private void eventTrackBanner(String type, String type2) {
		AldaTiaEvent mAldaTiaEvent;
		mAldaTiaEvent = new AldaTiaEvent(mAct);
		Bundle params = new Bundle();
		params.putString("gameuid", LocalData.getNPGameUid(mAct, true));
		params.putString("NPAPPID", AuthHttpClient.AppID);
		params.putString("Item", type);
		params.putString("Type", type2);
		mAldaTiaEvent.logEvent("EventFiveStarTrackBanner", params);
	}

	/**
	 * Keeps navigation inside the WebView: each requested URL is loaded by the view itself and
	 * true is returned. The WebResourceRequest overload serves API 24 and later, and the String
	 * overload serves older versions.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView v,
				WebResourceRequest r) {
			v.loadUrl(r.getUrl().toString());
			return true;
		}
	};
}
