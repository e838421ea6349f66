/*
 * Stand-in for the Facebook SDK's GraphResponse (the Facebook SDK is not served here): the answer to a GraphRequest;
 * its JSON goes to the callback beside it.
 */
package com.facebook;

public class GraphResponse {

	GraphResponse() {
	}
}
