/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.util;

import java.util.Arrays;
import java.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Codec {

    /**
     * Decodes Base64 text, ignoring white space; throws IllegalArgumentException on anything else.
     */
    public static byte[] decodeBase64(String text) {
        return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }

    /**
     * Encodes the first length bytes (all of them when length is null).
     */
    public static String encodeBase64(byte[] data, Integer length) {
        int n = length == null ? data.length : Math.min(length, data.length);
        return Base64.getEncoder().encodeToString(Arrays.copyOf(data, n));
    }
}
