/*
 * Stand-in for AppsFlyer's AFInAppEventType (com.appsflyer, not served here): the in-app event names the SDK uses.
 */
package com.appsflyer;

public class AFInAppEventType {
	public static final String PURCHASE = "af_purchase";
}
