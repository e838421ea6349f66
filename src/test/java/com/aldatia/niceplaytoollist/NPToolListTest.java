/*
 * Tests for the rating dialog that nsNewClient_StarRating opens and for the floating widget that
 * NPToolListService shows. A custom runner keeps org.apache.http out of Robolectric's instrumented
 * packages. setUp starts the server, resets accounts, starts the Unity stage and then clears the
 * recorded requests, so received(...).get(0) sees only requests made by the test. The rating tests
 * read Unity's answer at the message index recorded before the dialog opened. The widget tests
 * build the service with Robolectric and poll every window until its views show.
 */
package com.aldatia.niceplaytoollist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.gameserver.RateRoutes;
import com.aldatia.sdk.android.UnityStage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The rating dialog with the game's art (LaunchActivity.nsNewClient_StarRating) and the floating tool-list widget. */
@RunWith(NPToolListTest.Runner.class)
public class NPToolListTest {

	/** Loads org.apache.http from the served httpclient, not the older few classes inside android-all. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
			super(testClass);
		}

		@Override
		protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(
				org.junit.runners.model.FrameworkMethod method) {
			// Built on the default configuration for the method, so only this one package is
			// handled differently.
			return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(
					super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	private UnityStage stage;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		AuthRoutes.privacySwitch = 0;
		stage = new UnityStage().start();
		// The clear drops the requests of the start-up sign-in and is done under the list's lock.
		// Lookups such as received("/api/Open/GetWidgetData").get(0) then see this test's first
		// request.
		synchronized (GameServer.requests) {
			GameServer.requests.clear();
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		// Polls for up to 20 seconds, idling the main looper every 20 ms. The final assert calls
		// done again, so a condition that turns true at the deadline still passes.
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** Opens the rating dialog with the given art and texts, clicks the button reading the text, returns Unity's answer. */
	private JSONObject rateAndClick(Map<String, String> art, String button) throws Exception {
		// The answer is taken as the first Unity message after this index. Entry [2] of a message
		// holds its JSON text.
		int before = UnityPlayer.messages.size();
		stage.launch.nsNewClient_StarRating("Game", "OnStar", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "s1", "r1", art);
		stage.settle();
		stage.click(button);
		return new JSONObject(UnityPlayer.messages.get(before)[2]);
	}

	@Test
	public void ratingWithTheGamesArtOpensTheStorePage() throws Exception {
		Uri store = Uri.parse("market://details?id=" + stage.launch.getPackageName());
		// Registers an activity for ACTION_VIEW on the market URI so that intent resolves in
		// Robolectric's package manager.
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		storeApp.activityInfo.name = "Store";
		shadowOf(stage.launch.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), storeApp);
		// The art keys: an image id for the rating button, its text, a text colour and a size.
		Map<String, String> art = new HashMap<String, String>();
		art.put("ratingImageID", "b_np_fivestar_submit");
		art.put("ratingButtonTxt", "Five stars!");
		art.put("color", "#FF0000");
		art.put("size", "20");
		int before = UnityPlayer.messages.size();
		stage.launch.nsNewClient_StarRating("Game", "OnStar", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "s1", "r1", art);
		stage.settle();

		// The rating button is found by the text given in ratingButtonTxt.
		Button rating = (Button) UnityStage.find("Five stars!").get(0);
		assertTrue(rating.getBackground() instanceof BitmapDrawable);
		// "#FF0000" from the art map is the same value as Color.RED.
		assertEquals(Color.RED, rating.getCurrentTextColor());
		// buttons without art or text get their words
		assertFalse(UnityStage.find("Customer service").isEmpty());
		stage.click("Five stars!");

