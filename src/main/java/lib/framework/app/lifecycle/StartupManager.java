/*
 * Records the process start time and logs a start entry on the first start call; later calls do
 * nothing.
 */
package lib.framework.app.lifecycle;

import core.util.common.Logger;

/**
 * Marks the process start (time and daily-records entry), once.
 */
public final class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();

    public long startTime;

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // Zero means not yet started; checking inside the synchronized method lets only the first
        // caller set it.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            Logger.log("app start");
        }
    }
}
