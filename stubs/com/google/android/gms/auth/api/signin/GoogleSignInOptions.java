/*
 * Stand-in for Google sign-in's GoogleSignInOptions (needs the Play services app): what a sign-in asks for. The
 * stand-in sign-in asks for nothing beyond the account, so the options only travel with the client.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	/** Sign-in for Play Games: the account and its games player. */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {
		public Builder(GoogleSignInOptions options) {
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
