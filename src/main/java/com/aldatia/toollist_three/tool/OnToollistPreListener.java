package com.aldatia.toollist_three.tool;

/**
 * The game's callback for the tool list's pre-registration page. The page keeps it but calls no
 * method of it, so it declares none.
 */
public interface OnToollistPreListener {
}
