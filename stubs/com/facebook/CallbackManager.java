/*
 * Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not served here): takes the activity results
 * of Facebook's screens (the login) and hands each to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

	/** True when a registered callback took the result. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
