// Stand-in for the Xiaomi push SDK (a service of the device): the members PushManager calls.
package app.core.xiaomi;

import android.content.Context;

import java.util.UUID;

/**
 * {@link #register()} gets this app a token from the device's push service (after {@link #init}); it stays
 * the same until {@link #unregister()}.
 */
public class XiaomiPushClient {
    private static final XiaomiPushClient INSTANCE = new XiaomiPushClient();
    private Context context;
    private String token;

    public static XiaomiPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context;
    }

    public synchronized void register() {
        if (context == null) {
            throw new IllegalStateException("push client not initialised");
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** Null before {@link #register()} and after {@link #unregister()}. */
    public synchronized String getToken() {
        return token;
    }

    public synchronized void unregister() {
        token = null;
    }
}
