/*
 * Declares one public static final int constant, system_default_channel, and nothing else.
 */
package com.quaralia.oppo;

public final class R$string {
    public static final int system_default_channel = 2131755958;
}
