/*
 * Stand-in routes of the game server for the SDK's account client (com.aldatia.authclient_three.AuthHttpClient):
 * maintenance state, guest / QA / Google (OpenID) / Facebook login, open-id query, bind and switch, Facebook
 * connection query, bind and switch, account transfer tokens, deactivation, tool list state and bookmarks, VIP
 * status, the web account (GetWebAccountLogin, for AuthHttpClient and both NPToolHttpPost classes) and the debug
 * log (/api/Log/SetLog). Accounts live in memory: a guest login without account makes one (random uids, a new
 * token on every login), a bind records the Google or Facebook id, a later login with the same id or account finds
 * the same account. Errors answer the codes the SDK names: -2 Data_Not_Exists, -107 AccountError, -108
 * AccountClosed, -110 PasswordError, -113 OpenIDChannelError, -115 AccountBoundFail, -136 third-party data
 * error, -200 Expires; transfer token queries -130 (unknown), -200 (older than TRANSFER_TOKEN_SECONDS), -129
 * (the token's account is bound to another Google id), 9 (it is the player's own account), 8 (found).
 */
package com.aldatia.gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthRoutes {

	/** One player account. */
	public static class Account {
		public String account, password, npUid, gameUid, token = "";
		public String googleOpenID = "", fbUID = "";
		public boolean closed, vip;

		String bindingArray() {
			JSONArray array = new JSONArray();
			if (googleOpenID.length() != 0) {
				array.put("GooglePlay");
			}
			if (fbUID.length() != 0) {
				array.put("FB");
			}
			return array.toString();
		}
	}

	static class TransferToken {
		Account owner;
		long created;
		String roleInfo;
	}

	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	static final Map<String, TransferToken> transferTokens = new ConcurrentHashMap<String, TransferToken>();

	/** Maintenance state the maintenance query answers (0 = open). */
	public static int maintainStatus = 0;
	public static String maintainTitle = "Maintenance";
	public static String maintainAnnouncement = "The game is under maintenance.";
	/** 1: a first install is asked to accept the privacy terms. */
	public static int privacySwitch = 1;
	public static String memberVersion = "1";
	/** The tool-list state's Status: 1 shows the floating tool-list icon after sign-in. */
	public static int toolListStatus = 1;
	/** The functions the floating icon offers (FunctionName): 1 = on. */
	public static int toollistFunction = 1, chatroomFunction = 0;
	/** Life of an account transfer token. */
	public static int TRANSFER_TOKEN_SECONDS = 180;

	private static final SecureRandom random = new SecureRandom();
	private static final String TOKEN_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final String IMAGE_HOST = "https://image.gameplatform.example";
	private static final String PAGE_HOST = "https://service-webpage.example";

	/** Forgets every account and token (tests). */
	public static void reset() {
		accounts.clear();
		transferTokens.clear();
		maintainStatus = 0;
		privacySwitch = 1;
		memberVersion = "1";
		toolListStatus = 1;
		toollistFunction = 1;
		chatroomFunction = 0;
		TRANSFER_TOKEN_SECONDS = 180;
	}

	public static void install() {
		try {
			String[][] tabs = { { "tab1", "F9A825" }, { "tab1r", "F57F17" }, { "tab2", "43A047" }, { "tab2r", "1B5E20" },
					{ "tab3", "1E88E5" }, { "tab3r", "0D47A1" }, { "tab4", "8E24AA" }, { "tab4r", "4A148C" },
					{ "tab5", "E53935" }, { "tab5r", "B71C1C" } };
			for (String[] tab : tabs) {
				GameServer.file("/toollist/" + tab[0] + ".png", GameServer.png(Integer.parseInt(tab[1], 16)));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		GameServer.route("/api/Open/GetMaintainStatusV3", AuthRoutes::maintainState);
		GameServer.route("/api/MemberV3/MakeLogin", AuthRoutes::makeLogin);
		GameServer.route("/api/MemberV3/OpenID", AuthRoutes::openIDLogin);
		GameServer.route("/api/MemberV3/SwitchOpenID", AuthRoutes::openIDLogin);
		GameServer.route("/api/MemberV3/QueryOpenID", AuthRoutes::queryOpenID);
		GameServer.route("/api/MemberV3/BindingOpenID", AuthRoutes::bindOpenID);
		GameServer.route("/api/MemberV3/DeactiveAccount", AuthRoutes::deactivate);
		GameServer.route("/api/MemberV3/GetAccountTransferToken", AuthRoutes::transferToken);
		GameServer.route("/api/MemberV3/AccountTransferTokenQuery", AuthRoutes::transferTokenQuery);
		GameServer.route("/api/MemberV3/UseAccountMigrate", AuthRoutes::useAccountMigrate);
		GameServer.route("/api/MemberV3/QueryFBConnection", AuthRoutes::queryFBConnection);
		GameServer.route("/api/MemberV3/FBBinding", AuthRoutes::fbBinding);
		GameServer.route("/api/MemberV3/FBSwitch", AuthRoutes::fbLogin);
		GameServer.route("/api/MemberV3/FBLogin", AuthRoutes::fbLogin);
		GameServer.route("/api/MemberV3/GetWebAccountLogin", AuthRoutes::webAccount);
		GameServer.route("/api/VIPMember/GetVIPStatus", request -> {
			Account account = byGameUid(request.param("GameUID"));
			if (account == null) {
				return status(-2, "Data_Not_Exists");
			}
			return status(account.vip ? 1 : 0, account.vip ? "VIP" : "not VIP");
		});
		GameServer.route("/api/ToolList/GetToolListState", AuthRoutes::toolListState);
		GameServer.route("/api/ToolList/GetToolListBookmark", AuthRoutes::toolListBookmark);
		GameServer.route("/api/Log/SetLog", request -> status(1, "OK"));
		GameServer.route("/Member/Privacy", request -> "<html><body><h1>Privacy policy</h1></body></html>");
		GameServer.route("/Member/Terms", request -> "<html><body><h1>Terms of membership</h1></body></html>");
	}

	static String status(int status, String message) throws Exception {
		return new JSONObject().put("Status", String.valueOf(status)).put("Message", message).toString();
	}

	private static String param(GameServer.Request request, String name) {
		String value = request.param(name);
		return value == null ? "" : value;
	}

	private static String digits(int n) {
		StringBuilder text = new StringBuilder();
		text.append(1 + random.nextInt(9));
		while (text.length() < n) {
			text.append(random.nextInt(10));
		}
		return text.toString();
	}

	private static synchronized Account newAccount() {
		Account account = new Account();
		do {
			account.gameUid = digits(9);
		} while (byGameUid(account.gameUid) != null);
		account.npUid = digits(8);
		account.account = "np" + account.gameUid;
		account.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		accounts.put(account.gameUid, account);
		return account;
	}

	public static Account byGameUid(String gameUid) {
		return gameUid == null ? null : accounts.get(gameUid);
	}

	static Account find(String field, String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		for (Account account : accounts.values()) {
			String own = field.equals("npUid") ? account.npUid : field.equals("account") ? account.account
					: field.equals("google") ? account.googleOpenID : account.fbUID;
			if (value.equals(own)) {
				return account;
			}
		}
		return null;
	}

	/** The login reply: a new token, the account's uids and its bound channels. */
	static String login(Account account, boolean withPassword) throws Exception {
		if (account.closed) {
			return status(-108, "AccountClosed");
		}
		account.token = UUID.randomUUID().toString().replace("-", "");
		JSONObject reply = new JSONObject(status(1, "OK"));
		reply.put("Account", account.account);
		if (withPassword) {
			reply.put("Password", account.password);
		}
		reply.put("Token", account.token);
		reply.put("NPGameUID", account.gameUid);
		reply.put("NPUID", account.npUid);
		reply.put("BindingOpenIDArray", account.bindingArray());
		return reply.toString();
	}

	static boolean channelOk(String channel) {
		return channel.equals("GooglePlay") || channel.equals("FB") || channel.equals("GameCenter");
	}

	static String maintainState(GameServer.Request request) throws Exception {
		JSONObject state = new JSONObject();
		state.put("Appid", param(request, "AppID"));
		state.put("MaintainType", maintainStatus == 0 ? 0 : 1);
		state.put("MaintainStatus", maintainStatus);
		state.put("MaintainTitle", maintainStatus == 0 ? "" : maintainTitle);
		state.put("MaintainAnnouncement", maintainStatus == 0 ? "null" : maintainAnnouncement);
		state.put("SDKLog", "0");
		state.put("PrivacySwitch", privacySwitch);
		state.put("PrivacyURL", PAGE_HOST + "/Member/Privacy");
		state.put("MemberURL", PAGE_HOST + "/Member/Terms");
		state.put("MemberUpdateURL", PAGE_HOST + "/Member/Terms");
		state.put("MemberVersion", memberVersion);
		JSONObject obj = new JSONObject().put("MaintainStatus", new JSONArray().put(state));
		return new JSONObject().put("code", "1").put("ResultObj", new JSONObject().put("Obj", obj)).toString();
	}

	/** Guest login: no account makes a new one; QA login and later guest logins name theirs. */
	static String makeLogin(GameServer.Request request) throws Exception {
		String name = param(request, "Account");
		if (name.length() == 0) {
			return login(newAccount(), true);
		}
		Account account = find("account", name);
		if (account == null) {
			return status(-107, "AccountError");
		}
		if (!account.password.equals(param(request, "Password"))) {
			return status(-110, "PasswordError");
		}
		return login(account, true);
	}

	/** Google login and switch: the account bound to the open id, or a new one bound to it. */
	static String openIDLogin(GameServer.Request request) throws Exception {
		String openID = param(request, "OpenID");
		if (!param(request, "OpenIDChannel").equals("GooglePlay")) {
			return status(-113, "OpenIDChannelError");
		}
		if (openID.length() == 0) {
			return status(-1, "Fail");
		}
		Account account = find("google", openID);
		if (account == null) {
			account = newAccount();
			account.googleOpenID = openID;
		}
		return login(account, false);
	}

	/** 2 with the GameUID when the open id is bound, 3 when it is free. */
	static String queryOpenID(GameServer.Request request) throws Exception {
		if (!channelOk(param(request, "OpenIDChannel"))) {
			return status(-113, "OpenIDChannelError");
		}
		Account account = find("google", param(request, "OpenID"));
		if (account == null) {
			return status(3, "not bound");
		}
		return new JSONObject(status(2, "bound")).put("GameUID", account.gameUid).toString();
	}

	static String bindOpenID(GameServer.Request request) throws Exception {
		if (!param(request, "OpenIDChannel").equals("GooglePlay")) {
			return status(-113, "OpenIDChannelError");
		}
		Account account = find("npUid", param(request, "NPUID"));
		if (account == null) {
			return status(-2, "Data_Not_Exists");
		}
		String openID = param(request, "OpenID");
		if (openID.length() == 0 || account.googleOpenID.length() != 0 || find("google", openID) != null) {
			return status(-115, "AccountBoundFail");
		}
		account.googleOpenID = openID;
		return login(account, false);
	}

	static String deactivate(GameServer.Request request) throws Exception {
		Account account = byGameUid(param(request, "GameUID"));
		if (account == null || account.closed) {
			return status(-2, "Data_Not_Exists");
		}
		if (!account.token.equals(param(request, "Token"))) {
			return status(-200, "Expires");
		}
		account.closed = true;
		return status(1, "OK");
	}

	static String transferToken(GameServer.Request request) throws Exception {
		Account account = find("npUid", param(request, "NPUID"));
		if (account == null || account.closed) {
			return status(-2, "Data_Not_Exists");
		}
		String token;
		do {
			// the transfer dialog takes exactly 12 characters
			StringBuilder chars = new StringBuilder();
			while (chars.length() < 12) {
				chars.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
			}
			token = chars.toString();
		} while (transferTokens.containsKey(token));
		TransferToken transfer = new TransferToken();
		transfer.owner = account;
		transfer.created = System.currentTimeMillis();
		transfer.roleInfo = param(request, "GameRoleInfo");
		transferTokens.put(token, transfer);
		return new JSONObject(status(1, "OK")).put("AccountTransferToken", token).toString();
	}

	static TransferToken liveToken(String token) {
		TransferToken transfer = transferTokens.get(token);
		if (transfer != null && System.currentTimeMillis() - transfer.created > TRANSFER_TOKEN_SECONDS * 1000L) {
			transferTokens.remove(token);
			return null;
		}
		return transfer;
	}

	static String transferTokenQuery(GameServer.Request request) throws Exception {
		String token = param(request, "AccountTransferToken").toUpperCase();
		if (!transferTokens.containsKey(token)) {
			return status(-130, "token error");
		}
		TransferToken transfer = liveToken(token);
		if (transfer == null) {
			return status(-200, "Expires");
		}
		String openID = param(request, "OpenID");
		if (transfer.owner.npUid.equals(param(request, "NPUID")) || transfer.owner.googleOpenID.equals(openID)) {
			return status(9, "same account");
		}
		if (transfer.owner.googleOpenID.length() != 0) {
			return status(-129, "account bound to another Google account");
		}
		return new JSONObject(status(8, "OK")).put("GameRoleInfo", transfer.roleInfo).toString();
	}

	/** Moves the player's Google id onto the token's account; the token is used up. */
	static String useAccountMigrate(GameServer.Request request) throws Exception {
		String token = param(request, "AccountTransferToken").toUpperCase();
		if (!transferTokens.containsKey(token)) {
			return status(-2, "Data_Not_Exists");
		}
		TransferToken transfer = liveToken(token);
		if (transfer == null) {
			return status(-200, "Expires");
		}
		String openID = param(request, "OpenID");
		if (openID.length() == 0 || !param(request, "OpenIDChannel").equals("GooglePlay")) {
			return status(-113, "OpenIDChannelError");
		}
		Account current = find("google", openID);
		if (current != null) {
			current.googleOpenID = "";
		}
		transfer.owner.googleOpenID = openID;
		transferTokens.remove(token);
		return status(1, "OK");
	}

	/** 0 with the account when the Facebook id is connected, 1 when it is free. */
	static String queryFBConnection(GameServer.Request request) throws Exception {
		if (param(request, "FBAppID").length() == 0 || param(request, "FBUID").length() == 0) {
			return status(-136, "third-party data error");
		}
		Account account = find("fb", param(request, "FBUID"));
		if (account == null) {
			return status(1, "not connected");
		}
		return new JSONObject(status(0, "connected")).put("NPUID", account.npUid).put("Account", account.account)
				.toString();
	}

	static String fbBinding(GameServer.Request request) throws Exception {
		String fbUID = param(request, "FBUID");
		if (param(request, "FBAppID").length() == 0 || fbUID.length() == 0) {
			return status(-136, "third-party data error");
		}
		Account account = find("npUid", param(request, "NPUID"));
		if (account == null) {
			return status(-2, "Data_Not_Exists");
		}
		if (account.fbUID.length() != 0 || find("fb", fbUID) != null) {
			return status(-115, "AccountBoundFail");
		}
		account.fbUID = fbUID;
		return login(account, false);
	}

	/** Facebook login and switch: the account connected to the Facebook id, or a new one. */
	static String fbLogin(GameServer.Request request) throws Exception {
		String fbUID = param(request, "FBUID");
		if (param(request, "FBAppID").length() == 0 || fbUID.length() == 0) {
			return status(-136, "third-party data error");
		}
		Account account = find("fb", fbUID);
		if (account == null) {
			account = newAccount();
			account.fbUID = fbUID;
		}
		return login(account, false);
	}

	static String webAccount(GameServer.Request request) throws Exception {
		String channel = param(request, "OpenIDChannel");
		if (!channelOk(channel)) {
			return status(-113, "OpenIDChannelError");
		}
		Account account = find(channel.equals("FB") ? "fb" : "google", param(request, "OpenID"));
		if (account == null || account.closed) {
			return status(-2, "Data_Not_Exists");
		}
		return new JSONObject(status(1, "OK")).put("Account", account.account).put("Password", account.password)
				.toString();
	}

	static String toolListState(GameServer.Request request) throws Exception {
		JSONObject state = new JSONObject();
		state.put("Color", "#FFFFFF");
		state.put("Status", toolListStatus);
		state.put("ToolListVersion", "3");
		state.put("AppID", param(request, "AppID"));
		state.put("PackageName", param(request, "PackageName"));
		state.put("OSType", "1");
		state.put("Language", param(request, "Language"));
		state.put("PicUrl", IMAGE_HOST + "/toollist/tab1.png");
		state.put("BannerStatus", 0);
		state.put("ShowVIPModal", VipRoutes.showVIPModal);
		state.put("ShowVVIPModal", VipRoutes.showVVIPModal);
		state.put("TimeZone", 8);
		state.put("FunctionName", new JSONArray().put(new JSONObject().put("Toollist", toollistFunction).put("Chatroom", chatroomFunction)));
		return new JSONObject(status(1, "OK")).put("Data", new JSONArray().put(state)).toString();
	}

	/** The five tabs (Banner, 9sGroup, Account, 9sCs, VIP), each with its two images; the banners in a carousel. */
	static String toolListBookmark(GameServer.Request request) throws Exception {
		String[][] tabs = { { "Banner", "Banner" }, { "9sGroup", "Community" }, { "Account", "Member" },
				{ "9sCs", "Service" }, { "VIP", "VIP" } };
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		JSONArray data = new JSONArray();
		for (int i = 0; i < tabs.length; i++) {
			JSONObject tab = new JSONObject();
			tab.put("Status", 1);
			tab.put("ID", i + 1);
			tab.put("Bookmark", tabs[i][1]);
			tab.put("Memo", i == 0 ? "2" : "");
			tab.put("Logdate", today);
			tab.put("Type", tabs[i][0]);
			tab.put("WebViewURL", "");
			tab.put("PicUrlRelease", IMAGE_HOST + "/toollist/tab" + (i + 1) + ".png");
			tab.put("PicUrlPressed", IMAGE_HOST + "/toollist/tab" + (i + 1) + "r.png");
			data.put(tab);
		}
		return new JSONObject(status(1, "OK")).put("Data", data).toString();
	}
}
