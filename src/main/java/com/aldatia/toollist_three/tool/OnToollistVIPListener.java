package com.aldatia.toollist_three.tool;

/**
 * The game's callback for the tool list's VIP binding: code 1 when the binding succeeded.
 */
public interface OnToollistVIPListener {
	/**
	 * Only code 1 means the binding succeeded.
	 */
	void onEvent(int code, String vipLevel);
}
