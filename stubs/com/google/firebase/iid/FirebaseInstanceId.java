/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase.iid, not served here): the default
 * Firebase app's install id and messaging token. Both are made at random on first request and kept for the run of
 * the app (a new run may get a new token, as the library's tokens may rotate). Needs FirebaseApp.initializeApp
 * first, as the library does.
 */
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final String id = random(8);
	private final String token = id + ":" + random(32);

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		FirebaseApp.getInstance();
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}

	private static String random(int size) {
		byte[] bytes = new byte[size];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
