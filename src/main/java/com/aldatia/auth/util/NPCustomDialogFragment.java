/*
 * Shows a non-cancelable consent dialog with an image, a message, a title and content block, two
 * tappable check rows, and left and right buttons. Callers chain setters on a newInstance() result
 * before showing it. onCreateView binds the views, and onViewCreated then copies the stored fields
 * into them, so a setter called after that has no visible effect. Both rows start checked and
 * share one click listener, which swaps each row's image from the state array and flips
 * private_status or privacy_status. The right button reports 1 and dismisses only when both flags
 * are true; otherwise it reports -1 and the dialog stays open.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;

public class NPCustomDialogFragment extends DialogFragment {

	/**
	 * Receives the right button's tap: code_value is 1 when both rows are checked and the dialog
	 * has already been dismissed, or -1 when either row is unchecked.
	 */
	public interface onPositiveButtonListener {
		public void onClick(View v, int code_value);
	}

	/**
	 * Receives the left button's tap; the dialog does not dismiss itself on this path, so the
	 * listener decides what happens next.
	 */
	public interface onNegativeButtonListener {
		public void onClick(View v);
	}

	private Button btnR;
	private Button btnL;

	private LinearLayout bgLinearLayout = null;
	private LinearLayout private_layout = null;
	private LinearLayout privacy_layout = null;
	private ImageView check_private = null;
	private ImageView check_privacy = null;
	private ImageView imgIcon = null;

	private TextView tvContent = null;
	private TextView privateTitleTV = null;
	private TextView privateContentTV = null;
	private TextView privateCheckBoxTV = null;

	/**
	 * Null unless setIcon was called, in which case onViewCreated falls back to the np_privacy
	 * drawable.
	 */
	private BitmapDrawable icon = null;
	private BitmapDrawable checkIcon = null;
	/**
	 * checkIcon2 is the checked image from setCheckIcon; when it is non-null, both rows show it at
	 * first instead of the default tick.
	 */
	private BitmapDrawable checkIcon2 = null;

	/**
	 * Text fields default to "", and onViewCreated treats "" as unset, leaving the layout's own
	 * text in place.
	 */
	private CharSequence message = "";
	private String Ltxt = "";
	private String Rtxt = "";

	private String privateTitle = "";
	private String privateContent = "";
	private String privateCheckBox = "";

	private onPositiveButtonListener positiveButtonListener = null;
	private onNegativeButtonListener negativeButtonListener = null;

	// true 表示要勾
	// false 表示不要勾

	private boolean private_status = true;
	/**
	 * Both flags start true to match the checked image each row gets in onViewCreated; the row
	 * listener flips them and the right button reads them.
	 */
	private boolean privacy_status = true;

	/**
	 * Index 0 is the unchecked image and index 1 is the checked image. The toggle listener reads
	 * this array. setCheckIcon fills it; otherwise index 1 holds the default tick and index 0 stays empty.
	 */
	private BitmapDrawable[] state = new BitmapDrawable[2];

	public static NPCustomDialogFragment newInstance() {
		return new NPCustomDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("NPCustomDialogFragment", "onCreate");

		// The back key and outside taps cannot close the dialog, so inside this class it closes
		// only through the dismiss() on the right button's both-checked path.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("NPCustomDialogFragment", "onCreateView");

		// The layout ID passed to inflate comes from NPUtil.getIDFromLayout with the name
		// np_custom_fragment_dialog, and each view below is found the same way from a name string.
		int resid = NPUtil.getIDFromLayout(getActivity(),
				"np_custom_fragment_dialog");

		View v = inflater.inflate(resid, container, false);

		// 外框
		int resid_bgLinearLayout = NPUtil.getIDFromID(getActivity(),
				"np_layout");
		bgLinearLayout = (LinearLayout) v.findViewById(resid_bgLinearLayout);
		bgLinearLayout.setBackground(getActivity().getResources().getDrawable(
				NPToolUtils.getIDFromDrawable(getActivity(),
						"np_custom_bg_dialog")));

		// 上半部的圖片
		int resid_imgIcon = NPUtil.getIDFromID(getActivity(), "np_icon");
		imgIcon = (ImageView) v.findViewById(resid_imgIcon);

		int resid_PrivateTitle = NPUtil.getIDFromID(getActivity(),
				"privacy_title");
		privateTitleTV = (TextView) v.findViewById(resid_PrivateTitle);
		privateTitleTV.setTextColor(Color.BLACK);

		int resid_PrivateContent = NPUtil.getIDFromID(getActivity(),
				"privacy_content");
		privateContentTV = (TextView) v.findViewById(resid_PrivateContent);
		privateContentTV.setTextColor(Color.BLACK);

		int resid_PrivateCheckBox = NPUtil.getIDFromID(getActivity(),
				"private_txt");
		privateCheckBoxTV = (TextView) v.findViewById(resid_PrivateCheckBox);
		privateCheckBoxTV.setTextColor(Color.BLACK);

		// 第一個勾勾

		int id_private_layout = NPUtil.getIDFromID(getActivity(),
				"private_layout");
		private_layout = (LinearLayout) v.findViewById(id_private_layout);
		// Tags 0 and 1 tell the shared onClickListener which row was tapped; its switch relies on
		// these exact values.
		private_layout
				.setTag(0);
		private_layout.setClickable(true);
		private_layout.setOnClickListener(onClickListener);

		int id_check_private = NPUtil
				.getIDFromID(getActivity(), "private_img");
		check_private = (ImageView) v.findViewById(id_check_private);

		// 第二個勾勾

		int id_privacy_layout = NPUtil.getIDFromID(getActivity(),
				"privacy_layout");
		privacy_layout = (LinearLayout) v.findViewById(id_privacy_layout);
		privacy_layout
				.setTag(1);
		privacy_layout.setClickable(true);
		privacy_layout.setOnClickListener(onClickListener);

		int id_check_privacy = NPUtil.getIDFromID(getActivity(), "privacy_img");
		check_privacy = (ImageView) v.findViewById(id_check_privacy);

		int resid_tvContent = NPUtil.getIDFromID(getActivity(), "np_content");
		tvContent = (TextView) v.findViewById(resid_tvContent);
		tvContent.setTextColor(Color.BLACK);

		int resid_btn_r = NPUtil.getIDFromID(getActivity(), "np_r_button");
		btnR = (Button) v.findViewById(resid_btn_r);

		int resid_btn_l = NPUtil.getIDFromID(getActivity(), "np_l_button");
		btnL = (Button) v.findViewById(resid_btn_l);

		// With no title bar and a transparent window, the np_custom_bg_dialog drawable on the
		// outer layout acts as the visible frame.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return v;

	}

	// 螢幕旋轉後由 savedInstanceState 還原內容
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Log.d("NPCustomDialogFragment", "onViewCreated");
		// The bundle holds only the six text fields written in onSaveInstanceState; icons,
		// listeners and check flags are not stored there.
		if (savedInstanceState != null) {

			try {
				Ltxt = savedInstanceState.getString("Ltxt", "");
				Rtxt = savedInstanceState.getString("Rtxt", "");
				message = savedInstanceState.getCharSequence("message", "");

				privateTitle = savedInstanceState.getString("privateTitle", "");
				privateContent = savedInstanceState.getString(
						"privateContent", "");
				privateCheckBox = savedInstanceState.getString(
						"privateCheckBox", "");
			} catch (Exception e) {
				// Fields read before the failure keep their restored values, and the rest keep
				// whatever they held before.
				Log.d("NPCustomDialogFragment", "Exception = " + e.toString());
			}
		}

		// 上半部圖片
		if (icon != null)
			imgIcon.setBackground(icon);
		else
			imgIcon.setBackground(new BitmapDrawable(getActivity()
					.getResources(), BitmapFactory.decodeResource(
					getActivity().getResources(),
					NPToolUtils
							.getIDFromDrawable(getActivity(), "np_privacy"))));

		// 更換勾勾圖片
		if (checkIcon2 != null) {

			// 使用客制的勾勾圖示
			check_private.setImageDrawable(checkIcon2);
			check_privacy.setImageDrawable(checkIcon2);

		} else {

			// 未客制, 使用預設勾勾圖示
			check_private.setImageDrawable(new BitmapDrawable(getActivity()
					.getResources(), BitmapFactory.decodeResource(
					getActivity().getResources(), NPToolUtils
							.getIDFromDrawable(getActivity(),
									"vipcheckbox_tick"))));
			check_privacy.setImageDrawable(new BitmapDrawable(getActivity()
					.getResources(), BitmapFactory.decodeResource(
					getActivity().getResources(), NPToolUtils
							.getIDFromDrawable(getActivity(),
									"vipcheckbox_tick"))));
			// Keeps the default tick so that a row tapped back to checked shows it again.
			state[1] = (BitmapDrawable) check_privacy.getDrawable();

		}

		// 內容
		if (!message.equals("")) {
			tvContent.setText(message);
			// Lets link spans in a styled CharSequence message respond to taps.
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		}

		// 控制按鈕
		if (!Ltxt.equals(""))
			btnL.setText(Ltxt);

		if (!Rtxt.equals(""))
			btnR.setText(Rtxt);

		if (positiveButtonListener != null) {
			// The button gets a handler only if a listener was set before this point. dismiss()
			// runs before the callback, so with both flags true the listener gets 1 after
			// dismissal; with one row unchecked it gets -1 and the dialog remains.
			btnR.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 表示 2 個勾都有勾
					if (private_status == true && privacy_status == true) {
						// 關閉 dialog
						dismiss();
						positiveButtonListener.onClick(v, 1);
					} else {
						positiveButtonListener.onClick(v, -1);
					}
				}
			});
		}

		if (negativeButtonListener != null) {
			btnL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonListener.onClick(v);
				}
			});
		}

		// 2 個勾& 2 個Title

		if (!privateTitle.equals(""))
			privateTitleTV.setText(privateTitle);

		if (!privateContent.equals(""))
			privateContentTV.setText(privateContent);

		if (!privateCheckBox.equals(""))
			privateCheckBoxTV.setText(privateCheckBox);

	}

	/**
	 * Each setter returns this, so calls chain, e.g.
	 * newInstance().setPrivateTitle(a).setMessage(b).
	 */
	public NPCustomDialogFragment setPrivateTitle(String privateTitle) {
		this.privateTitle = privateTitle;
		return this;
	}

	public NPCustomDialogFragment setPrivateContent(String privateContent) {
		this.privateContent = privateContent;
		return this;
	}

	public NPCustomDialogFragment setPrivateCheckBox(String privateCheckBox) {
		this.privateCheckBox = privateCheckBox;
		return this;
	}

	/**
	 * bd1 becomes the unchecked image and bd2 the checked one, both written straight into state.
	 * If bd2 is non-null, onViewCreated shows it on both rows and leaves state alone; if it is
	 * null, the default tick overwrites state[1].
	 */
	public NPCustomDialogFragment setCheckIcon(BitmapDrawable bd1,
			BitmapDrawable bd2) {

		// 無勾
		this.checkIcon = bd1;

		// 勾
		this.checkIcon2 = bd2;

		// 開啟客制化, 視為都由 client 自行更換
		this.state[0] = checkIcon;
		this.state[1] = checkIcon2;

		return this;
	}

	public NPCustomDialogFragment setIcon(BitmapDrawable src) {
		this.icon = src;
		return this;
	}

	public NPCustomDialogFragment setMessage(CharSequence input) {
		this.message = input;
		return this;
	}

	public NPCustomDialogFragment setPositiveButtonTxt(String input) {
		this.Rtxt = input;
		return this;
	}

	public NPCustomDialogFragment setNegativeButtonTxt(String input) {
		this.Ltxt = input;
		return this;
	}

	public NPCustomDialogFragment setPositiveButtonListener(
			onPositiveButtonListener input) {
		this.positiveButtonListener = input;
		return this;
	}

	public NPCustomDialogFragment setNegativeButtonListener(
			onNegativeButtonListener input) {
		this.negativeButtonListener = input;
		return this;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("NPCustomDialogFragment", "onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("NPCustomDialogFragment", "onStop");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("NPCustomDialogFragment", "onDestroy");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("NPCustomDialogFragment", "onSaveInstanceState");

		// Keys match those read back in onViewCreated.
		outState.putString("Ltxt", Ltxt);
		outState.putString("Rtxt", Rtxt);
		outState.putCharSequence("message", message);

		outState.putString("privateTitle", privateTitle);
		outState.putString("privateContent", privateContent);
		outState.putString("privateCheckBox", privateCheckBox);

	}

	/**
	 * Each tap shows state[0] when a row moves to unchecked and state[1] when it moves back. For
	 * example, the first tap on the tag-0 row sets private_status from true to false with image
	 * state[0]; a second tap restores state[1] and true.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int tag = (Integer) v.getTag();

			switch (tag) {

			case 0:
				if (private_status) {
					check_private.setImageDrawable(state[0]);
					private_status = false;

				} else {
					check_private.setImageDrawable(state[1]);
					private_status = true;
				}

				break;

			case 1:
				if (privacy_status) {
					check_privacy.setImageDrawable(state[0]);
					privacy_status = false;

				} else {
					check_privacy.setImageDrawable(state[1]);
					privacy_status = true;
				}
				break;
			}

		}
	};

}
