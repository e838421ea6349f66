/*
 * Shows a rating dialog whose text, banner link and colour theme come from a server, and reports
 * the user's path through its pages. The constructor measures pixel sizes with an
 * orientation-specific counter and registers base drawable names. setDialogContentView creates the
 * HTTP client and sends the query. The client's listener hands the reply to
 * processFiveStarJsonData, which fills the text fields, prefixes drawable names by colour type and
 * only then builds the first page, because the page builders read those fields. Pages replace one
 * another through setContentView, and they share np_select_item and actionrecord, the trail that
 * is sent to the server when the dialog closes.
 */
package com.aldatia.niceplayfivestarrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.aldatia.niceplayfivestarrate.NPFiveStarHttpClient.OnFiveStarRatingHttpListener;

public class NPFiveStarRateDialog extends Dialog{
	private static String TAG = "customDialog";
	private Activity mAct;
	/*
	 * file name setting
	 */
	private String test = "test";
	/**
	 * Base drawable names. picStrMap maps each one to the name that is actually looked up, and
	 * that name gains a colour prefix such as "b_" once server content arrives.
	 */
	private String dialogBg = "np_fivestar_bg";
	private String titlebar = "np_fivestar_titlebar";
	private String cancelBtn = "np_fivestar_cancel";
	private String et = "np_fivestar_et" ;
	private String fivestarSubmit = "np_fivestar_submit";
	private String fivestarUnsubmit = "np_fivestar_unsubmit";
	private String fivestarRadio = "np_fivestar_radiobtn";
	private String fivestarRadioPress = "np_fivestar_radiobtn_press";
	

	
	/**
	 * Keyed by base drawable name, with the resource name to resolve as the value. Keys never
	 * change, so the page builders can always look up by the base-name fields.
	 */
	private HashMap<String, String> picStrMap = null;
	/**
	 * Starts as "#" and gets six hex digits appended in processFiveStarJsonData. Color.parseColor
	 * rejects "#" on its own, so no page can be built before that append.
	 */
	private String titleTextColor = "#";
	private String contentTextColor = "#";
	
	/**
	 * Default orientation used by the single-argument constructor.
	 */
	private static int ScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	
	/*
	 * Initialize Dialog size
	 */
	private int dialogHeight = -1;
	/**
	 * All sizes are in pixels and come from the dialog counter. They stay -1 if measuring does not
	 * return 0 or the orientation is neither landscape nor portrait.
	 */
	private int dialogWidth = -1;
	
	private int titlebar_Height = -1;
	private int titlebar_Width = -1;
	
	private int bannerPic_Height = -1;
	private int bannerPic_Width = -1;
	
	private int submit_Height = -1;
	private int submit_Width = -1;
	
	private int cancel_Height = -1;
	private int cancel_Width = -1;
	
	private int edittext_Height = -1;
	private int edittext_Width = -1;
	
	/**
	 * Submit button of the first page. It is kept as a field so the option-row listeners, created
	 * before it, can enable it when a row is tapped.
	 */
	private ImageButton imageButton = null;
	/**
	 * Radio images in row order, so list index equals the row's tag and option index.
	 */
	private List<ImageView> imageViewList = null;
	
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	/**
	 * Zero-based index of the chosen option, 0 to 4, or -1 while nothing is chosen. Later pages
	 * report it plus one.
	 */
	private int np_select_item = -1;
	
	private NPFiveStarHttpClient npFiveStarHttpClient = null;
	/**
	 * Filled from the first FiveStarRating entry of the server reply. They stay empty strings
	 * until then.
	 */
	private String id = "";
	private String title = "";
	private String question = "";
	private String imageURL = "";
	private String proposal = "";
	private String answerGood = "";
	private String answerBad = "";
	private String button1 = "";
	private String buttonGood  = "";
	private String buttonBad = "";
	private String memo  = "";
	/**
	 * Server-sent theme letter. "W", "Y" and "B" select drawable prefixes and text colours, and
	 * anything else is treated like "W".
	 */
	private String colorType = "B";
	private String serverid = "";
	private String roleid = "";
	private String gameUID = "";
	/**
	 * Page trail sent with every log. Worked example: picking option 4 gives "P1_4|P2_",
	 * submitting text then gives "P1_4|P2_1|P3_", and the final button gives "P1_4|P2_1|P3_1".
	 * Closing on page one instead gives "P1_0".
	 */
	private String actionrecord = "P1_";
	/**
	 * Mirror of the suggestion box text, updated after each edit and read when the suggestion is
	 * submitted.
	 */
	private String userProposalStr = "";
	
	/**
	 * Text sizes in pixels, derived from the title bar height in mainDialogUI and reused by the
	 * later pages.
	 */
	private float titleTextHeight = 0;
	private float qTextHeight = 0;
	private float aTextHeight = 0;
	private float btnTextHeight = 0;
	
	/**
	 * Passed to the HTTP client when it is created.
	 */
	private boolean isTestState = false;
	
