/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase, not served here): the Firebase apps set up in this
 * process, each with its name and options. The first one set up is the default app.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

	public static final String DEFAULT_APP_NAME = "[DEFAULT]";

	private static final List<FirebaseApp> apps = new ArrayList<FirebaseApp>();

	private final Context context;
	private final String name;
	private final FirebaseOptions options;

	private FirebaseApp(Context context, String name, FirebaseOptions options) {
		this.context = context;
		this.name = name;
		this.options = options;
	}

	public static List<FirebaseApp> getApps(Context context) {
		synchronized (apps) {
			return new ArrayList<FirebaseApp>(apps);
		}
	}

	public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		return initializeApp(context, options, DEFAULT_APP_NAME);
	}

	public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
		synchronized (apps) {
			for (FirebaseApp app : apps) {
				if (app.name.equals(name)) {
					throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
				}
			}
			FirebaseApp app = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context, name, options);
			apps.add(app);
			return app;
		}
	}

	/** The default app; throws when none was set up. */
	public static FirebaseApp getInstance() {
		synchronized (apps) {
			for (FirebaseApp app : apps) {
				if (app.name.equals(DEFAULT_APP_NAME)) {
					return app;
				}
			}
		}
		throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
	}

	public Context getApplicationContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
