/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker thread (key generation, server calls) and the delivery of results on the main thread.
 */
public final class MKeyAsync {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mkey-worker");
        t.setDaemon(true);
        return t;
    });

    private MKeyAsync() {
    }

    public static void run(Runnable work) {
        WORKER.execute(work);
    }

    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
