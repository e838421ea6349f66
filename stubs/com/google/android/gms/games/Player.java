/*
 * Stand-in for Play Games' Player (needs the Play services app): the games player of the signed-in stand-in
 * account (see PlayersClient).
 */
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {

	String getPlayerId();

	String getDisplayName();

	Uri getIconImageUri();
}
