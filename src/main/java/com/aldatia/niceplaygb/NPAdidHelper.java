/*
 * Reads the device's advertising ID from Google Play services on a background thread and hands it
 * to a listener. setAdIdListener must be called before getAdId, since the worker uses both the
 * stored Activity and the listener. getIdThread turns some lookup failures into fixed marker
 * strings instead of throwing.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class NPAdidHelper {

	private final String TAG = "NPAdidHelper";
	private Activity act;
	private OnAdIdListener onAdIdListener;

	/**
	 * 當getAdID完時的監聽器
	 */
	public interface OnAdIdListener {
		public void onFinish(String Adid);
	}

	/**
	 * 設置addid監聽器
	 * 
	 * @param a
	 *            為最上層的activity
	 * @param l
	 *            為取得到 adid時所觸發的監聽器
	 */
	public void setAdIdListener(Activity a, OnAdIdListener l) {
		this.act = a;
		this.onAdIdListener = l;
	}

	/**
	 * 取得機器的AdID
	 */
	public void getAdId() {
		// The lookup blocks, and the Play services client rejects calls from the main thread, so
		// it runs on this thread. As a result, onFinish is called on this worker thread, not on
		// the UI thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String AdidString = getIdThread();
					onAdIdListener.onFinish(AdidString);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception escaping getIdThread is reported as an empty ID, so the
					// listener still hears back.
					onAdIdListener.onFinish("");
				}
			}
		});
		t.start();
	}

	public String getIdThread() {
		Log.i("NP", "getIdThread");

		com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
		} catch (IOException e) {
			return "OldVersionMachine";
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return "UnknownMachine";
		} catch (GooglePlayServicesNotAvailableException e) {
			// ignored: adInfo stays null
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			return "GoogleServiceRepair";
		}
		String id = adInfo.getId();// this is the adID we get from googleClient
		return id;
	}

}
