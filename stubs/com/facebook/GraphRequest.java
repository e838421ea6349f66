/*
 * Stand-in for the Facebook SDK's GraphRequest (the Facebook SDK is not served here): the "me" request of the
 * logged-in stand-in user. The stand-in Graph API knows the user by the token's user id; its name is
 * "Facebook User " and the id's last four digits. Only the asked "fields" are given back; the answer comes on the
 * main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = new JSONObject();
		String userId = accessToken.getUserId();
		String fields = parameters.getString("fields", "id,name");
		try {
			for (String field : fields.split(",")) {
				if (field.trim().equals("id")) {
					me.put("id", userId);
				} else if (field.trim().equals("name")) {
					me.put("name", "Facebook User " + userId.substring(userId.length() - 4));
				}
			}
		} catch (JSONException e) {
			throw new FacebookException(e.toString());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
