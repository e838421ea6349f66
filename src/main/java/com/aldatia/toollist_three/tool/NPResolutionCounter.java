package com.aldatia.toollist_three.tool;

import android.os.Bundle;

/**
 * Works out the sizes of the tool list (and of the dialogs sized like it) from the screen's long
 * and short side in pixels. The banner keeps a 16:9 shape; beside it (landscape) or under it
 * (portrait) runs the menu strip, "titlebutton" thick, and over it the bar with the close button,
 * "cancelbutton" thick. The banner is as large as lets both the landscape and the portrait layout
 * take at most nine tenths of the screen each way, so the same Bundle serves either orientation:
 * <ul>
 * <li>landscape: webviewlongland = bannerlongside + titlebutton,
 * webviewshortland = bannershortside + cancelbutton;</li>
 * <li>portrait: webviewshortport = bannershortside,
 * webviewlongport = cancelbutton + bannerlongside + titlebutton.</li>
 * </ul>
 */
public class NPResolutionCounter {

	// Sizes in units of the banner's height ninth: banner 16 x 9, menu strip 2, close bar 1.5.
	private static final float BANNER_LONG = 16f;
	private static final float BANNER_SHORT = 9f;
	private static final float MENU = 2f;
	private static final float BAR = 1.5f;
	private static final float SCREEN_SHARE = 0.9f;

	/**
	 * ratioLabel is not read. longSide and shortSide are the screen's sides in pixels, the long one
	 * first whatever the orientation.
	 */
	public static Bundle countbannerratio(String ratioLabel, int longSide, int shortSide) {
		// The landscape long side needs 18 units and the portrait long side 19.5 units, so 19.5
		// covers both. The short sides need 10.5 and 9 units, so 10.5 covers both. For example,
		// 1920 x 1080 gives min(1728 / 19.5, 972 / 10.5) = min(88.6, 92.6) = 88.6.
		float unit = Math.min(longSide * SCREEN_SHARE / (BANNER_LONG + MENU + BAR),
				shortSide * SCREEN_SHARE / (BANNER_SHORT + BAR));
		// Each size is truncated on its own, so the sums below can be a pixel short. With the
		// example above, 1417 + 177 = 1594, against 18 x 88.6 = 1595.
		int bannerLong = (int) (unit * BANNER_LONG);
		int bannerShort = (int) (unit * BANNER_SHORT);
		int menu = (int) (unit * MENU);
		int bar = (int) (unit * BAR);

		Bundle bundle = new Bundle();
		bundle.putInt("bannerlongside", bannerLong);
		bundle.putInt("bannershortside", bannerShort);
		bundle.putInt("titlebutton", menu);
		bundle.putInt("cancelbutton", bar);
		bundle.putInt("webviewlongland", bannerLong + menu);
		bundle.putInt("webviewshortland", bannerShort + bar);
		bundle.putInt("webviewshortport", bannerShort);
		bundle.putInt("webviewlongport", bar + bannerLong + menu);
		return bundle;
	}

	/**
	 * The news pop-up is laid out like the tool list (banner, title strip, button bar).
	 */
	public static Bundle countnewsbannerratio(String ratioLabel, int longSide, int shortSide) {
		return countbannerratio(ratioLabel, longSide, shortSide);
	}
}
