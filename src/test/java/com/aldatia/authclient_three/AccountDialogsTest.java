package com.aldatia.authclient_three;

import static com.aldatia.sdk.android.UnityStage.find;
import static com.aldatia.sdk.android.UnityStage.lastMessage;
import static com.aldatia.sdk.android.UnityStage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.sdk.android.LaunchActivity;
import com.aldatia.sdk.android.UnityStage;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The account dialogs and start-up steps of NPPlayGameSDK, answered by the game server stand-in (AuthRoutes). */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The server's settings are static and outlive a test, so every test starts from a reset
	 * server with the privacy prompt off. Tests that want the prompt switch it on themselves.
	 */
	@Before
	public void setUp() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		AuthRoutes.privacySwitch = 0;
	}

	@Test
	public void firstStartWaitsForConsentAndPermissionMaintenanceButtonContinuesNewTermsAskAgain() throws Exception {
		// With both switches on, the first start goes through consent, then the permission
		// request, then the maintenance notice.
		AuthRoutes.privacySwitch = 1;
		AuthRoutes.maintainStatus = 1;
		String[] camera = { Manifest.permission.CAMERA };
		NPPlayGameSDK.getInstance().setGamePermission(camera, "The camera reads QR codes.");
		try {
			UnityStage stage = new UnityStage().start();
			// Nothing signs in before consent is given.
			assertTrue(AuthRoutes.accounts.isEmpty());
			stage.click(text("np_provicy_dialog_btn1"));
			stage.click("下一步");
			// refused while it may still be asked: the SDK explains and asks again
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
			answerPermissions(stage, camera, PackageManager.PERMISSION_DENIED);
			assertFalse(find(text("permission_dialog1")).isEmpty());
			stage.click("下一步");
			stage.click("下一步");
			// The grant is also set in the package manager, so a later permission check agrees
			// with the result handed back.
			shadowOf(app).grantPermissions(camera);
			answerPermissions(stage, camera, PackageManager.PERMISSION_GRANTED);
			// under maintenance nobody signs in until the player goes on
			assertFalse(find(AuthRoutes.maintainAnnouncement).isEmpty());
			assertTrue(AuthRoutes.accounts.isEmpty());
			// the button lies under its label
			View label = find(text("transfer_dialog_button5")).get(0);
			((ViewGroup) label.getParent()).getChildAt(0).performClick();
			stage.settle();
			assertEquals(1, AuthRoutes.accounts.size());

			// the next start with new membership terms asks for them before signing in
			AuthRoutes.maintainStatus = 0;
			AuthRoutes.memberVersion = "2";
			// Logins are counted before the second start, to show that none is sent until the new
			// terms are accepted.
			int logins = GameServer.received("/api/MemberV3/MakeLogin").size();
			stage = new UnityStage().start();
			assertEquals(logins, GameServer.received("/api/MemberV3/MakeLogin").size());
			stage.click(text("np_membership_dialog_btn1"));
			assertEquals("2", LocalData.getMemberVersion(app, true));
			assertEquals(logins + 1, GameServer.received("/api/MemberV3/MakeLogin").size());
		} finally {
			// NPPlayGameSDK is a single instance that outlives the test, so its game permission is
			// cleared here even when an assertion fails.
			NPPlayGameSDK.getInstance().setGamePermission(null, null);
			// the SDK keeps the refused permissions for its next start; a new app starts without them
			Field refused = NPPlayGameSDK.class.getDeclaredField("noAgreePermissionList");
			refused.setAccessible(true);
			refused.set(NPPlayGameSDK.getInstance(), null);
		}
	}

	@Test
	public void bindGoogleAndFacebookThenSwitchBetweenTheirAccounts() throws Exception {
		// the player declines Google at the first start and plays as a guest; without a stored account
		// (logged out) the Google account cannot be bound: LaunchActivity's listener takes -21 and tells Unity nothing
		UnityStage.installPlayStore();
		UnityStage stage = new UnityStage().start();
		stage.declineGoogleSignIn();
		NPPlayGameSDK.getInstance().npLogout();
		// Messages are counted first, so the -21 case can show that nothing was added.
		int since = UnityPlayer.messages.size();
		bindGoogle(stage);
		assertTrue(ShadowLog.getLogsForTag(LaunchActivity.TAG).toString().contains("callback event code:-21"));
		assertEquals(0, UnityStage.messagesSince(since).size());
		closeDialog(stage, text("bind_dialog_title"));

		// a new guest binds the Google account (24); closing the success notice reports -26
		NPPlayGameSDK.getInstance().npLogout();
		stage = newGuest();
		bindGoogle(stage);
		JSONObject bind = lastMessage();
		assertEquals("Binding", bind.getString("type"));
		AuthRoutes.Account google = AuthRoutes.accounts.get(bind.getString("uid"));
		assertFalse(google.googleOpenID.isEmpty());
		stage.click(text("bind_switch_dialog_button4"));
		assertEquals("0 Switch Failed", lastMessage().getInt("code") + " " + lastMessage().getString("info"));

		// another guest on this device binds Facebook (24) and signs in with it at the next start
		NPPlayGameSDK.getInstance().npLogout();
		stage = newGuest();
		String guest = lastMessage().getString("uid");
		loginFacebook(stage);
		assertEquals("Binding", lastMessage().getString("type"));
		assertEquals(guest, lastMessage().getString("uid"));
		assertFalse(AuthRoutes.accounts.get(guest).fbUID.isEmpty());
		int fbLogins = GameServer.received("/api/MemberV3/FBLogin").size();
		stage = new UnityStage().start();
		assertEquals(fbLogins + 1, GameServer.received("/api/MemberV3/FBLogin").size());
		stage.launch.nsNewClient_Auth("Game", "OnAuth", "en");
		assertEquals(guest, lastMessage().getString("uid"));

		// switching to the Google account's game account: refused while it is closed (-25), then done (25)
		google.closed = true;
		switchToGoogle(stage);
		stage.click(text("bind_switch_dialog_button4"));
		assertEquals("-1 Switch error", lastMessage().getInt("code") + " " + lastMessage().getString("info"));
		google.closed = false;
		// The switch ends the process through System.exit. This manager records the status and
		// throws, so the test JVM keeps running. The empty checkPermission allows everything else.
		// The previous manager is put back in finally.
		SecurityManager before = System.getSecurityManager();
		final List<Integer> exits = new ArrayList<Integer>();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("the switch restarts the app");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			switchToGoogle(stage);
		} finally {
			System.setSecurityManager(before);
		}
		// Exactly one exit is requested, with status 0.
		assertEquals("[0]", exits.toString());
		JSONObject switched = lastMessage();
		assertEquals("Switch", switched.getString("type"));
		assertEquals(google.gameUid, switched.getString("uid"));

		// logging in to Facebook, which is bound to the other account, offers to switch to that one (25)
		loginFacebook(stage);
		stage.click(text("bind_switch_dialog_button4"));
		switched = lastMessage();
		assertEquals("Switch", switched.getString("type"));
		assertEquals(guest, switched.getString("uid"));
		// The Facebook login state is global, so it is logged out here and does not carry into
		// later tests.
		LoginManager.getInstance().logOut();
	}

	@Test
	public void playGamesAchievementsScoresAndEventsWhileSignedInAndInformalLoginAfterThePlayerFailedToLoad() throws Exception {
		UnityStage stage = new UnityStage().startWithGoogle();
		stage.launch.nsNewClient_Auth("Game", "OnAuth", "en");
		String uid = lastMessage().getString("uid");
		NPPlayGameSDK sdk = NPPlayGameSDK.getInstance();
		// -1 unlocks without steps. The two "collector" increments add up, so 3 + 2 = 5 steps, as
		// asserted below.
		stage.launch.nsNewClient_AchievementUnlock("first_win", -1);
		stage.launch.nsNewClient_AchievementUnlock("collector", 3);
		stage.launch.nsNewClient_AchievementUnlock("collector", 2);
		sdk.submitScoreToLeaderboards("high_score", 120);
		sdk.incrementEvents("battles", 2);
		sdk.showAchievements();
		stage.settle();
		// The screen started last is the achievements screen.
		Intent achievements = stage.started.get(stage.started.size() - 1);
		assertTrue(achievements.getBooleanExtra("achievement.unlocked.first_win", false));
		assertEquals(5, achievements.getIntExtra("achievement.steps.collector", 0));
		sdk.showLeaderboards("high_score");
		stage.settle();
		assertEquals(120, stage.started.get(stage.started.size() - 1).getLongExtra("leaderboard.score.high_score", 0));
		// Games data is kept in shared preferences whose name ends with the signed-in account's
		// id.
		SharedPreferences games = app.getSharedPreferences("com.google.android.gms.games.standin."
				+ GoogleSignIn.getLastSignedInAccount(app).getId(), Context.MODE_PRIVATE);
		assertEquals(2, games.getLong("event.count.battles", 0));

		// the player does not load (no network): signed out and in again while the game is in the background,
		// the sign-in is told to the informal-login listener once its notice is closed
		stage.launch.nsNewClient_setInformalLoginListener("Game", "OnInformal");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is kept so it can be restored after the offline part.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		sdk.signInSilently();
		stage.settle();
		// Stopping the activity puts the game in the background, which is the case the informal
		// login is for.
		new Instrumentation().callActivityOnStop(stage.launch);
		stage.settle();
		shadowOf(cm).setActiveNetworkInfo(network);
		stage.pickGoogleAccount();
		stage.click(text("bind_switch_dialog_button4"));
		// Entry 1 is the method Unity is called with and entry 2 is the JSON message. The informal
		// one is the newest.
		List<String[]> messages = UnityStage.messagesSince(0);
		String[] informal = messages.get(messages.size() - 1);
		assertEquals("OnInformal", informal[1]);
		JSONObject json = new JSONObject(informal[2]);
		assertEquals("InformalLogin", json.getString("type"));
		assertEquals(uid, json.getString("uid"));

		// signed out, achievements are left alone
		sdk.npLogout();
		stage.launch.nsNewClient_AchievementUnlock("early_bird", -1);
		int shown = stage.started.size();
		sdk.showAchievements();
		stage.settle();
		assertEquals(shown, stage.started.size());
		assertFalse(games.contains("achievement.unlocked.early_bird"));
	}

	/** A start with the Play Store present where the player declines Google: a new guest, told to Unity. */
	private static UnityStage newGuest() throws Exception {
		UnityStage stage = new UnityStage().start();
		stage.declineGoogleSignIn();
		stage.launch.nsNewClient_Auth("Game", "OnAuth", "en");
		return stage;
	}

	/** The player answers the system's permission screen that the code started last. */
	private static void answerPermissions(UnityStage stage, String[] names, int result) throws Exception {
		// Names and results pair up by index. Only one result is given, so names must hold a
		// single permission.
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result });
		shadowOf(stage.launch).receiveResult(stage.lastStarted("android.content.pm.action.REQUEST_PERMISSIONS"),
				Activity.RESULT_OK, answer);
		stage.settle();
	}

	/** Binding from the account dialog: the bind prompt, its confirmation, then the player picks the Google account. */
	private static void bindGoogle(UnityStage stage) throws Exception {
		stage.launch.nsNewClient_switchAndBindAcc("Game", "OnAccount");
		stage.settle();
		stage.click(text("bind_switch_dialog_button2"));
		stage.click(text("bind_switch_dialog_button3"));
		stage.pickGoogleAccount();
	}

	/**
	 * Opens the account dialog, chooses switching, then picks the Google account.
	 */
	private static void switchToGoogle(UnityStage stage) throws Exception {
		stage.launch.nsNewClient_switchAndBindAcc("Game", "OnAccount");
		stage.settle();
		stage.click(text("bind_switch_dialog_button1"));
		stage.pickGoogleAccount();
	}

	/** Presses the close button at the right of a CustomDialog's title bar. */
	private static void closeDialog(UnityStage stage, String title) throws Exception {
		// Relies on the title's parent being the title bar, with the close button as its last
		// child.
		ViewGroup bar = (ViewGroup) find(title).get(0).getParent();
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		stage.settle();
	}

	/** Opens the Facebook dialog, presses its login button and lets the Facebook login screen log the player in. */
	private void loginFacebook(UnityStage stage) throws Exception {
		NPPlayGameSDK.getInstance().showNPFBDialog();
		stage.settle();
		// The Facebook dialog is the fragment tagged "dialog".
		View dialog = stage.launch.getFragmentManager().findFragmentByTag("dialog").getView();
		dialog.findViewById(NPUtil.getIDFromID(app, "login_button2")).performClick();
		stage.settle();
		Intent login = stage.started.get(stage.started.size() - 1);
		// The login intent is handed back as its own result data.
		shadowOf(stage.launch).receiveResult(login, Activity.RESULT_OK, login);
		stage.settle();
	}
}
