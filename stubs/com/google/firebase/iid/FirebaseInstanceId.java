/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase.iid, not served here): the default
 * Firebase app's install id and messaging token. Both are made at random on first request and kept in the app's own
 * preferences (so per install). Needs FirebaseApp.initializeApp first, as the library does.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

	private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceId";

	private final Context context;

	private FirebaseInstanceId(Context context) {
		this.context = context;
	}

	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
	}

	public Task<InstanceIdResult> getInstanceId() {
		final String id = value("id", 8);
		final String token = id + ":" + value("token", 32);
		return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getToken() {
				return token;
			}
		});
	}

	private String value(String key, int size) {
		synchronized (FirebaseInstanceId.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String value = prefs.getString(key, null);
			if (value == null) {
				byte[] bytes = new byte[size];
				new SecureRandom().nextBytes(bytes);
				value = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				prefs.edit().putString(key, value).commit();
			}
			return value;
		}
	}
}
