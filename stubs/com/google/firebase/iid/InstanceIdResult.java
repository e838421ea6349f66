/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid, not served here): the install's
 * messaging token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

	/**
	 * Unlike Firebase's result, this stub has no getId.
	 */
	String getToken();
}
