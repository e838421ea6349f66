/*
 * Stand-in for the customer-service web pages of the service-webpage host that NPToolWebView shows: the contact page
 * (NPPlayGameSDK.showCustomerService) and the close page whose address makes NPToolWebView finish. Part of the game
 * server stand-in.
 */
package com.aldatia.gameserver;

public class ServiceRoutes {

	static void install() {
		GameServer.route("/Contact/Index", request -> "<html><body><h1>Contact us</h1><p>Server " + html(request.param("Serverid"))
				+ ", role " + html(request.param("Role")) + "</p><a href=\"https://service-webpage.example/Contact/Close\">Close</a></body></html>");
		GameServer.route("/Contact/Close", request -> "<html><body><p>Closed</p></body></html>");
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
