/*
 * Stand-in routes of the game server for the VIP client (com.aldatia.vip_three.NPVIPHttpClient): VIP and Gold VIP
 * qualification, the VIP binding dialog's page texts, and the communication-id binding that ends the VIP phone
 * binding. The PhoneMemberBind CheckBinded / CheckVerifyCode / BindPhoneAccount routes are the tool list's
 * (ToolListRoutes). Which players count as VVIP or Gold VIP, and whether the game shows the VIP popups at all, is
 * the server's data: tests and the example set it below. A player whose communication id is bound is answered -102
 * ("already binding") from then on.
 */
package com.aldatia.gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VipRoutes {

	/** NP uids that qualify for the VVIP phone binding. */
	public static final Set<String> vvipMembers = ConcurrentHashMap.newKeySet();
	/** NP uids that qualify for Gold VIP. */
	public static final Set<String> goldMembers = ConcurrentHashMap.newKeySet();
	/** NP uid -> communication id bound at the end of the VIP binding. */
	public static final Map<String, String> communicationIds = new ConcurrentHashMap<String, String>();

	/**
	 * Whether the game shows the Gold VIP and the VVIP popups: the tool list state's ShowVIPModal and ShowVVIPModal
	 * (answered by AuthRoutes' GetToolListState).
	 */
	public static volatile int showVIPModal = 1;
	public static volatile int showVVIPModal = 1;

	public static final String IMAGE_HOST = "https://image.gameplatform.example";

	/** Puts every route (back) in place. */
	public static void install() {
		try {
			GameServer.file("/vip/banner.png", GameServer.png(0xC9A227));
			GameServer.file("/vip/gift.png", GameServer.png(0x2E7D32));
			GameServer.file("/vip/gold.png", GameServer.png(0xFFD700));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		GameServer.route("/api/VIPMember/GetVIPMemberQualifications", request -> {
			String uid = request.param("UID");
			if (uid == null || uid.isEmpty()) {
				return code(-1, "UID is required");
			}
			if (communicationIds.containsKey(uid)) {
				return code(-102, "already binding");
			}
			return vvipMembers.contains(uid) ? code(1, "") : code(-101, "not qualified");
		});

		GameServer.route("/api/VIPMember/GetGoldVIPQualifications", request -> {
			String uid = request.param("UID");
			if (uid == null || !goldMembers.contains(uid)) {
				return code(-101, "not qualified");
			}
			JSONObject gold = new JSONObject();
			gold.put("BigTitle", "Gold VIP");
			gold.put("ButtonText1", "See Gold VIP");
			gold.put("CheckText", "Don't show again today");
			gold.put("EventBNUrl", IMAGE_HOST + "/vip/gold.png");
			gold.put("WebURL", "https://service-webpage.example/VIP/Gold?Appid=" + request.param("AppID"));
			return new JSONObject(code(1, "")).put("Data", new JSONArray().put(gold)).toString();
		});

		GameServer.route("/api/ToolList/GameToolsGameBindVIP", request -> {
			JSONObject reply = new JSONObject();
			reply.put("Status", "1");
			reply.put("Page1", page("BigTitle", "VIP privileges", "ButtonText1", "Bind now", "CheckText", "Don't show again today",
					"EventBNUrl", IMAGE_HOST + "/vip/banner.png"));
			reply.put("Page2", page("BigTitle", "Phone binding", "MainTitle", "Bind your phone number", "SubTitle1", "Phone number",
					"SubTitle2", "Verification code", "ButtonText1_1", "Send code", "ButtonText2_1", "Verify",
					"TextBox_Placeholder1", "Phone number", "TextBox_Placeholder2", "Code", "ButtonText3", "Next",
					"ButtonText2_2", "Verify code", "ButtonText2_3", "Verified", "ButtonText1_3", "Phone bound"));
			reply.put("Page3", page("BigTitle", "Contact", "MainTitle", "Your LINE id", "TextBox_Placeholder1", "LINE id",
					"SubTitle1", "Our VIP service adds you", "SubTitle2", "Notes", "Note", "<p>We contact VIP members only through this id.</p>",
					"ButtonText1", "Send", "CommunicationSoftWare", "LINE"));
			reply.put("Page4", page("BigTitle", "Gift", "MainTitle", "Binding complete", "SubTitle1", "Your gift", "ButtonText1", "Close",
					"EventBNUrl", IMAGE_HOST + "/vip/gift.png", "GiftName", "VIP-GIFT"));
			JSONArray areas = new JSONArray();
			areas.put(new JSONObject().put("Area", "Taiwan +886").put("AreaCode", "+886").put("Description", "912345678"));
			areas.put(new JSONObject().put("Area", "Japan +81").put("AreaCode", "+81").put("Description", "9012345678"));
			reply.put("AreaCode", areas);
			return reply.toString();
		});

		GameServer.route("/API/PhoneMemberBind/BindCommunication", request -> {
			String uid = request.param("UID");
			String id = request.param("CommunicationID");
			if (uid == null || uid.isEmpty() || request.param("PhoneNumber") == null || request.param("PhoneNumber").isEmpty()) {
				return code(-1, "Bind your phone first");
			}
			if (id == null || id.trim().isEmpty()) {
				return code(-2, "Please enter your " + request.param("CommunicationSoftWare") + " id");
			}
			communicationIds.put(uid, id.trim());
			return code(1, "Binding complete");
		});
	}

	private static String code(int code, String msg) throws Exception {
		return new JSONObject().put("code", String.valueOf(code)).put("msg", msg).toString();
	}

	private static JSONArray page(String... keysAndValues) throws Exception {
		JSONObject page = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			page.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONArray().put(page);
	}
}
