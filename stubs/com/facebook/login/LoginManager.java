/*
 * Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not served here). There is one stand-in Facebook
 * user per install: its id is made at random on first login and kept in the app's own preferences. Logging in
 * starts the login screen's Intent for a result (request code 64206); that Intent carries the user the screen would
 * log in. Given back to the CallbackManager as an OK result it logs that user in (a new token, with the asked read
 * permissions, for 60 days, becomes the current one and the callback gets onSuccess); a cancelled result gets
 * onCancel, and an OK result without a user gets onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {

	private static final int LOGIN_REQUEST_CODE = 64206;
	private static final String PREFS = "com.facebook.login.standin";
	private static final String EXTRA_USER_ID = "com.facebook.standin.USER_ID";
	private static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
	private static final long TOKEN_LIFE_MS = 60L * 24 * 60 * 60 * 1000;

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
					return true;
				}
				String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
				if (resultCode != Activity.RESULT_OK || userId == null) {
					callback.onError(new FacebookException("Login failed: no user in the result"));
					return true;
				}
				// Every asked permission counts as granted here; the real SDK keeps only those the
				// user granted.
				AccessToken token = new AccessToken(newToken(), userId,
						new HashSet<String>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)),
						new Date(System.currentTimeMillis() + TOKEN_LIFE_MS));
				AccessToken.setCurrentAccessToken(token);
				callback.onSuccess(new LoginResult(token));
				return true;
			}
		});
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.standin.LOGIN");
		intent.putExtra(EXTRA_USER_ID, userId(fragment.getActivity()));
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	/**
	 * Only the token is cleared here; the real logOut also clears the current Profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** 16 random digits, like a Facebook app-scoped user id, made once per install. */
	private static synchronized String userId(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("user_id", null);
		if (id == null) {
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder("1");
			for (int i = 0; i < 15; i++) {
				sb.append(random.nextInt(10));
			}
			id = sb.toString();
			prefs.edit().putString("user_id", id).commit();
		}
		return id;
	}

	private static String newToken() {
		byte[] bytes = new byte[24];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder("EAA");
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
