package com.quaralia.app.bzt.util;

/**
 * Helpers for the certificate-app integration.
 */
public class BztCommomUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String EncoderByMd5(String text) {
        return SHA1Util.hex("MD5", text);
    }
}
