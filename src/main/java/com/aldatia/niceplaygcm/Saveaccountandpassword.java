package com.aldatia.niceplaygcm;

import com.aldatia.asniceplayfcmclient.NPFirebaseLocalData;

/**
 * The push helpers' name for the local store: every member they call (registration id,
 * notification count, history and alarm codes) is NPFirebaseLocalData's, with the same prefs keys.
 */
public class Saveaccountandpassword extends NPFirebaseLocalData {
}
