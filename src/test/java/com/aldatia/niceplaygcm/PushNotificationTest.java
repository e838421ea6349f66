/*
 * Tests push and notification handling under Robolectric: GCM registration and unregistration
 * started from LaunchActivity, incoming pushes through AldaTiaGcmListenerService, local
 * notifications shown at once or scheduled through AlarmManager, and the uninstall token given to
 * AppsFlyerLib. Registration runs in started services and on background threads.
 * runStartedServices replays the started service intents, and await polls a condition while idling
 * the main looper. Results are checked in the shadow notification and alarm managers, in
 * Saveaccountandpassword's stored values and in PushRoutes' server-side token map.
 */
package com.aldatia.niceplaygcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aldatia.gameserver.GameServer;
import com.aldatia.gameserver.PushRoutes;
import com.aldatia.sdk.android.LaunchActivity;
import com.aldatia.sdk.android.UnityStage;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.Callable;

/** Push registration, push messages, local notifications and the AppsFlyer uninstall token, through LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	/**
	 * Robolectric's application context, used for stored values, system services and the shadow's
	 * started-service queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerSendsAndStoresTokenReusesItAndUnregisterDeletesIt() throws Exception {
		UnityStage stage = new UnityStage().start();
		// Registration only starts services, so they are run by hand, then the test waits for the
		// token to be stored.
		stage.launch.nsNewClient_RegisterGCM();
		runStartedServices();
		await(() -> !Saveaccountandpassword.GetRegIDString(app).isEmpty());
		final String token = Saveaccountandpassword.GetRegIDString(app);
		// The stored token is the InstanceID token, and the server has received it.
		assertEquals(token, instanceToken());
		assertTrue(PushRoutes.gcmTokens.containsKey(token));

		// A second registration must send one more PushRegister request, with the same token as
		// regId.
		final int sent = GameServer.received("/api/PushRegister/").size();
		stage.launch.nsNewClient_RegisterGCM();
		runStartedServices();
		await(() -> GameServer.received("/api/PushRegister/").size() == sent + 1);
		List<GameServer.Request> registers = GameServer.received("/api/PushRegister/");
		assertEquals(token, registers.get(registers.size() - 1).param("regId"));

		stage.launch.nsNewClient_UnregisterGCM();
		// Unregistering removes the token on the server and empties the stored one; both are
		// awaited because they finish off the main thread.
		await(() -> !PushRoutes.gcmTokens.containsKey(token) && Saveaccountandpassword.GetRegIDString(app).isEmpty());
		// A different token now comes back from InstanceID, which shows the old one was deleted.
		assertNotEquals(token, instanceToken());
	}

	@Test
	public void pushMessagePostsNotificationThatOpensTheGame() throws Exception {
		new UnityStage().start();
		// The push is marked as coming from SENDER_ID, with a title and message extra that the
		// notification must show.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", CommonUtilities.SENDER_ID)
				.putExtra("title", "Castle news").putExtra("message", "Double gold today");
		Robolectric.buildService(AldaTiaGcmListenerService.class, push).create().startCommand(0, 1);

		// The push is posted under notification id 1.
		Notification shown = notifications().getNotification(1);
		assertEquals("Castle news", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gold today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens LaunchActivity.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void localNotificationNowStacksAndLaterFiresAtItsTime() throws Exception {
		UnityStage stage = new UnityStage().start();
		// A delay of 0 shows the notification now; both calls share id 1, so the second replaces
		// the first.
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Troops ready", 0);
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Gold full", 0);
		Notification now = notifications().getNotification(1);
		assertEquals("Gold full", now.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// number counts the stacked messages (2), and the text lines list the newest first.
		assertEquals(2, now.number);
		assertArrayEquals(new CharSequence[] { "Gold full", "Troops ready" }, now.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

		// Taken before scheduling so the trigger time can be checked as before + 60 s: a delay of
		// 60 becomes 60000 ms, with 5 s allowed for slack.
		long before = System.currentTimeMillis();
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Harvest done", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 60000) < 5000);

		// Sending the alarm's PendingIntent fires the receiver; idling the main looper runs it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The notification id rides in the alarm intent's "id" extra.
		int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
		Notification later = notifications().getNotification(id);
		assertEquals("Harvest done", later.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// number is 3 because the count also includes the two messages shown earlier.
		assertEquals(3, later.number);
	}

	@Test
	public void laterNotificationAddedAtTheSameMomentShowsItsOwnMessage() throws Exception {
		UnityStage stage = new UnityStage().start();
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Harvest done", 60);
		// Both alarms are due at the same moment; the one that fires must show its own text,
		// "Troops home".
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Troops home", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
		assertEquals("Troops home", notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void clearNotificationInfoCancelsAlarmsAndResetsHistory() throws Exception {
		UnityStage stage = new UnityStage().start();
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Troops ready", 0);
		stage.launch.nsNewClient_AddLocalNotification("Castle", "Harvest done", 60);
		// Clearing cancels the pending alarm and resets the stored count, alarm code and message.
		stage.launch.nsNewClient_ClearNotificationInfo();

		assertNull(alarms().getNextScheduledAlarm());
		assertEquals(0, Saveaccountandpassword.getNotifiCount(app));
		assertEquals(0, Saveaccountandpassword.getNotifiAlarmCode(app));
		assertEquals("", Saveaccountandpassword.getNotifiMessage(app));
	}

	@Test
	public void uninstallTokenIsHandedToAppsFlyerFromUnityAndOnRefresh() throws Exception {
		UnityStage stage = new UnityStage().start();
		// The token the game passes in goes to AppsFlyerLib unchanged.
		stage.launch.nsNewClient_AFUninstall("unity-push-token");
		assertEquals("unity-push-token", AppsFlyerLib.getInstance().uninstallToken);

		// Running the InstanceID service hands the current instance token to AppsFlyerLib; this
		// happens off the main thread, so it is awaited.
		Robolectric.buildService(AldaTiaInstanceIdService.class, new Intent("com.google.android.gms.iid.InstanceID"))
				.create().startCommand(0, 1);
		final String token = instanceToken();
		await(() -> token.equals(AppsFlyerLib.getInstance().uninstallToken));
	}

	/**
	 * The token for SENDER_ID in the GCM scope, the same call registration relies on.
	 */
	private String instanceToken() throws Exception {
		return InstanceID.getInstance(app).getToken(CommonUtilities.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs the services the code started, as Android would. */
	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		// Started intents are taken one by one until the queue is empty; each names its service
		// class, which is built and started.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Polls every 20 ms and idles the main looper between polls so posted work can finish; the
	 * test fails after 15 s.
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
