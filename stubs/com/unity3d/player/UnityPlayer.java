/*
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt). It keeps the current activity and hands every
 * UnitySendMessage to whoever plays Unity's part: the example prints them, tests read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Whoever plays Unity: told of each message as it is sent. */
	public interface MessageReceiver {
		void onMessage(String gameObject, String method, String message);
	}

	public static MessageReceiver receiver;

	/** Every message sent so far, as {gameObject, method, message}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
		}
		// This runs on the caller's thread; Unity delivers on its own.
		if (receiver != null) {
			receiver.onMessage(gameObject, method, message);
		}
	}
}
