/*
 * Declares one public static final int constant, stat_sys_third_app_notify, and nothing else.
 */
package com.quaralia.meizu;

public final class R$drawable {
    public static final int stat_sys_third_app_notify = 2131231172;
}
