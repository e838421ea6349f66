/*
 * Stand-in for Instance ID's InstanceID (com.google.android.gms.iid, needs the Play services app): hands out this
 * install's token for a sender and scope. A token is made at random on first request, kept in the app's own
 * preferences (so per install), and given again until deleteToken.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

	private static final String PREFS = "com.google.android.gms.iid.InstanceID";

	private final Context context;

	private InstanceID(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		return getToken(authorizedEntity, scope, null);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
			throw new IOException("INVALID_PARAMETERS");
		}
		synchronized (InstanceID.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String key = authorizedEntity + "|" + scope;
			String token = prefs.getString(key, null);
			if (token == null) {
				byte[] bytes = new byte[32];
				new SecureRandom().nextBytes(bytes);
				token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				prefs.edit().putString(key, token).commit();
			}
			return token;
		}
	}

	public void deleteToken(String authorizedEntity, String scope) throws IOException {
		synchronized (InstanceID.class) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(authorizedEntity + "|" + scope).commit();
		}
	}
}
