package com.aldatia.auth.util;

import android.os.Bundle;

/**
 * The last listener event, parked by NPPlayGameSDK while no onNPServiceListener is set yet.
 */
public class NPUserData {
	/**
	 * These are static, so there is one parked event per process.
	 */
	public static Bundle ListenerBundle = null;
	public static int ListenerCode = 0;
	public static String ListenerMessage = "";
	public static String ListenerState = "";
}
