/*
 * Stand-in for Google sign-in's Auth entry point (needs the Play services app): Auth.GoogleSignInApi reads the
 * sign-in Intent's result, which succeeds when it carries this install's account (see signin.GoogleSignIn).
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		@Override
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			if (task.isSuccessful()) {
				return new GoogleSignInResult(Status.RESULT_SUCCESS);
			}
			return new GoogleSignInResult(((ApiException) task.getException()).getStatus());
		}
	};

	private Auth() {
	}
}
