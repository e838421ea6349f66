/*
 * Drives a QR-code login in four steps. It builds an intent for the scanner activity, turns the
 * scanner's result intent into an NPQRCodeResult, asks the user to confirm, and on confirmation
 * sends the scanned text over a shared HTTP client whose callback shows a toast. The client is a
 * static field created by createQRCodeLoginHttpClient, so that method must run before the confirm
 * button in prcessScanningResult is pressed.
 */
package com.aldatia.auth.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.toollist_three.tool.NPDialogFragment;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

public class NPQRCodeTool {
	private static ToolListHttpClient toollistHttpclient;
	
	/**
	 * The caller starts this explicit intent, and parseActivityResult recognizes the result only
	 * under NPPlayGameSDK.QRCODE_REQUESTCODE.
	 */
	public static Intent createScanIntent(Activity mAct){
		Log.d("ToolMenu", mAct.getClass().getName()+" to qrcodeCode");
    	Intent intent = new Intent(mAct, getCaptureActivity());
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        
		return intent;
	}
	
	private static Class<?> captureActivity;

    /**
     * Resolved once and cached in the static field, so later calls reuse the same class.
     */
    private static Class<?> getCaptureActivity() {
        if (captureActivity == null) {
            captureActivity = getDefaultCaptureActivity();
        }
        return captureActivity;
    }

    protected static Class<?> getDefaultCaptureActivity() {
        return CaptureActivity.class;
    }
    
    /**
     * There are three outcomes. It returns null when the request code is not the scanner's, an
     * empty result when the scan did not end with RESULT_OK, and otherwise a result filled from
     * the scanner's extras.
     */
    public static NPQRCodeResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == NPPlayGameSDK.QRCODE_REQUESTCODE) {
            if (resultCode == Activity.RESULT_OK) {
            	String contents = intent.getStringExtra("SCAN_RESULT");
                String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // Integer.MIN_VALUE is the default when the extra is absent, so it maps to null; a
                // returned 90 stays 90.
                Integer orientation = intentOrientation == Integer.MIN_VALUE ? null : intentOrientation;
                String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                String barCodeImagePath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                
                return new NPQRCodeResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel, barCodeImagePath);
            } else {
            	return new NPQRCodeResult();
            }
        }
        
        return null;
    }
    
    public static void prcessScanningResult(Activity mAct, NPQRCodeResult scanningResult){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        	NPToolUtils.settingToolListLanguage(mAct);
    	
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
    		NPToolUtils.settingToolListLanguage(mAct);
    	
    	// A result with null contents, such as the empty one built for a non-OK scan, does
    	// nothing.
    	if (scanningResult.getContents() != null) {
    		
			final String scanContent = scanningResult.getContents();
			//qrcode字串確認
			if (scanContent.length() == 0 || scanContent.compareTo("")==0) {
				mAct.runOnUiThread( new Runnable() 
				{
				    public void run() {		        
				    	Toast.makeText(mAct, "scan qrcode err", 
								Toast.LENGTH_LONG).show();
				    }
				});
			}
			
			// The dialog reads its content and button texts from arguments set before show. The
			// left button does nothing, and the right one sends the scanned text.
			NPDialogFragment dialog1=new NPDialogFragment();
			
			Bundle args1= new Bundle(); 
			//內容
			args1.putString("content",NPToolUtils.getStringFromXml(mAct, "to_qrcode_login"));
			//左邊按鈕
			args1.putString("leftbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_1"));                
			//右邊按鈕
             args1.putString("rightbtn",NPToolUtils.getStringFromXml(mAct, "to_browser_btn_2")); 
            dialog1.setArguments(args1);                
                 dialog1.setNegativeButtonListener(new NPDialogFragment.onNegativeButtonListener() {
                	 public void onClick(DialogInterface dialog, int which) {
                		return;
   				}       	
                 });
                 dialog1.setPositiveButtonListener(new NPDialogFragment.onPositiveButtonListener() {                		 
                	 public void onClick(DialogInterface dialog, int which) {   
				        //呼叫http 連線送出qrcode資訊
				        toollistHttpclient.toolListHttpConnection(mAct, ToolListCommandType.QRCodeLogin, -1, scanContent);      
                	}
                 });
                 dialog1.show((mAct).getFragmentManager(),"TAG");           
     } 
    }

    public static void createQRCodeLoginHttpClient(Activity mAct){
    	// The client is built once and reused, but each call installs a fresh listener bound to
    	// the given activity, replacing the previous one.
    	if(toollistHttpclient==null)
			toollistHttpclient= new ToolListHttpClient(mAct);
		
		toollistHttpclient.setQRCodeLoginHttpListener(new ToolListHttpClient.OnQRCodeLoginListener() {
			public void onEvent(int flag, final String message, String requestCode, int requestCodeJSON) {
				 // Flag 1 is reported as success, and every other flag as a login error. The
				 // toasts are posted with runOnUiThread so they appear on the UI thread whatever
				 // thread the callback runs on.
				 switch (flag) {
	                case 1: {
	                	mAct.runOnUiThread( new Runnable() 
	    				{
	    				    public void run() {	
	    				    	
	    				    	Toast.makeText(mAct, "Success", 
							Toast.LENGTH_LONG).show();
	    				    }
	    				});
						break;
					}
					default: {
						mAct.runOnUiThread( new Runnable() 
	    				{
	    				    public void run() {		 
	    				    
	    				    	Toast.makeText(mAct, "qrcode login err", 
							Toast.LENGTH_LONG).show();
	    				    }
	    				});
	    			    
						Log.d("ContentValues", "callback code default");
						break;
					}
				}
			}			
		});
    }

}
