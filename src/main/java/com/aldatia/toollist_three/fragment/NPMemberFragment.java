/*
 * Builds the Account tab entirely in code and fills it from the server. onCreateView sends the
 * item-list request and returns a title bar over a spinner. The reply is routed by request type to
 * processMemberJsonData, which parses and sorts the rows, and refreshView then replaces the
 * spinner with a scrolling list. Row taps dispatch on each row's Type, and a FastLogin tap blocks
 * further row taps until its reply or failure comes back. onDestroyView drops the views and the
 * list, and the null checks in initFragmentUI let the next onCreateView rebuild them.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPEventTool;
import com.aldatia.auth.util.NPQRCodeResult;
import com.aldatia.auth.util.NPQRCodeTool;
import com.aldatia.toollist_three.data.NPBoardData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDialogFragment;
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
 * The Account tab of the tool list: a title bar over the member-centre items the server lists
 * (ToolList/GetToolListAccount). "FastLogin" opens the web member centre already signed in
 * (the web account from getWebAccountLogin, then FastLoginURL), "QRCodeLogin" scans a QR code to
 * sign in elsewhere, and "Browser" asks before opening its url outside the app.
 */
public class NPMemberFragment extends Fragment {

	private String TAG = "ToollistMember";
	private Activity mAct;
	/**
	 * Pixel size of the area the tab fills, read from the arguments; every layout size below is
	 * derived from these two.
	 */
	private int bannerWidth, bannerHeight;
	/**
	 * Compared with 1 in shortSide to pick which side is the short one.
	 */
	private int npToolListOrientation;
	/**
	 * Title shown in the bar; it is also the sample text used to size the row font in refreshView.
	 */
	private String memberTitle = "";

	private FrameLayout baseFragmentLayout = null;
	private RelativeLayout baseLodingRelativeLayout = null;
	private ProgressBar progressBar = null;
	/**
	 * Exists only after refreshView; null before the list arrives and after onDestroyView.
	 */
	private NPChildClickableLinearLayout memberContentLinearLayout = null;

	/**
	 * Replaced on every list reply; each row view carries its index into this list as its tag.
	 */
	private List<NPBoardData> npMemberDataList = null;
	/**
	 * Created once and kept across view rebuilds; createMemberHttpClient resets its listener each
	 * time.
	 */
	private ToolListHttpClient toollistHttpclient;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			mAct = (Activity) context;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From API 23 the Context overload has already set mAct; on older versions the platform
		// calls only this overload.
		if (Build.VERSION.SDK_INT < 23) {
			mAct = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the sizes stay 0 and the title stays empty.
		if(getArguments() != null){
			bannerWidth = getArguments().getInt("bannerWidth");
			bannerHeight = getArguments().getInt("bannerHeight");
			npToolListOrientation = getArguments().getInt("npToolListOrientation");
			memberTitle = getArguments().getString("Account");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createMemberHttpClient();
		// The request goes out before the views exist; if the reply arrives while
		// baseLodingRelativeLayout is null, refreshView returns early.
		toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetMemberListItemTitle, -1, "");
		return initFragmentUI();
	}

	private void createMemberHttpClient(){
		// Reuses the client if it exists, but sets a new listener on every call.
		if(toollistHttpclient == null) toollistHttpclient = new ToolListHttpClient(mAct);
		toollistHttpclient.setMemberHttpListener(new ToolListHttpClient.OnMemberHttpListener() {

			@Override
			public void onEvent(int code, String message, String responseData, int requestType) {
				// Only code 1 with a known request type counts as success. Anything else is logged
				// and re-enables row taps, so a failed FastLogin does not leave the list locked.
				if(code == 1 && requestType == ToolListCommandType.GetMemberListItemTitle.getIntValue()){
					processMemberJsonData(responseData);
				}else if(code == 1 && requestType == ToolListCommandType.FastLogin.getIntValue()){
					processFastLoginJsonData(responseData);
				}else{
					Log.d(TAG, "callback code " + code + " , message " + message);
					if(memberContentLinearLayout != null) memberContentLinearLayout.setChildClickable(true);
				}
			}
		});
	}

	/**
	 * Data[{Title, Type, Url, Sort}], shown in ascending Sort.
	 */
	private void processMemberJsonData(String responseData){
		// The list is replaced before parsing, so a malformed reply leaves the rows parsed before
		// the error, possibly none, and refreshView still runs.
		npMemberDataList = new ArrayList<NPBoardData>();
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			// Data is read as a string and parsed again, so it works whether the server sends an
			// inline array or JSON text.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));
			for(int i = 0 ; i < jsonArray.length() ; i++){
				NPBoardData npMemberData = new NPBoardData();
				npMemberData.setBoardTitle(jsonArray.getJSONObject(i).getString("Title"));
				npMemberData.setBoardType(jsonArray.getJSONObject(i).getString("Type"));
				npMemberData.setBoardUrl(jsonArray.getJSONObject(i).getString("Url"));
				// Sort arrives as text; a non-numeric value makes parseInt throw, which ends the
				// loop at that row.
				npMemberData.setBoardSort(Integer.parseInt(jsonArray.getJSONObject(i).getString("Sort")));
				npMemberDataList.add(npMemberData);
			}
			Collections.sort(npMemberDataList, new Comparator<NPBoardData>() {
				@Override
				public int compare(NPBoardData object1, NPBoardData object2) {
					// The difference gives ascending order: Sort 3 comes before Sort 5 because 3 -
					// 5 is negative. Collections.sort is stable, so equal sorts keep the server's
					// order.
					return object1.getBoardSort() - object2.getBoardSort();
				}
			});
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		refreshView();
	}

