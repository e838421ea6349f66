/*
 * Shared string keys for stored values such as a first-run flag, monthly mode, coin total and
 * payload; the private constructor throws, so no instance can be made.
 */
package com.aldatia.niceplayonestorebilling;

public class AppConstant {

    public static final String KEY_IS_FIRST = "IS_FIRST";
    public static final String KEY_MODE_MONTHLY = "MODE_MONTHLY";
    public static final String KEY_TOTAL_COIN = "TOTAL_COIN";
    public static final String KEY_PAYLOAD = "PAYLOAD";

    private AppConstant() {
        throw new IllegalAccessError("Utility class");
    }
}
