/*
 * Signs in through UnityStage against the in-memory game server and taps the floating tool-list
 * icon, checking which activity the tap starts. By default the tap opens the tool list; once the
 * server offers only the chat room, it opens the chat room with the role set in NPChatBuilder. The
 * icon is found by view id in the shown windows and tapped with a synthetic down/up pair.
 */
package com.aldatia.toollist_three.icon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldatia.authclient_three.NPChatBuilder;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.chat_three.NPChatActivity;
import com.aldatia.gameserver.AuthRoutes;
import com.aldatia.gameserver.GameServer;
import com.aldatia.sdk.android.UnityStage;
import com.aldatia.toollist_three.main.NPToolListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating tool-list icon that the SDK shows after sign-in when the tool-list state is on. */
@RunWith(RobolectricTestRunner.class)
public class NPToolListIconTest {

	@After
	public void tearDown() {
		// Puts the server's privacy flag and its tool-list and chat-room switches back to their
		// defaults for other tests.
		AuthRoutes.reset();
	}

	@Test
	public void iconOpensTheToolListOrTheChatRoomWithItsChannels() throws Exception {
		GameServer.start();
		AuthRoutes.reset();
		// Off, so the start signs in without a consent dialog and the icon can appear.
		AuthRoutes.privacySwitch = 0;
		UnityStage stage = new UnityStage().start();
		tapIcon(stage); // the first tap folds the pop-up form into the button
		tapIcon(stage);
		assertEquals(NPToolListActivity.class.getName(), lastStarted(stage).getComponent().getClassName());

		// a game that offers the chat room alone: the icon opens it with the game's channels
		AuthRoutes.toollistFunction = 0;
		AuthRoutes.chatroomFunction = 1;
		NPPlayGameSDK.getInstance().initNPChat(new NPChatBuilder("S7", "Hero", "World chat", true, 20)
				.setFirstChannel("np_chat_send", "np_chat_logout", "World"));
		// LaunchActivity starts again with the changed server switches and chat setup in place.
		stage = new UnityStage().start();
		tapIcon(stage);
		Intent chat = lastStarted(stage);
		assertEquals(NPChatActivity.class.getName(), chat.getComponent().getClassName());
		// The role name given to NPChatBuilder reaches the chat room as the RoleName extra.
		assertEquals("Hero", chat.getStringExtra("RoleName"));
	}

	private static void tapIcon(UnityStage stage) throws Exception {
		View icon = null;
		for (View root : UnityStage.windows()) {
			// The icon is the view with id 106; when several windows hold one, the last window in
			// the list wins.
			if (root.findViewById(106) != null) {
				icon = root.findViewById(106);
			}
		}
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 40 ms apart make a tap rather than a drag.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 5, 5, 0));
		// Settling lets UnityStage record the activity the tap started before lastStarted reads
		// it.
		stage.settle();
	}

	private static Intent lastStarted(UnityStage stage) {
		// The last intent this stage saw started; it throws when nothing was started.
		return stage.started.get(stage.started.size() - 1);
	}
}
