package com.quaralia.app.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * Shared steps of the portal tests: the stand-in server with zhangsan signed in, and the main
 * screen whose only tab is the portal tab (tab-portal, /fragment/mainmodule).
 */
public final class PortalTestSupport {
    public static final String TOKEN = "tok-portal";
    public static final String PORTAL_TAB = "[{\"tabguid\":\"tab-portal\",\"name\":\"工作台\",\"android\":\"/fragment/mainmodule\","
            + "\"type\":\"android\",\"ismaindefault\":1}]";

    private PortalTestSupport() {
    }

    /** A server over the seed data, saving to a new temporary folder, with zhangsan's token. */
    public static PlatformServer startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("portal").toString());
        PlatformServer server = new PlatformServer().start(0);
        JsonObject tokens = new JsonObject();
        tokens.addProperty(TOKEN, "zhangsan");
        server.store.put("tokens", tokens);
        return server;
    }

    /** zhangsan is signed in (password login), the main screen's tab list is the portal tab, the routes are in. */
    public static void signIn(PlatformServer server) {
        String user = "{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}";
        server.register("getUserInfo", r -> JsonParser.parseString(user));
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        UserSession.getInstance().saveUserInfo(user);
        AppConfig.setConfigValue("access_token", TOKEN);
        AppConfig.setConfigValue("login_id", "zhangsan");
        AppConfig.setConfigValue("tabList", PORTAL_TAB);
    }

    /** The main screen (started and resumed). */
    public static MainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The portal tab of the main screen. */
    public static MainModuleFragment portalTab(MainActivity activity) throws InterruptedException {
        MainModuleFragment[] tab = new MainModuleFragment[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MainModuleFragment) {
                    tab[0] = (MainModuleFragment) f;
                }
            }
            return tab[0] != null;
        });
        return tab[0];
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
