package chat.core.session;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.update.ProviderConfig;
import im.bridge.CcimBridge;
import platform.mobile.core.application.AppContext;

/**
 * Ends the IM session of the account.
 */
public final class LogoutHelper {
    private LogoutHelper() {
    }

    /**
     * Asks the IM provider to log out, which closes all of the account's connections.
     */
    public static void clearSession() {
        String provider = ProviderConfig.getInstance().getProviderGuid();
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        Map<String, String> params = new HashMap<>(1);
        params.put("method", "logout");
        CcimBridge.getInstance().invokeProvider(AppContext.getContext(), provider, "provider", "serverOperation", params, null);
    }
}
