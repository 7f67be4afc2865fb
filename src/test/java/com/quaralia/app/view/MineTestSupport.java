package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.project.view.BYTLoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import core.config.AppConfig;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** Shared steps of the "me" page tests: signed-in zhangsan, a test push plugin, the logout checks. */
public final class MineTestSupport {
    /** The config keys finishAllActivities blanks. */
    public static final String[] LOGOUT_KEYS = {"Login_pwd", "login_id", "login_type", "isFirst_login",
            "portal_role_relation", "danwei_type", "limitrole_name", "portal_num", "ejs_isCenter"};

    private MineTestSupport() {
    }

    /** zhangsan signed in (token, session user as the server holds it, login keys set), ejs_isCenter as given. */
    public static void signIn(PlatformServer server, String isCenter) throws Exception {
        MessageSetTestSupport.signIn(server);
        for (JsonElement u : server.store.get("users").getAsJsonArray()) {
            if ("zhangsan".equals(u.getAsJsonObject().get("loginid").getAsString())) {
                UserSession.getInstance().saveUserInfo(u.toString());
            }
        }
        for (String key : LOGOUT_KEYS) {
            AppConfig.setConfigValue(key, "x");
        }
        AppConfig.setConfigValue("login_id", "zhangsan");
        AppConfig.setConfigValue("ejs_isCenter", isCenter);
    }

    /** A "push" plugin that records each call's parameters and answers with success or failure. */
    public static List<Map<String, String>> pushPlugin(boolean succeed) {
        List<Map<String, String>> calls = new ArrayList<>();
        CcimBridge.getInstance().register("push", "provider", (CcimBridge.Provider) (ctx, action, params, cb) -> {
            Map<String, String> call = new HashMap<>(params);
            call.put("action", action);
            calls.add(call);
            if (cb != null) {
                if (succeed) {
                    cb.onResponse(new JsonObject());
                } else {
                    cb.onFailure(500, "push down", null);
                }
            }
        });
        return calls;
    }

    /** Takes a plugin off the process-wide bridge. */
    @SuppressWarnings("unchecked")
    public static void forgetPlugin(String plugin) throws Exception {
        for (String name : new String[] {"providers", "plugins"}) {
            Field f = CcimBridge.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<String, Object>) f.get(CcimBridge.getInstance())).keySet().removeIf(k -> k.equals(plugin) || k.startsWith(plugin + "."));
        }
    }

    /** Presses the positive button of the dialog on top. */
    public static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logged out: the nine keys blank, the login page started, the token forgotten by the server (sso cancelToken). */
    public static void assertLoggedOut(PlatformServer server) throws Exception {
        for (String key : LOGOUT_KEYS) {
            assertEquals(key, "", AppConfig.getString(key));
        }
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started = i;
        }
        assertNotNull(started);
        assertEquals(BYTLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(MessageSetTestSupport.waitUntil(() -> {
            try {
                return !server.store.get("tokens").getAsJsonObject().has(MessageSetTestSupport.TOKEN);
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
