package frame.base.security;

import com.quaralia.app.bzt.util.BztCommomUtil;

/**
 * One-way encoding of a PIN before it is stored or compared.
 */
public class EncryptUtil {

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String encrypt(String text) {
        return BztCommomUtil.EncoderByMd5(text);
    }
}
