/*
 * Stand-in for Play services' GoogleApiAvailability (play-services-base, which checks the Play services app on the
 * device). The services the SDK uses are stand-ins in this build, so they count as available. The rest (the
 * version code, which errors a user can resolve) is the real GoogleApiAvailabilityLight's.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	GoogleApiAvailability() {
	}

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	@Override
	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
