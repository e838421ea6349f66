/*
 * Builds the customer-service tab in code, without layout files, inside one FrameLayout whose
 * children stack as pages. onCreateView asks ToolListHttpClient for the question types, and the
 * suggest listener turns each reply into a view change. The type list replaces the layer 1
 * spinner, the info reply fills layer 2, the page reply opens NPToolWebView, and the upload reply
 * closes layer 2. The question rows are disabled from a tap until that reply comes or layer 2
 * closes, so one tap starts one request. View fields are set to null when their layer goes, and
 * the listener checks most of them first, so a late reply finds nothing to update.
 */
package com.aldatia.toollist_three.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.NPToolWebView;
import com.aldatia.toollist_three.data.NPImageData;
import com.aldatia.toollist_three.main.NPToolListActivity;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPDateTimeDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service tab (9sCs) of the tool list. Layer 1 lists the question types
 * (CSToolsPageText, page 1) and, last, the customer-service page with the player's own
 * questions (CustomerServicePage, opened in NPToolWebView). Tapping a type stacks layer 2 on top:
 * the type's info text (CSToolsPageText, page 2), the question, the date and time it happened
 * (NPDateTimeDialogFragment), pictures picked from the gallery, and a send button that uploads
 * it all through CSTools/PostFile.
 */
public class NPSuggestFragment extends Fragment {

	private String TAG = "ToollistSuggest";
	private Activity mAct;
	/**
	 * The tab's size in pixels from the arguments; every layer fills it, and the other sizes are
	 * derived from shortSide().
	 */
	private int bannerWidth, bannerHeight;
	private int npToolListOrientation;
	private String suggestTitle = "";

	private FrameLayout baseFragmentLayout = null;
	private RelativeLayout baseLodingRelativeLayout = null;
	private RelativeLayout baseContentRelativeLayout = null;
	private NPChildClickableLinearLayout suggestContentLinearLayout = null;
	private TextView infoTextView = null, timeTextView = null, pictureTextView = null, sendTextView = null;
	private EditText contentEditText = null;

