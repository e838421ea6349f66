package com.aldatia.niceplayonestorebilling;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.aldatia.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class NPOneStoreV3ServerUtilitiesTest {

	@Test
	public void tradeRequestReachesServerOverHttpsWithItsSign() throws Exception {
		GameServer.start();
		GameServer.route("/IAP/MobileCreate", new GameServer.Route() {
			@Override
			public String answer(GameServer.Request request) {
				return new JSONObject(request.params).toString();
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("GameUID", "9001");
		bundle.putString("ItemID", "gem_10");
		bundle.putString("AppID", "app7");
		JSONObject answer = NPOneStoreV3ServerUtilities.getTradeInfoWithGet(RuntimeEnvironment.getApplication(), bundle,
				NPOneStoreV3ServerUtilities.TradeInfoURL);

		String ts = answer.getString("ts");
		String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(("9001ONESTORE" + RuntimeEnvironment.getApplication().getPackageName() + "gem_10" + ts + "app7").getBytes())));
		assertEquals(expected, answer.getString("sign"));
		assertEquals("api.billing.example", GameServer.received("/IAP/MobileCreate").get(0).host);
	}
}
