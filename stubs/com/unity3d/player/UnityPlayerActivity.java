/*
 * Stand-in for Unity's UnityPlayerActivity (the engine is not rebuilt): a plain Activity that makes itself
 * UnityPlayer.currentActivity, as Unity's own activity does before the game calls into Java.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
