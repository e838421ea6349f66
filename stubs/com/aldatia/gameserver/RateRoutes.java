/*
 * Stand-in for the five-star rating endpoints of the SDK service host (NPFiveStarHttpClient) and the tool-list
 * widget's menu endpoint of the toolbar-widget host (NPToolListService), with the images they name. Part of the
 * game server stand-in.
 */
package com.aldatia.gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateRoutes {

	/** The rating question the server asks, and the pictures it names. */
	public static final String QUESTION = "How do you like the game so far?";
	public static final String RATING_IMAGE = "https://api.sdk-service.example/images/fivestar/banner.png";
	public static final String WIDGET_IMAGES = "https://api.toolbar-widget.example/images/widget/";

	public static void install() {
		GameServer.route("/api/open/GetFiveStarRating", request -> fiveStarRating(request));
		GameServer.route("/api/open/FiveStarRatingUserProposal", request -> received(request, "proposal"));
		GameServer.route("/api/open/FiveStarRatingLog", request -> received(request, "actionrecord"));
		GameServer.route("/api/Open/GetWidgetData", request -> widgetData(request));
		try {
			images();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void images() throws Exception {
		GameServer.file("/images/fivestar/banner.png", GameServer.png(0x3F7CC8));
		GameServer.file("/images/widget/open.png", GameServer.png(0xF9A825));
		GameServer.file("/images/widget/close.png", GameServer.png(0xFFD54F));
		GameServer.file("/images/widget/left.png", GameServer.png(0x8D6E63));
		GameServer.file("/images/widget/right.png", GameServer.png(0x6D4C41));
		GameServer.file("/images/widget/news.png", GameServer.png(0x43A047));
		GameServer.file("/images/widget/forum.png", GameServer.png(0x1E88E5));
	}

	private static boolean missing(GameServer.Request request, String name) {
		return request.param(name) == null || request.param(name).isEmpty();
	}

	private static String fiveStarRating(GameServer.Request request) throws Exception {
		if (missing(request, "appid")) {
			return "{\"code\":\"-1\",\"Message\":\"appid missing\"}";
		}
		JSONObject rating = new JSONObject()
				.put("ID", "5")
				.put("Title", "Rate us")
				.put("Question", QUESTION)
				.put("ImageURL", RATING_IMAGE)
				.put("Proposal", "What should we make better?")
				.put("AnswerGood", "Thank you! Would you rate us in the store?")
				.put("AnswerBad", "Thank you for telling us. We will work on it.")
				.put("Button1", "Submit")
				.put("ButtonGood", "Rate")
				.put("ButtonBad", "OK")
				.put("Memo", "m1")
				.put("ColorType", "B");
		return new JSONObject().put("code", "1")
				.put("ResultObj", new JSONObject().put("Obj", new JSONObject().put("FiveStarRating", new JSONArray().put(rating))))
				.toString();
	}

	private static String received(GameServer.Request request, String what) {
		if (missing(request, "appid") || missing(request, "qid") || request.param(what) == null) {
			return "{\"code\":\"-1\",\"Message\":\"appid, qid or " + what + " missing\"}";
		}
		return "{\"code\":\"1\",\"Message\":\"ok\"}";
	}

	private static String widgetData(GameServer.Request request) throws Exception {
		if (missing(request, "appid")) {
			return "{\"Code\":-1,\"Message\":\"appid missing\"}";
		}
		JSONArray menu = new JSONArray()
				.put(new JSONObject().put("ID", 1).put("Name", "News").put("IconUrl", WIDGET_IMAGES + "news.png")
						.put("ActionType", 1)
						.put("ActionUrl", "https://service-webpage.example/Widget/News?appid=" + request.param("appid")))
				.put(new JSONObject().put("ID", 2).put("Name", "Forum").put("IconUrl", WIDGET_IMAGES + "forum.png")
						.put("ActionType", 2)
						// the browser's URL: {0} app id, {1} account, {2} password, {3} time, {4} sign
						.put("ActionUrl", "https://service-webpage.example/Widget/Forum?appid={0}&account={1}&ts={3}&sign={4}"));
		return new JSONObject().put("Code", 1)
				.put("Openicon", WIDGET_IMAGES + "open.png")
				.put("Closeicon", WIDGET_IMAGES + "close.png")
				.put("Lefticon", WIDGET_IMAGES + "left.png")
				.put("Righticon", WIDGET_IMAGES + "right.png")
				.put("ResultObj", new JSONObject().put("Obj", new JSONObject().put("Menu", menu)))
				.toString();
	}
}
