/*
 * Builds a chat setup with two channels, registers it with NPPlayGameSDK.initNPChat, and starts
 * NPChatActivity under Robolectric with the builder's bundle as intent extras. It checks that one
 * tab appears per channel. It then types into the first fragment's message box and clicks send,
 * and expects one list row whose text is the message and whose user is the builder's user name.
 * The main looper is idled after setup and after the click so posted UI work runs before the views
 * are read.
 */
package com.aldatia.chat_three;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatia.authclient_three.NPChatBuilder;
import com.aldatia.authclient_three.NPPlayGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat room: initNPChat's settings open NPChatActivity with one tab a channel; a sent message is listed. */
@RunWith(RobolectricTestRunner.class)
public class NPChatActivityTest {

	/** The game's builder; the SDK hands its bundle to the chat room as the intent's extras. */
	static class GameChat extends NPChatBuilder {
		GameChat() {
			// "Hero" is the name the test later expects in the sent message's user field.
			super("S7", "Hero", "World chat", true, 20);
		}

		/**
		 * Gives the test getChatBundle's result so the activity is started with extras built from
		 * this same setup.
		 */
		Bundle bundle() {
			return getChatBundle();
		}
	}

	@Test
	public void channelTabsAndASentMessageIsListed() throws Exception {
		GameChat chat = new GameChat();
		chat.setFirstChannel("np_chat_send", "np_chat_logout", "World").setSecondChannel("np_chat_send", "np_chat_logout", "Guild")
				.setSecondChannelBranch("Guild A", "g1");
		// The same builder is registered with the SDK here and bundled into the activity's intent
		// below.
		NPPlayGameSDK.getInstance().initNPChat(chat);

		NPChatActivity room = Robolectric.buildActivity(NPChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NPChatActivity.class).putExtras(chat.bundle())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Views are found by resource name through id(). Two channels give two tab children, and
		// the second child's label is the second channel's name.
		LinearLayout tabs = (LinearLayout) room.findViewById(id(room, "tab_linearlayout"));
		assertEquals(2, tabs.getChildCount());
		assertEquals("Guild", ((TextView) tabs.getChildAt(1).findViewById(id(room, "tab_txt"))).getText().toString());

		// Fragment 0 is taken as the first channel's page, which holds the message box, the send
		// button and the message list.
		View world = room.getSupportFragmentManager().getFragments().get(0).getView();
		((EditText) world.findViewById(id(room, "edittext_chat_message"))).setText("hello guild");
		world.findViewById(id(room, "button_open_channel_chat_send")).performClick();
		// Idling again lets any work the click posted to the main thread run before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) world.findViewById(id(room, "list_of_messages"));
		assertEquals(1, list.getAdapter().getCount());
		// Passing a null convertView makes the adapter build a fresh row for position 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hello guild", ((TextView) row.findViewById(id(room, "message_text"))).getText().toString());
		assertEquals("Hero", ((TextView) row.findViewById(id(room, "message_user"))).getText().toString());
	}

	/**
	 * getIdentifier looks the id up by name in the activity's package and returns 0 when no such
	 * name exists.
	 */
	private static int id(NPChatActivity room, String name) {
		return room.getResources().getIdentifier(name, "id", room.getPackageName());
	}
}
