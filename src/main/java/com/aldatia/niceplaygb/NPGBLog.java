/*
 * A thin wrapper around android.util.Log under one fixed tag. d, e and i print only after
 * SetDebugMode(true) because the flag starts false, while SetDebugMode always logs its own change.
 */
package com.aldatia.niceplaygb;

import android.util.Log;

public class NPGBLog {
	
	private static String tag = "NicePlayGBillingV3";
	private static boolean Debugmode;
	
	public static void SetDebugMode(boolean debugmode) {
		Log.d(tag, "Setting DebugMode to " + debugmode);
		Debugmode = debugmode;
	}
	
	public static void d(String message) {
		if (Debugmode) {
			Log.d(tag, message);
		}
	}
	
	public static void e(String message) {
		if (Debugmode)
			Log.e(tag, message);
	}
	
	public static void i(String message) {
		if (Debugmode)
			Log.i(tag, message);
	}
}
