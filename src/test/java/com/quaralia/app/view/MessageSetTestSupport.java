package com.quaralia.app.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import core.config.AppConfig;
import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;
import stubs.server.PlatformServer;

/** Shared steps of the message-type tests: the stand-in server, a signed-in user, waiting for answers. */
public final class MessageSetTestSupport {
    public static final String TOKEN = "token-set-test";

    private MessageSetTestSupport() {
    }

    /** A server over the seed data, saving to a new temporary folder. */
    public static PlatformServer startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("msgset").toString());
        return new PlatformServer().start(0);
    }

    /** zhangsan is signed in with no message state yet; the app talks to server. */
    public static void signIn(PlatformServer server) throws Exception {
        JsonObject tokens = new JsonObject();
        tokens.addProperty(TOKEN, "zhangsan");
        server.store.put("tokens", tokens);
        server.store.put("messagestate", new JsonObject());
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        AppConfig.setConfigValue(ApiClient.TOKEN_KEY, TOKEN);
    }

    /** zhangsan's saved state of one section ("read", "deleted", "types") on the server. */
    public static JsonElement state(PlatformServer server, String section) {
        try {
            JsonElement all = server.store.get("messagestate");
            JsonObject user = all == null ? null : all.getAsJsonObject().getAsJsonObject("zhangsan");
            return user == null ? null : user.get(section);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper with real pauses for the network threads until done holds (at most ~6 s). */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
