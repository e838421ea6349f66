package com.aldatia.niceplaytoollist;

/**
 * Bundle keys of the tool list's results (NPToolList.getWebAccountLogin).
 */
public enum AldaTiaToolKeys {
	/**
	 * The constants' names are the Bundle keys, so renaming one changes the key callers read.
	 */
	Account, Password
}
