/*
 * Drives LaunchActivity's sign-in and account jobs through UnityStage while GameServer answers
 * every request and AuthRoutes keeps the server-side accounts, switches and token lifetimes. Each
 * test calls an nsNewClient_ method or an NPPlayGameSDK call and settles the stage so queued work
 * finishes. It then checks two things: the JSON the game last received (lastMessage), and the
 * account records AuthRoutes holds. Dialog buttons are found by the text of their string
 * resources. Requests that play another device go through post(), outside the SDK. setUp must run
 * first so every test starts with no accounts and no privacy prompt.
 */
package com.aldatia.authclient_three;

import static com.aldatia.sdk.android.UnityStage.lastMessage;
import static com.aldatia.sdk.android.UnityStage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldatia.asniceplayfcmclient.NPFirebaseLocalData;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.sdk.android.UnityStage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Sign-in and account jobs through LaunchActivity, answered by the game server stand-in (AuthRoutes). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Robolectric's application context, used to read what the SDK stored locally (game uid, push
	 * uid) and to reach system services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		// Clears the accounts left by earlier tests; the size checks of 1 below depend on starting
		// empty.
		AuthRoutes.reset();
		// consent to the privacy terms is the dialogs' matter; here the server does not ask for it
		AuthRoutes.privacySwitch = 0;
	}

	@Test
	public void firstStartMakesGuestAccountNextStartSignsItInAgain() throws Exception {
		// The first start on a fresh device creates exactly one guest on the server, so the map
		// holds that single guest.
		UnityStage stage = new UnityStage().start();
		assertEquals(1, AuthRoutes.accounts.size());
		AuthRoutes.Account guest = AuthRoutes.accounts.values().iterator().next();

		// nsNewClient_Auth answers at once from what is stored, so lastMessage is read without
		// settling; code 1 is success.
		stage.launch.nsNewClient_Auth("Game", "OnAuth", "en");
		JSONObject auth = lastMessage();
		assertEquals(1, auth.getInt("code"));
		assertEquals(guest.gameUid, auth.getString("uid"));
		assertEquals(guest.token, auth.getString("token"));
		// stored where the push client reads the uid
		assertEquals(guest.npUid, NPFirebaseLocalData.getUserUidV3(app));

		// a guest has no Google or Facebook account behind it, so no web account
		stage.launch.nsNewClient_WebLogin("Game", "OnWeb");
		// Web login asks the server, so the stage must settle before the reply reaches
		// lastMessage; a guest gets code -11.
		stage.settle();
		assertEquals(-11, lastMessage().getInt("code"));

		// A second start reuses what the first stored: its last MakeLogin carries the guest's
		// Account and no second account appears.
		new UnityStage().start();
		List<GameServer.Request> logins = GameServer.received("/api/MemberV3/MakeLogin");
		assertEquals(guest.account, logins.get(logins.size() - 1).param("Account"));
		assertEquals(1, AuthRoutes.accounts.size());
		// The signed-in token is also kept in the static AuthHttpClient.TOKEN_ID for later
		// requests.
		assertEquals(guest.token, AuthHttpClient.TOKEN_ID);
	}

	@Test
	public void aResultSentBeforeTheGameListensReachesTheListenerSetLater() throws Exception {
		UnityStage stage = new UnityStage().start();
		// With no listener set, the result of the refresh below has nowhere to go and must be
		// held.
		NPPlayGameSDK.getInstance().setPlayGameServiceListener(null);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are removed so refreshToken fails offline, which reports -500.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		NPPlayGameSDK.getInstance().refreshToken();
		stage.settle();
		final List<Integer> codes = new ArrayList<Integer>();
		// Setting the listener delivers the held result right away; exactly one -500 shows it is
		// delivered once.
		NPPlayGameSDK.getInstance().setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
			@Override
			public void event(String sCommand, int nCode, String sMessage, Bundle mBundle) {
				codes.add(nCode);
			}
		});
		assertEquals("[-500]", codes.toString());
		// The held message lives in a static field, so it is emptied to keep it from reaching
		// listeners in later tests.
		com.aldatia.auth.util.NPUserData.ListenerMessage = "";
	}

	@Test
	public void refreshTokenDeactivateAndLogout() throws Exception {
		UnityStage stage = new UnityStage().start();
		AuthRoutes.Account guest = AuthRoutes.accounts.values().iterator().next();
		// Kept so the refresh can be shown to replace the server's token.
		String firstToken = guest.token;

		stage.launch.nsNewClient_RefreshToken();
		stage.settle();
		// The server-side account now holds a new token, and Auth reports that new one.
		assertNotEquals(firstToken, guest.token);
		stage.launch.nsNewClient_Auth("Game", "OnAuth", "en");
		assertEquals(guest.token, lastMessage().getString("token"));

		// without network the login is not sent and -500 is reported
		final List<Integer> codes = new ArrayList<Integer>();
		NPPlayGameSDK.getInstance().setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
			@Override
			public void event(String sCommand, int nCode, String sMessage, Bundle mBundle) {
				codes.add(nCode);
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the mobile network can be put back after the offline step.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The MakeLogin count before going offline; an equal count afterwards shows no request
		// left the device.
		int sent = GameServer.received("/api/MemberV3/MakeLogin").size();
		NPPlayGameSDK.getInstance().refreshToken();
		stage.settle();
		assertTrue(codes.contains(-500));
		assertEquals(sent, GameServer.received("/api/MemberV3/MakeLogin").size());
		// back online, the network dialog's button tries again
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Only mobile is restored, with Wi-Fi still absent; the retry button then signs in and the
		// listener gets 1.
		stage.click(text("bind_switch_dialog_button4"));
		assertTrue(codes.contains(1));

		// a deactivated account is refused (AccountClosed) at its next sign-in
		stage.run("NPPlayGameSDK.deactiveAccount");
		// Deactivation marks the server-side account closed.
		assertTrue(guest.closed);
		codes.clear();
		NPPlayGameSDK.getInstance().refreshToken();
		stage.settle();
		// The failure dialog shows the login_fail text followed by the server's -108 code in
		// brackets.
		assertFalse(UnityStage.find(text("login_fail") + "(-108)").isEmpty());
		stage.click(text("bind_switch_dialog_button4"));
		// codes was cleared before this attempt, so confirming the dialog must produce -1 and
		// nothing else.
		assertEquals("[-1]", codes.toString());

		// logout forgets the stored account
		PackageInfo store = new PackageInfo();
		// npLogout runs with a package named com.android.vending installed in the shadow package
		// manager.
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		NPPlayGameSDK.getInstance().npLogout();
		// Both stores are emptied: the SDK's game uid and the uid the push client reads.
		assertEquals("", LocalData.getNPGameUid(app, false));
		assertEquals("", NPFirebaseLocalData.getUserUidV3(app));
	}

	@Test
	public void googleAccountGetsWebAccountAndTakesOverAnotherAccountWithTransferToken() throws Exception {
		// another device's guest account and its transfer token
		JSONObject other = new JSONObject(post("/api/MemberV3/MakeLogin", "AppID", AuthHttpClient.AppID));
		String roleInfo = "{\"userID\":\"hero\",\"userLevel\":\"12\"}";
		// The transfer token is issued for that guest's NPUID together with role info, which the
		// dialog shows later as hero and 12.
		String token = new JSONObject(post("/api/MemberV3/GetAccountTransferToken", "NPUID", other.getString("NPUID"),
				"GameRoleInfo", roleInfo)).getString("AccountTransferToken");

		UnityStage stage = new UnityStage().startWithGoogle();
		// Server accounts are keyed by game uid, so the stored uid finds the account that start
		// made; a non-empty googleOpenID shows the Google binding.
		AuthRoutes.Account google = AuthRoutes.accounts.get(LocalData.getNPGameUid(app, true));
		String openID = google.googleOpenID;
		assertFalse(openID.isEmpty());

		stage.launch.nsNewClient_WebLogin("Game", "OnWeb");
		stage.settle();
		JSONObject web = lastMessage();
		assertEquals(1, web.getInt("code"));
		assertEquals(google.account, web.getString("account"));
		// Unlike a guest, a Google account gets a web account, and its server-side account and
		// password come back.
		assertEquals(google.password, web.getString("password"));

		// closing the transfer dialog reports -35
		stage.launch.nsNewClient_TransferAccount("Game", "OnTransfer", "knight", "3");
		stage.settle();
		stage.click(text("transfer_dialog_button1"));
		stage.click(text("transfer_dialog_button3"));
		stage.click(text("bind_switch_dialog_button4"));
		// The clicks below lead the dialog out without a transfer; the last message must then
		// carry code 0.
		assertEquals(0, lastMessage().getInt("code"));

		// an expired token is refused: the "invalid code" step
		AuthRoutes.TRANSFER_TOKEN_SECONDS = 0;
		String stale = new JSONObject(post("/api/MemberV3/GetAccountTransferToken", "NPUID", other.getString("NPUID"),
				"GameRoleInfo", roleInfo)).getString("AccountTransferToken");
		Thread.sleep(5);
		stage.launch.nsNewClient_TransferAccount("Game", "OnTransfer", "knight", "3");
		stage.settle();
		// This button leads to the field where a token is typed.
		stage.click(text("transfer_dialog_button2"));
		enterToken(stage, stale);
		// An expired token leaves the prompt9 text on screen instead of the role found behind the
		// token.
		assertFalse(UnityStage.find(text("transfer_dialog_prompt9")).isEmpty());

		// the good token: the role behind it is shown, then this Google account signs in as that account
		AuthRoutes.TRANSFER_TOKEN_SECONDS = 180;
		stage.launch.nsNewClient_TransferAccount("Game", "OnTransfer", "knight", "3");
		stage.settle();
		stage.click(text("transfer_dialog_button2"));
		enterToken(stage, token);
		// The confirm prompt is built as prompt7_1 + userID + prompt7_2 + userLevel, taken from
		// roleInfo.
		assertFalse(UnityStage.find(text("transfer_dialog_prompt7_1") + "hero" + text("transfer_dialog_prompt7_2") + "12").isEmpty());
		stage.click(text("transfer_dialog_button6"));
		stage.click(text("bind_switch_dialog_button4"));
		JSONObject transfer = lastMessage();
		assertEquals(1, transfer.getInt("code"));
		// The reply carries the other device's game uid, and that server account now holds this
		// device's Google openID.
		assertEquals(other.getString("NPGameUID"), transfer.getString("uid"));
		assertEquals(openID, AuthRoutes.accounts.get(other.getString("NPGameUID")).googleOpenID);
	}

	/** Types the token into the transfer dialog and presses its confirm button (the one beside the field). */
	private static void enterToken(UnityStage stage, String token) throws Exception {
		// The first shown EditText across all open windows is taken; windows are searched in the
		// order UnityStage.windows() returns them.
		EditText field = null;
		for (View root : UnityStage.windows()) {
			field = findEditText(root);
			if (field != null) {
				break;
			}
		}
		field.setText(token);
		ViewGroup row = (ViewGroup) field.getParent();
		// The confirm button is taken to be the view right after the field in the same parent.
		row.getChildAt(row.indexOfChild(field) + 1).performClick();
		// The token check goes to the server, so the stage settles before the caller looks at the
		// result.
		stage.settle();
	}

	/**
	 * Depth-first search that only accepts a shown EditText, so hidden fields are passed over;
	 * returns null when none is found.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText && view.isShown()) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void qrLoginFromTheGameSignsTheWebPageInWithTheBoundAccount() throws Exception {
		UnityStage stage = new UnityStage().startWithGoogle();
		// An empty value marks the QR token as not yet used; after the login it holds the game uid
		// that used it.
		com.aldatia.gameserver.ToolListRoutes.qrTokens.put("qr-web-1", "");
		NPPlayGameSDK.getInstance().showQRCodeScanner();
		stage.settle();
		// The first press starts the scanner, seen as a zxing SCAN intent among the started
		// intents.
		stage.click(text("to_browser_btn_1"));
		assertEquals("com.google.zxing.client.android.SCAN", stage.started.get(stage.started.size() - 1).getAction());
		// The scan result is handed straight to onQRCodeResult, as the scanner's answer would
		// arrive; the second press below confirms the login.
		NPPlayGameSDK.getInstance().onQRCodeResult(0x145DEB, android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("SCAN_RESULT", "qr-web-1"));
		stage.settle();
		stage.click(text("to_browser_btn_1"));
		assertEquals(LocalData.getNPGameUid(app, true), com.aldatia.gameserver.ToolListRoutes.qrTokens.get("qr-web-1"));
	}

	/** A request of another device to the game server. */
	private static String post(String path, String... params) throws Exception {
		// Parameters come as name, value pairs; an odd count would make params[i + 1] throw.
		// Values are URL-encoded, and a trailing '&' is left on the body.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		// The request goes over a plain HttpURLConnection, not through the SDK's client.
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.gameplatform.example" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes next() return the whole body as one token; an empty body would
		// make next() throw.
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.next();
		in.close();
		return reply;
	}
}
