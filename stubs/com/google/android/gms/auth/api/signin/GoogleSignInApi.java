/*
 * Stand-in for Google sign-in's GoogleSignInApi (needs the Play services app), reached as Auth.GoogleSignInApi.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

	/** The outcome of the sign-in Intent's result: success when it carries this install's account. */
	GoogleSignInResult getSignInResultFromIntent(Intent data);
}
