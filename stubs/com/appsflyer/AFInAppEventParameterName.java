/*
 * Stand-in for AppsFlyer's AFInAppEventParameterName (com.appsflyer, not served here): the in-app event parameter
 * names the SDK uses.
 */
package com.appsflyer;

public class AFInAppEventParameterName {
	public static final String CONTENT_ID = "af_content_id";
	public static final String CONTENT_TYPE = "af_content_type";
	public static final String CURRENCY = "af_currency";
	public static final String REVENUE = "af_revenue";
}
