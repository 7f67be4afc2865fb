/*
 * Runs the app's Application inside Robolectric and checks what it sets up and how it reacts: the
 * uncaught-exception catcher, the plugins from plugin_provider, EventBus registration, the
 * download connection factory, session expiry and logout, the background and foreground hooks,
 * crash-log capping, and SM2 upload of crash logs. A PlatformServer on a free port is started once
 * for the class, with its store in a temporary folder, and answers the network calls. Each test
 * takes the Application in setUp and resets the process-wide singletons in tearDown, so state the
 * Application set does not carry into the next test. Asynchronous work is awaited with waitFor,
 * which alternates idling the main looper with real sleeps.
 */
package com.quaralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownload;
import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.dailyrecords.Records;
import com.quaralia.dailyrecords.RecordsConfig;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.sm.plugin.SmPlugin;
import com.quaralia.workplatform.dzjy.ytggzy.R;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.launch.LaunchManager;
import app.launch.LoginRepository;
import app.launch.SessionServiceImpl;
import core.config.AppConfig;
import core.event.EventMessage;
import core.net.ResponseCallback;
import core.util.common.ClipboardUtil;
import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;
import im.bridge.CcimBridge;
import lib.framework.app.lifecycle.AppStateMonitor;
import lib.framework.core.net.HttpDownloadConnection;
import stubs.server.PlatformServer;

