/*
 * Checks Google Play purchases and product info by calling LaunchActivity's nsNewClient_ methods
 * as Unity would and reading the JSON Unity receives. Each test calls start(), which builds a
 * UnityStage, adds gem_10 to GooglePlayStoreStandIn and may sign in. buy() carries out the handoff
 * step by step. LaunchActivity starts AldaTiaGBillingV3 for result, and the test builds that
 * activity from the captured intent. The test answers the activity's intent-sender request through
 * the store, feeds the answer to onActivityResult and returns the finished activity's result to
 * LaunchActivity. Trade and receipt signs on GameServer requests are checked against lowercase MD5
 * hex, and unverified receipts are kept under niceplaykeyjson in the GoogleBilling preferences.
 */
package com.aldatia.niceplaygb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.BillingRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.sdk.android.LaunchActivity;
import com.aldatia.sdk.android.UnityStage;
import com.android.vending.billing.GooglePlayStoreStandIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/** Google Play purchases and product info, as Unity asks for them through LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaGBillingV3Test {

	private final Application app = RuntimeEnvironment.getApplication();
	private GooglePlayStoreStandIn store;
	private LaunchActivity launch;
	/**
	 * Set only when start(true) signs in; the trade test compares it with GameUID and uses it in
	 * the expected sign.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		// Billing routes are installed fresh for each test, and the receipt test overrides one
		// route and calls install() again.
		BillingRoutes.install();
	}

	/**
	 * The game starts on a first install. Signed in, the server does not ask for consent and Unity's Auth call gets
	 * the player's uid; otherwise the player stays signed out until consent is given.
	 */
	private void start(boolean signedIn) throws Exception {
		// privacySwitch 0 when signed in and 1 otherwise, chosen before the stage starts.
		AuthRoutes.privacySwitch = signedIn ? 0 : 1;
		UnityStage stage = new UnityStage().start();
		launch = stage.launch;
		store = stage.store;
		store.addProduct("gem_10", "inapp", "NT$30.00", "TWD", "10 gems");
		if (signedIn) {
			int before = UnityPlayer.messages.size();
			launch.nsNewClient_Auth("Shop", "OnAuth", "en");
			// The uid is read from the first Unity message after the Auth call.
			uid = unityMessage(before).getString("uid");
		}
		// Cleared last so that received() sees only purchase traffic, not sign-in requests.
		synchronized (GameServer.requests) {
			GameServer.requests.clear();
		}
	}

	/**
	 * Polls for up to 20 seconds, idling the main looper between 20 ms sleeps; the final call
	 * decides pass or time-out.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	private static String md5(String text) throws Exception {
		// BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 lowercase hex
		// digits so leading zeros are kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private String kept() {
		// Returns the empty string when nothing has been stored.
		return app.getSharedPreferences("GoogleBilling", 0).getString("niceplaykeyjson", "");
	}

	/** Unity's next message after the given count. */
	private static JSONObject unityMessage(final int before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UnityPlayer.messages.size() > before;
			}
		});
		// Returns the message at index before, which is the first one after the count and not
		// necessarily the newest.
		return new JSONObject(UnityPlayer.messages.get(before)[2]);
	}

	/**
	 * Unity buys gem_10; the purchase activity runs, the store's screen answers (with the payload the test may
	 * swap) and the activity's result goes back to LaunchActivity. Returns what Unity gets.
	 */
	private JSONObject buy(String publicKey, String screenPayload) throws Exception {
		int before = UnityPlayer.messages.size();
		launch.nsNewClient_BuyProduct("Shop", "OnBuy", "gem_10", "game-order-1", "s1", "5", "r1", publicKey);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(launch).getNextStartedActivityForResult();
		// Null means LaunchActivity replied to Unity without starting the purchase activity, so
		// that reply is returned directly.
		if (started == null) {
			return unityMessage(before);
		}
		assertEquals(AldaTiaGBillingV3.GBilling_REQUEST, started.requestCode);
		// The purchase activity is built by hand from the captured intent and request, since
		// Robolectric only records activities started for result.
		final Activity activity = Robolectric.buildActivity(AldaTiaGBillingV3.class, started.intent).setup().get();
		final ShadowActivity shadow = shadowOf(activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the activity has asked for the store's purchase screen or has
				// finished on its own.
				return shadow.getLastIntentSenderRequest() != null || activity.isFinishing();
			}
		});
		if (!activity.isFinishing()) {
			ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
			// The pending intent's saved intent is the store's screen request; putting
			// developerPayload lets a test return a payload that differs from the trade's.
			Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
			if (screenPayload != null) {
				screen.putExtra("developerPayload", screenPayload);
			}
			Instrumentation.ActivityResult answer = store.answer(screen);
			((AldaTiaGBillingV3) activity).onActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return activity.isFinishing();
				}
			});
		}
		// The original intent ties this result to LaunchActivity's pending for-result request.
		shadowOf(launch).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
		return unityMessage(before);
	}

	@Test
	public void buyingNeedsASignInAndAResultIntent() throws Exception {
		start(false);
		// Signed out, the purchase ends with code 0.
		assertEquals(0, buy(store.getPublicKey(), null).getInt("code"));

		int before = UnityPlayer.messages.size();
		// A null data intent under GBilling_REQUEST gives -99.
		launch.onActivityResult(AldaTiaGBillingV3.GBilling_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals(-99, unityMessage(before).getInt("code"));
	}

	@Test
	public void unpaidPurchaseCreatesATradeAndReportsUserCanceled() throws Exception {
		start(true);
		// Without payNext() the store does not pay, so Unity gets -1005 with a non-empty info.
		JSONObject result = buy(store.getPublicKey(), null);

		assertEquals(-1005, result.getInt("code"));
		assertFalse(result.getString("info").isEmpty());
		GameServer.Request trade = GameServer.received("/IAP/MobileCreate").get(0);
		assertEquals("apibilling.vendor.example", trade.host);
		String appId = app.getString(app.getResources().getIdentifier("aldatia_app_name", "string", app.getPackageName()));
		assertEquals(uid, trade.param("GameUID"));
		// The expected sign is the MD5 of uid, "GOOGLE", package name, item id, the request's ts
		// and the aldatia_app_name string, joined with no separator.
		assertEquals(md5(uid + "GOOGLE" + app.getPackageName() + "gem_10" + trade.param("ts") + appId), trade.param("sign"));
		assertTrue(GameServer.received("/IAP/MobileReceipt").isEmpty());
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndNotKept() throws Exception {
		start(true);
		// payNext() makes the store pay for the next purchase.
		store.payNext();
		JSONObject result = buy(store.getPublicKey(), null);

		assertEquals(1, result.getInt("code"));
		String tradeid = result.getString("tradeid");
		GameServer.Request receipt = GameServer.received("/IAP/MobileReceipt").get(0);
		assertEquals(tradeid, receipt.param("tradeid"));
		// The receipt sign is the MD5 of tradeid, ts and "buy"; the receipt's orderId must match
		// the orderid Unity got.
		assertEquals(md5(tradeid + receipt.param("ts") + "buy"), receipt.param("sign"));
		assertEquals(result.getString("orderid"), new JSONObject(receipt.param("receipt")).getString("orderId"));
		// A verified receipt is not left in the kept list.
		assertFalse(kept().contains(tradeid));
		// the owned item is reported to the payment server and consumed
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the store holds no owned purchase, which means the item was
				// consumed.
				return store.ownedPurchases().isEmpty();
			}
		});
		assertEquals(tradeid, GameServer.received("/api/Google/Purchase").get(0).param("developerPayload"));
	}

	@Test
	public void badSignatureOrPayloadIsRefusedBeforeTheServer() throws Exception {
		start(true);
		store.payNext();
		// A key from a new GooglePlayStoreStandIn instance is expected not to match this store's
		// signature, giving -1003.
		JSONObject otherKey = buy(new GooglePlayStoreStandIn(app).getPublicKey(), null);
		store.payNext();
		JSONObject otherPayload = buy(store.getPublicKey(), "another-trade");

		assertEquals(-1003, otherKey.getInt("code"));
		assertEquals(-1003, otherPayload.getInt("code"));
		assertTrue(GameServer.received("/IAP/MobileReceipt").isEmpty());
		// Removing "[]" lets both an unset value and an emptied list compare equal to the empty
		// string.
		assertEquals("", kept().replace("[]", ""));
	}

	@Test
	public void unverifiedReceiptIsKeptAndReplayedAtStartUntilVerified() throws Exception {
		start(true);
		// The receipt route answers Status -500 with message busy, so verification fails and the
		// receipt is kept.
		GameServer.route("/IAP/MobileReceipt", new GameServer.Route() {
			public String answer(GameServer.Request request) {
				return "{\"Status\":-500,\"Message\":\"busy\"}";
			}
		});
		store.payNext();
		JSONObject result = buy(store.getPublicKey(), null);
		// Default routes go back in right after the purchase so that the replays below verify.
		BillingRoutes.install();
		assertEquals(-500, result.getInt("code"));
		assertEquals("busy", result.getString("info"));
		// Each kept entry holds the verify URL under niceplayverifyurl and the receipt data under
		// jobj.
		final JSONObject receipt = new JSONArray(kept()).getJSONObject(0);
		final String tradeid = receipt.getJSONObject("jobj").getString("tradeid");

		// the game starts again: the SDK replays the receipt and drops it once verified
		Robolectric.buildActivity(LaunchActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !kept().contains(tradeid);
			}
		});
		// one the server verified already (-410) is dropped too, here by the billing package's own replay
		AldaTiaGBillingInBackGroundV3.saveData(app, receipt.getString("niceplayverifyurl"), receipt.getJSONObject("jobj"));
		AldaTiaGBillingInBackGroundV3.CheckBackground(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !kept().contains(tradeid);
			}
		});
		// Three receipt requests are expected: the failed purchase, the start-up replay and the
		// background replay.
		assertEquals(3, GameServer.received("/IAP/MobileReceipt").size());
	}

	@Test
	public void productInfoListsTheAskedItemsOrTheError() throws Exception {
		start(false);
		int before = UnityPlayer.messages.size();
		// Product info is asked for while signed out.
		launch.nsNewClient_GetProductInfo("Shop", "OnInfo", new String[] { "gem_10" }, store.getPublicKey());
		JSONObject info = unityMessage(before);
		assertEquals(1, info.getInt("code"));
		JSONObject item = new JSONArray(info.getString("info")).getJSONObject(0);
		assertEquals("gem_10", item.getString("id"));
		assertEquals("TWD", item.getString("currencyCode"));
		// NT$30.00 is expected split into the symbol NT$ and the amount 30.00.
		assertEquals("NT$", item.getString("currencySymbol"));
		assertEquals("30.00", item.getString("price"));
		assertEquals("inapp", item.getString("type"));

		launch.nsNewClient_GetProductInfo("Shop", "OnInfo", new String[] { "unknown_item" }, store.getPublicKey());
		// An unknown item gives code 0, and each call's reply is read at the next index after
		// before.
		assertEquals(0, unityMessage(before + 1).getInt("code"));
		// Binding for the store's action is declared to fail, so the third call gets -1.
		shadowOf(app).declareActionUnbindable(GooglePlayStoreStandIn.BIND_ACTION);
		launch.nsNewClient_GetProductInfo("Shop", "OnInfo", new String[] { "gem_10" }, store.getPublicKey());
		assertEquals(-1, unityMessage(before + 2).getInt("code"));
	}
}
