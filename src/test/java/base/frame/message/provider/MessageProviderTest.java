/*
 * Calls the message plugin's serverOperation provider through CcimBridge with a "method" parameter
 * and waits for its callback. The calls go to a local platform server whose store maps the token
 * tok-msg to a user. The tests cover reporting a device number for the signed-in user and clearing
 * it with an empty value, and the 401 failure without a token. They also cover starting and
 * stopping MessageMqttService, and code -1 for an unknown method.
 */
package base.frame.message.provider;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.message.service.MessageMqttService;

import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** The message plugin's provider, registered from plugin_provider at start, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {
    private static PlatformServer server;
    /**
     * The outcome of the last call: "ok" on success, the integer code on failure, null while still
     * waiting.
     */
    private final Object[] result = new Object[1];

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("msgprovider").toString());
        server = new PlatformServer().start(0);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("tok-msg", "zhangsan");
        // Lets the server resolve access_token tok-msg to a user, and the device number is stored
        // under that user's name.
        server.store.put("tokens", tokens);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    /**
     * Sends one provider call and waits for its answer; devicenumber is left out of the parameters
     * when null.
     */
    private void call(String method, String devicenumber) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        if (devicenumber != null) {
            params.put("devicenumber", devicenumber);
        }
        // Cleared first, so the wait loop sees this call's answer and not the previous one.
        result[0] = null;
        CcimBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "message.provider.serverOperation", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        result[0] = "ok";
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        result[0] = code;
                    }
                });
        // Up to 60 rounds of 100 ms looper time plus 50 ms real sleep; if no answer arrives,
        // result[0] stays null and the test's assertions fail.
        for (int i = 0; i < 60 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** updateDeviceNum reports the push number of the signed-in user; "clean" forgets it. */
    @Test
    public void updateDeviceNum() throws Exception {
        // The session must list the message module.
        assertTrue(UserSession.getInstance().hasModule("message"));
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // Setting the token in config is what makes the user count as signed in for the provider.
        AppConfig.setConfigValue("access_token", "tok-msg");
        call("updateDeviceNum", "token-123;huawei");
        assertEquals("ok", result[0]);
        assertEquals("token-123;huawei", server.store.get("devicenums").getAsJsonObject().get("zhangsan").getAsString());
        // An empty device number removes the user's entry from the server's store.
        call("updateDeviceNum", "");
        JsonElement left = server.store.get("devicenums").getAsJsonObject().get("zhangsan");
        assertNull(left);
    }

    /** updateDeviceNum without a signed-in user fails (401). */
    @Test
    public void updateDeviceNumSignedOut() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // No access_token is set, so the server refuses the call and the failure callback receives
        // 401.
        call("updateDeviceNum", "token-123");
        assertEquals(401, result[0]);
    }

    /** registerMqttPush starts the MQTT listener, unRegisterMqttPush (at logout) stops it. */
    @Test
    public void mqttPushStartsAndStopsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        call("registerMqttPush", null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageMqttService.class.getName(), started.getComponent().getClassName());
        call("unRegisterMqttPush", null);
        // Unregistering stops a service.
        assertNotNull(shadowOf(app).getNextStoppedService());
        call("nothing", null);
        // A method name the provider does not handle fails with code -1.
        assertEquals(-1, result[0]);
    }
}
