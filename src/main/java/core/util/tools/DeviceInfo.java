package core.util.tools;

import frame.platform.core.util.device.InputMethodUtils;
import platform.mobile.core.application.AppContext;

/**
 * Device facts that need no context from the caller.
 */
public class DeviceInfo {
    /**
     * The id the app reports for this device (the same one sent at login).
     */
    public static String getDeviceId() {
        return InputMethodUtils.getDeviceId(AppContext.getContext());
    }
}
