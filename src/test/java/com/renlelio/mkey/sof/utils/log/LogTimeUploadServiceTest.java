/*
 * Checks LogTimeUploadService against a local platform server that stores uploaded logs under
 * certlogs. Initialising the SDK must start the service. A service built from that intent must
 * upload the logs recorded through EventLog until none are pending. After destroy, its
 * java.util.Timer must refuse new tasks, which Timer does once it has been cancelled. With no
 * active network, the service must report that it is not connected, the pending count must not
 * fall and the server's logs must stay unchanged. The controller field lets tearDown destroy a
 * service that a test left running.
 */
package com.renlelio.mkey.sof.utils.log;

import static app.sof.impl.SofTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonElement;
import com.quaralia.app.StatusTestSupport;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.sof.constant.CryptoConfig;
import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;
import app.sof.impl.SofTestSupport;
import app.sof.util.log.EventLog;
import stubs.server.PlatformServer;

/**
 * The SDK's log upload. Initialising the SDK starts LogTimeUploadService; its timer (first run at once, then
 * every two minutes) sends the pending key-operation logs to the server; without a network nothing is sent, and the
 * timer stops with the service.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTimeUploadServiceTest {
    private static PlatformServer server;
    private ServiceController<LogTimeUploadService> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SofTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Destroying the service here keeps it from running on into the next test.
            controller.destroy();
        }
        StatusTestSupport.resetProcess();
    }

    private static int pending() {
        return LogRepositoryProvider.getServices().getLogStore().getPendingLogs().size();
    }

    @Test
    public void startedByInitialisationAndUploadsThePendingLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SofTestSupport.initialize();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogTimeUploadService.class.getName(), started.getComponent().getClassName());

        EventLog.record("slot-u", "token", "mkey", CryptoConfig.OP_ENCRYPT, 1, "0", "ok");
        EventLog.record("slot-u", "token", "mkey", CryptoConfig.OP_DECRYPT, 2, "6", "wrong PIN");
        controller = Robolectric.buildService(LogTimeUploadService.class, started).create();
        // The upload does not run on the test thread, so the test polls until the store has no
        // pending entries.
        assertTrue(waitUntil(() -> pending() == 0));
        JsonElement uploaded = server.store.get("certlogs");
        assertEquals(2, uploaded.getAsJsonArray().size());
        // Index 1 is the second recorded entry, and its last record argument is expected back as
        // the msg field.
        assertEquals("wrong PIN", uploaded.getAsJsonArray().get(1).getAsJsonObject().get("msg").getAsString());

        controller.destroy();
        Timer timer = controller.get().timer;
        // The field is cleared so that tearDown does not destroy the same service a second time.
        controller = null;
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this proves that
        // destroy stopped the timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void nothingIsSentWithoutANetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes ConnectivityManager report no connection to the service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventLog.record("slot-v", "token", "mkey", CryptoConfig.OP_ENCRYPT, 1, "0", "ok");
        int before = pending();
        // The snapshot may already hold the other test's uploads, because the server is shared, so
        // only a change is checked.
        JsonElement sent = server.store.get("certlogs");
        // The service is built without the start intent here, since only its own behaviour offline
        // matters.
        controller = Robolectric.buildService(LogTimeUploadService.class).create();
        assertFalse(controller.get().networkConnected);
        // false means the pending count stayed at or above its starting value through all 20
        // checks.
        assertFalse(waitUntil2s(() -> pending() < before));
        assertEquals(sent, server.store.get("certlogs"));
    }

    /** waitUntil, but only for about two seconds (for things that must not happen). */
    private static boolean waitUntil2s(BooleanSupplier done) throws InterruptedException {
        // 20 checks, each after a 100 ms sleep, give about two seconds; the first check comes at
        // 100 ms.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
