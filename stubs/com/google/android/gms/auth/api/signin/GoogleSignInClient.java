/*
 * Stand-in for Google sign-in's GoogleSignInClient (needs the Play services app): signs this install's stand-in
 * account in and out (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	/** Succeeds with the account while it is signed in; otherwise fails with SIGN_IN_REQUIRED (4). */
	public Task<GoogleSignInAccount> silentSignIn() {
		return GoogleSignIn.silentSignIn(context);
	}

	/** The account picker's Intent, to start for a result; it offers this install's account. */
	public Intent getSignInIntent() {
		return GoogleSignIn.signInIntent(context);
	}

	public Task<Void> signOut() {
		GoogleSignIn.setSignedIn(context, false);
		return Tasks.forResult(null);
	}
}
