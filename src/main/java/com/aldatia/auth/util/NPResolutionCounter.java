package com.aldatia.auth.util;

/**
 * The SDK's name for the tool list's screen geometry; the sizes are worked out in
 * com.aldatia.toollist_three.tool.NPResolutionCounter.
 */
public class NPResolutionCounter extends com.aldatia.toollist_three.tool.NPResolutionCounter {
}