	/**
	 * Rows of {ID, Title}; a row's index is the tag of its TextView.
	 */
	private List<String[]> questionTypeList = null;
	/**
	 * The pictures of the open layer 2; the list is replaced each time a layer 2 is created and is
	 * handed to the upload as it stands.
	 */
	private List<NPImageData> npImageDataList = new ArrayList<NPImageData>();
	/**
	 * questionType is the ID of the type whose layer 2 is open; eventTime stays empty until a time
	 * is picked and is sent as it is.
	 */
	private String questionType = "", eventTime = "";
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
		// Before API 23 the platform calls only this overload; from API 23 on, onAttach(Context)
		// sets mAct and this overload leaves it alone.
		if (Build.VERSION.SDK_INT < 23) {
			mAct = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			bannerWidth = getArguments().getInt("bannerWidth");
			bannerHeight = getArguments().getInt("bannerHeight");
			npToolListOrientation = getArguments().getInt("npToolListOrientation");
			suggestTitle = getArguments().getString("9sCs");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The listener must be set before the first request, so the client is made and wired
		// first; the request runs while the views below are built, and its reply ends in
		// refreshView.
		createSuggestHttpClient();
		toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.CSQuestionType, -1, "");
		// The layout is reused only while it is not null; onDestroyView clears it, so a recreated
		// view gets a fresh FrameLayout.
		if(baseFragmentLayout == null) { baseFragmentLayout = new FrameLayout(mAct); }
		baseFragmentLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
		baseLodingRelativeLayout = createLayer(suggestTitle, false);
		return baseFragmentLayout;
	}

	private void createSuggestHttpClient(){
		if(toollistHttpclient == null) toollistHttpclient = new ToolListHttpClient(mAct);
		toollistHttpclient.setSuggestHttpListener(new ToolListHttpClient.OnSuggestHttpListener() {

			@Override
			public void onEvent(int code, String message, String responseData, int requestType) {
				// Any code other than 1 is a failure. A failed upload shows a toast and re-enables
				// the send button, and every failure re-enables the question rows that the tap
				// disabled.
				if(code != 1){
					Log.d(TAG, "callback code " + code + " , message " + message);
					if(requestType == ToolListCommandType.CSUploadPicture.getIntValue()){
						Toast.makeText(mAct, NPToolUtils.getStringFromXml(mAct, "toollist_cs_send_fail"), Toast.LENGTH_LONG).show();
						if(sendTextView != null) sendTextView.setEnabled(true);
					}
					if(suggestContentLinearLayout != null) suggestContentLinearLayout.setChildClickable(true);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(responseData);
					if(requestType == ToolListCommandType.CSQuestionType.getIntValue()){
						processQuestionTypeJsonData(jsonObject);
					}else if(requestType == ToolListCommandType.GetCustomerServicesInfo.getIntValue()){
						// Data{Description}: what the player should tell about this question type.
						if(infoTextView != null) infoTextView.setText(new JSONObject(jsonObject.getString("Data")).getString("Description"));
					}else if(requestType == ToolListCommandType.GetCustomerServicePage.getIntValue()){
						// Data{Url}: the player's customer-service page.
						Intent intent = new Intent(mAct, NPToolWebView.class);
						// The rows are re-enabled right after the web view starts, since this tab
						// stays on layer 1.
						intent.putExtra("url", new JSONObject(jsonObject.getString("Data")).getString("Url"));
						startActivity(intent);
						suggestContentLinearLayout.setChildClickable(true);
					}else if(requestType == ToolListCommandType.CSUploadPicture.getIntValue()){
						Toast.makeText(mAct, NPToolUtils.getStringFromXml(mAct, "toollist_cs_send_success"), Toast.LENGTH_LONG).show();
						// Removes layer 2 and re-enables the rows; the form values go with the
						// layer.
						closeContentLayer();
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
			}
		});
	}

	/**
	 * Data[{ID, Title}]: one row per question type, then the customer-service page row.
	 */
	private void processQuestionTypeJsonData(JSONObject jsonObject) throws Exception {
		// Replaces the whole list on each reply, then redraws it. With three types in Data the
		// list holds four rows, and the fourth has an empty ID, which is how the click listener
		// tells the page row apart.
		questionTypeList = new ArrayList<String[]>();
		JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));
		for(int i = 0 ; i < jsonArray.length() ; i++){
			questionTypeList.add(new String[]{ jsonArray.getJSONObject(i).getString("ID"), jsonArray.getJSONObject(i).getString("Title") });
		}
		questionTypeList.add(new String[]{ "", NPToolUtils.getStringFromXml(mAct, "toollist_cs_page") });
		refreshView();
	}

	/**
	 * Picks the side that scales the layout: bannerWidth when npToolListOrientation is 1,
	 * otherwise bannerHeight. With a short side of 660 the title bar is 660*2/11 = 120 px high and
	 * the back button 1320/23 = 57 px square.
	 */
	private int shortSide(){
		return (npToolListOrientation == 1) ? bannerWidth : bannerHeight;
	}

	/**
	 * Returns a px text size that fits the given height, computed by
	 * NPToolUtils.adjustTvTextHeightSize from a TextView started at size 50, with suggestTitle as
	 * sample text. Callers pass shortSide()/11 for titles, /14 for rows and /16 for the form,
	 * which is 60, 47 and 41 for a short side of 660.
	 */
	private float textSize(int height){
		TextView tv = new TextView(mAct);
		tv.setTextSize(50);
		return NPToolUtils.adjustTvTextHeightSize(tv, height, suggestTitle);
	}

	/**
	 * A page over the whole tab: title bar ("titie"; with a back button on layer 2) above a
	 * loading area, which is returned. Layer 1 shows a spinner until its list arrives.
	 */
	private RelativeLayout createLayer(String title, boolean contentLayer){
		// Each new layer is added last to baseFragmentLayout and so draws over the ones before it;
		// only layer 2 is remembered, so that closeContentLayer can remove it.
		RelativeLayout baseRelativeLayout = new RelativeLayout(mAct);
		baseRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(bannerWidth, bannerHeight));
		baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
		baseFragmentLayout.addView(baseRelativeLayout);
		if(contentLayer) baseContentRelativeLayout = baseRelativeLayout;

		LinearLayout contentLinearLayout = new LinearLayout(mAct);
		// The content takes nine tenths of the width and is centred, for example 900 of 1000 px,
		// which leaves a margin on each side.
		RelativeLayout.LayoutParams contentLinearParams = new RelativeLayout.LayoutParams(bannerWidth-(bannerWidth/10), bannerHeight);
		contentLinearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLinearLayout.setLayoutParams(contentLinearParams);
		contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		baseRelativeLayout.addView(contentLinearLayout);

		RelativeLayout titieRelativeLayout = new RelativeLayout(mAct);
		titieRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
		titieRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, shortSide()*2/11));
		contentLinearLayout.addView(titieRelativeLayout);

		if(contentLayer){
			ImageButton previousBtn = new ImageButton(mAct);
			previousBtn.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
			RelativeLayout.LayoutParams previousBtnParams = new RelativeLayout.LayoutParams(shortSide()*2/23, shortSide()*2/23);
			previousBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			previousBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
			previousBtn.setLayoutParams(previousBtnParams);
			previousBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeContentLayer();
				}
			});
			titieRelativeLayout.addView(previousBtn);
		}

		TextView titieTextView = new TextView(mAct);
		titieTextView.setSingleLine(true);
		titieTextView.setEllipsize(TextUtils.TruncateAt.END);
		titieTextView.setMaxWidth(bannerWidth*2/3);
		titieTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize(shortSide()/11));
		titieTextView.setText(title);
		titieTextView.setTextColor(Color.parseColor("#2E2E2E"));
		RelativeLayout.LayoutParams titieTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titieTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titieTextView.setLayoutParams(titieTextParams);
		titieRelativeLayout.addView(titieTextView);

		RelativeLayout lodingRelativeLayout = new RelativeLayout(mAct);
		LinearLayout.LayoutParams lodingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the loading area take the height left under the title bar.
		lodingParams.weight = 1.0f;
		lodingRelativeLayout.setLayoutParams(lodingParams);
		contentLinearLayout.addView(lodingRelativeLayout);

		if(!contentLayer){
			ProgressBar progressBar = new ProgressBar(mAct);
			RelativeLayout.LayoutParams plParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			plParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(plParams);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
			lodingRelativeLayout.addView(progressBar);
		}
		return lodingRelativeLayout;
	}

	private void refreshView(){
		// A reply that arrives after onDestroyView finds this null and is dropped.
		if(baseLodingRelativeLayout == null) return;
		// Clears the spinner, or the rows from an earlier reply, before the list is built again.
		baseLodingRelativeLayout.removeAllViews();

		ScrollView suggestScrollView = new ScrollView(mAct);
		suggestScrollView.setVerticalScrollBarEnabled(false);
		suggestScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		baseLodingRelativeLayout.addView(suggestScrollView);

		suggestContentLinearLayout = new NPChildClickableLinearLayout(mAct);
		suggestContentLinearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		suggestContentLinearLayout.setDividerDrawable(getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "line")));
		suggestContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		suggestContentLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		suggestScrollView.addView(suggestContentLinearLayout);

		float textSize = textSize(shortSide()/14);
		for (int i = 0; i < questionTypeList.size(); i++) {
			TextView itemTv = new TextView(mAct);
			itemTv.setSingleLine(true);
			itemTv.setEllipsize(TextUtils.TruncateAt.END);
			itemTv.setGravity(Gravity.CENTER_VERTICAL);
			itemTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			itemTv.setTextColor(Color.parseColor("#2E2E2E"));
			itemTv.setPadding(20, shortSide()/48, 20, shortSide()/48);
			itemTv.setText(questionTypeList.get(i)[1]);
			// The tag is the row's index in questionTypeList, which onQuestionTypeClickListener
			// reads back.
			itemTv.setTag(i);
			itemTv.setOnClickListener(onQuestionTypeClickListener);
			suggestContentLinearLayout.addView(itemTv);
		}
	}

	private View.OnClickListener onQuestionTypeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String[] item = questionTypeList.get((int) v.getTag());
			// The rows stay disabled until the reply or closeContentLayer re-enables them, so a
			// second tap cannot start another request or layer.
			suggestContentLinearLayout.setChildClickable(false);
			if(item[0].length() == 0){
				toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetCustomerServicePage, -1, "");
			}else{
				questionType = item[0];
				// Layer 2 is built before the info request so that infoTextView exists when the
				// Description comes back.
				createContentLayer(item[1]);
				toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.GetCustomerServicesInfo, -1, "", "", questionType);
			}
		}
	};

	/**
	 * Layer 2: info text, the question, the time it happened, pictures and the send button.
	 */
	private void createContentLayer(String title){
		RelativeLayout lodingRelativeLayout = createLayer(title, true);
		// A new list rather than a cleared one, so a picture list already handed to an upload
		// thread is left as it was.
		npImageDataList = new ArrayList<NPImageData>();
		eventTime = "";
		float textSize = textSize(shortSide()/16);

		ScrollView formScrollView = new ScrollView(mAct);
		formScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		lodingRelativeLayout.addView(formScrollView);
		LinearLayout formLinearLayout = new LinearLayout(mAct);
		formLinearLayout.setOrientation(LinearLayout.VERTICAL);
		formScrollView.addView(formLinearLayout);

		infoTextView = new TextView(mAct);
		infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		infoTextView.setTextColor(Color.parseColor("#2E2E2E"));
		formLinearLayout.addView(infoTextView);

		contentEditText = new EditText(mAct);
		contentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		contentEditText.setMinLines(3);
		contentEditText.setGravity(Gravity.TOP);
		contentEditText.setHint(NPToolUtils.getStringFromXml(mAct, "toollist_cs_content_hint"));
		contentEditText.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "np_edittext_border"));
		formLinearLayout.addView(contentEditText);

		timeTextView = createFormButton(formLinearLayout, "toollist_cs_time", textSize);
		timeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});

		pictureTextView = createFormButton(formLinearLayout, "toollist_cs_picture", textSize);
		pictureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, NPToolListActivity.REQUEST_CODE_SCAN_GALLERY);
			}
		});

		sendTextView = createFormButton(formLinearLayout, "toollist_cs_send", textSize);
		sendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until a failed upload re-enables it; a successful
				// upload closes the layer instead.
				v.setEnabled(false);
				uploadQuestion();
			}
		});
	}

	private TextView createFormButton(LinearLayout parent, String textName, float textSize){
		TextView button = new TextView(mAct);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "vip_btn"));
		button.setText(NPToolUtils.getStringFromXml(mAct, textName));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each button sits shortSide()/48 below the view before it, which is 13 px for 660, and
		// has the same padding above and below its text.
		buttonParams.setMargins(0, shortSide()/48, 0, 0);
		button.setLayoutParams(buttonParams);
		button.setPadding(0, shortSide()/48, 0, shortSide()/48);
		parent.addView(button);
		return button;
	}

	private void showDateTimeDialog(){
		Bundle bundle = new Bundle();
		bundle.putString("selectDateTitle", NPToolUtils.getStringFromXml(mAct, "toollist_cs_select_date"));
		bundle.putString("selectDateBtn1", NPToolUtils.getStringFromXml(mAct, "toollist_cs_next"));
		bundle.putString("selectTimeTitle", NPToolUtils.getStringFromXml(mAct, "toollist_cs_select_time"));
		bundle.putString("selectDateBtn2", NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));
		NPDateTimeDialogFragment.newInstance().setDialogBundle(bundle).setDateTimePickerListener(new NPDateTimeDialogFragment.OnDateTimeListener() {
			@Override
			public void onEvent(int response, Bundle bundle) {
				// The values are zero-padded into year-month-day hour:minute, with four digits for
				// the year and two for each other part, as the dialog reports them; Locale.US
				// keeps the digits ASCII whatever the device locale is.
				eventTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", bundle.getInt("year"), bundle.getInt("month"),
						bundle.getInt("day"), bundle.getInt("hour"), bundle.getInt("minute"));
				if(timeTextView != null) timeTextView.setText(eventTime);
			}
		}).show(mAct.getFragmentManager(), "TAG");
	}

	/**
	 * A gallery pick: the picture is copied into the cache, since the upload reads a file path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gallery pick that carries a content Uri is handled; a cancelled pick
		// changes nothing.
		if(requestCode != NPToolListActivity.REQUEST_CODE_SCAN_GALLERY || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
		try {
			// The file is named by the current count, so the first pick is cs_picture_0.jpg and
			// the second cs_picture_1.jpg; a new layer 2 restarts at 0 and writes over the earlier
			// files.
			File file = new File(mAct.getCacheDir(), "cs_picture_" + npImageDataList.size() + ".jpg");
			InputStream in = mAct.getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			npImageDataList.add(new NPImageData(file.getPath()));
			// The picture button shows the count, for example its label followed by " (2)" after
			// two picks.
			if(pictureTextView != null) pictureTextView.setText(NPToolUtils.getStringFromXml(mAct, "toollist_cs_picture") + " (" + npImageDataList.size() + ")");
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * postUploadFile sends synchronously, so it runs on its own thread; its reply comes back on
	 * the UI thread through the suggest listener.
	 */
	private void uploadQuestion(){
		// The form values are read here on the UI thread, before the worker starts, since views
		// must not be touched from another thread; Content is trimmed, and ServerID and RoleID
		// come from NPPlayGameSDK.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("QuestionType", questionType);
		params.put("Content", contentEditText.getText().toString().trim());
		params.put("EventTime", eventTime);
		params.put("ServerID", NPPlayGameSDK.toollistServerID);
		params.put("RoleID", NPPlayGameSDK.toollistRoleID);
		final List<NPImageData> pictures = npImageDataList;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toollistHttpclient.postUploadFile(ToolListCommandType.CSUploadPicture, pictures, params);
			}
		}).start();
	}

	private void closeContentLayer(){
		if(baseContentRelativeLayout != null && baseFragmentLayout != null){
			baseFragmentLayout.removeView(baseContentRelativeLayout);
		}
		// Nulling the layer 2 views makes late info or upload replies skip them through their null
		// checks.
		baseContentRelativeLayout = null;
		infoTextView = null;
		timeTextView = null;
		pictureTextView = null;
		sendTextView = null;
		contentEditText = null;
		if(suggestContentLinearLayout != null) suggestContentLinearLayout.setChildClickable(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Layer 2 is removed first so its fields are cleared, then layer 1 goes; the next
		// onCreateView rebuilds everything and asks for the types again.
		closeContentLayer();
		baseFragmentLayout.removeAllViews();
		baseFragmentLayout = null;
		baseLodingRelativeLayout = null;
		suggestContentLinearLayout = null;
		questionTypeList = null;
	}
}
