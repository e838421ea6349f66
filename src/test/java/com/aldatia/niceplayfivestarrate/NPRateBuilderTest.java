package com.aldatia.niceplayfivestarrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldatia.gameserver.GameServer;
import com.aldatia.gameserver.RateRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NPRateBuilderTest {

	private Activity act;
	private Dialog dialog;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		synchronized (GameServer.requests) {
			GameServer.requests.clear();
		}
		act = Robolectric.buildActivity(Activity.class).setup().get();
		NPRateBuilder builder = new NPRateBuilder(act, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "app7", "s1", "r1");
		builder.setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
			@Override
			public void onEvent(int code, int selection, String message) {
				events.add(code + "," + selection + "," + message);
			}
		});
		dialog = builder.create();
		dialog.show();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(dialog.getWindow().getDecorView(), TextView.class, RateRoutes.QUESTION) != null;
			}
		});
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** The first shown view of the type (with the text, if given; or with the tag, if an Integer). */
	private static <T extends View> T find(View view, Class<T> type, Object textOrTag) {
		if (type.isInstance(view) && (textOrTag == null
				|| (textOrTag instanceof Integer ? textOrTag.equals(view.getTag())
						: textOrTag.equals(((TextView) view).getText().toString())))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, textOrTag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void click(Class<? extends View> type, Object textOrTag) {
		find(dialog.getWindow().getDecorView(), type, textOrTag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String logged(final String path, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !GameServer.received(path).isEmpty();
			}
		});
		return GameServer.received(path).get(0).param(name);
	}

	@Test
	public void goodRatingIsSubmittedAndTheRateStepOpensTheStorePage() throws Exception {
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(store, storeApp);

		click(android.widget.LinearLayout.class, 0);
		click(ImageButton.class, null);
		assertEquals("1,1,Submit", events.get(0));

		click(ImageButton.class, null);
		assertEquals(store.getData(), shadowOf(act).getNextStartedActivity().getData());
		assertEquals("P1_1|P2_1", logged("/api/open/FiveStarRatingLog", "actionrecord"));
		assertEquals("-100,1,Close", events.get(1));
	}

	@Test
	public void lowRatingSendsTheProposalAndTheLog() throws Exception {
		click(android.widget.LinearLayout.class, 4);
		click(ImageButton.class, null);
		assertEquals("1,5,Submit", events.get(0));

		find(dialog.getWindow().getDecorView(), EditText.class, null).setText("laggy");
		click(ImageButton.class, null);
		assertEquals("laggy", logged("/api/open/FiveStarRatingUserProposal", "proposal"));

		click(ImageButton.class, null);
		assertEquals("P1_5|P2_1|P3_1", logged("/api/open/FiveStarRatingLog", "actionrecord"));
		assertEquals("-100,5,Close", events.get(1));
	}

	@Test
	public void closingTheQuestionLogsAndReportsClose() throws Exception {
		click(Button.class, null);

		assertEquals("-1,0,Close", events.get(0));
		assertEquals("P1_0", logged("/api/open/FiveStarRatingLog", "actionrecord"));
		assertTrue(!dialog.isShowing());
	}
}
