/*
 * Tests BYTLoginActivity against PlatformServer, covering password, SMS, face, certificate-app and
 * pushed logins, device binding by scan, the forgot-password page and the privacy dialog. open()
 * builds a new screen with the audio permissions granted and records its controller, so tearDown
 * destroys every screen before resetting the process. assertLoggedIn checks success: the next
 * started activity carries fromlogin 1, AppConfig holds the login id, the type and a non-empty
 * token, and the session is marked logged in. The types asserted are 0 for password, 1 for SMS, 2
 * for face and 3 for a pushed login. Network results are awaited with waitFor.
 */
package com.quaralia.app.project.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.startParams;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaralia.app.view.LoginPasswordActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.event.EventMessage;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/**
 * The launcher-path login screen against the stand-in server, with the sso and contact providers
 * the Application registers (plugin_provider), and the rules of the login chain.
 */
@RunWith(RobolectricTestRunner.class)
public class BYTLoginActivityTest {
    private static PlatformServer server;
    /**
     * Every screen opened in a test is recorded, so tearDown can destroy each of them, including
     * screens opened a second time in the same test.
     */
    private final List<ActivityController<BYTLoginActivity>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("bytlogin").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // PrivacyisAgree set to 1 keeps the privacy dialog off; privacyConsentIsAskedOnce clears
        // it to test the dialog itself.
        AppConfig.setConfigValue("PrivacyisAgree", "1");
        AppConfig.setConfigValue("bidlogin_show_flag", "1111");
    }

    /** Destroyed screens leave the EventBus, so an event of a later test reaches only its own screen. */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<BYTLoginActivity> screen : screens) {
            screen.destroy();
        }
        resetProcess();
    }

    /** The screen, with the audio permissions it asks for already granted. */
    private BYTLoginActivity open() {
        // The permissions are granted before setup, so the screen never goes through a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<BYTLoginActivity> screen = Robolectric.buildActivity(BYTLoginActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Clicks and runs what the click posted (ButterKnife ignores a second click until then); the latest
     * toast text.
     */
    private static String click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper with real pauses for the network threads until the condition holds (~6 s). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 60 rounds of 100 ms looper time plus a 50 ms real sleep. The condition
        // is checked once more at the end, so the caller can assert the result.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void assertLoggedIn(String loginId, String loginType) throws InterruptedException {
        // waitForStart waits for the activity that a successful login opens; a null result means
        // no main page was opened.
        Intent main = waitForStart();
        assertNotNull("main page opened", main);
        assertEquals(1, main.getIntExtra("fromlogin", 0));
        assertEquals(loginId, AppConfig.getString("login_id"));
        assertEquals(loginType, AppConfig.getString("login_type"));
        assertTrue(UserSession.getInstance().isLogin());
        assertFalse("token stored", AppConfig.getString("access_token").isEmpty());
    }

    @Test
    public void passwordLoginRunsTheChain() throws Exception {
        BYTLoginActivity a = open();
        // Mixed case and a trailing space are typed here, while the assertion expects the stored
        // login_id zhangsan.
        a.etLoginAccount.setText("ZhangSan ");
        a.etPwdAccount.setText("Test@1234");
        click(a.btnLoginGo);
        assertLoggedIn("zhangsan", "0");
        // A password login also stores the password under Login_pwd, the user's display name,
        // ejs_isCenter 1 and the server's tab list, and finishes the screen.
        assertEquals("Test@1234", AppConfig.getString("Login_pwd"));
        assertEquals("张三", UserSession.getInstance().getUserName());
        assertEquals("1", AppConfig.getString("ejs_isCenter"));
        assertTrue("tab list stored", AppConfig.getString("tabList").contains("tab-home"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowTheServerText() throws Exception {
        BYTLoginActivity a = open();
        a.etLoginAccount.setText("zhangsan");
        a.etPwdAccount.setText("wrong");
        click(a.btnLoginGo);
        assertTrue(waitFor(() -> toastIs("用户名或密码错误")));
        // After a failed login the presenter clears its logining flag; otherwise the second
        // attempt below would not be sent.
        assertFalse("a new attempt may start", a.presenter.isLogining());

        a.etLoginAccount.setText("nobody");
        a.etPwdAccount.setText("Test@1234");
        click(a.btnLoginGo);
        assertTrue(waitFor(() -> toastIs("账号不存在")));
        // After a failed login no activity starts, the session stays logged out, the token is an
        // empty string and the screen stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals("", AppConfig.getString("access_token"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyFieldsSendNothing() {
        BYTLoginActivity a = open();
        // Each click reports the first missing field in turn: account, then password. After
        // switching to phone mode with llPhone, it reports phone number, then code. No request
        // starts.
        assertEquals(a.getString(R.string.login_account_empty), click(a.btnLoginGo));
        a.etLoginAccount.setText("zhangsan");
        assertEquals(a.getString(R.string.login_pwd_empty), click(a.btnLoginGo));
        click(a.llPhone);
        assertEquals(a.getString(R.string.dzjy_phone_empty), click(a.btnLoginGo));
        a.etLoginAccount.setText("13800000001");
        assertEquals(a.getString(R.string.dzjy_code_empty), click(a.btnLoginGo));
        assertFalse(a.presenter.isLogining());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        BYTLoginActivity a = open();
        click(a.llPhone);
        a.etLoginAccount.setText("13800000001");
        click(a.btnGetCode);
        assertTrue(waitFor(() -> toastIs(a.getString(R.string.dzjy_code_had_sent_to_phone))));
        assertFalse("60 s countdown", a.btnGetCode.isEnabled());
        // The sent code is read from the server's sms store, keyed by phone number.
        String code = server.store.get("sms").getAsJsonObject().get("13800000001").getAsString();

        // Chooses a code that is sure to differ from the real one: if the real code is 000000, it
        // uses 111111.
        a.etCodeAccount.setText("000000".equals(code) ? "111111" : "000000");
        click(a.btnLoginGo);
        assertTrue(waitFor(() -> toastIs("验证码错误")));

        a.etCodeAccount.setText(code);
        click(a.btnLoginGo);
        assertLoggedIn("13800000001", "1");
        assertEquals("张三", UserSession.getInstance().getUserName());
    }

    @Test
    public void faceLogin() throws Exception {
        // The arcface provider answers every call with faceFeature face-zhangsan. Login then
        // depends on whether the account has that face bound on the server.
        CcimBridge.getInstance().register("arcface", "provider", (CcimBridge.Provider) (Context c, String action,
                Map<String, String> params, ResponseCallback<JsonObject> cb) -> {
            JsonObject face = new JsonObject();
            face.addProperty("faceFeature", "face-zhangsan");
            cb.onResponse(face);
        });
        BYTLoginActivity a = open();
        click(a.llScan);
        a.etLoginAccount.setText("lisi");
        click(a.btnLoginGo);
        assertTrue("no face bound", waitFor(() -> toastIs(a.getString(R.string.dzjy_cant_check_face_info))));

        a.etLoginAccount.setText("zhangsan");
        click(a.btnLoginGo);
        assertLoggedIn("zhangsan", "2");
        // A face login keeps the returned feature under Login_face_picture.
        assertEquals("face-zhangsan", AppConfig.getString("Login_face_picture"));
    }

    /** The page may close between the token and the user info asked 300 ms later: nothing runs on it then. */
    @Test
    public void pageClosedBeforeTheUserInfoSignsNobodyIn() throws Exception {
        // The sso provider answers at once with an empty object. The screen is then removed from
        // screens and destroyed, so tearDown does not destroy it again. The 400 ms of looper time
        // covers the 300 ms delay.
        CcimBridge.getInstance().register("sso", "provider", (CcimBridge.Provider) (Context c, String action,
                Map<String, String> params, ResponseCallback<JsonObject> cb) -> cb.onResponse(new JsonObject()));
        BYTLoginActivity a = open();
        a.etLoginAccount.setText("zhangsan");
        a.etPwdAccount.setText("Test@1234");
        click(a.btnLoginGo);
        screens.remove(0).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(UserSession.getInstance().isLogin());
    }

    @Test
    public void certificateAppQrLogin() throws Exception {
        BYTLoginActivity a = open();
        click(a.btnBztLogin);
        // With no activity able to handle the epointbzt scheme, the click shows the install toast.
        assertTrue("no certificate app", waitFor(() -> toastIs(a.getString(R.string.dzjy_please_install_bzt))));

        ComponentName bzt = new ComponentName("com.example.bzt", "com.example.bzt.Start");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("epointbzt");
        // Registers an activity with a VIEW filter for the epointbzt scheme, so the next click
        // resolves to it and starts it.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(bzt);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(bzt, filter);
        click(a.btnBztLogin);
        Intent started = waitForStart();
        assertNotNull(started);
        // The expected qrcodeid is taken from the second entry of the server's qrcodes store, and
        // the started URL must carry it.
        String qrcodeid = server.store.get("qrcodes").getAsJsonArray().get(1).getAsJsonObject().get("qrcodeid").getAsString();
        assertTrue(started.getDataString().startsWith("epointbzt://platformapi/startapp?mobile=1&pageno=2&qrcodeid=" + qrcodeid));
    }

    @Test
    public void scanBindOpensDeviceOrBindingPage() throws Exception {
        startParams(server);
        BYTLoginActivity a = open();
        click(a.llSmbd);
        Intent page = waitForStart();
        // A device with no binding on the server opens the device page with isbind=0.
        assertEquals(server.base() + "/files/device.html?isbind=0", pageUrl(page));

        JsonObject bound = new JsonObject();
        bound.addProperty("mobilephone", "13800000001");
        bound.addProperty("danweiname", "unit");
        JsonObject all = new JsonObject();
        // Bindings are keyed by this device's id, so the same click now finds a bound device.
        all.add(InputMethodUtils.getDeviceId(a), bound);
        server.store.put("bidbind", all);
        click(a.llSmbd);
        page = waitForStart();
        // A bound device opens the binding page instead, with the stored phone number and unit in
        // the query string.
        assertEquals(server.base() + "/files/binding.html?isbind=1&mobilephone=13800000001&danweiname=unit", pageUrl(page));
    }

    @Test
    public void forgotPasswordOpensConfiguredPage() throws Exception {
        startParams(server);
        BYTLoginActivity a = open();
        click(a.findViewById(R.id.tv_forget_pwd));
        assertEquals(server.base() + "/files/forget_pwd.html", pageUrl(shadowOf(a).getNextStartedActivity()));
    }

    /** The URL a page opened in the web container shows. */
    private static String pageUrl(Intent page) {
        // Checks first that the intent targets the web container, then reads the page URL from its
        // bean.
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        return ((EJSBean) page.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl;
    }

    @Test
    public void loginPushedFromOutside() throws Exception {
        open();
        // An EventMessage carrying a loginid logs that user in without input, recorded with login
        // type 3.
        EventBus.getDefault().post(new EventMessage(130001, Collections.singletonMap("loginid", "lisi")));
        assertLoggedIn("lisi", "3");
        assertEquals("李四", UserSession.getInstance().getUserName());
    }

    @Test
    public void changedLoginIdClearsTheAccount() {
        BYTLoginActivity a = open();
        a.etLoginAccount.setText("zhangsan");
        EventBus.getDefault().post(new EventMessage(LoginPasswordActivity.loginChangeCode));
        // The login-change event clears the account field on the open screen.
        assertEquals("", a.etLoginAccount.getText().toString());
    }

    @Test
    public void privacyConsentIsAskedOnce() {
        AppConfig.setConfigValue("PrivacyisAgree", "");
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("privacy dialog", dialog);
        assertTrue(dialog.isShowing());
        // Accepting the dialog stores PrivacyisAgree as 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", AppConfig.getString("PrivacyisAgree"));

        // reset clears the last recorded dialog, so a null result after the second open shows that
        // no dialog was shown again.
        ShadowAlertDialog.reset();
        open();
        assertNull("agreed before: no dialog", ShadowAlertDialog.getLatestAlertDialog());
    }
}
