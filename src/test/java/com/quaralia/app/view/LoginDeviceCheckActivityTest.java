/*
 * Tests the new-device verification chooser for account wangwu against a PlatformServer on a
 * system-chosen port. open builds the chooser with phone and face flags. The option views in
 * llOtherWaysContainer follow those flags: one, the device-code option, without either, and two
 * with both. faceFeature registers an arcface provider on the CcimBridge that answers with a
 * chosen feature, so the face path either matches wangwu and signs in or fails with a toast.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.lang.reflect.Field;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** New-device verification chooser (LoginDeviceCheckActivity + FaceLoginPresenter). */
@RunWith(RobolectricTestRunner.class)
public class LoginDeviceCheckActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("devicecheck").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Every test reaches the same server through UserSession's platform URL.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
    }

    /** The bridge is process-wide: the test face provider must not outlive this class's tests. */
    @After
    public void tearDown() throws Exception {
        resetProcess();
        // Both the providers and the plugins maps are cleaned, removing only keys that start with
        // arcface and leaving other registrations in place.
        for (String name : new String[] {"providers", "plugins"}) {
            Field field = CcimBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(CcimBridge.getInstance())).keySet().removeIf(k -> k.toString().startsWith("arcface"));
        }
    }

    private static LoginDeviceCheckActivity open(boolean phone, boolean face) {
        // The login id and phone are fixed, while isphone and isface decide which options appear.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginDeviceCheckActivity.class)
                .putExtra("loginid", "wangwu").putExtra("phone", "13800000003")
                .putExtra("isphone", phone).putExtra("isface", face);
        return Robolectric.buildActivity(LoginDeviceCheckActivity.class, intent).setup().get();
    }

    /** The face plugin is not in the build: a test provider answers getFaceFeature with the given feature. */
    private static void faceFeature(String feature) {
        // Every action sent to this provider gets the same answer, a JSON object whose faceFeature
        // is the given value.
        CcimBridge.getInstance().register("arcface", "provider", (CcimBridge.Provider) (context, action, params, cb) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("faceFeature", feature);
            cb.onResponse(answer);
        });
    }

    @Test
    public void withoutPhoneAndFaceOnlyTheDeviceCodeIsOffered() throws Exception {
        LoginDeviceCheckActivity activity = open(false, false);
        assertEquals(1, activity.llOtherWaysContainer.getChildCount());
        // With neither flag, child 0 is the device-code option, which passes the login id on.
        activity.llOtherWaysContainer.getChildAt(0).performClick();
        Intent code = waitForStart();
        assertNotNull(code);
        assertEquals(LoginDeviceCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("wangwu", code.getStringExtra("loginid"));
    }

    @Test
    public void smsOptionOpensSmsTip() throws Exception {
        LoginDeviceCheckActivity activity = open(true, true);
        assertEquals(2, activity.llOtherWaysContainer.getChildCount());
        // With both flags, child 0 is the SMS option, and its intent carries the phone and
        // isphonelogin.
        activity.llOtherWaysContainer.getChildAt(0).performClick();
        Intent sms = waitForStart();
        assertNotNull(sms);
        assertEquals(LoginSmsTipActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("wangwu", sms.getStringExtra("loginid"));
        assertEquals("13800000003", sms.getStringExtra("phone"));
        assertTrue(sms.getBooleanExtra("isphonelogin", false));
    }

    /** Face matches: the device becomes trusted, the token is stored, user info loaded, main page opened. */
    @Test
    public void faceTrustsThisDeviceAndSignsIn() throws Exception {
        faceFeature("face-wangwu");
        LoginDeviceCheckActivity activity = open(false, true);
        // With face only, child 0 is the face option.
        activity.llOtherWaysContainer.getChildAt(0).performClick();
        Intent main = waitForStart();
        assertNotNull("main opened", main);
        // fromlogin 1 marks main as reached from login; the splash passes 0.
        assertEquals(1, main.getIntExtra("fromlogin", -1));
        assertTrue(UserSession.getInstance().isLogin());
        assertFalse(AppConfig.getString("access_token").isEmpty());
        assertEquals("王五", UserSession.getInstance().getUserName());
        // Only the wangwu record is checked: after the face check, the server's store lists
        // exactly one trusted device for it.
        for (JsonElement user : server.store.get("users").getAsJsonArray()) {
            if ("wangwu".equals(user.getAsJsonObject().get("loginid").getAsString())) {
                assertEquals(1, user.getAsJsonObject().getAsJsonArray("reliabledevices").size());
            }
        }
    }

    @Test
    public void otherFaceFailsWithToast() throws Exception {
        // zhangsan's feature does not match wangwu, so nothing starts and the chooser stays open.
        faceFeature("face-zhangsan");
        LoginDeviceCheckActivity activity = open(false, true);
        activity.llOtherWaysContainer.getChildAt(0).performClick();
        assertNull(waitForStart());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.face_verification_fail),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