	/**
	 * Defaults to live mode, empty server, role and user ids, landscape layout and a translucent
	 * full-screen theme without a title bar.
	 */
	public NPFiveStarRateDialog(Activity context) {
		
		this(context, false,"","", "",ScreenOrientation, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	/**
	 * Stores the ids and mode, measures layout sizes for the given orientation, registers drawable
	 * names and sets window behaviour. Content is not requested here.
	 */
	public NPFiveStarRateDialog(Activity context, boolean isTest,String sid, String roleID, String guid, int screenOrientation, int theme) {
		super(context, theme);
		mAct = context;
		
		serverid = sid;
		roleid = roleID;
		gameUID = guid;
		
		orientation = screenOrientation;
		isTestState = isTest;
		
		// Only a StartCount result of 0 copies the measured sizes. Any other result just logs,
		// leaving every size at -1.
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			AldaTiaDialogCounter_LandScape dialogCounter = new AldaTiaDialogCounter_LandScape();
			if(dialogCounter.StartCount(mAct) == 0){
				dialogWidth = dialogCounter.getDialogWidth();
				dialogHeight = dialogCounter.getDialogHeight();
				titlebar_Width = dialogCounter.getTitleBar_Width();
				titlebar_Height = dialogCounter.getTitleBar_Height();
				bannerPic_Width = dialogCounter.getBannerPic_Width();
				bannerPic_Height = dialogCounter.getBannerPic_Height();
				submit_Width = dialogCounter.getSubmitBtn_Width();
				submit_Height = dialogCounter.getSubmitBtn_Height();
				cancel_Width = dialogCounter.getCancelBtn_Width(); 
				cancel_Height = dialogCounter.getCancelBtn_Height();
				edittext_Width = dialogCounter.getEdittext_Width(); 
				edittext_Height = dialogCounter.getEdittext_Height();
			}
			else if(dialogCounter.StartCount(mAct) == -1){
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
			else{
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
		}
		else if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			AldaTiaDialogCounter_Portrait dialogCounter = new AldaTiaDialogCounter_Portrait();
			if(dialogCounter.StartCount(mAct) == 0){
				dialogWidth = dialogCounter.getDialogWidth();
				dialogHeight = dialogCounter.getDialogHeight();
				titlebar_Width = dialogCounter.getTitleBar_Width();
				titlebar_Height = dialogCounter.getTitleBar_Height();
				bannerPic_Width = dialogCounter.getBannerPic_Width();
				bannerPic_Height = dialogCounter.getBannerPic_Height();
				submit_Width = dialogCounter.getSubmitBtn_Width();
				submit_Height = dialogCounter.getSubmitBtn_Height();
				cancel_Width = dialogCounter.getCancelBtn_Width(); 
				cancel_Height = dialogCounter.getCancelBtn_Height();
				edittext_Width = dialogCounter.getEdittext_Width(); 
				edittext_Height = dialogCounter.getEdittext_Height();
			}
			else if(dialogCounter.StartCount(mAct) == -1){
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
			else{
				Log.d(TAG, "NPFiveStarRateDialog fail");
			}
		}
		
		Log.d(TAG, "dialogWidth = " + dialogWidth + " , dialogHeight = " + dialogHeight);
		Log.d(TAG, "bannerPic_Width = " + bannerPic_Width + " , bannerPic_Height = " + bannerPic_Height);
		Log.d(TAG, "titlebar_Width = " + titlebar_Width + " , titlebar_Height = " + titlebar_Height);
		Log.d(TAG, "cancel_Width = " + cancel_Width + " , cancel_Height = " + cancel_Height);
		Log.d(TAG, "edittext_Width = " + edittext_Width + " , edittext_Height = " + edittext_Height);
		Log.d(TAG, "submit_Width = " + submit_Width + " , submit_Height = " + submit_Height);
		
		if(picStrMap == null){
			picStrMap = new HashMap<String, String>();
		}
		// Each name maps to itself at first, so the later prefixing can rewrite the values while
		// the keys stay the base names.
		picStrMap.put(dialogBg, dialogBg);
		picStrMap.put(titlebar, titlebar);
		picStrMap.put(cancelBtn, cancelBtn);
		picStrMap.put(et, et);
		picStrMap.put(fivestarSubmit, fivestarSubmit);
		picStrMap.put(fivestarUnsubmit, fivestarUnsubmit);
		picStrMap.put(fivestarRadio, fivestarRadio);
		picStrMap.put(fivestarRadioPress, fivestarRadioPress);
		
		// Android requires this before any setContentView call, and the first content is set later
		// from the HTTP callback.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the window does not close the dialog, so closing is done through the page
        // buttons, which send the log.
        setCanceledOnTouchOutside(false); 
	}
	
	/**
	 * The dialog has no content until the query answers with code 1. Only then is the first page
	 * built and the window sized.
	 */
	public void setDialogContentView() { //request http content
		createFiveStarHttpClient();
		if(npFiveStarHttpClient != null)
			npFiveStarHttpClient.queryFiveStarRatingContent();
	}
    
	 /**
	  * Type codes sent by this class: -1 for close on the first page, 1 for submit on the first
	  * page (selectItem 1 to 5), -100 for close or finish on later pages, and -9999 for a server
	  * code other than "1".
	  */
	 public interface OnNPFiveStarCustomDialogListener {
		void onEvent(int type, int selectItem, String btnMsg);
	 }
	
	 private OnNPFiveStarCustomDialogListener mlistener = null;
	
    public void setNPFiveStarCustomDialogListener(OnNPFiveStarCustomDialogListener listener)
    {
    	mlistener = listener;
    }
	
	/**
	 * Builds the first page: a title bar with a close button, then the banner image beside the
	 * question and five radio-style option rows, then a submit button that stays disabled until a
	 * row is chosen.
	 */
	private ViewGroup mainDialogUI(final Activity mAct) {
		
		// Integer division happens before scaling. For a 90 px title bar, the title target is
		// (90/3)*2 = 60, question and answer targets are (90/12)*7 = 49, and the button target is
		// (90/12)*6 = 42, before adjustmentTextSize shrinks each one to fit.
		titleTextHeight = adjustmentTextSize((titlebar_Height/3)*2);
		Log.d("abc", "titleTextHeight = " + titleTextHeight); 
		qTextHeight = adjustmentTextSize((titlebar_Height/12)*7);
		aTextHeight = adjustmentTextSize((titlebar_Height/12)*7);
		Log.d("abc", "aTextHeight = " + aTextHeight); 
		btnTextHeight = adjustmentTextSize((titlebar_Height/12)*6);
		Log.d("abc", "btnTextHeight = " + btnTextHeight); 
		
		//dialog set background
		RelativeLayout rl = new RelativeLayout(mAct);
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The background resolves through picStrMap, so it uses the colour-prefixed drawable
		// chosen by processFiveStarJsonData.
		rl.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(dialogBg)));
		rl.setMinimumHeight(100);
		
		//dialog parent linearlayout
		LinearLayout parentLayout = new LinearLayout(mAct);
		LinearLayout.LayoutParams pl=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pl.gravity = Gravity.CENTER;
		parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		parentLayout.setLayoutParams(pl);
	    parentLayout.setOrientation(LinearLayout.VERTICAL);
	    rl.addView(parentLayout);
		
	   	//set Titlebar 
	   	RelativeLayout titleBarRL = new RelativeLayout(mAct);
	   	titleBarRL.setLayoutParams(new LinearLayout.LayoutParams(titlebar_Width, titlebar_Height));
	   	titleBarRL.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(titlebar)));
	   	parentLayout.addView(titleBarRL);
	 
