/*
 * A single-button message dialog whose layout and view IDs are looked up by name at runtime, so
 * the host app must ship a "custom_dialog" layout containing text_content and btn_confirm. By
 * default the button just dismisses the dialog, and setCustomDialogConfirmListener replaces that
 * behaviour entirely.
 */
package com.aldatia.niceplaygb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NPGBCustomDialogV3 extends Dialog {
	private TextView txt_message;
	private Button btn_confirm;
	private String dialogMessage;
	private View.OnClickListener onclickConfirm;
	private Context context;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	public NPGBCustomDialogV3(Context context) {	
		super(context);
		this.context = context;
		
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(context.getResources().getIdentifier("custom_dialog", "layout", context.getPackageName()));
		
		init();
	}

	private void init() {
		int idText = context.getResources().getIdentifier("text_content", "id", context.getPackageName());
		int idBtnConfirm = context.getResources().getIdentifier("btn_confirm", "id", context.getPackageName());
		
		txt_message = (TextView) findViewById(idText);
		btn_confirm = (Button) findViewById(idBtnConfirm);
		btn_confirm.setOnClickListener(onClick);
	}
	
	public void setMessage(String message) {
		this.dialogMessage = message;
		txt_message.setText(this.dialogMessage);
	}
	
	public void setCustomDialogConfirmListener(View.OnClickListener onClick) {
		this.onclickConfirm = onClick;
		// Overwrites the dismiss listener, so the given listener must call dismiss() itself if the
		// dialog should close.
		btn_confirm.setOnClickListener(onclickConfirm);
	}
}