/**
 * The manifest's Application as Robolectric creates it, and the crash-log upload
 * against the stand-in platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    /**
     * Config keys that logout must blank. The logout test fills each one with "x" first, so an
     * empty value afterwards proves the key was cleared, not just never set.
     */
    private static final String[] LOGOUT_KEYS = {"Login_pwd", "login_id", "login_type", "isFirst_login",
            "portal_role_relation", "danwei_type", "limitrole_name", "portal_num", "ejs_isCenter"};
    /**
     * Shared by every test of the class: it is started before the first test and stopped after the
     * last, so what it stores can outlive a single test.
     */
    private static PlatformServer server;
    private AppApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary folder keeps one run's saved files away from another's. Its path reaches
        // the server through the server.store property, which is set before start.
        File store = Files.createTempDirectory("tapp-store").toFile();
        System.setProperty("server.store", store.getPath());
        // Port 0 lets the system choose a free port; base() later gives the URL that the session
        // is pointed at.
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Robolectric creates the manifest's Application before each test, so the cast checks that
        // AppApplication is the Application declared there.
        app = (AppApplication) RuntimeEnvironment.getApplication();
    }

    /** Each test is a new process: forget the process-wide singletons this Application set. */
    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void processStartInstallsCrashCatcherPluginsEventBusAndDownloader() throws Exception {
        // A crash on a thread other than main goes to the default uncaught-exception handler the
        // Application installed. join makes sure the handler has run before the error log is read.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("tapp background crash");
        });
        t.start();
        t.join();
        // The catcher stored the trace as the first error log. Index 0 relies on the log list
        // being empty when the test starts.
        assertTrue(AppConfig.getErrorLogs().get(0).get("log").contains("tapp background crash"));
        assertEquals(11, app.plugins.size()); // plugin_provider: arcface, contact, sso, ejs, dailyrecords, workplatform, message, ccim, sm, epointpush, push
        // each plugin of plugin_provider is created and has registered its provider
        for (String plugin : new String[] {"arcface", "contact", "sso", "ejs", "dailyrecords", "workplatform", "message", "ccim", "sm", "epointpush", "push"}) {
            // CcimBridge is asked for each plugin by name, so a single plugin that failed to
            // register shows up here even when the count above matches.
            assertTrue(plugin, CcimBridge.getInstance().hasProvider(plugin));
        }
        // The Application subscribes itself to EventBus; the session test relies on this to react
        // to posted EventMessages.
        assertTrue(EventBus.getDefault().isRegistered(app));
        // OkDownload was configured at start to make HttpDownloadConnection connections.
        assertTrue(OkDownload.with().connectionFactory().create("http://127.0.0.1/x") instanceof HttpDownloadConnection);
    }

    /** An expired session; a sign-in of the same account elsewhere makes this phone's next call answer 417. */
    @Test
    public void sessionExpiredAndKickedOutShowDialogAndLogOut() throws Exception {
        // A resumed activity for the dialogs to attach to; its intent receives the relogin flag.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        UserSession.getInstance().setLoggedIn(true);
        // Posting code 257 reaches the Application's subscriber, which is expected to show the
        // login_expired dialog and log the user out.
        EventBus.getDefault().post(new EventMessage(257));
        assertDialog(app.getString(R.string.login_expired));
        assertFalse(UserSession.getInstance().isLogin());
        assertTrue(top.getIntent().getBooleanExtra("Token401-showRelogin", false));

        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // A real sign-in from this phone. The wait then polls until the token has been saved under
        // ApiClient.TOKEN_KEY.
        new LoginRepository("zhangsan").requestSsoToken(app, "Test@1234", null, null);
        waitFor(() -> !AppConfig.getString(ApiClient.TOKEN_KEY).isEmpty(), 10000);
        UserSession.getInstance().setLoggedIn(true);
        // Calls the server's getToken handler directly with another deviceid. This signs the same
        // account in on a second phone, so this phone's session is superseded.
        PlatformServer.Request elsewhere = new PlatformServer.Request();
        elsewhere.params.addProperty("loginid", "zhangsan");
        elsewhere.params.addProperty("password", "Test@1234");
        elsewhere.params.addProperty("deviceinfo", "{\"deviceid\":\"another-phone\"}");
        server.methods.get("getToken").call(elsewhere);
        // checkSession asks the server about this phone's session. The 417 answer logs the user
        // out and shows ui_417_message, so the wait is for isLogin to turn false.
        new SessionServiceImpl(null, null).checkSession(top, false, null);
        waitFor(() -> !UserSession.getInstance().isLogin(), 10000);
        AlertDialog dialog = assertDialog(app.getString(R.string.ui_417_message));
        assertFalse(UserSession.getInstance().isLogin());
        // Confirming the dialog starts the login screen once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStartedLogin();
    }

    @Test
    public void logoutBlanksLoginKeysAndOpensLogin() {
        for (String key : LOGOUT_KEYS) {
            AppConfig.setConfigValue(key, "x");
        }
        // finishAllActivities is the logout path: it must blank every key of LOGOUT_KEYS and start
        // BYTLoginActivity.
        app.finishAllActivities(app);
        for (String key : LOGOUT_KEYS) {
            assertEquals(key, "", AppConfig.getString(key));
        }
        assertStartedLogin();
    }

    /** With the manifest's providers started as Android starts them (Robolectric does not), the hooks run as the last page stops and starts; the flushed lines reach the server. */
    @Test
    public void backgroundFlushesRecordsAndReturnClearsClipboard() throws Exception {
        // Each provider class is loaded by its manifest name and created with its own
        // ProviderInfo, so the hooks it registers are the ones a device would run.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest");
        // The upload URL comes from the platform URL set on the line above, so these two lines
        // must stay in this order.
        Records.init(new RecordsConfig.Builder().setUploadUrl(UserSession.getInstance().getLogUploadUrl()).build());
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        Records.write("tapp record");
        // Pausing and stopping the only activity puts the app in the background, which is when the
        // records are flushed to the day's file and sent.
        page.pause().stop();
        // One second of simulated time lets the delayed main-thread tasks of the background hook
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The file is named by today's date in yyyyMMdd form. Locale.US keeps the digits ASCII
        // whatever the default locale is.
        File log = new File(app.getFilesDir(), "records/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("tapp record"));
        assertFalse(AppStateMonitor.getInstance().foreground);
        assertTrue(AppStateMonitor.getInstance().backgroundTime > 0);
        // The upload runs off the main thread, so the test waits until the server has saved
        // dailyrecords.json.
        waitFor(() -> new File(server.store.storeDir, "dailyrecords.json").exists(), 10000);
        assertTrue(server.store.get("dailyrecords").toString().contains("tapp record"));

        // Copied while the app is in the background; returning to the foreground must clear it.
        ClipboardUtil.copyText(app, "tapp secret");
        page.start().resume();
        assertEquals("", ClipboardUtil.getContent(app));
        assertTrue(AppStateMonitor.getInstance().foreground);
    }

    @Test
    public void finishActivitiesExceptMainSparesMainActivity() {
        // The intent names MainActivity's class, so the plain Activity built with it is the one
        // finishActivitiesExceptMain must spare. The other activity has no such component.
        Intent toMain = new Intent().setClassName(app.getPackageName(), "com.quaralia.app.view.MainActivity");
        Activity main = Robolectric.buildActivity(Activity.class, toMain).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        app.finishActivitiesExceptMain();
        assertTrue(other.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void reportCrashStoresTraceCutTo131071Chars() {
        // The first report is short and kept whole. The second has a 200000-character message, so
        // its trace goes over the cap.
        app.reportCrash(new RuntimeException("short"));
        // new char[200000] is all '\0'; replacing those with 'x' makes a long, readable message.
        app.reportCrash(new RuntimeException(new String(new char[200000]).replace('\0', 'x')));
        List<Map<String, String>> logs = AppConfig.getErrorLogs();
        assertTrue(logs.get(0).get("log").startsWith("java.lang.RuntimeException: short"));
        // The cut trace is exactly 131071 characters long, counting the marker at its end.
        assertEquals(131071, logs.get(1).get("log").length());
        assertTrue(logs.get(1).get("log").endsWith(" [stack trace too large]"));
    }

    /** The crash log goes through the sm plugin (real SM2 to the server's key) to uploaderrorlog, which decrypts it. */
    @Test
    public void crashLogIsUploadedSm2EncryptedAndRemoved() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        // saveCrashLog queues one error log. uploadCrashLogs sends it through the sm plugin and
        // removes it on success, so an empty list means the upload is done.
        AppConfig.saveCrashLog("tapp crash log");
        new LaunchManager().uploadCrashLogs();
        waitFor(() -> AppConfig.getErrorLogs().isEmpty(), 10000);
        assertTrue(AppConfig.getErrorLogs().isEmpty());
        // The server adds one record per upload; the last record names the decrypted file saved
        // under errorlog/.
        JsonArray records = server.store.get("errorlogs").getAsJsonArray();
        String file = records.get(records.size() - 1).getAsJsonObject().get("file").getAsString();
        assertEquals("tapp crash log", new String(Files.readAllBytes(new File(server.store.storeDir, "errorlog/" + file).toPath())));
    }

    /** The sm provider encrypts only m=encryptSM2 with a plaintext, each time anew (SM2 is randomised). */
    @Test
    public void smEncryptsOnlyAPlaintext() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "encryptSM2");
        // Without a plaintext the provider fails, and sm returns the failure code as text.
        assertEquals("-1", sm(params));
        params.put("plaintext", "log");
        // sm is called twice on the same plaintext; equal results would mean the encryption is not
        // randomised.
        assertNotEquals(sm(params), sm(params));
        // Any other method is refused the same way, even with a plaintext present.
        params.put("method", "decryptSM2");
        assertEquals("-1", sm(params));
    }

    /** An entry of plugin_provider that does not load (missing class, not a direct PluginBase) is skipped. */
    @Test
    public void aPluginClassThatFailsToLoadIsSkipped() {
        // A bare PluginApplication whose plugin_provider list is replaced by three entries: a
        // class that does not exist, SmPlugin, and AppApplication, which is not a plugin.
        PluginApplication host = new PluginApplication() {
            @Override
            public Resources getResources() {
                Resources real = app.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return new String[] {"com.quaralia.none.plugin.ApplicationLogic", SmPlugin.class.getName(), AppApplication.class.getName()};
                    }
                };
            }
        };
        host.initPlugins();
        // Only SmPlugin loads; the other two entries are skipped without throwing.
        assertEquals(1, host.plugins.size());
        // The loaded plugin is bound to the host that created it, not to the test's Application.
        assertSame(host, host.plugins.get(0).plugin.application);
    }

    /** The sm provider's answer: the result, or the failure code. */
    private static String sm(Map<String, String> params) {
        // A one-element array lets the anonymous callback hand back its value. out[0] is read
        // right after invoke, so this relies on invoke calling back before it returns.
        String[] out = new String[1];
        CcimBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "sm.provider.operation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                out[0] = data.get("result").getAsString();
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                // The code becomes text, so -1 becomes "-1" and callers compare strings only.
                out[0] = "" + code;
            }
        });
        return out[0];
    }

    private static AlertDialog assertDialog(String message) {
        // Idles the main looper first, so any show that was posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the most recent AlertDialog is checked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void assertStartedLogin() {
        // getNextStartedActivity removes the intent it returns, so each start can be checked only
        // once.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BYTLoginActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Runs the main looper, with real time for the worker and network threads, until done or timeout. */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 50 ms; with millis 10000 there are at most 200 rounds. On timeout it returns
        // quietly and leaves the caller's next assertion to fail.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