	   	TextView titleTV = new TextView(mAct);
	   	titleTV.setTag(199);
	   	titleTV.setTextColor(Color.parseColor(titleTextColor));
		titleTV.setText(title);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextHeight);
		LayoutParams lp1= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTV.setLayoutParams(lp1);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		titleBarRL.addView(titleTV);
		
		//set Cancel btn
		Button quitButton = new Button(mAct);
		LayoutParams btnBarLa = new LayoutParams(cancel_Width, cancel_Height);
		btnBarLa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnBarLa.addRule(RelativeLayout.CENTER_VERTICAL);
		// The right margin of a third of the button width keeps the close button off the title
		// bar's edge.
		btnBarLa.setMargins(0, 0, cancel_Width/3, 0);
		quitButton.setLayoutParams(btnBarLa);
		quitButton.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(cancelBtn)));
		quitButton.setOnClickListener(new View.OnClickListener() 
    	{	
			@Override
			public void onClick(View v) 
			{				
				// npFiveStarHttpClient is set here, because this page is built only from that
				// client's callback. Appending "0" marks a close on page one before the trail is
				// sent.
				dismiss();
			
				actionrecord = actionrecord + "0";
				npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord,memo);
				Log.d(TAG, "actionrecord = " + actionrecord);
				if(mlistener != null)
					mlistener.onEvent(-1,0,"Close");
			}
    	});	
	    
		titleBarRL.addView(quitButton);//cancel btn
		
		//set content 
		LinearLayout upLayout = new LinearLayout(mAct);
		upLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row spans the dialog width at banner height. The image takes bannerPic_Width of it,
		// and the question column fills the rest.
		upLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, bannerPic_Height));
	    parentLayout.addView(upLayout);
	    
	    ImageView picIV = new ImageView(mAct);
	    picIV.setLayoutParams(new LinearLayout.LayoutParams(bannerPic_Width, bannerPic_Height));
	    // The banner is loaded asynchronously from the server-given URL into picIV, so the page
	    // shows before the image arrives.
	    new NPFiveStarDownLoadImageTask(picIV).execute(imageURL);
	    upLayout.addView(picIV);//upLayout
	    
	    LinearLayout quesLayout = new LinearLayout(mAct);
	    quesLayout.setOrientation(LinearLayout.VERTICAL);	
		LinearLayout.LayoutParams quesPra = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		quesPra.setMargins(15, 0, 15, 0);
		quesLayout.setLayoutParams(quesPra);
		upLayout.addView(quesLayout);//upLayout
		
	    TextView questionTV = new TextView(mAct);
	    questionTV.setText(question);
	    questionTV.setTextColor(Color.parseColor(contentTextColor));
	    LinearLayout.LayoutParams qParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    qParams.setMargins(0, 10, 0, 10);
	    questionTV.setLayoutParams(qParams);
	    questionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,qTextHeight);
	    quesLayout.addView(questionTV);//quesLayout
	    
	    ScrollView scrollview = new ScrollView(mAct);
	    scrollview.setVerticalScrollBarEnabled(false);
	    LinearLayout.LayoutParams scrollview_lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    scrollview.setLayoutParams(scrollview_lp);
	    quesLayout.addView(scrollview);
	    
	    final LinearLayout scrollview_content_ll=new LinearLayout(mAct);
	    LinearLayout.LayoutParams content_ll_lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    scrollview_content_ll.setOrientation(LinearLayout.VERTICAL);
	    scrollview_content_ll.setLayoutParams(content_ll_lp);
	    scrollview.addView(scrollview_content_ll);
	    
	    // Option labels are looked up by resource name through getStringFromXml. Option order here
	    // sets the index reported as np_select_item.
	    String[] contentOptions = {
	    		getStringFromXml(mAct, "fivestar_option_one"),
	    		getStringFromXml(mAct, "fivestar_option_two"),
	    		getStringFromXml(mAct, "fivestar_option_three"),
	    		getStringFromXml(mAct, "fivestar_option_four"),
	    		getStringFromXml(mAct, "fivestar_option_five")
	    };
	    
	    // Index 0 (the fivestarRadio image) is shown on the tapped row, and index 1 (the
	    // fivestarRadioPress image) on every other row.
	    final int[] RadioBtn = {
	    		getIDFromDrawable(mAct,picStrMap.get(this.fivestarRadio)),
	    		getIDFromDrawable(mAct,picStrMap.get(this.fivestarRadioPress))
	    };
	    
	    // The list is rebuilt with the rows so list positions match the new rows' tags.
	    imageViewList = null;
	    imageViewList = new ArrayList<ImageView>();
	    
	    for(int i = 0; i < contentOptions.length; i++) 
	    {
	    	final LinearLayout option_ll = new LinearLayout(mAct);
	    	LinearLayout.LayoutParams ops = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	// The tag holds the row index, which the shared click logic reads back to know which
	    	// option was hit.
	    	option_ll.setTag(i);
	    	option_ll.setLayoutParams(ops);
	    	// Vertical padding scales with the dialog. A width of 1020 px gives 12 px above and
	    	// below each row.
	    	option_ll.setPadding(0, dialogWidth/85, 0, dialogWidth/85);
	    	option_ll.setOrientation(LinearLayout.HORIZONTAL);
	    	option_ll.setGravity(Gravity.CENTER_VERTICAL);
	    	option_ll.setClickable(true);
	    	option_ll.setOnClickListener(new View.OnClickListener() 
	    	{	
				@Override
				public void onClick(View v) 
				{
					
					// Tapping row 2 sets imageViewList[2] to the chosen image, the other four to
					// the other image, and np_select_item to 2. It then enables the submit button
					// with its active image.
					int index = (Integer) v.getTag();
					Log.d(TAG, "index = " + index);
					
					for(int i = 0; i < imageViewList.size(); i++){
						if(i == index){
							Log.d(TAG, "i = " + i);
							(imageViewList.get(i)).setImageDrawable(mAct.getResources().getDrawable(RadioBtn[0]));	
							np_select_item = i;
							
							if(np_select_item != -1){
								imageButton.setEnabled(true);
        						imageButton.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(fivestarSubmit)));
							}
						}
						else {
							Log.d(TAG, "i = " + i);
							(imageViewList.get(i)).setImageDrawable(mAct.getResources().getDrawable(RadioBtn[1]));
						}
					}
				}			
	    	});	
	    	scrollview_content_ll.addView(option_ll);
	    	
	    	ImageView  selectIV = new ImageView(mAct);
	    	selectIV.setImageDrawable(mAct.getResources().getDrawable(RadioBtn[1]));
	    	// The radio icon is a square one thirtieth of the dialog width, for example 34 px for
	    	// a 1020 px dialog.
	    	LinearLayout.LayoutParams iv_lp=new LinearLayout.LayoutParams(dialogWidth/30, dialogWidth/30);
	    	selectIV.setLayoutParams(iv_lp);
	    	option_ll.addView(selectIV);
	    	imageViewList.add(selectIV);
	    	
	    	TextView selectTV = new TextView(mAct);
	    	LinearLayout.LayoutParams tv_lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	tv_lp.setMargins(dialogWidth/85, 0, 0, 0);
	    	selectTV.setLayoutParams(tv_lp);
	    	selectTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,aTextHeight);
	    	selectTV.setTextColor(Color.parseColor(contentTextColor));
	    	selectTV.setText(contentOptions[i]);
	    	option_ll.addView(selectTV);
		}
	    
	    RelativeLayout downLayout = new RelativeLayout(mAct);
	    downLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LayoutParams.MATCH_PARENT));
	    parentLayout.addView(downLayout);
	    
	    final FrameLayout fl1 = new FrameLayout(mAct);
	    LayoutParams lpfl1= new LayoutParams(submit_Width, submit_Height );
	    lpfl1.addRule(RelativeLayout.CENTER_IN_PARENT);
	    fl1.setLayoutParams(lpfl1);
	    downLayout.addView(fl1);
	    
	    imageButton = new ImageButton(mAct);
	    
	    Log.d(TAG, "np_select_item = " + np_select_item);
	    // On the first build nothing is chosen, so the button starts disabled with the unsubmit
	    // image. A rebuild after a choice would start it enabled.
	    if(np_select_item == -1){
	    	imageButton.setEnabled(false);
        	imageButton.setBackgroundResource(getIDFromDrawable(mAct, picStrMap.get(fivestarUnsubmit)));
        	Log.d(TAG, "imageButton.setEnabled(false);");
	    }
	    else{
	    	imageButton.setEnabled(true);
    		imageButton.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(fivestarSubmit)));
	    }
	   
	    FrameLayout.LayoutParams lpfl2= new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    lpfl2.gravity = Gravity.CENTER;
	    imageButton.setLayoutParams(lpfl2);
	    imageButton.setOnClickListener(new View.OnClickListener() 
    	{	
			@Override
			public void onClick(View v) 
			{
				// Indexes 0 to 2, meaning the first three options, lead to the store page (count
				// 1). Indexes 3 and 4 lead to the suggestion page.
				if(np_select_item <= 2){
					setContentView(rateDialogUI(mAct, 1));
				}
				else{
					setContentView(suggestionUI(mAct));
				}
				
				// Records the option number, one-based, and opens the page-two segment. For
				// example, index 0 turns "P1_" into "P1_1|P2_".
				actionrecord = actionrecord + (np_select_item+1) +"|P2_";
				Log.d(TAG, "actionrecord = " + actionrecord);
				
				if(mlistener!= null)
					mlistener.onEvent(1,np_select_item+1,"Submit");
			}			
    	});	
	   
	    fl1.addView(imageButton);
	    
	    // The label is added to the frame after the image button, so it draws on top of it,
	    // centred.
	    TextView submitTV = new TextView(mAct);
	    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp2.gravity = Gravity.CENTER;
	    submitTV.setLayoutParams(lp2);
	    submitTV.setText(button1);
	    submitTV.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
	    submitTV.setTextColor(Color.parseColor("#211F1C"));
	    submitTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTextHeight);
	    fl1.addView(submitTV);

	    return rl;
	}
	
	/**
	 * Builds the closing page. count 1 shows answerGood and buttonGood, and its button opens the
	 * app's store listing. count 2 follows a suggestion and shows answerBad and buttonBad. Any
	 * other count leaves both texts empty.
	 */
	private View rateDialogUI(final Activity mAct,final int count){
		
		RelativeLayout rl = new RelativeLayout(mAct);
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(dialogBg)));
		rl.setMinimumHeight(100);
		
		//dialog parent linearlayout
		LinearLayout parentLayout = new LinearLayout(mAct); 
		LinearLayout.LayoutParams pl=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pl.gravity = Gravity.CENTER;
		parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		parentLayout.setLayoutParams(pl);
	    parentLayout.setOrientation(LinearLayout.VERTICAL);
	    rl.addView(parentLayout);
	    
	    //set Titlebar 
	   	RelativeLayout titleBarRL = new RelativeLayout(mAct);
	   	titleBarRL.setLayoutParams(new LinearLayout.LayoutParams(titlebar_Width, titlebar_Height));
	   	titleBarRL.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(titlebar)));
	   	parentLayout.addView(titleBarRL);
	   	
	   	TextView tv = new TextView(mAct);
	   	tv.setTextColor(Color.parseColor(titleTextColor));
	   	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextHeight);
	   	tv.setText(title);
	   	LayoutParams lp_tv= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp_tv.addRule(RelativeLayout.CENTER_IN_PARENT);
	    tv.setLayoutParams(lp_tv);
	    tv.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
	    titleBarRL.addView(tv);
	    
	    Button quitTV = new Button(mAct);
		LayoutParams btnBarLa = new LayoutParams(cancel_Width, cancel_Height);
		btnBarLa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnBarLa.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBarLa.setMargins(0, 0, cancel_Width/3, 0);
		quitTV.setLayoutParams(btnBarLa);
		quitTV.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(cancelBtn)));
		quitTV.setOnClickListener(new View.OnClickListener() 
    	{	
			@Override
			public void onClick(View v) 
			{				
				dismiss();

				// A close here ends the trail with "0" and sends it, for example "P1_1|P2_0".
				actionrecord = actionrecord + "0";
				npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord,memo);
				Log.d(TAG, "actionrecord = " + actionrecord);
			
				if(mlistener != null)
					mlistener.onEvent(-100,np_select_item+1,"Close");
			}
    	});	
	    
		titleBarRL.addView(quitTV);
	    
		//set content 
		RelativeLayout upLayout = new RelativeLayout(mAct);
		// Padding scales with width: 1020 px gives 51 px at the sides and 25 px at the top and
		// bottom.
		upLayout.setPadding(dialogWidth/20, dialogWidth/40, dialogWidth/20, dialogWidth/40);
		upLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, bannerPic_Height));
		parentLayout.addView(upLayout);
		
		TextView content = new TextView(mAct);
		content.setTextColor(Color.parseColor(contentTextColor));
		content.setGravity(Gravity.CENTER_VERTICAL);
		// Adds 20.5 px between lines on top of the normal spacing.
		content.setLineSpacing(20.5f, 1.0f);
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,qTextHeight);
		content.setPadding(dialogWidth/20, 0, dialogWidth/20, 0);
		if(count ==1 ){	
			content.setText(answerGood);
		} else if(count == 2){
			content.setText(answerBad);
		}
		content.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		upLayout.addView(content);

		//set submitBtn 
		
	    RelativeLayout downLayout = new RelativeLayout(mAct);
	    downLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LayoutParams.MATCH_PARENT));
	    parentLayout.addView(downLayout);
	    
	    final FrameLayout fl1 = new FrameLayout(mAct);
	    LayoutParams lpfl1= new LayoutParams(submit_Width, submit_Height );
	    lpfl1.addRule(RelativeLayout.CENTER_IN_PARENT);
	    fl1.setLayoutParams(lpfl1);
	    downLayout.addView(fl1);
	    
	    ImageButton submitBtn = new ImageButton(mAct);
	    FrameLayout.LayoutParams submit_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    submit_lp.gravity = Gravity.CENTER;
	    submitBtn.setLayoutParams(submit_lp);
		submitBtn.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(this.fivestarSubmit)));
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The store app is tried first through the market scheme. If no activity resolves
				// it, the web listing is tried, and a toast shows if neither resolves.
				if(count == 1){
					// open the store page, falling back to the web page
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+mAct.getPackageName()));
					if (intent.resolveActivity(mAct.getPackageManager()) != null) {
					    mAct.startActivity(intent);
					}else{
					     intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+mAct.getPackageName()));
					     if (intent.resolveActivity(mAct.getPackageManager()) != null) {
					            mAct.startActivity(intent);
					        } else{
					            Toast.makeText(mAct, "The browser is not installed", Toast.LENGTH_SHORT).show();
					     }
					}
					
				}
				
				// Both count values end the trail with "1" and send it, for example "P1_1|P2_1" or
				// "P1_4|P2_1|P3_1". The dialog is dismissed only after the log call.
				actionrecord = actionrecord + "1";
				npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord,memo);
				Log.d(TAG, "actionrecord = " + actionrecord);
				
				dismiss();
				
				if(mlistener != null)
					mlistener.onEvent(-100,np_select_item+1,"Close");
				
			}
		});
		fl1.addView(submitBtn);

		TextView submitTV = new TextView(mAct);
		FrameLayout.LayoutParams btnText_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnText_lp.gravity = Gravity.CENTER;
		submitTV.setLayoutParams(btnText_lp);
		if(count ==1){
			submitTV.setText(buttonGood);	
		}else if(count == 2){
			submitTV.setText(buttonBad);
		}
		submitTV.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		submitTV.setTextColor(Color.parseColor("#211F1C"));
		submitTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTextHeight);
		fl1.addView(submitTV);
	    
		return rl;

	}
	
	/**
	 * Builds the page shown after options 4 and 5: the server's proposal text above a multi-line
	 * box for the user's suggestion, and a submit button that sends the text and moves to the
	 * closing page.
	 */
	private View suggestionUI(final Activity mAct){
		
		RelativeLayout rl = new RelativeLayout(mAct);
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(dialogBg)));
		rl.setMinimumHeight(100);
		
		//dialog parent linearlayout
		LinearLayout parentLayout = new LinearLayout(mAct);
		LinearLayout.LayoutParams pl=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pl.gravity = Gravity.CENTER;
		parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		parentLayout.setLayoutParams(pl);
	    parentLayout.setOrientation(LinearLayout.VERTICAL);
	    rl.addView(parentLayout);
	    
	    //set Titlebar 
	   	RelativeLayout titleBarRL = new RelativeLayout(mAct);
	   	titleBarRL.setLayoutParams(new LinearLayout.LayoutParams(titlebar_Width, titlebar_Height));
	   	titleBarRL.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(titlebar)));
	   	parentLayout.addView(titleBarRL);
	   	
	   	TextView tv = new TextView(mAct);
	   	tv.setTextColor(Color.parseColor(titleTextColor));
	   	tv.setText(title);
	   	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextHeight);
	   	LayoutParams lp_tv= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp_tv.addRule(RelativeLayout.CENTER_IN_PARENT);
	    tv.setLayoutParams(lp_tv);
	    tv.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
	    titleBarRL.addView(tv);
	    
	    Button quitTV = new Button(mAct);
		LayoutParams btnBarLa = new LayoutParams(cancel_Width, cancel_Height);
		btnBarLa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnBarLa.addRule(RelativeLayout.CENTER_VERTICAL);
		btnBarLa.setMargins(0, 0, cancel_Width/3, 0);
		quitTV.setLayoutParams(btnBarLa);
		quitTV.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(cancelBtn)));
		quitTV.setOnClickListener(new View.OnClickListener() 
    	{	
			@Override
			public void onClick(View v) 
			{				
				dismiss();
				
				actionrecord = actionrecord + "0";
				npFiveStarHttpClient.sendFiveStarRatingLog(serverid, roleid, gameUID, id, actionrecord,memo);
				Log.d(TAG, "actionrecord = " + actionrecord);
			
				if(mlistener != null)
					mlistener.onEvent(-100,np_select_item+1,"Close");
			}
    	});	
	    
		titleBarRL.addView(quitTV);
	    
		//set content 
		RelativeLayout upLayout = new RelativeLayout(mAct);
		upLayout.setPadding(dialogWidth/20, dialogWidth/40, dialogWidth/20, dialogWidth/40);
		upLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, bannerPic_Height));
		parentLayout.addView(upLayout);
		
		LinearLayout content = new LinearLayout(mAct);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		upLayout.addView(content);
		
		TextView advice = new TextView(mAct);
		advice.setTextColor(Color.parseColor(contentTextColor));
		advice.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		advice.setTextSize(TypedValue.COMPLEX_UNIT_PX,qTextHeight);
		advice.setLineSpacing(20.0f, 1.0f);
		advice.setText(proposal);
		advice.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(advice);
		
		final EditText editText = new EditText(mAct);
		// Input is capped at 100 characters by the filter, and the box shows at most 10 lines.
		editText.setMaxLines(10);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,qTextHeight);
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
		editText.setTextColor(Color.WHITE);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);
		editText.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(this.et)));
		editText.setGravity(Gravity.TOP);
		
		editText.setScrollbarFadingEnabled(true);
		editText.setPadding(20, 10, 20, 10);
		editText.setHint(getStringFromXml(mAct, "fivestar_edittext_hint"));
		LinearLayout.LayoutParams editLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editLP.setMargins(0, dialogWidth/40, 0, 0);
		editText.setLayoutParams(editLP);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps userProposalStr current. If the user never types, it stays "" and that is
				// what submit sends.
				userProposalStr = editText.getText().toString();
			}
	    });
		
		content.addView(editText);
		
		//set submitBtn 
	    RelativeLayout downLayout = new RelativeLayout(mAct);
	    downLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LayoutParams.MATCH_PARENT));
	    parentLayout.addView(downLayout);
	    
	    final FrameLayout fl1 = new FrameLayout(mAct);
	    LayoutParams lpfl1= new LayoutParams(submit_Width, submit_Height );
	    lpfl1.addRule(RelativeLayout.CENTER_IN_PARENT);
	    fl1.setLayoutParams(lpfl1);
	    downLayout.addView(fl1);
	    
	    ImageButton submitBtn = new ImageButton(mAct);
	    FrameLayout.LayoutParams submit_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    submit_lp.gravity = Gravity.CENTER;
	    submitBtn.setLayoutParams(submit_lp);
		submitBtn.setBackgroundResource(getIDFromDrawable(mAct,picStrMap.get(this.fivestarSubmit)));
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Swaps to the count-2 closing page, sends the suggestion with the memo, then
				// opens the page-three segment, turning "P1_4|P2_" into "P1_4|P2_1|P3_".
				setContentView(rateDialogUI(mAct,2));
				npFiveStarHttpClient.sendFiveStarRatingProposal(serverid, roleid, gameUID, id, userProposalStr,memo);
				
				actionrecord = actionrecord + "1|P3_";
				Log.d(TAG, "actionrecord = " + actionrecord);
			}
		});
		fl1.addView(submitBtn);

		TextView submitTV = new TextView(mAct);
		FrameLayout.LayoutParams btnText_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnText_lp.gravity = Gravity.CENTER;
		submitTV.setLayoutParams(btnText_lp);
		submitTV.setText(button1);
		submitTV.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		submitTV.setTextColor(Color.parseColor("#211F1C"));
		submitTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTextHeight);
		fl1.addView(submitTV);
	    
		return rl;
	}
	
	/**
	 * Decodes base64 text with default flags into a Bitmap. Android's Base64.decode throws
	 * IllegalArgumentException on malformed input, and BitmapFactory returns null when the bytes
	 * are not an image.
	 */
	private Bitmap decodeBase64(String input) { 
        byte[] decodedByte = Base64.decode(input, 0); 
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length); 
	} 
	
	/**
	 * Looks a resource up by name in the app's own package. getIdentifier returns 0 when no
	 * resource of that name and type exists.
	 */
	private static int resourcesID(Context mc, String value_name, String defType)
	{
		Log.d(TAG, "value_name = " + value_name);
		return mc.getResources().getIdentifier(value_name, defType, mc.getPackageName());
	}
	
	public static int getIDFromDrawable(Context mc, String itemname)
	{
		return resourcesID(mc, itemname,"drawable");
	}
	
	/**
	 * When the name is unknown, the id is 0 and getString throws Resources.NotFoundException.
	 */
	public static String getStringFromXml(Context mc, String itemname)
	{
		return mc.getString(resourcesID(mc, itemname,"string"));
	}

	/**
	 * Reuses one client per dialog but registers a fresh listener on each call. Code 1 forwards
	 * the JSON to processFiveStarJsonData, and every other code is only logged.
	 */
	private void createFiveStarHttpClient(){
		if(npFiveStarHttpClient == null)
			npFiveStarHttpClient = new NPFiveStarHttpClient(mAct,isTestState);
		
		npFiveStarHttpClient.setFiveStarRatingHttpListener(new OnFiveStarRatingHttpListener() {
			
			@Override
			public void onEvent(int Code, String Message, String jsonData, int total) {
				
				switch (Code) {
				
				case 1:
					Log.d(TAG, "Message = " + Message + " , jsonData = " + jsonData);
					processFiveStarJsonData(jsonData, total);
					break;
				case 2000:
					Log.d(TAG, "Code = " + Code + "Message = " + Message + " , jsonData = " + jsonData);
					break;
				
				default:
					Log.d(TAG, "Code = " + Code + "Message = " + Message + " , jsonData = " + jsonData);
					break;
				}
				
			}

		});
	}
	
	/**
	 * Expects {"code":"1","ResultObj":{"Obj":{"FiveStarRating":[{...}]}}} and reads only the first
	 * array entry. Any missing key or malformed JSON throws, and the exception is caught and
	 * logged with the dialog left as it was. A code other than "1" closes the dialog and reports
	 * -9999.
	 */
	private void processFiveStarJsonData(String jsonStr, int total){
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			Log.d(TAG, "code = " + jsonObj.getString("code"));

			if(jsonObj.getString("code").compareTo("1") == 0){
				JSONObject resultObj = jsonObj.getJSONObject("ResultObj");
				JSONObject objObj = resultObj.getJSONObject("Obj");
				JSONArray  fiveStarRatingArray = objObj.getJSONArray("FiveStarRating");
				
				JSONObject fiveStarRatingObj = fiveStarRatingArray.getJSONObject(0);
				
				id = fiveStarRatingObj.getString("ID");
				title = fiveStarRatingObj.getString("Title");
				question = fiveStarRatingObj.getString("Question");
				imageURL = fiveStarRatingObj.getString("ImageURL");
				proposal = fiveStarRatingObj.getString("Proposal");
				answerGood = fiveStarRatingObj.getString("AnswerGood");
				answerBad = fiveStarRatingObj.getString("AnswerBad");
				button1 = fiveStarRatingObj.getString("Button1");
				buttonGood = fiveStarRatingObj.getString("ButtonGood");
				buttonBad = fiveStarRatingObj.getString("ButtonBad");
				memo = fiveStarRatingObj.getString("Memo");
				colorType = fiveStarRatingObj.getString("ColorType");
				//colorType update -> ImageName append prefix char  
				if(picStrMap != null){
					
					// For example, colorType "B" turns "np_fivestar_bg" into "b_np_fivestar_bg",
					// and an unknown letter uses "w_".
					String preFix = colorType.compareTo("W") == 0 ? "w_" :
									colorType.compareTo("Y") == 0 ? "y_" :
									colorType.compareTo("B") == 0 ? "b_" :
									"w_";
					// Putting a new value under an existing key does not change the HashMap's
					// structure, so iterating keySet while updating is allowed.
					for (String key : picStrMap.keySet()) { 
						String value = picStrMap.get(key); 
						picStrMap.put(key, preFix+value);
					} 
				}
				
				// The colour digits are appended to the "#" already held, completing strings that
				// Color.parseColor accepts.
				if(colorType.compareTo("W") == 0){
					titleTextColor = titleTextColor + "3e3e3e";
					contentTextColor = contentTextColor + "4d4d4d";
				}
				else if(colorType.compareTo("Y") == 0){
					titleTextColor = titleTextColor + "422e14";
					contentTextColor = contentTextColor + "422e14";
				}
				else if(colorType.compareTo("B") == 0){
					titleTextColor = titleTextColor + "DDDDDD";
					contentTextColor = contentTextColor + "DDDDDD";
				}
				else{//W 
					titleTextColor = titleTextColor + "3e3e3e";
					contentTextColor = contentTextColor + "4d4d4d";
				}
				
				// The page is built only after every text field, drawable name and colour has been
				// set above, because mainDialogUI reads all of them.
				setContentView(mainDialogUI(mAct));
				
				Window dialogWindow = NPFiveStarRateDialog.this.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The window takes the measured size only when both values are positive. Otherwise
				// the dialog keeps its theme's layout size.
				if(dialogWidth > 0 && dialogHeight > 0){
					lp.width = dialogWidth; // width
					lp.height = dialogHeight; // height
				}
					
			    lp.gravity = Gravity.CENTER;
			    dialogWindow.setAttributes(lp);
			    // The window pans to keep the focused field visible when the keyboard opens on the
			    // suggestion page.
			    dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			else{
				if(isShowing())
					dismiss();
				if(mlistener != null)
					mlistener.onEvent(-9999,0,"error");
			}

		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}
	
	/**
	 * Starts a scratch TextView at 30 sp, which Android turns into pixels by screen density, and
	 * shrinks that size to fit the given pixel height. Because the size only shrinks, the result
	 * never exceeds 30 sp.
	 */
	private float adjustmentTextSize(int height){

		TextView textViewTemp = new TextView(mAct);
		textViewTemp.setTextSize(30);
		return adjustTvTextHeightSize(textViewTemp,height);
	}
	
	// shrinks the text size until one line fits into the given height
	private float adjustTvTextHeightSize(TextView textView , int height) {
		// Ten pixels are kept spare besides padding. With zero padding, a 60 px target leaves 50
		// px, and a target of 10 px or less returns the fixed size 20.
		int avaiHeight = height - textView.getPaddingTop() - textView.getPaddingBottom() - 10;
		Log.d("abc", "avaiHeight = " + avaiHeight); 
		if (avaiHeight <= 0) {
			return 20;
		}
        TextPaint textPaint = new TextPaint(textView.getPaint());
        float newTextSize = textPaint.getTextSize();
        while (true) {
            // The line height is descent minus ascent. Ascent is negative, so the difference is
            // the full glyph height at the current size.
            float textHeight = textPaint.getFontMetrics().descent
                - textPaint.getFontMetrics().ascent;
            if (textHeight > avaiHeight) {
                Log.d("abc", "height12 = " + textHeight); 
                // Shrinks in 2 px steps until the height fits, so the result can be up to 2 px
                // smaller than the largest size that would fit.
                newTextSize -= 2;
                textPaint.setTextSize(newTextSize);
            } else {
                break;
            }
        }
        return newTextSize;
	}

}
