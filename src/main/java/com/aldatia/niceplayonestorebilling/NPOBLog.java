/*
 * Debug-gated wrappers over android.util.Log with one fixed tag: d, e and i print only after
 * SetDebugMode(true), while SetDebugMode always logs the change; the static flag affects every
 * caller.
 */
package com.aldatia.niceplayonestorebilling;

import android.util.Log;

/**
* LOG 設定及輸出
*/
public class NPOBLog {
	private static boolean Debugmode = false;
	private static String tag = "AldaTiaOneStore";

	public static void SetDebugMode(boolean debug) {
		Log.d(tag, "Setting DebugMode to " + debug);
		Debugmode = debug;
	}
	/**
	 * Debug printing 
	 */
	public static void d(String msg) {
		if (Debugmode) {
			Log.d(tag, msg);
		}
	}
	/**
	 * Error printing
	 */
	public static void e(String msg) {
		if (Debugmode) {
			Log.e(tag, msg);
		}
	}
	/**
	 * Info printing
	 */
	public static void i(String msg) {
		if (Debugmode) {
			Log.i(tag, msg);
		}
	}

}
