/*
 * Stand-in for Google sign-in's GoogleSignIn (needs the Play services app). There is one stand-in Google account
 * per install: its id is made at random on first use and kept in the app's own preferences, as is whether it is
 * signed in (like the real library, which remembers the last signed-in account). Signing in goes through the
 * Intent of GoogleSignInClient.getSignInIntent(): it carries the account that the account picker would offer;
 * giving that Intent back to onActivityResult as the result picks the account, any other result (a plain Intent)
 * is a cancel.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class GoogleSignIn {

	static final String PREFS = "com.google.android.gms.auth.api.signin.standin";
	private static final String KEY_ACCOUNT_ID = "account_id";
	private static final String KEY_SIGNED_IN = "signed_in";
	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";

	/** The app's context, kept by getClient for the calls that get none (getSignedInAccountFromIntent). */
	private static Context appContext;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		appContext = activity.getApplicationContext();
		return new GoogleSignInClient(appContext);
	}

	/** The account that signed in last and has not signed out, or null. */
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.getBoolean(KEY_SIGNED_IN, false)) {
			return null;
		}
		return new GoogleSignInAccount(accountId(context));
	}

	/**
	 * The account picked in the sign-in Intent's result, which from now on is the signed-in one; a result without
	 * an account fails with SIGN_IN_CANCELLED (12501).
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
		// Without an earlier getClient, this fails as a cancel here; the real library needs no
		// client first.
		if (id == null || appContext == null || !id.equals(accountId(appContext))) {
			return Tasks.forException(new ApiException(new Status(12501)));
		}
		setSignedIn(appContext, true);
		return Tasks.forResult(new GoogleSignInAccount(id));
	}

	static Intent signInIntent(Context context) {
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.setPackage("com.google.android.gms");
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId(context));
		return intent;
	}

	static Task<GoogleSignInAccount> silentSignIn(Context context) {
		GoogleSignInAccount account = getLastSignedInAccount(context);
		if (account == null) {
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		}
		return Tasks.forResult(account);
	}

	static void setSignedIn(Context context, boolean signedIn) {
		prefs(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 21 random digits, like a Google account id, made once per install. */
	private static synchronized String accountId(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString(KEY_ACCOUNT_ID, null);
		if (id == null) {
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder("1");
			for (int i = 0; i < 20; i++) {
				sb.append(random.nextInt(10));
			}
			id = sb.toString();
			prefs.edit().putString(KEY_ACCOUNT_ID, id).commit();
		}
		return id;
	}
}
