package com.aldatia.toollist_three.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPResolutionCounterTest {

	/** The tool list's sizes fit the screen in both orientations, and add up as NPToolListActivity lays them out. */
	@Test
	public void bannerRatioFitsTheScreenInBothOrientations() {
		int[][] screens = { { 1920, 1080 }, { 2400, 1080 }, { 1280, 960 } };
		for (int[] screen : screens) {
			int longSide = screen[0];
			int shortSide = screen[1];
			Bundle b = com.aldatia.auth.util.NPResolutionCounter.countbannerratio("", longSide, shortSide);
			int bannerLong = b.getInt("bannerlongside");
			int bannerShort = b.getInt("bannershortside");
			int menu = b.getInt("titlebutton");
			int cancel = b.getInt("cancelbutton");

			assertEquals(16.0 / 9, (double) bannerLong / bannerShort, 0.02);
			// Landscape: menu column beside the banner, close bar over it, room for the close button.
			assertEquals(bannerLong + menu, b.getInt("webviewlongland"));
			assertTrue(b.getInt("webviewshortland") - bannerShort >= cancel);
			assertTrue(b.getInt("webviewlongland") < longSide && b.getInt("webviewshortland") < shortSide);
			// Portrait: as wide as the banner, bar and menu row above and below it.
			assertEquals(bannerShort, b.getInt("webviewshortport"));
			assertTrue(b.getInt("webviewlongport") - bannerLong - menu >= cancel);
			assertTrue(b.getInt("webviewlongport") < longSide && b.getInt("webviewshortport") < shortSide);
			assertTrue(menu > 0 && cancel > 0);
		}
	}
}
