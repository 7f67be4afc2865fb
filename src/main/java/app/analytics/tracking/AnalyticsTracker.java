package app.analytics.tracking;

import com.quaralia.core.receiver.FrmBroadcastReceiver;

import core.util.common.Logger;

/**
 * Usage events, written to the daily records. Peripheral events (headset, power, bluetooth) are
 * reported too when peripheralFlag is positive.
 */
public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    public static int peripheralFlag = 0;
    public static final FrmBroadcastReceiver.OnReceiveListener peripheralListener =
            (context, intent) -> INSTANCE.report(intent.getAction());

    private AnalyticsTracker() {
    }

    /**
     * A null event stands for "app active".
     */
    public void report(Object event) {
        Logger.log("analytics: " + (event == null ? "active" : event));
    }
}
