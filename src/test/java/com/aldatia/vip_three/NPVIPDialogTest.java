package com.aldatia.vip_three;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldatia.authclient_three.LocalData;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.gameserver.ToolListRoutes;
import com.aldatia.gameserver.VipRoutes;
import com.aldatia.sdk.android.UnityStage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The VIP popup through LaunchActivity.nsNewClient_VIPDialog: VVIP phone binding (mode 0), Gold VIP
 * (mode 1), "don't show today", and the codes the game gets for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NPVIPDialogTest {

	private UnityStage stage;
	private String uid;
	/**
	 * The count of Unity messages right after sign-in; codes() reads only messages from here on,
	 * so the sign-in's own messages never count.
	 */
	private int since;

	@Before
	public void signIn() throws Exception {
		AuthRoutes.privacySwitch = 0;
		stage = new UnityStage().start();
		uid = LocalData.getNPUid(stage.launch, true);
		// An empty uid means the start did not sign in, and none of the VIP routes would find the
		// player.
		assertFalse("signed in", uid.isEmpty());
		// Callback messages go to VIPObject, apart from the popup's VIPGame, so codes() can tell
		// the two apart.
		stage.run("nsNewClient_ToollistVIPCallback VIPObject OnToollistVIP");
		since = UnityPlayer.messages.size();
	}

	@Test
	public void vvipPhoneBindingEndsWithCodeOne() throws Exception {
		// Membership is keyed by the signed-in uid, so this player counts as VVIP.
		VipRoutes.vvipMembers.add(uid);
		stage.run("nsNewClient_VIPDialog VIPGame OnVIP 2");
		stage.click("Bind now");
		// The phone field's hint is a sample number, and the same number is typed in.
		type("912345678", "912345678");
		stage.click("Send code");
		// The code the server issued for this uid is read back, as the player would read it from
		// the message.
		type("Code", ToolListRoutes.lastCode(uid));
		stage.click("Verify code");
		stage.click("Next");
		type("LINE id", "line-vip-1");
		stage.click("Send");

		// The popup's game object got two codes and the callback got one.
		assertEquals(Arrays.asList(10, 1), codes("VIPGame"));
		assertEquals(Arrays.asList(1), codes("VIPObject"));
		assertEquals("line-vip-1", VipRoutes.communicationIds.get(uid));
		stage.click("Close");
		// Bound players are not asked again.
		stage.run("nsNewClient_VIPDialog VIPGame OnVIP 2");
		// Codes accumulate from since, so the list still holds the first run's 10 and 1 ahead of
		// the second run's codes.
		assertEquals(Arrays.asList(10, 1, -1, -102), codes("VIPGame"));
	}

	@Test
	public void goldVipOpensItsPageAndDontShowTodayHoldsThePopupBack() throws Exception {
		VipRoutes.goldMembers.add(uid);
		stage.run("nsNewClient_VIPDialog VIPGame OnVIP 1");
		// Ticked before leaving the popup, so today's date is stored for the player.
		stage.click("Don't show again today");
		stage.click("See Gold VIP");

		Intent web = stage.started.get(stage.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The Gold VIP page opens as an ACTION_VIEW intent with this path.
		assertEquals("/VIP/Gold", web.getData().getPath());
		// The stored date uses the same yyyy-MM-dd form as today's date, which is how the popup is
		// held back for the rest of the day.
		assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), LocalData.getVIPDate(stage.launch, true));
		stage.run("nsNewClient_VIPDialog VIPGame OnVIP 1");
		assertEquals(Arrays.asList(10, -1, -98), codes("VIPGame"));
	}

	@Test
	public void serverAnswersBecomeErrorCodes() throws Exception {
		// Neither VVIP nor Gold VIP.
		stage.run("nsNewClient_VIPDialog VIPGame OnVIP 2");
		// A server that answers with another status (here: maintenance).
		GameServer.route("/api/VIPMember/GetVIPMemberQualifications", request -> "{\"code\":\"-3\",\"msg\":\"maintain\"}");
		// install() puts the regular routes back in finally, even if the call throws, so later
		// tests meet the normal server.
		try {
			stage.run("nsNewClient_VIPDialog VIPGame OnVIP 2");
		} finally {
			VipRoutes.install();
		}
		// -99 comes from the non-member run and -100 from the run answered with status -3.
		assertEquals(Arrays.asList(-99, -100), codes("VIPGame"));
	}

	/**
	 * Keeps, in order, the code field of each message since sign-in that went to the given game
	 * object; message[0] is the game object and message[2] the JSON.
	 */
	private List<Integer> codes(String gameObject) throws Exception {
		List<Integer> codes = new ArrayList<Integer>();
		for (String[] message : UnityStage.messagesSince(since)) {
			if (message[0].equals(gameObject)) {
				codes.add(new JSONObject(message[2]).getInt("code"));
			}
		}
		return codes;
	}

	/** Types into the shown field whose hint is the given one. */
	private void type(String hint, String text) throws Exception {
		List<View> views = new ArrayList<View>();
		for (View root : UnityStage.windows()) {
			collect(root, views);
		}
		// Walks backwards, so the last collected match, in the newest window, wins over an earlier
		// field with the same hint.
		for (int i = views.size() - 1; i >= 0; i--) {
			View view = views.get(i);
			if (view instanceof EditText && view.isShown() && hint.equals(String.valueOf(((EditText) view).getHint()))) {
				((EditText) view).setText(text);
				return;
			}
		}
		// No shown EditText carries this hint.
		throw new IllegalStateException("no field with hint " + hint);
	}

	/**
	 * Pre-order walk: a view is added before its children, in child order.
	 */
	private static void collect(View view, List<View> into) {
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
