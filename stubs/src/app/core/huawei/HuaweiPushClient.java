// Stand-in for the Huawei push SDK (HMS push, a service of the device): the members PushManager calls.
package app.core.huawei;

import android.content.Context;

import java.util.UUID;

/**
 * The device's push service hands this app a token, the same one until {@link #disable()}.
 */
public class HuaweiPushClient {
    private static final HuaweiPushClient INSTANCE = new HuaweiPushClient();
    private Context context;
    private String token;

    public static HuaweiPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** Throws before {@link #init(Context)}. */
    public synchronized String getToken() {
        if (context == null) {
            throw new IllegalStateException("push client not initialised");
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public synchronized void disable() {
        token = null;
    }
}
