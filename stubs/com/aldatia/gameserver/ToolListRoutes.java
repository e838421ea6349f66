/*
 * Stand-in routes of the game server for the tool list (com.aldatia.toollist_three.tool.ToolListHttpClient and the
 * tool-list screens): banners, the announcement board, the Account tab (member-centre items, fast login, QR login),
 * the customer-service tab (question types and info, the CS page, picture uploads), the VIP tab's lists and store
 * link, the pre-registration modal, and the PhoneMemberBind phone binding shared with the VIP client. State kept:
 * verification codes sent (read by tests as the player reads the SMS), phones bound (a phone bound stays bound),
 * QR tokens that a web page shows for sign-in (tests add them) and who signed in with them, and the uploads received.
 */
package com.aldatia.gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ToolListRoutes {

	public static final String IMAGE_HOST = "https://image.gameplatform.example";
	/** The key the tool-list client encrypts the QR-login form with (ToolListHttpClient.AES_KEY). */
	static final String QR_AES_KEY = "YOUR_AES_KEY_HERE";

	/** UID -> phone number bound to it. */
	public static final Map<String, String> boundPhones = new ConcurrentHashMap<String, String>();
	/** UID -> {phone number, verification code} last sent by SMS. */
	public static final Map<String, String[]> sentCodes = new ConcurrentHashMap<String, String[]>();
	/** QR tokens shown for sign-in -> the game UID that signed in with it ("" while unused). */
	public static final Map<String, String> qrTokens = new ConcurrentHashMap<String, String>();
	/** Customer-service questions received: their form fields plus "pictures" (the number of files). */
	public static final List<Map<String, String>> questions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final SecureRandom random = new SecureRandom();

	/** Puts every route (back) in place. */
	public static void install() {
		try {
			GameServer.file("/toollist/banner1.png", GameServer.png(0x1565C0));
			GameServer.file("/toollist/banner2.png", GameServer.png(0xC62828));
			GameServer.file("/toollist/banner3.png", GameServer.png(0x2E7D32));
			GameServer.file("/toollist/prereg.png", GameServer.png(0x6A1B9A));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}

		GameServer.route("/api/ToolList/Banner", request -> status(1).put("Data", new JSONArray()
				.put(banner(1, "banner1", "https://www.gameplatform.example/news", 1, ""))
				.put(banner(2, "banner2", "https://www.gameplatform.example/event", 3, ""))
				.put(banner(3, "banner3", "", 4, "PRE001"))).toString());

		// Main page: numbers as strings; second page: typed numbers.
		GameServer.route("/api/ToolList/AnnouncementListMainPage", request -> status(1).put("LogDate", "20240102")
				.put("Data", new JSONArray()
						.put(row("Index", "1", "Title", "Update notes", "Type", "Webview", "NewPost", "1", "Url", "https://www.gameplatform.example/notes", "Sort", "1"))
						.put(row("Index", "2", "Title", "Events", "Type", "Nextpage", "NewPost", "0", "Url", "", "Sort", "2"))
						.put(row("Index", "3", "Title", "Official site", "Type", "Browser", "NewPost", "0", "Url", "www.gameplatform.example", "Sort", "3")))
				.toString());
		GameServer.route("/api/ToolList/AnnouncementListSecondPage", request -> {
			if (!"2".equals(request.param("Index"))) {
				return status(-2).put("LogDate", 20240102).put("Data", new JSONArray()).toString();
			}
			return status(1).put("LogDate", 20240102).put("Data", new JSONArray()
					.put(new JSONObject().put("Index", 21).put("Title", "Spring festival").put("Type", "Webview").put("NewPost", 1)
							.put("Url", "https://www.gameplatform.example/event/spring"))
					.put(new JSONObject().put("Index", 22).put("Title", "Login bonus").put("Type", "Webview").put("NewPost", 0)
							.put("Url", "https://www.gameplatform.example/event/bonus"))).toString();
		});

		// Account tab
		GameServer.route("/api/ToolList/GetToolListAccount", request -> status(1).put("Data", new JSONArray()
				.put(row("Title", "Member centre", "Type", "FastLogin", "Url", "", "Sort", "1"))
				.put(row("Title", "QR code login", "Type", "QRCodeLogin", "Url", "", "Sort", "2"))
				.put(row("Title", "Terms of service", "Type", "Browser", "Url", "https://www.gameplatform.example/terms", "Sort", "3")))
				.toString());
		GameServer.route("/api/ToolList/FastLoginURL", request -> {
			String account = request.param("Account"), password = request.param("Password");
			if (empty(account) || empty(password) || empty(request.param("UID"))) {
				return status(-1).put("Message", "Account and password are required").toString();
			}
			return status(1).put("Data", new JSONObject().put("Url", "https://service-webpage.example/Member/FastLogin?Account="
					+ account + "&Token=" + Long.toHexString(random.nextLong()))).toString();
		});
		GameServer.route("/api/MemberV3/QRCodeLogin", request -> {
			Map<String, String> form = new LinkedHashMap<String, String>();
			try {
				GameServer.parse(decrypt(request.param("Data")), form);
			} catch (Exception e) {
				return status(-1).put("Message", "Data read error").toString();
			}
			String token = form.get("QRToken");
			if (token == null || !"".equals(qrTokens.get(token)) || empty(form.get("UID"))) {
				return status(-200).put("Message", "QR code expired").toString();
			}
			qrTokens.put(token, form.get("UID"));
			return status(1).put("Message", "Signed in").toString();
		});

		// Customer-service tab
		GameServer.route("/api/ToolList/CustomerServicePage", request -> status(1).put("Data", new JSONObject().put("Url",
				"https://service-webpage.example/Contact/Index?Appid=" + request.param("AppID") + "&UID=" + request.param("Uid")
						+ "&Serverid=" + request.param("Serverid") + "&Role=" + request.param("Role"))).toString());
		GameServer.route("/api/CustomeService/CSToolsPageText", request -> {
			if ("1".equals(request.param("PageName"))) {
				return status(1).put("Data", new JSONArray()
						.put(new JSONObject().put("ID", "1").put("Title", "Payment"))
						.put(new JSONObject().put("ID", "2").put("Title", "Account"))
						.put(new JSONObject().put("ID", "3").put("Title", "Bug report"))).toString();
			}
			String[] info = { "", "Tell us the order number and the time of the payment.",
					"Tell us your account and how you signed in.", "Tell us what happened and attach a screenshot." };
			String type = request.param("QuestionType");
			if (!"2".equals(request.param("PageName")) || type == null || !type.matches("[123]")) {
				return status(-2).put("Message", "Data_Not_Exists").toString();
			}
			return status(1).put("Data", new JSONObject().put("Description", info[Integer.parseInt(type)])).toString();
		});
		GameServer.route("/api/CSTools/PostFile", request -> {
			Map<String, String> fields = multipart(request);
			if (empty(fields.get("QuestionType")) || empty(fields.get("Uid"))) {
				return status(-1).put("Message", "QuestionType is required").toString();
			}
			questions.add(fields);
			return status(1).put("Message", "Received").toString();
		});

		// VIP tab
		GameServer.route("/api/ToolList/GameToolsVVIPMainTitle", request -> status(1).put("LogDate", "20240102").put("Data", new JSONArray()
				.put(row("Title", "VIP binding", "ActionType", "VIPDataBind", "Sort", "1", "SubTitle1", "", "SubTitle2", ""))
				.put(row("Title", "VIP news", "ActionType", "VIPNEWMessage", "Sort", "2", "SubTitle1", "", "SubTitle2", ""))
				.put(row("Title", "Gift codes", "ActionType", "VIPGiftCodeCenter", "Sort", "3", "SubTitle1", "Your codes", "SubTitle2", "Copy a code"))
				.put(row("Title", "VIP store", "ActionType", "VIPMarket", "Sort", "4", "SubTitle1", "", "SubTitle2", ""))).toString());
		GameServer.route("/api/ToolList/GameToolsVVIPNewDiscountInfo", request -> status(1).put("Data", new JSONArray()
				.put(row("ServiceContent", "<p>20% off for VIP members this week.</p>", "StartTime", "2024-01-02", "Sort", "1"))
				.put(row("ServiceContent", "<p>Double points on Sunday.</p>", "StartTime", "2024-01-07", "Sort", "2"))).toString());
		GameServer.route("/api/MemberV3/GetList", request -> status(1).put("Data", new JSONArray()
				.put(row("Title", "VIP gift", "Description", "VIP-" + Integer.toHexString(Math.abs(String.valueOf(request.param("UID")).hashCode())).toUpperCase(),
						"Url", "https://service-webpage.example/VIP/Gift"))).toString());
		GameServer.route("/api/VIP/VIPStoreLink", request -> status(1).put("Data", new JSONObject()
				.put("Url", "https://service-webpage.example/VIP/Store?Appid=" + request.param("AppID"))).toString());

		// Pre-registration (banner link type 4): -103 shows the phone binding form, 1 the gift page.
		GameServer.route("/api/ToolList/PreLoginModal_Get", request -> {
			JSONObject reply = status(boundPhones.containsKey(String.valueOf(request.param("UID"))) ? 1 : -103);
			reply.put("Page1", new JSONArray().put(row("BigTitle", "Pre-registration", "MainTitle", "Register with your phone",
					"SubTitle1", "Phone number", "SubTitle2", "Verification code", "ButtonText1_1", "Send code", "ButtonText3", "Register",
					"TextBox_Placeholder1", "Phone number", "TextBox_Placeholder2", "Code")));
			reply.put("AreaCode", new JSONArray()
					.put(row("Area", "Taiwan +886", "AreaCode", "+886", "Description", "912345678"))
					.put(row("Area", "Japan +81", "AreaCode", "+81", "Description", "9012345678")));
			reply.put("Data", new JSONArray().put(new JSONObject().put("Title", "Registered").put("Language", request.param("Language"))
					.put("BtnStatus_A", 1).put("BtnStatus_C", 0).put("BtnContent_C", "").put("BannerURL", IMAGE_HOST + "/toollist/prereg.png")
					.put("ModalContent", "Your gift arrives on launch day.").put("BtnUrl_A", "https://play.google.com/store")
					.put("BtnUrl_C", "")));
			return reply.toString();
		});

		// PhoneMemberBind (also used by the VIP client, VipRoutes)
		GameServer.route("/API/PhoneMemberBind/CheckBinded", request -> {
			String phone = boundPhones.get(String.valueOf(request.param("UID")));
			return phone == null ? code(1, "not bound") : code(-2, phone);
		});
		GameServer.route("/API/PhoneMemberBind/CheckVerifyCode", request -> {
			String uid = request.param("UID"), phone = request.param("PhoneNumber");
			if (empty(uid) || empty(phone) || !phone.matches("\\+?[0-9]{6,15}")) {
				return code(-1, "Please enter a valid phone number");
			}
			sentCodes.put(uid, new String[] { phone, String.format("%06d", random.nextInt(1000000)) });
			return code(1, "Verification code sent");
		});
		GameServer.route("/API/PhoneMemberBind/BindPhoneAccount", request -> {
			String uid = String.valueOf(request.param("UID"));
			String[] sent = sentCodes.get(uid);
			if (sent == null || !sent[0].equals(request.param("PhoneNumber")) || !sent[1].equals(request.param("Code"))) {
				return code(-1, "Wrong verification code");
			}
			sentCodes.remove(uid);
			boundPhones.put(uid, sent[0]);
			return code(1, "Phone bound");
		});
	}

	/** The last verification code sent to the uid's phone, as the player reads it from the SMS. */
	public static String lastCode(String uid) {
		String[] sent = sentCodes.get(uid);
		return sent == null ? null : sent[1];
	}

	private static JSONObject status(int status) throws Exception {
		return new JSONObject().put("Status", String.valueOf(status));
	}

	private static String code(int code, String msg) throws Exception {
		return new JSONObject().put("code", String.valueOf(code)).put("msg", msg).toString();
	}

	private static JSONObject banner(int index, String picture, String url, int linkType, String preAppId) throws Exception {
		return new JSONObject().put("Index", index).put("PicUrl", IMAGE_HOST + "/toollist/" + picture + ".png").put("Url", url)
				.put("LinkType", linkType).put("PreAppID", preAppId);
	}

	private static JSONObject row(String... keysAndValues) throws Exception {
		JSONObject row = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** AES/CBC with the 16-byte key as IV, Base64: the client's LocalData.encryptTest. */
	private static String decrypt(String data) throws Exception {
		byte[] key = new byte[16];
		byte[] given = QR_AES_KEY.getBytes("UTF-8");
		System.arraycopy(given, 0, key, 0, Math.min(given.length, 16));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(data)), "UTF-8");
	}

	/** The text fields (UTF-8) of a multipart/form-data body, plus "pictures": how many uploaded_file parts it holds. */
	private static Map<String, String> multipart(GameServer.Request request) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String body = new String(request.body, java.nio.charset.StandardCharsets.ISO_8859_1);
		int pictures = 0;
		for (String part : body.split("--\\*\\*\\*\\*\\*")) {
			int nameAt = part.indexOf("name=\"");
			int bodyAt = part.indexOf("\r\n\r\n");
			if (nameAt < 0 || bodyAt < 0) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			if (name.equals("uploaded_file")) {
				pictures++;
			} else {
				fields.put(name, new String(part.substring(bodyAt + 4).replaceAll("\r\n$", "").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8));
			}
		}
		fields.put("pictures", String.valueOf(pictures));
		return fields;
	}
}
