/*
 * Turns text into a lower-case hex digest, with SHA-1 here and MD5 through the shared hex helper.
 */
package com.quaralia.app.bzt.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests.
 */
public class SHA1Util {

    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    public static String sha1(String text) {
        return hex("SHA-1", text);
    }

    static String hex(String algorithm, String text) {
        try {
            // Null text is hashed as the empty string; the bytes are always taken as UTF-8.
            byte[] digest = MessageDigest.getInstance(algorithm).digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending; byte -1 gives "ff"
                // and byte 10 gives "0a", so there are always two characters per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need not declare the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
