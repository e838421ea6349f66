/*
 * Runs ONE store purchases through LaunchActivity.nsNewClient_BuyProductOneStore. setUp resets
 * PurchaseClient's static switches, so each test picks whether the store needs an update or pays
 * the next purchase. setUp also signs in first so the trade carries a GameUID, then clears
 * recorded requests. buy() builds AldaTiaOneStore17V3 from the intent LaunchActivity started with
 * request code 3167. It waits until that activity finishes, hands its result back to
 * LaunchActivity and returns Unity's reply. Unverified orders kept in NPReplaceOrder's preferences
 * are replayed by the next purchase.
 */
package com.aldatia.niceplayonestorebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.sdk.android.LaunchActivity;
import com.aldatia.sdk.android.UnityStage;
import com.unity3d.player.UnityPlayer;
import com.onestore.iap.api.PurchaseClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

/** ONE store purchases as Unity asks for them through LaunchActivity (stand-ins: PurchaseClient, BillingRoutes). */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaOneStore17V3Test {

	private LaunchActivity launch;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		AuthRoutes.privacySwitch = 0;
		// PurchaseClient's fields are static, so they are reset here to keep one test's settings
		// from reaching the next.
		PurchaseClient.storeNeedsUpdate = false;
		PurchaseClient.updateFlowLaunches = 0;
		PurchaseClient.payNext = false;
		UnityStage stage = new UnityStage().start();
		launch = stage.launch;
		// signed in, so the purchase carries the player's uid
		int before = UnityPlayer.messages.size();
		launch.nsNewClient_Auth("Shop", "OnAuth", "en");
		// Sign-in must report code 1 before any purchase is tried.
		assertEquals(1, unityMessage(before).getInt("code"));
		// Cleared after sign-in so that received() sees only this test's purchase traffic.
		synchronized (GameServer.requests) {
			GameServer.requests.clear();
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	private static JSONObject unityMessage(final int before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UnityPlayer.messages.size() > before;
			}
		});
		return new JSONObject(UnityPlayer.messages.get(before)[2]);
	}

	/** Unity buys gem_10; the purchase screen runs until it finishes and its result goes back to LaunchActivity. */
	private JSONObject buy() throws Exception {
		int before = UnityPlayer.messages.size();
		launch.nsNewClient_BuyProductOneStore("Shop", "OnBuy", "gem_10", "game-order-1", "s1", "r1",
				"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC", "OA00712345", "10 gems", "1200");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(launch).getNextStartedActivityForResult();
		// noResultIntentGivesMinus99 uses the same request code 3167 when it calls
		// onActivityResult directly.
		assertEquals(3167, started.requestCode);
		// Unlike the Google flow, the test gives this screen no answer; it only waits for the
		// activity to finish.
		final Activity activity = Robolectric.buildActivity(AldaTiaOneStore17V3.class, started.intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		shadowOf(launch).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return unityMessage(before);
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private static String keptOrders() {
		// Defaults to "[]" when nothing has been stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences(NPReplaceOrder.Data, Context.MODE_PRIVATE)
				.getString(NPReplaceOrder.DataBGKey, "[]");
	}

	@Test
	public void unpaidPurchaseAsksForATradeAndReportsUserCanceled() throws Exception {
		JSONObject result = buy();

		// Unpaid, the code is UserCanceled's int value, and only the trade request reaches the
		// server.
		assertEquals(NPOneStoreErrorCode.UserCanceled.getIntValue(), result.getInt("code"));
		assertFalse(result.getString("info").isEmpty());
		// the trade request carries the sign of GameUID, store, package, item, time and app
		GameServer.Request trade = GameServer.received("/IAP/MobileCreate").get(0);
		assertEquals("api.billing.example", trade.host);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Every part of the expected sign except "ONESTORE" and the item id is read back from the
		// request itself.
		assertEquals(md5(trade.param("GameUID") + "ONESTORE" + pkg + "gem_10" + trade.param("ts") + trade.param("AppID")),
				trade.param("sign"));
		assertFalse(trade.param("GameUID").isEmpty());
		assertTrue(GameServer.received("/IAP/MobileReceipt").isEmpty());
	}

	@Test
	public void paidPurchaseIsVerifiedAndNotKept() throws Exception {
		PurchaseClient.payNextPurchase();
		JSONObject result = buy();

		assertEquals(1, result.getInt("code"));
		// orderid is expected to be empty for this store while tradeid is set.
		assertEquals("", result.getString("orderid"));
		String tradeID = result.getString("tradeid");
		GameServer.Request receipt = GameServer.received("/IAP/MobileReceipt").get(0);
		assertEquals(tradeID, receipt.param("tradeid"));
		assertEquals(md5(tradeID + receipt.param("ts") + "buy"), receipt.param("sign"));
		assertEquals("gem_10", new JSONObject(receipt.param("receipt")).getString("productId"));
		// A verified order is not left among the kept orders.
		assertFalse(keptOrders().contains(tradeID));
	}

	@Test
	public void outdatedStoreAsksForTheUpdateFlow() throws Exception {
		// An outdated store ends the purchase with -15 and starts the update flow exactly once.
		PurchaseClient.storeNeedsUpdate = true;
		JSONObject result = buy();

		assertEquals(-15, result.getInt("code"));
		assertEquals(1, PurchaseClient.updateFlowLaunches);
	}

	@Test
	public void noResultIntentGivesMinus99() throws Exception {
		int before = UnityPlayer.messages.size();
		// A null data intent under 3167 gives -99 without any activity being started.
		launch.onActivityResult(3167, Activity.RESULT_CANCELED, null);

		assertEquals(-99, unityMessage(before).getInt("code"));
	}

	@Test
	public void keptOrderIsReplayedByTheNextPurchaseAndDroppedOnceVerified() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bundle trade = new Bundle();
		trade.putString("GameUID", "9001");
		trade.putString("ItemID", "gem_10");
		trade.putString("AppID", "app7");
		// A trade id is fetched from the server directly, so the kept order refers to a trade the
		// server knows.
		final String tradeID = NPOneStoreV3ServerUtilities.getTradeInfoWithGet(context, trade,
				NPOneStoreV3ServerUtilities.TradeInfoURL).getString("TradeID");
		// The order is kept with the verify URL and an empty receipt object.
		NPOSBillingBackGroundV3.saveData(context, NPOneStoreV3ServerUtilities.VerifyReceiptURL,
				new JSONObject().put("tradeid", tradeID).put("ItemID", "gem_10").put("receipt", "{}"));
		assertTrue(keptOrders().contains(tradeID));

		// The purchase itself ends unpaid; the wait is for the replay it triggers to remove the
		// kept order.
		buy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !keptOrders().contains(tradeID);
			}
		});
		// The first receipt request carries the kept trade id, which shows the replay was sent.
		assertEquals(tradeID, GameServer.received("/IAP/MobileReceipt").get(0).param("tradeid"));
	}
}
