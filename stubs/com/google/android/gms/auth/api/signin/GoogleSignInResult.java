/*
 * Stand-in for Google sign-in's GoogleSignInResult (needs the Play services app): the outcome read from the
 * sign-in Intent's result (see Auth.GoogleSignInApi).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

	private final Status status;

	public GoogleSignInResult(Status status) {
		this.status = status;
	}

	/** True when the result picked an account. */
	public boolean isSuccess() {
		return status.isSuccess();
	}
}
