/*
 * Stand-in for the game's billing servers (GameServer routes): trade creation (IAP/MobileCreate) and receipt check
 * (IAP/MobileReceipt) for both stores, Google Play (vendor host apibilling.vendor.example) and OneStore
 * (api.billing.example), and the report of owned Google Play items (api/Google/Purchase, payment host).
 * The server knows one app, the manifest package. A trade's store is told by its sign:
 * MD5(GameUID + "GOOGLE"|"ONESTORE" + package + ItemID + ts + AppID). Receipts are signed MD5(tradeid + ts + "buy").
 * Answers: {Status, TradeID, Message}; Status 1 = done, -410 = receipt already verified, other = refused.
 */
package com.aldatia.gameserver;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BillingRoutes {

	/** The app registered with the billing server. */
	public static final String PACKAGE_NAME = "com.aldatia.sdk";

	static class Trade {
		String store, appId, uid, itemId;
		boolean verified;
	}

	static final Map<String, Trade> trades = new ConcurrentHashMap<String, Trade>();
	private static final Random random = new Random();

	public static void install() {
		GameServer.route("/IAP/MobileCreate", BillingRoutes::create);
		GameServer.route("/IAP/MobileReceipt", BillingRoutes::receipt);
		GameServer.route("/api/Google/Purchase", BillingRoutes::googlePurchase);
	}

	static String create(GameServer.Request request) throws Exception {
		String appId = request.param("AppID"), uid = request.param("GameUID"), itemId = request.param("ItemID");
		String ts = request.param("ts"), sign = request.param("sign");
		if (empty(appId) || empty(uid) || empty(itemId) || empty(ts) || empty(sign)) {
			return answer(-1, "", "missing parameter");
		}
		String store = null;
		for (String candidate : new String[] { "GOOGLE", "ONESTORE" }) {
			if (sign.equalsIgnoreCase(md5(uid + candidate + PACKAGE_NAME + itemId + ts + appId))) {
				store = candidate;
			}
		}
		if (store == null) {
			return answer(-106, "", "sign error or unknown package");
		}
		Trade trade = new Trade();
		trade.store = store;
		trade.appId = appId;
		trade.uid = uid;
		trade.itemId = itemId;
		String tradeId = store.charAt(0) + String.valueOf(System.currentTimeMillis()) + (1000 + random.nextInt(9000));
		trades.put(tradeId, trade);
		return answer(1, tradeId, "trade created");
	}

	static String receipt(GameServer.Request request) throws Exception {
		String tradeId = request.param("tradeid"), ts = request.param("ts"), sign = request.param("sign");
		if (empty(tradeId) || empty(ts) || empty(sign)) {
			return answer(-1, "", "missing parameter");
		}
		if (!sign.equalsIgnoreCase(md5(tradeId + ts + "buy"))) {
			return answer(-106, tradeId, "sign error");
		}
		Trade trade = trades.get(tradeId);
		if (trade == null) {
			return answer(-404, tradeId, "trade not found");
		}
		synchronized (trade) {
			if (trade.verified) {
				return answer(-410, tradeId, "receipt already verified");
			}
			if (trade.store.equals("GOOGLE")) {
				JSONObject purchase;
				try {
					purchase = new JSONObject(request.param("receipt"));
				} catch (Exception e) {
					return answer(-409, tradeId, "bad receipt");
				}
				if (!purchase.optString("productId").equals(trade.itemId)
						|| !purchase.optString("developerPayload").equals(tradeId)
						|| !purchase.optString("packageName").equals(PACKAGE_NAME)
						|| purchase.optInt("purchaseState", -1) != 0) {
					return answer(-409, tradeId, "receipt does not match the trade");
				}
			}
			trade.verified = true;
		}
		return answer(1, tradeId, "receipt verified");
	}

	static String googlePurchase(GameServer.Request request) throws Exception {
		JSONObject json = new JSONObject();
		if (empty(request.param("orderId")) || empty(request.param("productId")) || empty(request.param("purchaseToken"))
				|| !PACKAGE_NAME.equals(request.param("packageName")) || !"0".equals(request.param("purchaseState"))) {
			json.put("code", -1);
			json.put("message", "purchase refused");
		} else {
			json.put("code", 1);
			json.put("message", "purchase added");
		}
		return json.toString();
	}

	private static String answer(int status, String tradeId, String message) throws Exception {
		JSONObject json = new JSONObject();
		json.put("Status", status);
		json.put("TradeID", tradeId);
		json.put("Message", message);
		return json.toString();
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}

	/** MD5 in lower-case hex of the text's chars taken as bytes, as the clients sign. */
	static String md5(String text) throws Exception {
		char[] chars = text.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}
}
