// Stand-in for the OPPO push SDK (a service of the device): the members PushManager calls.
package app.core.oppo;

import android.content.Context;
import android.text.TextUtils;

import app.core.push.device.VendorChecker;

import java.util.UUID;

/**
 * The push service is there only on an OPPO device; it registers an app that gives its key and secret.
 */
public class OppoPushClient {
    private static final OppoPushClient INSTANCE = new OppoPushClient();
    private String registerId;

    public static OppoPushClient getInstance() {
        return INSTANCE;
    }

    public boolean isSupported(Context context, boolean enabled) {
        return VendorChecker.isOppo();
    }

    /** Answers onRegister(0, registerId), or -1 without key or secret. */
    public synchronized void register(String appKey, String appSecret, OppoPushCallback callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onRegister(0, registerId);
    }
}
