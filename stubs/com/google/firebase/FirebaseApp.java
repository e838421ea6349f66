/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase, not served here): the default Firebase app of this
 * process and its options, once it is set up.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

	private static FirebaseApp defaultApp;

	private final FirebaseOptions options;

	private FirebaseApp(FirebaseOptions options) {
		this.options = options;
	}

	public static synchronized List<FirebaseApp> getApps(Context context) {
		List<FirebaseApp> apps = new ArrayList<FirebaseApp>();
		if (defaultApp != null) {
			apps.add(defaultApp);
		}
		return apps;
	}

	public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		if (defaultApp != null) {
			throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
		}
		defaultApp = new FirebaseApp(options);
		return defaultApp;
	}

	/** The default app; throws when none was set up. */
	public static synchronized FirebaseApp getInstance() {
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
		}
		return defaultApp;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
