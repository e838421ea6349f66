package com.aldatia.niceplaytoollist;

import android.graphics.Bitmap;

import com.aldatia.sdk.android.App;

/**
 * The floating tool list's built-in images (toollist_three.icon.NPToolListImage), read with the application's
 * resources, for NPToolListService.
 */
public class NPToolListImage extends com.aldatia.toollist_three.icon.NPToolListImage {

	/**
	 * Reads through the Application, not an Activity; App.getIntance() stays null until
	 * App.onCreate has run.
	 */
	public static Bitmap GetImage(ListImage imageindex) {
		return GetImage(App.getIntance(), imageindex);
	}
}
