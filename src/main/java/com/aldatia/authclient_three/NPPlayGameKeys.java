package com.aldatia.authclient_three;

/**
 * Keys of the result bundles handed to onNPServiceListener, and the two stored AuthPosition
 * values (GOOGLE, ALDATIA). Always used through toString().
 */
public enum NPPlayGameKeys {
	/**
	 * The constant names are the stored and bundled text, so renaming one changes that text.
	 */
	GOOGLE,
	ALDATIA,
	NPGameUid,
	TOKEN,
	IsGooglePlayBinding,
	IsFacebookBinding,
	DISPLAYNAME,
	ICONIMAGEURL,
	REWARD
}
