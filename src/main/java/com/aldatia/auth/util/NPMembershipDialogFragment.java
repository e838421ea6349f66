/*
 * Shows a non-cancelable dialog with an icon, a title, an embedded web page and two buttons, all
 * configured through chained setters before the fragment is shown. The setters only store values
 * in fields. onCreateView inflates the layout and finds the views by resource name, and
 * onViewCreated then applies the stored values to those views. The five string settings survive
 * recreation through onSaveInstanceState and are read back in onViewCreated, while the icon and
 * both listeners live only in fields of the current instance.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;

public class NPMembershipDialogFragment extends DialogFragment{

	private LinearLayout bgLinearLayout= null;
	private ImageView imgIcon=null;
	private TextView membershipTitleTV=null; 
	private WebView membershipWV=null;
	private Button btnR;
	private Button btnL;

	//設定參數
	private BitmapDrawable icon= null;		//圖示

	private String memberURL			= ""; //webview的Url
	private String Ltxt					= ""; //左邊按鈕顯示文字
	private String Rtxt					= ""; //右邊按鈕顯示文字
	public  String ToastTxt 			= ""; //toast文字
	private String membershipTitle      ="";

	private onPositiveButtonListener positiveButtonListener = null;
	private onNegativeButtonListener negativeButtonListener	= null;

	private BitmapDrawable[] state=new BitmapDrawable[2];

	public NPMembershipDialogFragment() {
	};

	public static NPMembershipDialogFragment newInstance() {

		return new NPMembershipDialogFragment();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NPMemberDialogFragment", "onCreate");
		// With cancelable false, back presses and outside touches do not close the dialog, so it
		// closes only through dismiss, as the positive button does.
		setCancelable(false);	//避免Dialog被關閉
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("NPMemberDialogFragment", "onCreateView");
		View rootView = inflater.inflate(NPUtil.getIDFromLayout(getActivity(),
				"np_membership_dialog"), container, false);

		//Layout排版
		bgLinearLayout = (LinearLayout) rootView.findViewById(NPUtil
				.getIDFromID(getActivity(), "np_m_layout"));
		// The rounded shape comes from this drawable, and the window below is made transparent so
		// only this shape shows.
		bgLinearLayout.setBackground(getActivity().getResources().getDrawable(
				NPToolUtils.getIDFromDrawable(getActivity(),
						"np_custom_bg_dialog")));
		

		//會員Dialog上面的文字
		imgIcon			= (ImageView) rootView.findViewById(NPUtil.getIDFromID(
				getActivity(), "np_icon"));
		
		
		membershipTitleTV=(TextView) rootView.findViewById(NPUtil.getIDFromID(
	                getActivity(),"membership_title"));
		membershipTitleTV.setTextColor(0xFF000000);//Color with ARGB
		

		membershipWV  = (WebView) rootView.findViewById(NPUtil
				.getIDFromID(getActivity(),"membership_webview"));

		
		//取得按鈕
		btnR= (Button) rootView.findViewById(NPUtil.getIDFromID(
				getActivity(),"np_r_button"));
		btnL= (Button) rootView.findViewById(NPUtil.getIDFromID(
				getActivity(),"np_l_button"));

		// 解決Dialog上邊有白色的長條
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title bar is removed here because a DialogFragment sets the dialog's content only
		// after onCreateView returns, and the feature must be requested before that. The
		// transparent window background lets the custom background show without a frame around it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("NPMemberDialogFragment", "onViewCreated");
		// On recreation the saved strings replace whatever the setters stored. A missing key falls
		// back to "", which the checks below treat as keeping the layout's default.
		if (savedInstanceState != null) {
			try {
				Ltxt 	= savedInstanceState.getString("Ltxt", "");	  			//左邊按鈕顯示文字

				Rtxt	= savedInstanceState.getString("Rtxt", "");	  			//右邊按鈕顯示文字

				ToastTxt= savedInstanceState.getString("ToastTxt", "");	  		//toast文字

				memberURL=savedInstanceState.getString("memberURL", "");

				membershipTitle=savedInstanceState.getString("membershipTitle", "");
			} catch (Exception ex) {
				Log.d("NPMemberDialogFragment", "Exception = " + ex.toString());
			}
		}

		//設定title Icon
		if(icon != null){
			imgIcon.setBackground(icon);
		}
		else {
			imgIcon.setBackground(new BitmapDrawable(getActivity().getResources(), 
					BitmapFactory.decodeResource(getActivity().getResources(),
							NPToolUtils.getIDFromDrawable(getActivity(),
									"shield"))));
		}

		
		//顯示會員中心web網頁
		
		if (!memberURL.equals("")){
			membershipWV.loadUrl(memberURL);
		}
		

		if (!Ltxt.equals("")) {
			btnL.setText(Ltxt);
		}
		if (!Rtxt.equals("")) {
			btnR.setText(Rtxt);
		}
		
		// Handlers are attached only when a listener was set. Since listeners are not saved, the
		// buttons get no handlers after recreation.
		if(positiveButtonListener != null){
			btnR.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The positive path dismisses before calling back, so the listener runs with
					// the dialog already closing.
					dismiss();
					positiveButtonListener.onClick(v);		//跳轉到右邊按鈕功能
				}
			});      
		}
		if(negativeButtonListener != null){
			btnL.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Unlike the right button, this does not dismiss, so the dialog stays open
					// unless the listener closes it.
					negativeButtonListener.onClick(v);		//跳轉到左邊按鈕功能
				}
			});
		}
		
		if (!membershipTitle.equals("")) {
			membershipTitleTV.setText(membershipTitle);
		}
	}


	public interface onPositiveButtonListener {
		abstract void onClick(View view);
	}
	public interface onNegativeButtonListener {
		abstract void onClick(View view);
	}
	

	//Dialog上面的英文title
	public NPMembershipDialogFragment setmembershipTitle(String membershipTitle) {
		this.membershipTitle = membershipTitle;
		return this;
	}
	
	//Dialog上面的icon
	public NPMembershipDialogFragment setIcon(BitmapDrawable _icon) {
		this.icon 				= _icon;
		return this;
	}

	//webview的連結
	public NPMembershipDialogFragment setMemberURL(String _memberURL) {
		this.memberURL 			= _memberURL;
		return this;
	}


	public NPMembershipDialogFragment setPositiveButtonTxt(String _Rtxt){
		this.Rtxt 				= _Rtxt;
		return this;
	}

	public NPMembershipDialogFragment setNegativeButtonTxt(String _Ltxt){
		this.Ltxt 				= _Ltxt;
		return this;
	}

	public NPMembershipDialogFragment setToastTxt(String _ToastText) {
		this.ToastTxt			= _ToastText;
		return this;
	}

	public NPMembershipDialogFragment setPositiveButtonListener(onPositiveButtonListener _positiveButtonListener) {
		this.positiveButtonListener 	= _positiveButtonListener;
		return this;
	}

	public NPMembershipDialogFragment setNegativeButtonListener(onNegativeButtonListener _negativeButtonListener) {
		this.negativeButtonListener 	= _negativeButtonListener;
		return this;
	}

	public void onPause(){
		super.onPause();
		Log.d("NPMemberDialogFragment", "onStop");
	}

	public void onStop(){
		super.onStop();
		Log.d("NPMemberDialogFragment", "onStop");
	}

	public void onDestroy(){
		super.onDestroy();
		Log.d("NPMemberDialogFragment", "onDestroy");
	}

	/**
	 * Only the five strings are written, under the same keys that onViewCreated reads back.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d("NPMemberDialogFragment", "onSaveInstanceState");

		savedInstanceState.putString("Ltxt", this.Ltxt);
		savedInstanceState.putString("Rtxt", this.Rtxt);
		savedInstanceState.putString("ToastTxt",this.ToastTxt);
		savedInstanceState.putString("memberURL",this.memberURL);
		savedInstanceState.putString("membershipTitle", this.membershipTitle);
	}
}
