package com.aldatia.niceplayevent;

import com.aldatia.asniceplayfcmclient.NPFirebaseLocalData;

/**
 * The event logger's name for the local store: the user uid it reads and saves is
 * NPFirebaseLocalData's, with the same prefs keys.
 */
public class Saveaccountandpassword extends NPFirebaseLocalData {
}
