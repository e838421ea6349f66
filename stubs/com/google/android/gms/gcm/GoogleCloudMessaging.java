/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms.gcm, needs the Play services
 * app): only the token scope that InstanceID.getToken is asked for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	/** The scope of a token that lets the push server send messages to this app. */
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
