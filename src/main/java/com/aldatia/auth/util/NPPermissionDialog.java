/*
 * Shows a non-cancelable message dialog with one or two text buttons built in code, sized to a
 * configurable height in dp. Chained setters store the message, button texts, button count, height
 * and listeners. onCreateView inflates the layout, and onViewCreated sizes it, fills in the text
 * and adds buttons to the button row. The texts and listeners are bundled into a MyData parcelable
 * in onSaveInstanceState and unpacked on recreation, which is why both listener interfaces extend
 * Parcelable. The button count and height are not saved and return to their defaults of 1 and 200.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;

public class NPPermissionDialog extends DialogFragment{
	
	private LinearLayout linearLayout;
	private LinearLayout buttonLayout;
	private Button btn;
	private Button btn2;
	private TextView tvContent=null;
	
	//設定參數
	private String btn_txt	  = ""; 
	private String btn_txt2	  = ""; 
	private String message    = ""; 
	/**
	 * Only 1 and 2 produce buttons in onViewCreated; any other value leaves the button row empty.
	 */
	private int buttonCount	  = 1;
	/**
	 * Height of the dialog body in dp, converted to pixels in onViewCreated.
	 */
	private int dpHeight	  = 200;
	
	private onPositiveButtonListener 		positiveButtonListener 	= null;
	private onNegativeButtonListener 		negativeButtonListener	= null;

	public NPPermissionDialog(){};
	
	public static NPPermissionDialog newInstance(){
		
		return new NPPermissionDialog();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NPPermissionDialog", "onCreate");
		// Cancelable stays false unless restoring saved state fails in onViewCreated.
		setCancelable(false);	//避免Dialog被關閉
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		Log.d("NPPermissionDialog", "onCreateView");
		View rootView = inflater.inflate(NPUtil.getIDFromLayout(getActivity(), "np_permission_dialog"), container, false);

		linearLayout = (LinearLayout)rootView.findViewById(NPUtil.getIDFromID(getActivity(), "np_layout"));
		linearLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_custom_bg_dialog")));
		tvContent=(TextView)rootView.findViewById(NPUtil.getIDFromID(getActivity(), "permission_content"));
		tvContent.setTextColor(0xFF000000);//Color with ARGB
		
		buttonLayout = (LinearLayout) rootView.findViewById(NPUtil.getIDFromID(getActivity(), "button_layout"));
		
		// 解決Dialog上邊有白色的長條
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return rootView;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d("NPPermissionDialog", "onViewCreated");
		if (savedInstanceState != null) {
	        try {
	        	// getParcelable rebuilds MyData through its CREATOR. If the key is absent, myData
	        	// is null and the getter call throws, which the catch below handles.
	        	final MyData myData = savedInstanceState.getParcelable("myData");
	        	btn_txt 				= myData.getBtnTxt();
	        	btn_txt2 				= myData.getBtnTxt2();
	        	message 				= myData.getMessage();
	        	positiveButtonListener 	= myData.getPositiveButtonListener();
	        	negativeButtonListener 	= myData.getNegativeButtonListener();
            } catch (Exception ex) {
            	Log.d("NPPermissionDialog", "Exception = "+ex.toString());
            	// When restore fails the dialog becomes cancelable, so the user can still close it
            	// with back even if no button has a listener.
            	setCancelable(true);
            }
        }
		
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) linearLayout.getLayoutParams();
		// applyDimension multiplies dp by the screen density; for example, the default 200 dp at
		// density 2.0 gives 400 pixels. The cast drops any fraction.
		params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
		linearLayout.setLayoutParams(params);
		if (!message.equals("")) {
			tvContent.setText(message);
		}
		

		// A single button fills the row alone, and its 5 dp bottom padding is applied only in this
		// case.
		if (buttonCount==1) {
			btn = new Button(getActivity());
			android.widget.LinearLayout.LayoutParams params_btn = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params_btn.weight = 1.0f;
			btn.setLayoutParams(params_btn);
			btn.setText(btn_txt);
			btn.setTextColor(Color.parseColor("#00AAAA"));
			btn.setBackgroundColor(Color.TRANSPARENT);
			btn.setPadding(0, 0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
			buttonLayout.addView(btn);
		} 
		else if(buttonCount==2)
		{
			// Both buttons share one LayoutParams with weight 1, so they split the row width
			// equally, with btn added first and btn2 second.
			android.widget.LinearLayout.LayoutParams params_btn = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params_btn.weight = 1.0f;
			btn = new Button(getActivity());
			btn.setLayoutParams(params_btn);
			btn.setText(btn_txt);
			btn.setTextColor(Color.parseColor("#00AAAA"));
			btn.setBackgroundColor(Color.TRANSPARENT);
			buttonLayout.addView(btn);
			
			btn2 = new Button(getActivity());
			btn2.setLayoutParams(params_btn);
			btn2.setText(btn_txt2);
			btn2.setTextColor(Color.parseColor("#00AAAA"));
			btn2.setBackgroundColor(Color.TRANSPARENT);
			buttonLayout.addView(btn2);
		}

		// btn2 exists only when buttonCount is 2, so the negative listener is never attached for a
		// one-button dialog. With a count outside 1 and 2 neither button exists and both checks
		// fail.
		if(positiveButtonListener != null && btn != null){
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					positiveButtonListener.onClick(v);		//跳轉到上方按鈕功能
				}
			});      
		}
		if(negativeButtonListener != null && btn2 != null){
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both buttons dismiss before invoking their listener.
					dismiss();
					negativeButtonListener.onClick(v);		//跳轉到下方按鈕功能
				}
			});      
		}
	}
	
	public NPPermissionDialog setDpHeight(int dp){
		this.dpHeight 	= dp;
		return this;
	}

	public NPPermissionDialog setButtonCount(int buttonCount){
		this.buttonCount 	= buttonCount;
		return this;
	}
	
	public NPPermissionDialog setMessage(String message){
		this.message 	= message;
		return this;
	}
	
	
	public NPPermissionDialog setPositiveButtonTxt(String btn_txt){
		this.btn_txt 	= btn_txt;
		return this;
	}
	
	public NPPermissionDialog setNegativeButtonTxt(String btn_txt){
		this.btn_txt2 	= btn_txt;
		return this;
	}

	public NPPermissionDialog setPositiveButtonListener(onPositiveButtonListener _positiveButtonListener){
		this.positiveButtonListener 	= _positiveButtonListener;
		return this;
	}
	
	public NPPermissionDialog setNegativeButtonListener(onNegativeButtonListener _negativeButtonListener){
		this.negativeButtonListener 	= _negativeButtonListener;
		return this;
	}
	
	/**
	 * Extending Parcelable lets a listener travel in the saved-state bundle. An implementation
	 * must supply its own Parcelable support, including a CREATOR, for readParcelable to rebuild
	 * it.
	 */
	public interface onPositiveButtonListener extends Parcelable{
		abstract void onClick(View v);
	}
	
	public interface onNegativeButtonListener extends Parcelable{
		abstract void onClick(View v);
	}
	
	public void onPause(){
		super.onPause();
		Log.d("NPPermissionDialog", "onStop");
	}
	
	public void onStop(){
		super.onStop();
		Log.d("NPPermissionDialog", "onStop");
	}
	
	public void onDestroy(){
		super.onDestroy();
		Log.d("NPPermissionDialog", "onDestroy");
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d("NPPermissionDialog", "onSaveInstanceState");
		
		// MyData carries the texts and listeners across recreation under the key "myData", which
		// onViewCreated reads back.
		MyData myData = new MyData();
		myData.setBtnTxt(btn_txt);
		myData.setBtnTxt2(btn_txt2);
		myData.setMessage(message);
		myData.setPositiveButtonListener(positiveButtonListener);
		myData.setNegativeButtonListener(negativeButtonListener);
        savedInstanceState.putParcelable("myData", myData);
	}
	
	/**
	 * Holder for the saved dialog settings. writeToParcel and CREATOR must handle the fields in
	 * the same order, since a Parcel is read sequentially.
	 */
	static class MyData implements Parcelable{
		private  String btnTxt=""; 
		private  String btnTxt2=""; 
		private  String message=""; 
		private	 onPositiveButtonListener 		positiveButtonListener 	= null;
		private	 onNegativeButtonListener 		negativeButtonListener	= null;
		
		public void setBtnTxt(String btnTxt){
			this.btnTxt=btnTxt;
		}
		
		public String getBtnTxt(){
			return this.btnTxt;
		}
		
		public void setBtnTxt2(String btnTxt2){
			this.btnTxt2=btnTxt2;
		}
		
		public String getBtnTxt2(){
			return this.btnTxt2;
		}
		
		public void setMessage(String message){
			this.message=message;
		}
		
		public String getMessage(){
			return this.message;
		}
		
		public void setPositiveButtonListener(onPositiveButtonListener _positiveButtonListener){
			positiveButtonListener=_positiveButtonListener;
		}
		
		public onPositiveButtonListener getPositiveButtonListener(){
			return this.positiveButtonListener;
		}
		
		public void setNegativeButtonListener(onNegativeButtonListener _negativeButtonListener){
			negativeButtonListener=_negativeButtonListener;
		}
		
		public onNegativeButtonListener getNegativeButtonListener(){
			return this.negativeButtonListener;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(btnTxt);
			dest.writeString(btnTxt2);
			dest.writeString(message.toString());
			// writeParcelable writes the listener's class name and then its data, or a null marker
			// when no listener is set, so unset listeners come back as null.
			dest.writeParcelable(positiveButtonListener, flags);
			dest.writeParcelable(negativeButtonListener, flags);
		}
		
		public static final Creator<MyData> CREATOR = new Creator<MyData>()
	    {               

	         public MyData[] newArray(int size)
	         {
	                   return new MyData[size];
	         }

	         public MyData createFromParcel(Parcel source)
	         {
	                   MyData info = new MyData();
	                   info.setBtnTxt(source.readString());
	                   info.setBtnTxt2(source.readString());
	                   info.setMessage(source.readString());
	                   // The interface's class loader resolves the listener class named in the
	                   // parcel. The reads mirror the write order: first text, second text,
	                   // message, positive listener, then negative listener.
	                   info.setPositiveButtonListener(source.<onPositiveButtonListener>readParcelable(onPositiveButtonListener.class.getClassLoader()));
	                   info.setNegativeButtonListener(source.<onNegativeButtonListener>readParcelable(onNegativeButtonListener.class.getClassLoader()));
	                   return info;
	         }
	    };
	}
}
