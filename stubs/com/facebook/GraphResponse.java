/*
 * Stand-in for the Facebook SDK's GraphResponse (the Facebook SDK is not served here): the answer to a GraphRequest;
 * its JSON goes to the callback beside it.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
