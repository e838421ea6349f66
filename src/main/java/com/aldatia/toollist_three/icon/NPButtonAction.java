package com.aldatia.toollist_three.icon;

/**
 * The menu button data of this package's NPToolImageButton: the same as niceplaytoollist's.
 */
public class NPButtonAction extends com.aldatia.niceplaytoollist.NPButtonAction {
}