	/**
	 * Data{Url}: the member centre page, signed in, opened in the browser.
	 */
	private void processFastLoginJsonData(String responseData){
		try {
			// Data is itself JSON text holding Url; a parse failure, a missing Url or an
			// ActivityNotFoundException from startActivity is only logged.
			JSONObject dataJsonObject = new JSONObject(new JSONObject(responseData).getString("Data"));
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataJsonObject.getString("Url"))));
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		// Runs whether or not the page opened, undoing the lock set when FastLogin was tapped.
		if(memberContentLinearLayout != null) memberContentLinearLayout.setChildClickable(true);
	}

	private int shortSide(){
		// Orientation 1 is treated as portrait, with the width as the short side. For example,
		// 720x1280 with orientation 1 gives 720, and the title bar is 720*2/11 = 130 px tall.
		return (npToolListOrientation == 1) ? bannerWidth : bannerHeight;
	}

	private View initFragmentUI(){
		if(baseFragmentLayout == null) { baseFragmentLayout = new FrameLayout(mAct); }
		baseFragmentLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));

		RelativeLayout baseRelativeLayout = new RelativeLayout(mAct);
		baseRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
		baseFragmentLayout.addView(baseRelativeLayout);

		LinearLayout contentLinearLayout = new LinearLayout(mAct);
		// Ninety percent of the width, centred, which leaves a 5% margin on each side; a width of
		// 1000 gives 900.
		RelativeLayout.LayoutParams contentLinearParams = new RelativeLayout.LayoutParams(bannerWidth-(bannerWidth/10), bannerHeight);
		contentLinearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLinearLayout.setLayoutParams(contentLinearParams);
		contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(contentLinearLayout);

		// 標題
		RelativeLayout titieRelativeLayout = new RelativeLayout(mAct);
		titieRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		titieRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, shortSide()*2/11));
		contentLinearLayout.addView(titieRelativeLayout);

		TextView titieTextView = new TextView(mAct);
		titieTextView.setSingleLine(true);
		titieTextView.setEllipsize(TextUtils.TruncateAt.END);
		// Caps the title at two thirds of the width, and the ellipsis cuts anything longer.
		titieTextView.setMaxWidth(bannerWidth*2/3);
		// 53 is the starting size passed to adjustTvTextHeightSize along with a target of
		// shortSide()/11 and the title; the returned size is applied in pixels.
		titieTextView.setTextSize(53);
		titieTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NPToolUtils.adjustTvTextHeightSize(titieTextView, shortSide()/11, memberTitle));
		titieTextView.setText(memberTitle);
		titieTextView.setTextColor(Color.parseColor("#2E2E2E"));
		RelativeLayout.LayoutParams titieTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titieTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titieTextView.setLayoutParams(titieTextParams);
		titieRelativeLayout.addView(titieTextView);

		if(baseLodingRelativeLayout == null) { baseLodingRelativeLayout = new RelativeLayout(mAct); }
		LinearLayout.LayoutParams baseLodingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the loading area take whatever height the title bar leaves.
		baseLodingParams.weight = 1.0f;
		baseLodingRelativeLayout.setLayoutParams(baseLodingParams);
		contentLinearLayout.addView(baseLodingRelativeLayout);

		if(progressBar == null){ progressBar = new ProgressBar(mAct); }
		RelativeLayout.LayoutParams plParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		plParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(plParams);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
		baseLodingRelativeLayout.addView(progressBar);
		return baseFragmentLayout;
	}

	private void refreshView(){
		// Covers a reply that arrives before the view is built or after onDestroyView.
		if(baseLodingRelativeLayout == null) return;
		baseLodingRelativeLayout.removeAllViews();
		// Nulled so that initFragmentUI makes a new spinner if the view is rebuilt.
		progressBar = null;

		ScrollView memberScrollView = new ScrollView(mAct);
		memberScrollView.setVerticalScrollBarEnabled(false);
		memberScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		baseLodingRelativeLayout.addView(memberScrollView);

		memberContentLinearLayout = new NPChildClickableLinearLayout(mAct);
		// Dividers go between rows only, not above the first or below the last.
		memberContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		memberContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
		memberContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		memberContentLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		memberScrollView.addView(memberContentLinearLayout);

		TextView tv = new TextView(mAct);
		tv.setTextSize(50);
		// One size, computed once from the title and shortSide()/14, is shared by every row; long
		// row titles are cut by the ellipsis rather than shrunk.
		float textSize = NPToolUtils.adjustTvTextHeightSize(tv, shortSide()/14, memberTitle);

		for (int i = 0; i < npMemberDataList.size(); i++) {
			LinearLayout itemLinearLayout = new LinearLayout(mAct);
			itemLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemLinearLayout.setClickable(true);
			// The row's index in npMemberDataList, read back by the click listener.
			itemLinearLayout.setTag(i);
			itemLinearLayout.setOnClickListener(onMemberItemClickListener);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.setMargins(20, 0, 20, 0);
			itemLinearLayout.setLayoutParams(itemParams);
			// Vertical padding scales with the short side; 720 gives 15 px above and below.
			itemLinearLayout.setPadding(0, shortSide()/48, 0, shortSide()/48);

			TextView itemTv = new TextView(mAct);
			itemTv.setSingleLine(true);
			itemTv.setEllipsize(TextUtils.TruncateAt.END);
			itemTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemTv.setMaxWidth(bannerWidth*2/3);
			itemTv.setText(npMemberDataList.get(i).getBoardTitle());
			itemTv.setTextColor(Color.parseColor("#2E2E2E"));
			itemLinearLayout.addView(itemTv);

			memberContentLinearLayout.addView(itemLinearLayout);
		}
	}

	private View.OnClickListener onMemberItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in refreshView indexes the list that was current when the rows were
			// built.
			final NPBoardData npMemberData = npMemberDataList.get((int) v.getTag());
			// Tracked on every tap, including types that take no action below.
			NPEventTool.eventTrackMember(mAct, npMemberData.getBoardTitle(), "Member");
			// Types match case-insensitively; any type other than these three does nothing beyond
			// the tracking.
			if(npMemberData.getBoardType().compareToIgnoreCase("FastLogin") == 0){
				// Blocks further row taps until the FastLogin reply or failure re-enables them in
				// the listener.
				memberContentLinearLayout.setChildClickable(false);
				toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.FastLogin, -1, "");
			}else if(npMemberData.getBoardType().compareToIgnoreCase("QRCodeLogin") == 0){
				showQRCodeScanDialog();
			}else if(npMemberData.getBoardType().compareToIgnoreCase("Browser") == 0){
				showBrowserDialog(npMemberData.getBoardUrl());
			}
		}
	};

	/**
	 * Asks before opening the camera. The scan result comes back to NPToolListActivity under
	 * TOOLLIST_QRCODE, which hands it to prcessScanningResult.
	 */
	private void showQRCodeScanDialog(){
		// Set up before the dialog appears, so the QR login client already exists when the scan
		// result is processed.
		NPQRCodeTool.createQRCodeLoginHttpClient(mAct);
		NPDialogFragment npDialogFragment = new NPDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_camera_content"));
		bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
		bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
		npDialogFragment.setArguments(bundle);
		npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Started from the Activity rather than this fragment, so the result goes to the
				// Activity's onActivityResult with request code TOOLLIST_QRCODE.
				mAct.startActivityForResult(NPQRCodeTool.createScanIntent(mAct), NPToolListActivity.TOOLLIST_QRCODE);
			}
		});
		npDialogFragment.show(mAct.getFragmentManager(), "TAG");
	}

	private void showBrowserDialog(final String url){
		// Locked while the dialog is up; both buttons unlock the rows again.
		memberContentLinearLayout.setChildClickable(false);
		final NPDialogFragment npDialogFragment = new NPDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("content", NPToolUtils.getStringFromXml(mAct, "to_browser_dialog_content"));
		bundle.putString("leftbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
		bundle.putString("rightbtn", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2"));
		bundle.putString("url", url);
		npDialogFragment.setArguments(bundle);
		// Not cancelable, so only the two buttons can close it, and both restore clickability.
		npDialogFragment.setCancelable(false);
		npDialogFragment.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				npDialogFragment.dismiss();
				memberContentLinearLayout.setChildClickable(true);
			}
		});
		npDialogFragment.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("http") ? url : "http://" + url)));
				npDialogFragment.dismiss();
				memberContentLinearLayout.setChildClickable(true);
			}
		});
		npDialogFragment.show(mAct.getFragmentManager(), "TAG");
	}

	/**
	 * A QR scan made from this tab: NPQRCodeTool confirms and sends it for QR login.
	 */
	public void prcessScanningResult(NPQRCodeResult scanningResult){
		// Passes the result straight to NPQRCodeTool with this fragment's Activity.
		NPQRCodeTool.prcessScanningResult(mAct, scanningResult);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these fields makes the next onCreateView build fresh views and fetch the list
		// again; a reply arriving in between is dropped by refreshView's null check.
		baseFragmentLayout.removeAllViews();
		baseFragmentLayout = null;
		baseLodingRelativeLayout = null;
		memberContentLinearLayout = null;
		progressBar = null;
		npMemberDataList = null;
	}
}
