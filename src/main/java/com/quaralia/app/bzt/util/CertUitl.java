package com.quaralia.app.bzt.util;

import com.renlelio.mkey.sof.mkey.MKeyWithPin;

/**
 * Certificate SDK objects shared between MainActivity and the mobile-shield JS API.
 */
public class CertUitl {
    /**
     * The initialised SDK entry (set by MainActivity).
     */
    public static MKeyWithPin mKeyWithoutPinCache;
    /**
     * The PIN entered last.
     */
    public static String pin;
}
