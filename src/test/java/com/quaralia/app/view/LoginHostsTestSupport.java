package com.quaralia.app.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.PlatformServer;

/** Shared steps of the login host-screen tests. */
final class LoginHostsTestSupport {
    private LoginHostsTestSupport() {
    }

    /** Runs the main looper with real pauses for the network threads until the condition holds (~6 s); whether it did. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The last SMS code the server sent to the phone, or null. */
    static String smsCode(PlatformServer server, String phone) {
        try {
            JsonElement sms = server.store.get("sms");
            JsonElement code = sms == null ? null : sms.getAsJsonObject().get(phone);
            return code == null ? null : code.getAsString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
