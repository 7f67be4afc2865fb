/*
 * Matches text against three patterns. Mobile numbers are checked after removing spaces and
 * hyphens; fixed-line numbers and e-mails are checked after trimming. Every check returns false
 * for null. The format methods return normalised text.
 */
package core.util.common;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks and formats phone numbers and e-mail addresses.
 */
public class PhoneValidator {
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * An optional area code (0 plus two or three digits, with an optional hyphen), seven or eight
     * digits, and an optional hyphen extension of up to six digits, for example
     * "010-12345678-123".
     */
    private static final Pattern FIXED_LINE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobile(String text) {
        // Separators are removed first, so "138-1234 5678" passes.
        return text != null && MOBILE.matcher(clean(text)).matches();
    }

    public static boolean isFixedLine(String text) {
        return text != null && FIXED_LINE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * A mobile or fixed-line number.
     */
    public static boolean isTelephone(String text) {
        return isMobile(text) || isFixedLine(text);
    }

    public static boolean isPhone(String text) {
        return isTelephone(text);
    }

    /**
     * "13812345678" → "138 1234 5678".
     */
    public static String formatMobile(String text) {
        String s = clean(text);
        // Only the length is checked, not the mobile pattern. Any other length, including null
        // input, returns the text unchanged.
        return s.length() == 11 ? s.substring(0, 3) + " " + s.substring(3, 7) + " " + s.substring(7) : text;
    }

    public static String formatPhone(String text) {
        // A non-mobile number is returned trimmed, and null becomes "".
        return isMobile(text) ? formatMobile(text) : text == null ? "" : text.trim();
    }

    public static String formatEmail(String text) {
        return text == null ? "" : text.trim().toLowerCase();
    }

    private static String clean(String text) {
        // Removes every whitespace character and hyphen, and turns null or empty text into "".
        return TextUtils.isEmpty(text) ? "" : text.replaceAll("[\\s-]", "");
    }
}
