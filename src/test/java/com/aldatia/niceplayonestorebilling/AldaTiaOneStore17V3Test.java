package com.aldatia.niceplayonestorebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.aldatia.gameserver.GameServer;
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

@RunWith(RobolectricTestRunner.class)
public class AldaTiaOneStore17V3Test {

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		synchronized (GameServer.requests) {
			GameServer.requests.clear();
		}
		PurchaseClient.storeNeedsUpdate = false;
		PurchaseClient.updateFlowLaunches = 0;
	}

	private static Intent purchase() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AldaTiaOneStore17V3.class);
		intent.putExtra(AldaTiaOneStore17V3.OneStoreAPPID, "OA00712345");
		intent.putExtra(AldaTiaOneStore17V3.ItemID, "gem_10");
		intent.putExtra(AldaTiaOneStore17V3.ItemName, "10 gems");
		intent.putExtra(AldaTiaOneStore17V3.ItemPrice, "1200");
		intent.putExtra(AldaTiaOneStore17V3.PublicKey, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC");
		intent.putExtra(AldaTiaOneStore17V3.AldaTiaAppid, "app7");
		intent.putExtra(AldaTiaOneStore17V3.User_ID_9s, "9001");
		intent.putExtra(AldaTiaOneStore17V3.Server, "s1");
		intent.putExtra(AldaTiaOneStore17V3.Role, "r1");
		intent.putExtra(AldaTiaOneStore17V3.Order, "game-order-1");
		intent.putExtra(AldaTiaOneStore17V3.DebugMode, true);
		return intent;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** Runs the purchase screen until it finishes and returns the result it hands back. */
	private static Bundle runPurchase() throws Exception {
		final Activity activity = Robolectric.buildActivity(AldaTiaOneStore17V3.class, purchase()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent().getExtras();
	}

	private static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}

	private static String keptOrders() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(NPReplaceOrder.Data, Context.MODE_PRIVATE)
				.getString(NPReplaceOrder.DataBGKey, "[]");
	}

	@Test
	public void unpaidPurchaseAsksForATradeAndReportsUserCanceled() throws Exception {
		Bundle result = runPurchase();

		assertEquals(NPOneStoreErrorCode.UserCanceled.getIntValue(), result.getInt(AldaTiaOneStore17V3.Code));
		assertFalse(result.getString(AldaTiaOneStore17V3.Message).isEmpty());
		// the trade request carries the sign of GameUID, store, package, item, time and app
		GameServer.Request trade = GameServer.received("/IAP/MobileCreate").get(0);
		assertEquals("api.billing.example", trade.host);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		assertEquals(md5("9001ONESTORE" + pkg + "gem_10" + trade.param("ts") + "app7"), trade.param("sign"));
		assertTrue(GameServer.received("/IAP/MobileReceipt").isEmpty());
	}

	@Test
	public void paidPurchaseIsVerifiedAndNotKept() throws Exception {
		PurchaseClient.payNextPurchase();
		Bundle result = runPurchase();

		assertEquals(1, result.getInt(AldaTiaOneStore17V3.Code));
		GameServer.Request receipt = GameServer.received("/IAP/MobileReceipt").get(0);
		String tradeID = result.getString(AldaTiaOneStore17V3.Tradeid);
		assertEquals(tradeID, receipt.param("tradeid"));
		assertEquals(md5(tradeID + receipt.param("ts") + "buy"), receipt.param("sign"));
		assertEquals("gem_10", new JSONObject(receipt.param("receipt")).getString("productId"));
		assertFalse(keptOrders().contains(tradeID));
	}

	@Test
	public void outdatedStoreReportsNeedUpdateAndTheUpdateFlowIsAskedFor() throws Exception {
		PurchaseClient.storeNeedsUpdate = true;
		Bundle result = runPurchase();

		assertEquals(-15, result.getInt(AldaTiaOneStore17V3.Code));
		AldaTiaOneStoreResult.handleErrorStatus(Robolectric.buildActivity(Activity.class).get(), -15,
				result.getString(AldaTiaOneStore17V3.Message));
		assertEquals(1, PurchaseClient.updateFlowLaunches);
	}

	@Test
	public void closedBeforeTheStoreAnswersGivesNoResultIntent() throws Exception {
		Activity activity = Robolectric.buildActivity(AldaTiaOneStore17V3.class, purchase()).create().get();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void keptOrderIsReplayedAndDroppedOnceVerified() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Bundle trade = new Bundle();
		trade.putString("GameUID", "9001");
		trade.putString("ItemID", "gem_10");
		trade.putString("AppID", "app7");
		final String tradeID = NPOneStoreV3ServerUtilities.getTradeInfoWithGet(context, trade,
				NPOneStoreV3ServerUtilities.TradeInfoURL).getString("TradeID");
		NPOSBillingBackGroundV3.saveData(context, NPOneStoreV3ServerUtilities.VerifyReceiptURL,
				new JSONObject().put("tradeid", tradeID).put("ItemID", "gem_10").put("receipt", "{}"));
		assertTrue(keptOrders().contains(tradeID));

		new NPOSBillingBackGroundV3().CheckBackground(Robolectric.buildActivity(Activity.class).get());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !keptOrders().contains(tradeID);
			}
		});
		GameServer.Request receipt = GameServer.received("/IAP/MobileReceipt").get(0);
		assertEquals(tradeID, receipt.param("tradeid"));
	}
}
