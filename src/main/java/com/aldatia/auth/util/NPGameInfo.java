/*
 * Holds process-wide mutable static values shared across the SDK: a country number, role and
 * server IDs, a language string, a starting Y offset and two toollist listeners, with no
 * synchronization.
 */
package com.aldatia.auth.util;

import com.aldatia.toollist_three.tool.OnToollistPreListener;
import com.aldatia.toollist_three.tool.OnToollistVIPListener;

public class NPGameInfo {

	public static int Country = 0;

	// 遊戲端傳入參數
	public static String roleid = "";
	public static String serverid = "";

	// 遊戲端傳入參數
	public static String slanguage = "";

	// 初始 Y 軸
	public static int startY = 0;

	public static OnToollistPreListener toollistPreListener = null;
	public static OnToollistVIPListener toollistVIPListener = null;
}
