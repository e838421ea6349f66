/*
 * Robolectric tests that drive game events through the stage's launch activity and the SDK
 * sign-in, then read the JSON bodies the event server recorded at /api/Log/SetEvent. Before
 * acting, each test notes how many events were already recorded. The helpers events, commands and
 * awaitEvent then look only at entries from that index on, so events from start-up or earlier
 * tests are not counted. awaitEvent polls and idles the main looper between polls, so events that
 * are posted or sent later still arrive. The store-coin test also reads the entries AppsFlyerLib
 * keeps in trackedEvents.
 */
package com.aldatia.niceplayevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.sdk.android.UnityStage;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Game events logged through LaunchActivity and the SDK's own sign-in events reach the event server (and AppsFlyer);
 * stacked events go as a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class AldaTiaEventTest {

	@Test
	public void gameEventsReachTheServerAndAStoreCoinPurchaseReachesAppsFlyer() throws Exception {
		UnityStage stage = new UnityStage().start();
		// awaitEvent scans only from this index, which is why the EventInit that GAME_START sends
		// is skipped.
		int seen = events().size();
		// the first event of a run goes out as EventInit
		stage.launch.nsNewClient_AldaTiaEventLog("GAME_START", new String[] { "s1" });
		// The three strings map in order to Type, Amount and ItemID, as the asserts below read
		// them: "2", "5", "sword".
		stage.launch.nsNewClient_AldaTiaEventLog("PURCHASE_ITEM", new String[] { "2", "5", "sword" });
		JSONObject item = awaitEvent(seen, "EventItemPurchase");
		assertTrue(item.has("UID"));
		assertEquals("2", item.getString("Type"));
		assertEquals("5", item.getString("Amount"));
		assertEquals("sword", item.getString("ItemID"));

		// The size taken before the coin purchase makes get(tracked) the first entry that this
		// purchase added.
		int tracked = AppsFlyerLib.getInstance().trackedEvents.size();
		// The last two strings become Currency "USD" and ValueToSum 4.99. The first two are not
		// checked here.
		stage.launch.nsNewClient_AldaTiaEventLog("STORE_COIN", new String[] { "1", "100", "USD", "4.99" });
		JSONObject coin = awaitEvent(seen, "EventGetStoreCoin");
		assertEquals("USD", coin.getString("Currency"));
		assertEquals(4.99, coin.getDouble("ValueToSum"), 0);
		// Each tracked entry is an array of event type, parameter map and currency, in that order.
		Object[] purchase = AppsFlyerLib.getInstance().trackedEvents.get(tracked);
		assertEquals(AFInAppEventType.PURCHASE, purchase[0]);
		// A delta of 0 needs an exact match. That holds here because both sides come from the same
		// literal 4.99.
		assertEquals(4.99, (Double) ((Map<?, ?>) purchase[1]).get(AFInAppEventParameterName.REVENUE), 0);
		assertEquals("USD", purchase[2]);
	}

	@Test
	public void signInLogsGameLoginAndTheFirstLaunchAttributionOnce() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		// These are set before start(), so they are in place when the stage signs in.
		AuthRoutes.privacySwitch = 0;
		int seen = events().size();
		new UnityStage().start();
		// The first account is taken as the guest that the start-up sign-in made. reset() ran just
		// before, so it should be the only one.
		AuthRoutes.Account guest = AuthRoutes.accounts.values().iterator().next();
		assertEquals(guest.gameUid, awaitEvent(seen, "EventGameLogin").getString("UID"));
		JSONObject attribution = awaitEvent(seen, "EventAFInfo");
		assertEquals(guest.gameUid, attribution.getString("UID"));
		// Data holds JSON as a string, so it is parsed a second time, and is_first_launch is
		// compared as the string "true".
		assertEquals("true", new JSONObject(attribution.getString("Data")).getString("is_first_launch"));
		// The test expects nothing to be stored once EventAFInfo has gone out, which matches the
		// "once" in its name.
		assertEquals("", LocalData.getAFInfo(RuntimeEnvironment.getApplication(), false));
	}

	@Test
	public void stackedEventsGoAsOneBatchOfTen() throws Exception {
		UnityStage stage = new UnityStage().start();
		int seen = events().size();
		AldaTiaEvent event = new AldaTiaEvent(stage.launch);
		// Exactly ten stacked events. The test expects them as a single EventStackEvent whose
		// StackData has ten entries.
		for (int i = 0; i < 10; i++) {
			Bundle params = new Bundle();
			params.putString("StageID", "" + i);
			event.logstackEvent("EventStageStart", params);
		}
		// StackData is a JSON array sent as a string, so it is parsed again.
		JSONArray batch = new JSONArray(awaitEvent(seen, "EventStackEvent").getString("StackData"));
		assertEquals(10, batch.length());
		// The order is kept: the entry at index 9 is the one logged with StageID "9".
		assertEquals("9", batch.getJSONObject(9).getString("StageID"));
		// Settling first lets a second batch arrive if one would, so the count of 1 shows that
		// only one went out.
		stage.settle();
		assertEquals(1, commands(seen, "EventStackEvent"));
	}

	@Test
	public void unknownEventsAndEmptyArraysLogNothing() throws Exception {
		UnityStage stage = new UnityStage().start();
		int seen = events().size();
		stage.launch.nsNewClient_AldaTiaEventLog("NOT_AN_EVENT", new String[] { "1" });
		stage.launch.nsNewClient_AldaTiaEventLog("GAME_START", new String[0]);
		// A bare size check after settle: no SetEvent request arrived for an unknown name or an
		// empty parameter array.
		stage.settle();
		assertEquals(seen, events().size());
	}

	@Test
	public void aFailedMemberLoginAnswersOnTheMainThread() throws Exception {
		GameServer.start();
		// A one-element array, because the lambda can only capture effectively final locals.
		final Thread[] answeredOn = new Thread[1];
		sendHttpClient client = new sendHttpClient(RuntimeEnvironment.getApplication());
		client.AuthEventListener((code, desc, uid, placeholder, token) -> answeredOn[0] = Thread.currentThread());
		// The test name says this login fails against the game server. Only the thread that runs
		// the callback is checked.
		client.Auth_UserLogin("player1");
		long deadline = System.currentTimeMillis() + 15000;
		while (answeredOn[0] == null && System.currentTimeMillis() < deadline) {
			// Tasks posted to the paused main looper run only when idle() is called, so the
			// callback could not run without it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// If the 15-second wait runs out, answeredOn[0] is still null and this assert fails.
		assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
	}

	private static List<JSONObject> events() throws Exception {
		List<JSONObject> events = new ArrayList<JSONObject>();
		// The requests come back in the order the server received them, so the indexes stay
		// comparable with a seen count taken earlier.
		for (GameServer.Request request : GameServer.received("/api/Log/SetEvent")) {
			events.add(new JSONObject(request.bodyText()));
		}
		return events;
	}

	private static int commands(int since, String command) throws Exception {
		int count = 0;
		List<JSONObject> events = events();
		// Counts only from the since index, for the same reason awaitEvent does.
		for (int i = since; i < events.size(); i++) {
			if (command.equals(events.get(i).getString("EventCommand"))) {
				count++;
			}
		}
		return count;
	}

	private static JSONObject awaitEvent(int since, String command) throws Exception {
		// Polls for up to 15 seconds, every 20 ms, and each round reads the full list again. It
		// returns the first match at or after since and fails the test otherwise.
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			List<JSONObject> events = events();
			for (int i = since; i < events.size(); i++) {
				if (command.equals(events.get(i).getString("EventCommand"))) {
					return events.get(i);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		fail("no " + command + " reached the event server");
		return null;
	}
}
