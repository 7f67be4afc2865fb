package com.quaralia.app.bzt.util;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.view.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ejs.fragment.EjsFragment;
import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** Shared steps of the certificate tests: the server (the certificate authority), a signed-in main screen, page calls. */
public final class CertTestSupport {
    public static final String USER = "{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"displayname\":\"张三\"}";

    private CertTestSupport() {
    }

    /** The stand-in server on a free port, saving into a new temporary folder. */
    public static PlatformServer startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("cert").toString());
        PlatformServer server = new PlatformServer().start(0);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("tok-cert", "zhangsan");
        server.store.put("tokens", tokens);
        server.register("getUserInfo", r -> JsonParser.parseString(USER));
        return server;
    }

    /** Signed in as zhangsan with the business account the server knows (the start parameters bring it). */
    public static void signIn(PlatformServer server) throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        AppConfig.setConfigValue("access_token", "tok-cert");
        AppConfig.setConfigValue("login_id", "zhangsan");
        UserSession.getInstance().saveUserInfo(USER);
        AppConfig.setConfigValue("tabList", server.store.get("tabs").toString());
        AppConfig.setConfigValue("businessno", "ytggzy-mkey");
        AppConfig.setConfigValue("businesskey", "ytggzy-mkey-key");
    }

    /** The main screen, with or without the phone permission the SDK start waits for. */
    public static MainActivity startMain(boolean phonePermission) {
        if (phonePermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The main screen with the certificate SDK initialised (CertUitl holds it). */
    public static MainActivity startMainWithSdk() throws InterruptedException {
        MainActivity main = startMain(true);
        if (!waitFor(() -> CertUitl.mKeyWithoutPinCache != null)) {
            fail("the certificate SDK did not initialise");
        }
        return main;
    }

    /** Runs the main looper with real pauses for the SDK's and the network's threads until the condition holds (~15 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The page calls api.method with json; the script of the answer it gets. */
    public static String call(EjsFragment page, String api, String port, String method, String json)
            throws InterruptedException {
        prompt(page, "EpointJSBridge://" + api + ":" + port + "/" + method + "?" + json);
        String prefix = "EpointJSBridge.onComplete(\"" + port + "\"";
        String[] js = new String[1];
        if (!waitFor(() -> (js[0] = lastJs(page)) != null && js[0].startsWith(prefix))) {
            fail("no answer to " + method);
        }
        return js[0];
    }

    /** The whole answer {code, msg, result} of a script call returned. */
    public static JSONObject answerOf(String js) throws Exception {
        return new JSONObject(js.substring(js.indexOf(",{") + 1, js.lastIndexOf(')')));
    }

    /** The result of a successful answer. */
    public static JSONObject result(String js) throws Exception {
        JSONObject answer = answerOf(js);
        assertEquals(answer.toString(), 1, answer.getInt("code"));
        return answer.getJSONObject("result");
    }
}
