/*
 * Opens the server-driven five-star rating through LaunchActivity.nsNewClient_NewStarRating. Each
 * route through the dialog steps is followed by clicking the shown ImageButton or Button in the
 * newest window. setUp starts GameServer, resets AuthRoutes, clears the recorded requests and
 * notes the Unity message count, so unity(n) reads only messages this test caused and sent() sees
 * only its own requests. It then waits until the question text is found on screen. Each test
 * checks the code, selection and message Unity gets and the actionrecord string the server logs.
 */
package com.aldatia.niceplayfivestarrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.gameserver.RateRoutes;
import com.aldatia.sdk.android.UnityStage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** The five-star rating that the server drives, as Unity opens it through LaunchActivity.nsNewClient_NewStarRating. */
@RunWith(RobolectricTestRunner.class)
public class NPRateBuilderTest {

	private UnityStage stage;
	/**
	 * The Unity message count taken before the rating opens; unity(index) adds it, so index 0 is
	 * this test's first message.
	 */
	private int before;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		AuthRoutes.privacySwitch = 0;
		stage = new UnityStage().start();
		// Cleared after start() so that requests made while the stage started are not seen by
		// sent().
		synchronized (GameServer.requests) {
			GameServer.requests.clear();
		}
		before = UnityPlayer.messages.size();
		stage.launch.nsNewClient_NewStarRating("Game", "OnRate", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "s1", "r1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !UnityStage.find(RateRoutes.QUESTION).isEmpty();
			}
		});
	}

	/**
	 * Polls for up to 20 seconds, idling the main looper every 20 ms round so posted callbacks
	 * run. The last call decides the assertion, so a condition that turns true at the deadline
	 * still passes.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** The first shown view of the type in the newest window. */
	private static <T extends View> T shown(View view, Class<T> type) {
		// isShown needs the view and every ancestor to be visible and attached, so views of hidden
		// earlier steps are skipped.
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Searches children in order and returns the first match, or null if none is
				// found.
				T found = shown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private <T extends View> T shown(Class<T> type) {
		List<View> windows = UnityStage.windows();
		return shown(windows.get(windows.size() - 1), type);
	}

	private void press(Class<? extends View> type) throws Exception {
		shown(type).performClick();
		// settle() follows each click so the next step is on screen before the next lookup.
		stage.settle();
	}

	private String unity(int index) throws Exception {
		// Element [2] of each recorded message is parsed as JSON and joined as code, selection and
		// message, for example "1,5,Submit".
		JSONObject json = new JSONObject(UnityPlayer.messages.get(before + index)[2]);
		return json.getInt("code") + "," + json.getInt("selection") + "," + json.getString("message");
	}

	private String sent(final String path, final String name) throws Exception {
		// Waits for the first request to the path and reads one parameter from it; any later
		// request to the same path is ignored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !GameServer.received(path).isEmpty();
			}
		});
		return GameServer.received(path).get(0).param(name);
	}

	@Test
	public void goodRatingIsSubmittedAndTheRateStepOpensTheStorePage() throws Exception {
		// A store app is registered for this market URI so the VIEW intent resolves; the test then
		// expects this URI as the last started activity's data.
		Uri store = Uri.parse("market://details?id=" + stage.launch.getPackageName());
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		shadowOf(stage.launch.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), storeApp);

		// On this route the five-star option followed by the ImageButton reports 1,1,Submit, while
		// the one-star route below reports selection 5.
		stage.click("★★★★★ I love it");
		press(ImageButton.class);
		assertEquals("1,1,Submit", unity(0));

		// A second ImageButton press opens the store page, logs P1_1|P2_1 and reports
		// -100,1,Close.
		press(ImageButton.class);
		assertEquals(store, stage.started.get(stage.started.size() - 1).getData());
		assertEquals("P1_1|P2_1", sent("/api/open/FiveStarRatingLog", "actionrecord"));
		assertEquals("-100,1,Close", unity(1));
	}

	@Test
	public void lowRatingSendsTheProposalAndTheLog() throws Exception {
		stage.click("★ I do not like it");
		press(ImageButton.class);
		assertEquals("1,5,Submit", unity(0));

		// The text is typed into the shown EditText before the press and is then expected as the
		// proposal parameter.
		shown(EditText.class).setText("too laggy");
		press(ImageButton.class);
		assertEquals("too laggy", sent("/api/open/FiveStarRatingUserProposal", "proposal"));

		press(ImageButton.class);
		assertEquals("P1_5|P2_1|P3_1", sent("/api/open/FiveStarRatingLog", "actionrecord"));
		assertEquals("-100,5,Close", unity(1));
	}

	@Test
	public void closingTheQuestionLogsAndReportsClose() throws Exception {
		// Pressing the plain Button on the question step reports code -1 with selection 0, logs
		// P1_0 and removes the question text from the screen.
		press(Button.class);

		assertEquals("-1,0,Close", unity(0));
		assertEquals("P1_0", sent("/api/open/FiveStarRatingLog", "actionrecord"));
		assertTrue(UnityStage.find(RateRoutes.QUESTION).isEmpty());
	}
}
