/*
 * Looks up an app string resource by name, returning "" when no such resource exists or reading it
 * fails.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;

public class NPGBToolsV3 {

	public static String getStringByName(Activity context,String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if(id == 0)	return "";
		String string = "";
		try {
			string = context.getResources().getString(id);
		} catch (Exception e) {

		}
		return string;
	}
}