		JSONObject answer = new JSONObject(UnityPlayer.messages.get(before)[2]);
		// Rating answers code 1 with info 1, as the next assert shows, and the last started intent
		// carries the store URI built above.
		assertEquals(1, answer.getInt("code"));
		assertEquals(1, answer.getInt("info"));
		assertEquals(store, stage.started.get(stage.started.size() - 1).getData());
	}

	@Test
	public void serviceAndCancelAnswerWithTheirCodes() throws Exception {
		// With an empty art map, every button falls back to its default words. Customer service
		// answers code 1 with info 2, and Not now answers 0 with 0.
		JSONObject service = rateAndClick(new HashMap<String, String>(), "Customer service");
		assertEquals(1, service.getInt("code"));
		assertEquals(2, service.getInt("info"));

		JSONObject cancel = rateAndClick(new HashMap<String, String>(), "Not now");
		assertEquals(0, cancel.getInt("code"));
		assertEquals(0, cancel.getInt("info"));
		// After Not now the dialog's text is gone from every window.
		assertTrue(UnityStage.find("Not now").isEmpty());
	}

	/**
	 * A depth-first walk that also tests the root itself and collects every view of the given
	 * type.
	 */
	private static void collect(View view, Class<?> type, List<View> into) {
		if (type.isInstance(view)) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	@Test
	public void widgetShowsTheServersMenuAndAMenuButtonOpensItsPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, NPToolListService.class);
		// appid "app7" and apikey "key1" come back below in the Forum URL and its sign.
		intent.putExtra("Country", 0);
		intent.putExtra("appid", "app7");
		intent.putExtra("uid", "9001");
		intent.putExtra("apikey", "key1");
		intent.putExtra("serverid", "s1");
		intent.putExtra("roleid", "r1");
		intent.putExtra("DefaultY", 100);
		// create() then startCommand with flags 0 and start id 1, as the system would start the
		// service.
		ServiceController<NPToolListService> widget = Robolectric.buildService(NPToolListService.class, intent).create().startCommand(0, 1);
		final List<View> buttons = new ArrayList<View>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is cleared on each poll so the count does not build up over rounds.
				buttons.clear();
				for (View root : UnityStage.windows()) {
					collect(root, NPToolImageButton.class, buttons);
				}
				// Two buttons, matching the two menu entries (News and Forum) that the default
				// GetWidgetData route returns.
				return buttons.size() == 2;
			}
		});
		// The uid in the widget request comes from the intent's uid extra.
		assertEquals("9001", GameServer.received("/api/Open/GetWidgetData").get(0).param("uid"));

		// a tap on the floating button opens the menu
		View menu = buttons.get(0).getRootView().findViewById(106);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, which the view receives as a tap.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, buttons.get(0).getRootView().findViewById(102).getVisibility());

		// the browser button opens its URL with the app id, time and sign filled in
		((ViewGroup) buttons.get(1)).getChildAt(0).performClick();
		// buttons.get(1) is the Forum entry, whose ActionUrl template fills {0} appid, {1}
		// account, {3} ts and {4} sign.
		Uri page = shadowOf(app).getNextStartedActivity().getData();
		assertEquals("/Widget/Forum", page.getPath());
		assertEquals("app7", page.getQueryParameter("appid"));
		String ts = page.getQueryParameter("ts");
		// Expected sign: the MD5 of apikey + appid + account + ts + apikey, for example "key1" +
		// "app7" + account + ts + "key1". %032x puts back the leading zeros that BigInteger drops.
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
				("key1app7" + page.getQueryParameter("account") + ts + "key1").getBytes("UTF-8")))), page.getQueryParameter("sign"));
		widget.destroy();
	}

	@Test
	public void widgetShowsItsButtonWhenTheCloseIconFailsToLoad() throws Exception {
		ServiceController<NPToolListService> widget = null;
		try {
			// The close icon points at missing.png, which RateRoutes never serves, and the menu is
			// empty.
			GameServer.route("/api/Open/GetWidgetData", request -> new JSONObject().put("Code", 1)
					.put("Openicon", RateRoutes.WIDGET_IMAGES + "open.png").put("Closeicon", RateRoutes.WIDGET_IMAGES + "missing.png")
					.put("Lefticon", RateRoutes.WIDGET_IMAGES + "left.png").put("Righticon", RateRoutes.WIDGET_IMAGES + "right.png")
					.put("ResultObj", new JSONObject().put("Obj", new JSONObject().put("Menu", new JSONArray()))).toString());
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), NPToolListService.class);
			// Only appid is given; every other extra is absent.
			intent.putExtra("appid", "app7");
			widget = Robolectric.buildService(NPToolListService.class, intent).create().startCommand(0, 1);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (View root : UnityStage.windows()) {
						View menu = root.findViewById(106);
						// Passes once a view with id 106 that belongs to the service is visible.
						if (menu != null && menu.getContext() instanceof NPToolListService && menu.getVisibility() == View.VISIBLE) {
							return true;
						}
					}
					return false;
				}
			});
		} finally {
			widget.destroy();
			// Puts the default widget route back for later tests.
			RateRoutes.install();
		}
	}
}
