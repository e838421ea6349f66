/*
 * Stand-in for the Facebook SDK's AccessToken (the Facebook SDK is not served here): the token of the Facebook
 * login, kept for the running app as the current one (LoginManager sets and clears it). A change is told to the
 * AccessTokenTrackers that are tracking.
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(permissions);
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = currentAccessToken;
		// Held in memory only; the Facebook SDK also stores it across app restarts.
		currentAccessToken = accessToken;
		AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
