/*
 * Robolectric tests that start the app stage, set up Firebase messaging and check three things:
 * that a registered token is stored locally and known to the push routes, that unregistering
 * removes it again, and that switching the language swaps the subscribed topic.
 */
package com.aldatia.asniceplayfcmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aldatia.gameserver.PushRoutes;
import com.aldatia.sdk.android.UnityStage;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The FCM client: set-up from google-services.json, token registration, language topics. */
@RunWith(RobolectricTestRunner.class)
public class NPFirebaseClinetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void initFirebaseThenRegisterAndUnregisterTheToken() throws Exception {
		new UnityStage().start();
		NPFirebaseClinet.initFirebase(app);
		FirebaseOptions options = FirebaseApp.getInstance().getOptions();
		assertEquals("aldatia-sdk", options.getProjectId());
		assertEquals("YOUR_FIREBASE_API_KEY", options.getApiKey());

		NPFirebaseClinet.register(app);
		// Registration finishes asynchronously, so the test polls until a token has been saved.
		await(() -> !NPFirebaseLocalData.GetRegIDString(app).isEmpty());
		final String token = NPFirebaseLocalData.GetRegIDString(app);
		assertTrue(PushRoutes.fcmTokens.containsKey(token));

		NPFirebaseClinet.unregister(app);
		// Unregistering is also asynchronous; the saved token becoming empty marks its end, after
		// which the push routes must no longer hold it.
		await(() -> NPFirebaseLocalData.GetRegIDString(app).isEmpty());
		assertFalse(PushRoutes.fcmTokens.containsKey(token));
	}

	@Test
	public void languageChangeMovesTheTopic() throws Exception {
		UnityStage stage = new UnityStage().start();
		// Language code 5 subscribes to ja-JP; switching to 1 must subscribe to zh-TW and drop
		// ja-JP.
		stage.launch.nsNewClient_SetLanguage(5);
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("ja-JP"));
		stage.launch.nsNewClient_SetLanguage(1);
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("zh-TW"));
		assertFalse(FirebaseMessaging.getInstance().getTopics().contains("ja-JP"));
		// the locale follows and the language is kept for the next start
		assertEquals("zh_TW", stage.launch.getResources().getConfiguration().locale.toString());
		assertEquals("1", com.aldatia.authclient_three.LocalData.getNPLanuage(stage.launch, true));
	}

	/**
	 * Polls every 20 ms and idles the Robolectric main looper each round so that posted callbacks
	 * run; it fails once 15 seconds pass without the condition turning true.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
