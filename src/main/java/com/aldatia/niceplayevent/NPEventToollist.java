package com.aldatia.niceplayevent;

/**
 * Names of the tool list's own events; AldaTiaEvent sends the stacked events at once when one of
 * them is stacked.
 */
public class NPEventToollist {
    /**
     * These strings are sent as the EventCommand, so changing one changes what the server
     * receives.
     */
    public static final String EVENT_NAME_TOOLLIST_OPEN = "EventToollistOpen";
    public static final String EVENT_NAME_TOOLLIST_CLOSE = "EventToollistClose";
}
