/*
 * Stores the fingerprint-lock switch as "1" or "0" in AppConfig. Only the exact string "1" reads
 * as enabled, so a missing value means off.
 */
package e.framework.ui.lock.finger.util;

import core.config.AppConfig;

/**
 * The fingerprint-lock switch (config "frm_lockfinger_enabled").
 */
public final class FingerprintHelper {
    public static final String KEY = "frm_lockfinger_enabled";

    private FingerprintHelper() {
    }

    public static boolean isEnabled() {
        return "1".equals(AppConfig.getString(KEY));
    }

    public static void setEnabled(boolean enabled) {
        AppConfig.setConfigValue(KEY, enabled ? "1" : "0");
    }
}
