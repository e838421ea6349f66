/*
 * Stand-in for the push server's registration endpoints (part of the game server stand-in): the GCM ones at
 * CommonUtilities' URLs and the FCM ones NPFirebaseUtilities posts to. Each keeps the tokens registered with it in
 * memory (token -> uid); unregister forgets one.
 */
package com.aldatia.gameserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushRoutes {

	/** GCM registration ids the push server holds now, with the uid each was sent with. */
	public static final Map<String, String> gcmTokens = new ConcurrentHashMap<String, String>();
	/** FCM tokens the push server holds now, with the uid each was sent with. */
	public static final Map<String, String> fcmTokens = new ConcurrentHashMap<String, String>();

	static void install() {
		GameServer.route("/api/PushRegister", request -> register(gcmTokens, request));
		GameServer.route("/api/Push/PushUnregister", request -> unregister(gcmTokens, request));
		GameServer.route("/api/FcmRegister", request -> register(fcmTokens, request));
		GameServer.route("/api/Push/FcmUnregister", request -> unregister(fcmTokens, request));
	}

	private static String register(Map<String, String> tokens, GameServer.Request request) {
		String regId = request.param("regId");
		if (regId == null || regId.isEmpty()) {
			return "{\"Code\":-1,\"Message\":\"regId missing\"}";
		}
		tokens.put(regId, request.param("uid") == null ? "" : request.param("uid"));
		return "{\"Code\":1,\"Message\":\"registered\"}";
	}

	private static String unregister(Map<String, String> tokens, GameServer.Request request) {
		String regId = request.param("regId");
		if (regId == null || tokens.remove(regId) == null) {
			return "{\"Code\":-2,\"Message\":\"not registered\"}";
		}
		return "{\"Code\":1,\"Message\":\"unregistered\"}";
	}
}
