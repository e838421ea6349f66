/*
 * Stand-in for Google sign-in's GoogleSignInAccount (needs the Play services app): the signed-in Google account.
 * The stand-in account of this install: a numeric id made at random on first use and kept in the app's own
 * preferences (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String id;

	GoogleSignInAccount(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
