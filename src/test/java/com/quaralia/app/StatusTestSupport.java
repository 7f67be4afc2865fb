package com.quaralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.okdownload.OkDownload;
import com.quaralia.core.application.FrmApplication;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import app.launch.LaunchManager;
import stubs.server.PlatformServer;

/** Shared steps of the start-screen tests. */
public final class StatusTestSupport {
    private StatusTestSupport() {
    }

    /** Each test is a new process: forget the process-wide singletons the Application set. */
    public static void resetProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (EventBus.getDefault().isRegistered(app)) {
            EventBus.getDefault().unregister(app);
        }
        FrmApplication.instance = null;
        Field okDownload = OkDownload.class.getDeclaredField("singleton");
        okDownload.setAccessible(true);
        okDownload.set(null, null);
    }

    /** The server's start parameters (startparams.json "params") cached as config keys, as the splash caches them. */
    public static void startParams(PlatformServer server) throws Exception {
        new LaunchManager().handleStartParams(server.store.get("startparams").getAsJsonObject().getAsJsonObject("params"));
    }

    /** A port nothing listens on: the server is down. */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs the main looper with real pauses for the network threads; the next started activity or null (~6 s). */
    public static Intent waitForStart() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
