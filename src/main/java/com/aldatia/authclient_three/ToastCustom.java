package com.aldatia.authclient_three;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The toast that shows the signed-in account (or Facebook name) at the top of the screen after a
 * login. Unlike android.widget.Toast it can tell whether it is still on screen, so that
 * npOnDestroyed can take it away.
 */
public class ToastCustom {
	private static final int DURATION_MS = 3500; // Toast.LENGTH_LONG

	private final Toast toast;
	/**
	 * The handler runs on the main looper, so the timer that clears the flag always runs on the
	 * main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean showing = false;

	/**
	 * The flag is cleared by this timer, not by the toast. A toast the system removes early still
	 * reads as showing until the 3.5 s have passed.
	 */
	private final Runnable hidden = new Runnable() {
		@Override
		public void run() {
			showing = false;
		}
	};

	private ToastCustom(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public static ToastCustom makeText(Context context, String text) {
		return new ToastCustom(context, text);
	}

	public void show() {
		toast.show();
		showing = true;
		// Removing the pending timer first makes a repeated show count 3.5 s from the latest call,
		// not from the first one.
		handler.removeCallbacks(hidden);
		handler.postDelayed(hidden, DURATION_MS);
	}

	public boolean isShowing() {
		return showing;
	}

	public void cancel() {
		toast.cancel();
		handler.removeCallbacks(hidden);
		showing = false;
	}
}
