/*
 * Stand-in for the event server's endpoint (part of the game server stand-in) that AsyncTaskEvent posts each event,
 * or an "EventStackEvent" batch, to as a JSON body. An event without "EventCommand" is refused.
 */
package com.aldatia.gameserver;

import org.json.JSONObject;

public class EventRoutes {

	static void install() {
		GameServer.route("/api/Log/SetEvent", request -> {
			JSONObject event = new JSONObject(request.bodyText());
			if (event.optString("EventCommand", "").isEmpty()) {
				return "{\"Code\":-1,\"Message\":\"EventCommand missing\"}";
			}
			return "{\"Code\":1,\"Message\":\"OK\"}";
		});
	}
}
