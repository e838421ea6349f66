package com.aldatia.toollist_three.tool;

/**
 * The tool list's custom dialog: the board and VIP tabs hold one as a field; it is the tool list's
 * NPDialogFragment.
 */
public class NPToolCustomDialog extends NPDialogFragment {
}
