package e.framework.ui.lock.pattern.util;

import android.text.TextUtils;

import core.config.AppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The local gesture lock of the security settings: its switch (config "frm_gesture_enabled") and its pattern,
 * kept as a SHA-256 hash (config "frm_gesture_password"). It is not the platform's gesture-password flag
 * (GesturePasswordUtil), which sends the splash to the main-status page instead of navigateNext.
 */
public final class GestureHelper {
    public static final String KEY = "frm_gesture_password";
    public static final String KEY_ENABLED = "frm_gesture_enabled";

    private GestureHelper() {
    }

    public static boolean isEnabled() {
        return "1".equals(AppConfig.getString(KEY_ENABLED));
    }

    public static void setEnabled(boolean enabled) {
        AppConfig.setConfigValue(KEY_ENABLED, enabled ? "1" : "0");
    }

    public static boolean hasPassword() {
        return !TextUtils.isEmpty(AppConfig.getString(KEY));
    }

    public static boolean checkPassword(String pattern) {
        return hasPassword() && TextUtils.equals(AppConfig.getString(KEY), hash(pattern));
    }

    public static void savePassword(String pattern) {
        AppConfig.setConfigValue(KEY, hash(pattern));
    }

    public static String hash(String pattern) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pattern.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
