/*
 * Runs SecuritySettingActivity under Robolectric against a PlatformServer shared by the class,
 * checking one row of the settings page per test. A row may start another page, which is checked
 * through next() or the shadow's started-for-result record. It may instead toggle a lock flag and
 * a switch on the page, or call the server and update the row once the reply arrives. Taps and
 * dialog confirmations idle the main looper after each click so the next click goes through. setUp
 * signs in, drops the users file and fixes the session user and the face and center settings
 * before each test.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.arcface.plugin.ArcfaceAction;
import com.quaralia.arcface.restapi.FaceApiCall;
import com.quaralia.arcface.view.FaceDetectTipActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.util.common.UserSession;
import e.framework.ui.lock.finger.util.FingerprintHelper;
import e.framework.ui.lock.pattern.util.GestureHelper;
import stubs.server.PlatformServer;

/** Security settings (SecuritySettingActivity + SecuritySettingPresenterImpl) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingActivityTest {
    /**
     * Serves as both the session user's userguid and the key under which the face plugin registers
     * its callback, which faceRegistered looks up.
     */
    private static final String USERGUID = "5b1f1c7e-0001-4c2a-9a51-000000000001";
    private static PlatformServer server;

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
        new File(server.store.storeDir, "users.json").delete(); // each test starts from the seed users
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"" + USERGUID + "\"}");
        // With 1, the phone, fingerprint and pattern rows are shown; rowsHiddenByConfig sets
        // another value to hide them.
        AppConfig.setConfigValue("ejs_isCenter", "1");
        // Points the face REST calls at this server.
        AppConfig.setConfigValue("face_rest_url", server.base() + "/rest/");
        // faceUrl is static, so it is set again before each test instead of carrying over from an
        // earlier one.
        FaceApiCall.faceUrl = "";
    }

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debouncing is process-wide: let it re-arm
        // The callback map is static, so entries added in faceRegistered would otherwise outlive
        // the test.
        ArcfaceAction.REGISTER_CALL_BACK_MAP.clear();
        resetProcess();
    }

    private static SecuritySettingActivity open() {
        return Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
    }

    /**
     * Idles first so any start posted to the looper is recorded. It then takes the activity's
     * record and falls back to the application's when the activity recorded none.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A click on a ButterKnife-bound view; the looper then re-arms the debouncing for the next click. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails if no alert dialog was shown; otherwise it presses the positive button and idles so
     * whatever the button starts has happened.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordRowOpensChangePage() {
        SecuritySettingActivity activity = open();
        tap(activity.rlPwd);
        Intent started = next(activity);
        assertEquals(ChangePwdActivity.class.getName(), started.getComponent().getClassName());
        // The default passed is true, so the check fails when the force extra is missing as well
        // as when it is true.
        assertFalse(started.getBooleanExtra(ChangePwdActivity.EXTRA_FORCE, true));
    }

    /** The gesture lock goes on once a new pattern is set (request 3), and off with the next tap. */
    @Test
    public void gestureLockOnAndOff() {
        SecuritySettingActivity activity = open();
        // The page starts with the lock off and the reset-pattern row hidden.
        assertFalse(activity.tbLockpattern.isChecked());
        assertEquals(View.GONE, activity.rlResetLockpattern.getVisibility());
        tap(activity.lockpatternBtn);
        ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GestureLoginActivity.class.getName(), set.intent.getComponent().getClassName());
        // Turning the lock on opens the pattern page in set mode and waits for its result rather
        // than switching on at once.
        assertTrue(set.intent.getBooleanExtra(GestureLoginActivity.EXTRA_SET, false));
        // Delivers a successful result as if the pattern page returned it; only then are the
        // helper flag, the switch and the reset row on.
        shadowOf(activity).receiveResult(set.intent, Activity.RESULT_OK, null);
        assertTrue(GestureHelper.isEnabled());
        assertTrue(activity.tbLockpattern.isChecked());
        assertEquals(View.VISIBLE, activity.rlResetLockpattern.getVisibility());

        // Turning the lock off needs no pattern page: the flag and the switch drop on this tap
        // alone.
        tap(activity.lockpatternBtn);
        assertFalse(GestureHelper.isEnabled());
        assertFalse(activity.tbLockpattern.isChecked());
    }

    /** Rule: a pattern page left without a result leaves the lock off. */
    @Test
    public void cancelledPatternLeavesLockOff() {
        SecuritySettingActivity activity = open();
        tap(activity.lockpatternBtn);
        ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result is delivered, and the flag and the switch stay off.
        shadowOf(activity).receiveResult(set.intent, Activity.RESULT_CANCELED, null);
        assertFalse(GestureHelper.isEnabled());
        assertFalse(activity.tbLockpattern.isChecked());
    }

    @Test
    public void fingerprintLockOnAndOff() {
        SecuritySettingActivity activity = open();
        // The fingerprint row is visible with the center setting of 1.
        assertEquals(View.VISIBLE, activity.llLockfinger.getVisibility());
        // Unlike the pattern lock, each tap switches the fingerprint lock directly, with no page
        // in between.
        tap(activity.lockfingerBtn);
        assertTrue(FingerprintHelper.isEnabled());
        assertTrue(activity.tbLockfinger.isChecked());
        tap(activity.lockfingerBtn);
        assertFalse(FingerprintHelper.isEnabled());
        assertFalse(activity.tbLockfinger.isChecked());
    }

    /** The bound phone opens the mobile editor (request 2); its result updates the row. */
    @Test
    public void phoneRowOpensMobileEditor() {
        // The bound flag and the mobile are set under login-prefixed keys before the page opens,
        // so the page shows the phone as bound.
        AppConfig.setConfigValue("zhangsan_isPhone", "true");
        AppConfig.setConfigValue("zhangsan_mobile", "13800000001");
        SecuritySettingActivity activity = open();
        assertEquals(activity.getString(R.string.has_bind), activity.tvPhone.getText().toString());
        tap(activity.rlPhone);
        // A confirmation dialog comes first; the editor opens only after its positive button is
        // pressed.
        confirm();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PersonalInfoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(2, edit.requestCode);
        assertEquals("mobile", edit.intent.getStringExtra("key"));
        // The editor gets the mobile key and the current number as its text.
        assertEquals("13800000001", edit.intent.getStringExtra("text"));

        AppConfig.setConfigValue("zhangsan_mobile", ""); // what the editor stores when the mobile is cleared
        // The result intent is empty, yet the row turns to not bound, so the row is refreshed from
        // AppConfig rather than from the returned text.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.not_bind), activity.tvPhone.getText().toString());
    }

    /** The device code comes from the server and is valid for a 60 s countdown. */
    @Test
    public void deviceCodeWithCountdown() throws Exception {
        SecuritySettingActivity activity = open();
        tap(activity.btnGetDeviceCode);
        // Fetching the code is a network call, so the test waits for the code view to appear.
        assertTrue(waitUntil(() -> activity.tvDeviceCode.getVisibility() == View.VISIBLE));
        String code = server.store.get("devicecodes").getAsJsonObject().get("zhangsan").getAsString();
        // The shown code contains spaces; with them removed it matches what the server stored for
        // the login.
        assertEquals(code, activity.tvDeviceCode.getText().toString().replace(" ", ""));
        assertFalse(activity.btnGetDeviceCode.isEnabled());
        // During the countdown the button is disabled and its text ends with s.
        assertTrue(activity.btnGetDeviceCode.getText().toString().endsWith("s"));

        // Advances the looper 61 seconds, one past the 60 s countdown, so the timer has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // When the countdown ends, the code is hidden with INVISIBLE rather than GONE, and the
        // button is enabled again with its original text.
        assertEquals(View.INVISIBLE, activity.tvDeviceCode.getVisibility());
        assertTrue(activity.btnGetDeviceCode.isEnabled());
        assertEquals(activity.getString(R.string.frm_device_code_get), activity.btnGetDeviceCode.getText().toString());
    }

    @Test
    public void deviceListMiniApp() {
        SecuritySettingActivity activity = open();
        // The device row has no field on the activity, so it is found by id.
        tap(activity.findViewById(R.id.rl_device));
        Intent started = next(activity);
        assertEquals(EJSWebLoader.class.getName(), started.getComponent().getClassName());
        // The web loader's bean points at the device-list mini app, whose folder name is the
        // URI-encoded string resource.
        assertTrue(((EJSBean) started.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl
                .endsWith("/miniapp/" + android.net.Uri.encode(activity.getString(R.string.mini_devicelist)) + "/index.html"));
    }

    /** An enrolled face is deleted through the face plugin (REST face/del). */
    @Test
    public void faceDeleted() throws Exception {
        // With the face flag set, tapping the row deletes the enrolled face instead of enrolling
        // one.
        AppConfig.setConfigValue("zhangsan_isFace", "true");
        SecuritySettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.rlFace.getVisibility());
        assertEquals(activity.getString(R.string.face_has_bind), activity.tvFace.getText().toString());
        tap(activity.rlFace);
        confirm();
        // Deletion goes through REST, so the test waits for the flag to become false; after that
        // the server's user record lacks facefeature.
        assertTrue(waitUntil(() -> "false".equals(AppConfig.getString("zhangsan_isFace"))));
        assertEquals(activity.getString(R.string.face_not_bind), activity.tvFace.getText().toString());
        assertEquals(activity.getString(R.string.withdraw_face_success), ShadowToast.getTextOfLatestToast());
        assertFalse(user().has("facefeature"));
    }

    /** Enrolling opens the face plugin's tip page; its success marks the face as bound. */
    @Test
    public void faceRegistered() {
        // No face flag is set, so the tap and the confirmation start enrollment on the face
        // plugin's tip page.
        SecuritySettingActivity activity = open();
        tap(activity.rlFace);
        confirm();
        assertEquals(FaceDetectTipActivity.class.getName(), next(activity).getComponent().getClassName());
        JsonObject result = new JsonObject();
        result.addProperty("result", USERGUID);
        // Plays the plugin's success reply by calling the callback registered under the userguid
        // with a result equal to that userguid.
        ArcfaceAction.REGISTER_CALL_BACK_MAP.get(USERGUID).onResponse(result);
        assertEquals("true", AppConfig.getString("zhangsan_isFace"));
        assertEquals(activity.getString(R.string.face_has_bind), activity.tvFace.getText().toString());
    }

    /** Rules: Has_Face "0" hides the face row; another ejs_isCenter hides phone, fingerprint and pattern rows. */
    @Test
    public void rowsHiddenByConfig() {
        // Has_Face 0 hides the face row; ejs_isCenter 0 hides the phone, fingerprint and pattern
        // rows.
        AppConfig.setConfigValue("Has_Face", "0");
        AppConfig.setConfigValue("ejs_isCenter", "0");
        SecuritySettingActivity activity = open();
        assertEquals(View.GONE, activity.rlFace.getVisibility());
        assertEquals(View.GONE, activity.rlPhone.getVisibility());
        assertEquals(View.GONE, activity.llLockfinger.getVisibility());
        assertEquals(View.GONE, activity.rlLockpattern.getVisibility());
    }

    /**
     * Returns the server's record for the signed-in login, or null when the store has none.
     */
    private static JsonObject user() throws Exception {
        for (JsonElement u : server.store.get("users").getAsJsonArray()) {
            if ("zhangsan".equals(u.getAsJsonObject().get("loginid").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }
}
