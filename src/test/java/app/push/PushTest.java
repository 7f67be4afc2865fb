/*
 * Exercises push registration through CcimBridge plugin calls and
 * SessionServiceImpl.updatePushStatus against a local PlatformServer, checking the device number
 * the server stores for the signed-in user and the push keys kept in AppConfig. Build.MANUFACTURER
 * is swapped by reflection to choose the vendor path and restored after each test, along with
 * SessionServiceImpl.pushRegistered. Every answer lands in the shared answers list through record;
 * call clears that list, invokes the bridge and waits for the first answer.
 */
package app.push;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.message.service.MessageMqttService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.launch.SessionServiceImpl;
import core.config.AppConfig;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** Vendor push through the epointpush plugin and PushManager; the XG push plugin; the MQTT fallback. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The real maker value, saved once so tearDown can put it back after a test changes it.
     */
    private static final String MAKER = Build.MANUFACTURER;
    private static PlatformServer server;
    /**
     * Filled by record: a success without data is stored as "ok", a failure as its message.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        signIn(server);
        // A plain resumed activity serves as the context for bridge calls and for
        // updatePushStatus.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", MAKER);
        // Reset so the static flag set during one test does not reach the next.
        SessionServiceImpl.pushRegistered = false;
        resetProcess();
    }

    private final ResponseCallback<JsonObject> record = new ResponseCallback<JsonObject>() {
        @Override
        public void onResponse(JsonObject data) {
            // A null success body becomes "ok", so tests can tell an empty success from a failure
            // message.
            answers.add(data == null ? "ok" : data);
        }

        @Override
        public void onFailure(int code, String msg, JsonObject data) {
            answers.add(msg);
        }
    };

    /** Calls plugin.provider.operation m=method (issqueezed if given); the first answer. */
    private Object call(String plugin, String method, String issqueezed) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        if (issqueezed != null) {
            params.put("issqueezed", issqueezed);
        }
        answers.clear();
        // The action is the plugin name plus ".provider.operation", for example
        // "epointpush.provider.operation"; params carry the method.
        CcimBridge.getInstance().invoke(activity, plugin + ".provider.operation", params, record);
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        // Only the first answer is returned;
        // unsupportedMakerFallsBackAndOppoWithoutKeysAnswersOnce checks separately that no second
        // one arrives.
        return answers.get(0);
    }

    private static JsonElement deviceNumber() throws Exception {
        // Null when the server holds no device number for the default user, which is how a cleaned
        // registration shows.
        return server.store.get("devicenums").getAsJsonObject().get("zhangsan");
    }

    /** On a Xiaomi device the push registration of a session reports "<token>;xiaomi" to the server; unRegisterPush cleans it. */
    @Test
    public void xiaomiTokenReportedAfterLoginAndCleaned() throws Exception {
        // The maker value set here selects a vendor push path; tearDown restores the real one.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // Passing true registers push for the session; record receives the server's JSON carrying
        // the token.
        new SessionServiceImpl(null, null).updatePushStatus(activity, true, record);
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        String token = ((JsonObject) answers.get(0)).get("token").getAsString();
        assertTrue(token.endsWith(";xiaomi"));
        assertEquals(token, deviceNumber().getAsString());
        assertEquals(token, AppConfig.getString("epointPushToken"));
        assertEquals("1", AppConfig.getString("epointPushStatus"));
        // No service was started, so the vendor path was used and not the MQTT fallback.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
        // registered once: the stored token is reported again
        assertEquals(token, ((JsonObject) call("epointpush", "registerPush", null)).get("token").getAsString());

        // Unregistering answers with no data, which record turns into "ok", removes the server's
        // device number and sets epointPushStatus to "0".
        assertEquals("ok", call("epointpush", "unRegisterPush", null));
        assertNull(deviceNumber());
        assertEquals("0", AppConfig.getString("epointPushStatus"));
    }

    /** No push of its maker: the provider refuses and the session falls back on the MQTT push; OPPO without keys answers once. */
    @Test
    public void unsupportedMakerFallsBackAndOppoWithoutKeysAnswersOnce() throws Exception {
        // With the test environment's default maker the provider refuses registerPush with a
        // failure message.
        assertEquals("型号不支持", call("epointpush", "registerPush", null));
        answers.clear();
        new SessionServiceImpl(null, null).updatePushStatus(activity, true, record);
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        // The session then starts MessageMqttService in place of vendor push.
        assertEquals(MessageMqttService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        assertEquals("参数不完整", call("epointpush", "registerPush", null));
        // Idling the main looper flushes any late callback; a single answer shows the provider
        // answered once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
    }

    /** The XG push plugin: registerXG reports its token (the same one again), unRegisterXG cleans it, issqueezed only locally. */
    @Test
    public void xgRegisterAndUnregister() throws Exception {
        // registerXG saves a token ending in ";xg" locally and on the server; a second call leaves
        // the same token in place.
        call("push", "registerXG", null);
        String token = AppConfig.getString("xgPushToken");
        assertTrue(token.endsWith(";xg"));
        assertEquals(token, deviceNumber().getAsString());
        call("push", "registerXG", null);
        assertEquals(token, deviceNumber().getAsString());
        call("push", "unRegisterXG", null);
        assertNull(deviceNumber());
        assertEquals("", AppConfig.getString("xgPushToken"));

        call("push", "registerXG", null);
        // With issqueezed "1" the local token is cleared while the server keeps its device number.
        call("push", "unRegisterXG", "1");
        assertEquals("", AppConfig.getString("xgPushToken"));
        assertTrue(deviceNumber().getAsString().endsWith(";xg"));
    }
}
