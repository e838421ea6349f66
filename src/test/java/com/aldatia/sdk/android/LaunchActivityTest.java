/*
 * Drives LaunchActivity the way Unity would, through UnityStage under Robolectric and against the
 * in-memory game server. Each test starts a fresh UnityStage and calls LaunchActivity by method
 * name with string arguments. It then checks what the call left behind: an alarm and an exit, the
 * URL a page loaded, the messages Unity got, the clipboard and the SDK's static fields. setUp
 * starts the server, clears its accounts and switches the privacy terms off, so a start signs in
 * as a guest at once.
 */
package com.aldatia.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.authclient_three.NPToolWebView;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

/** LaunchActivity's jobs that no feature's own test covers: auth's token window, restart, support center, clipboard, tool-list info. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	/**
	 * The Robolectric application, used to reach system services (alarm, clipboard) and string
	 * resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		// reset() turns the privacy terms back on (1), so zero must come after it for the start to
		// sign in without a consent dialog.
		AuthRoutes.privacySwitch = 0;
	}

	/** Leaves the server as found (the privacy terms asked), for tests that rely on its defaults. */
	@After
	public void tearDown() {
		AuthRoutes.reset();
	}

	@Test
	public void restartSetsAnAlarmForLaunchActivityThenFinishesAndExits() throws Exception {
		UnityStage stage = new UnityStage().start();
		// System.exit is turned into a SecurityException that carries the status, so the restart's
		// exit can be caught and checked instead of ending the test JVM; the empty checkPermission
		// lets every other action through.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// The alarm must fall one second after the call: with before read here and the clock read
		// again after, the trigger lies in [before + 1000, now + 1000]; e.g. before 5000 and a
		// check at 5010 accept any trigger from 6000 to 6010.
		long before = System.currentTimeMillis();
		try {
			stage.launch.nsNewClient_RestartSelfApp();
			// Reaching this line means the method returned without calling exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally, so later tests run without the exit guard even when an
			// assertion fails.
			System.setSecurityManager(old);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
		assertTrue(shadowOf(alarm.operation).isActivityIntent());
		// The pending intent targets LaunchActivity again, so the app reopens at its launch
		// screen.
		assertEquals(LaunchActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(stage.launch.isFinishing());
	}

	@Test
	public void supportCenterOpensTheContactPageWhenSignedInAndClosesOnItsCloseUrl() throws Exception {
		UnityStage stage = new UnityStage().start();
		// Words after the method name are its arguments; s7 and r42 reappear as Serverid and Role
		// in the page URL.
		stage.run("nsNewClient_StartSupportCenter s7 r42");
		WebView web = webView();
		assertNotNull("NPToolWebView shown", web);
		// The expected URL is built from the app-name string resource and the player's NP uid, so
		// it only matches once the start has signed in.
		assertEquals("https://service-webpage.example/Contact/Index?Appid=" + app.getString(app.getResources()
				.getIdentifier("aldatia_app_name", "string", app.getPackageName())) + "&UID=" + LocalData.getNPUid(app, true)
				+ "&Serverid=s7&Role=r42&slang=en-US", shadowOf(web).getLastLoadedUrl());

		// closing hands NPToolWebView's result back to LaunchActivity, whose request code it drops: Unity hears nothing
		int since = UnityPlayer.messages.size();
		// The activity is kept before closing, so its destruction can be checked afterwards.
		Activity page = (Activity) web.getContext();
		// Feeding the close URL to the page's WebViewClient is what tells the page to close;
		// settle then lets UnityStage destroy the finishing activity and pass its result to the
		// one that started it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://service-webpage.example/Contact/Close");
		stage.settle();
		assertTrue(page.isDestroyed());
		assertEquals(0, UnityStage.messagesSince(since).size());

		// signed out (the privacy terms wait for consent), nothing opens
		AuthRoutes.privacySwitch = 1;
		// A new start with privacySwitch 1 waits for consent instead of signing in.
		stage = new UnityStage().start();
		// started belongs to the new stage, so an equal count after the call means the call
		// started no activity.
		int opened = stage.started.size();
		stage.run("nsNewClient_StartSupportCenter s7 r42");
		assertEquals(opened, stage.started.size());
		// the SDK keeps its consent dialog: answer it, so the next start asks again
		stage.click("Agree");
	}

	@Test
	public void authRefreshesTheTokenThreeMinutesAfterTheLastSignIn() throws Exception {
		UnityStage stage = new UnityStage().start();
		// setUp cleared the accounts, so the guest login of this start made the only one there is.
		AuthRoutes.Account guest = AuthRoutes.accounts.values().iterator().next();
		// Kept to show that the refresh got a new token, since each login on the server replaces
		// the account's token.
		String firstToken = guest.token;

		// three minutes after the last sign-in the token is refreshed and the new one reported
		java.lang.reflect.Field tokenTime = LaunchActivity.class.getDeclaredField("mTokenTime");
		tokenTime.setAccessible(true);
		tokenTime.set(stage.launch, new java.sql.Timestamp(System.currentTimeMillis() - 3 * 60 * 1000));
		stage.run("nsNewClient_Auth Game OnAuth cht");
		org.json.JSONObject refreshed = UnityStage.lastMessage();
		assertEquals(1, refreshed.getInt("code"));
		// guest.token now holds the token the refresh login issued, and the message must report
		// that one.
		assertEquals(guest.token, refreshed.getString("token"));
		assertTrue(!firstToken.equals(guest.token) && refreshed.has("binding"));
	}

	@Test
	public void copyTextAndToolListInfo() throws Exception {
		UnityStage stage = new UnityStage().start();
		// The quotes keep "gift code 7" as one argument, because UnityStage's splitter only breaks
		// on spaces outside quotes.
		stage.run("nsNewClient_CopyTextToClipboard \"gift code 7\"");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("gift code 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// These SDK fields are static and outlive this test, so the old values are put back in
		// finally.
		String server = NPPlayGameSDK.toollistServerID, role = NPPlayGameSDK.toollistRoleID;
		try {
			stage.run("nsNewClient_SetToolListInfo s7 r42");
			assertEquals("s7", NPPlayGameSDK.toollistServerID);
			assertEquals("r42", NPPlayGameSDK.toollistRoleID);
		} finally {
			NPPlayGameSDK.toollistServerID = server;
			NPPlayGameSDK.toollistRoleID = role;
		}
	}

	/**
	 * Returns the first WebView, in window order, whose context is an NPToolWebView activity, or
	 * null when none is shown.
	 */
	private static WebView webView() {
		for (View root : UnityStage.windows()) {
			WebView found = find(root);
			if (found != null && found.getContext() instanceof NPToolWebView) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first search in child order that returns the first WebView met; for a view that is not
	 * a ViewGroup the loop condition fails at once and null comes back.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
