/*
 * Stand-in for the Facebook SDK's FacebookException (the Facebook SDK is not served here): an error of a Facebook
 * call, such as a login answered without an account.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
