// Stand-in for the vivo push SDK (a service of the device): the members PushManager calls.
package app.core.vivo;

import android.content.Context;

import java.util.UUID;

/**
 * {@link #register} turns the device's push service on for this app and gives it a token, the same one
 * until {@link #unregister}.
 */
public class VivoPushClient {
    /** Told the state code of a register or unregister (0 done). */
    public interface Listener {
        void onStateChanged(int state);
    }

    private static final VivoPushClient INSTANCE = new VivoPushClient();
    private Context context;
    private String token;

    public static VivoPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void register(Listener listener) {
        if (context == null) {
            throw new IllegalStateException("push client not initialised");
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }

    /** Null before {@link #register} and after {@link #unregister}. */
    public synchronized String getToken() {
        return token;
    }

    public synchronized void unregister(Listener listener) {
        token = null;
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }
}
