/*
 * Opens the news popup by running NPPlayGameSDK.showNewsDialog through UnityStage and checks that
 * NPNewsActivity is the last activity started. It walks the newest window's view tree to find the
 * banner ViewPager and the buttons, which are told apart by their background drawable. It clicks
 * confirm and then close, and expects today's date as yyyy-MM-dd stored as the news date. A second
 * showNewsDialog call must then start no further activity. The static AuthRoutes.privacySwitch is
 * set to 0 before the stage starts.
 */
package com.aldatia.news_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.sdk.android.UnityStage;
import com.aldatia.toollist_three.tool.NPToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The news popup through NPPlayGameSDK.showNewsDialog: the banner pager, then "don't show today". */
@RunWith(RobolectricTestRunner.class)
public class NPNewsActivityTest {

	@Test
	public void newsPagerShowsTheBannersAndDontShowTodayHoldsItBack() throws Exception {
		AuthRoutes.privacySwitch = 0;
		UnityStage stage = new UnityStage().start();
		stage.run("NPPlayGameSDK.showNewsDialog");
		assertEquals(NPNewsActivity.class.getName(), stage.started.get(stage.started.size() - 1).getComponent().getClassName());

		List<View> views = shownViews();
		// If the tree holds several ViewPagers, the last one in depth-first order is kept.
		ViewPager pager = null;
		for (View view : views) {
			if (view instanceof ViewPager) {
				pager = (ViewPager) view;
			}
		}
		assertTrue("banner pages", pager.getAdapter().getCount() > 0);
		// The first page shows its downloaded picture.
		assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);

		// Confirm is pressed before close, and stage.settle() runs before the stored date is read.
		withBackground(views, "btn_confirm").performClick();
		withBackground(views, "btn_close").performClick();
		stage.settle();
		assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), LocalData.getNewsDate(stage.launch, true));

		// The started-activity count is taken before the second call, so an equal count afterwards
		// means the popup did not open again that day.
		int opened = stage.started.size();
		stage.run("NPPlayGameSDK.showNewsDialog");
		assertEquals(opened, stage.started.size());
	}

	/**
	 * Matches each background by the drawable resource id Robolectric's shadow says it was created
	 * from. The resource id is resolved through the first view's context, and the method throws if
	 * no view matches.
	 */
	private View withBackground(List<View> views, String drawable) {
		int id = NPToolUtils.getIDFromDrawable(views.get(0).getContext(), drawable);
		for (View view : views) {
			if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == id) {
				return view;
			}
		}
		throw new IllegalStateException("nothing shown with " + drawable);
	}

	/**
	 * Only the newest window, the last entry in UnityStage.windows(), is searched.
	 */
	private static List<View> shownViews() {
		List<View> views = new ArrayList<View>();
		List<View> roots = UnityStage.windows();
		collect(roots.get(roots.size() - 1), views);
		return views;
	}

	/**
	 * Depth-first with the parent added before its children, so the root is at index 0.
	 */
	private static void collect(View view, List<View> into) {
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
