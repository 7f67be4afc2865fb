/*
 * Drives the bjmejsapi bridge the way a page does, by prompting a bridge URL on the opened page's
 * fragment and reading the JavaScript answer it produces. The side effects are checked on
 * Robolectric shadows: services queued to start or stop on the application, activities started
 * from the loader, permission requests and the player view's state. setUp signs a user in and
 * opens one page, and every test except playerControls calls through that page. playerControls
 * builds its own section activity against a PlatformServer.
 */
package com.quaralia.app.project.plugin;

import static com.quaralia.app.project.BidTestSupport.waitFor;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.project.service.MqttDetailService;
import com.quaralia.app.project.service.MqttService;
import com.quaralia.app.project.view.BJMMQEJSWebLoader;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ejs.fragment.EjsFragment;
import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** The JS API bjmejsapi as the bid-opening pages call it (the search-header methods: BJMEJSFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class BJMEJSApiTest {
    /**
     * The broker account is appended to the start parameters. The services are only queued as
     * started here and never run, so nothing connects to this address.
     */
    private static final String MQ = "\"uri\":\"tcp://127.0.0.1:1883\",\"username\":\"bid\",\"pwd\":\"bid\"";
    private Application app;
    private EJSWebLoader loader;
    private EjsFragment page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The userguid "guid-zs" is what the home service's intent is expected to carry.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"danweiguid\":\"dw-1\"}");
        loader = open(new EJSBean(PAGE));
        // Calls go through this fragment, while the activities it starts show up on the loader's
        // shadow.
        page = loader.fragment;
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    private String call(EjsFragment on, String port, String method, String json) {
        prompt(on, "EpointJSBridge://bjmejsapi:" + port + "/" + method + "?" + json);
        return lastJs(on);
    }

    private String ok(String port) {
        // The success answer: code 1, empty message, empty object.
        return answer(port, 1, "", "{}");
    }

    /** itemguid "homeHtml" starts and stops the home service, any other item the bid-section service. */
    @Test
    public void itemguidSelectsTheMqService() {
        assertEquals(ok("1"), call(page, "1", "startMqttService", "{\"itemguid\":\"homeHtml\",\"projectguid\":\"xm-1\"," + MQ + "}"));
        // getNextStartedService removes the intent from the queue, so the next call sees the
        // following start.
        Intent home = shadowOf(app).getNextStartedService();
        assertEquals(MqttService.class.getName(), home.getComponent().getClassName());
        assertEquals("xm-1", home.getStringExtra("projectguid"));
        assertEquals("guid-zs", home.getStringExtra("userguid"));
        // Starting the home service also sets isfirstapp to "0".
        assertEquals("0", AppConfig.getString("isfirstapp"));

        assertEquals(ok("2"), call(page, "2", "startMqttService", "{\"itemguid\":\"bd-0001\"," + MQ + "}"));
        Intent detail = shadowOf(app).getNextStartedService();
        assertEquals(MqttDetailService.class.getName(), detail.getComponent().getClassName());
        assertEquals("bd-0001", detail.getStringExtra("biaoduanguid"));

        // Stopping follows the same choice by itemguid: any item other than "homeHtml" stops the
        // detail service.
        assertEquals(ok("3"), call(page, "3", "stopMqttService", "{\"itemguid\":\"bd-0001\"}"));
        assertEquals(MqttDetailService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ok("4"), call(page, "4", "stopMqttService", "{\"itemguid\":\"homeHtml\"}"));
        assertEquals(MqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // rule: a start without the broker account is refused
        assertEquals(answer("5", 0, "参数错误", "{}"), call(page, "5", "startMqttService", "{\"itemguid\":\"bd-0001\"}"));
        // The queue was emptied by the earlier reads, so null shows the refused call queued
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** startMQEJSWebLoader opens the bid-section page with its URL and section; gohome closes the pages. */
    @Test
    public void bidSectionPageAndHome() {
        assertEquals(ok("1"), call(page, "1", "startMQEJSWebLoader", "{\"url\":\"" + PAGE + "?s=1\",\"biaoduanguid\":\"bd-0001\"}"));
        Intent section = shadowOf(loader).getNextStartedActivity();
        assertEquals(BJMMQEJSWebLoader.class.getName(), section.getComponent().getClassName());
        EJSBean bean = (EJSBean) section.getSerializableExtra("bean");
        assertEquals(PAGE + "?s=1", bean.pageUrl);
        // The section page is opened with page style 1.
        assertEquals(1, bean.pageStyle);
        assertEquals("bd-0001", section.getStringExtra("biaoduanguid"));

        call(page, "2", "gohome", "{}");
        // gohome finishes the loader activity itself.
        assertTrue(loader.isFinishing());
    }

    /** The player controls reach the bid-section page's floating window (cameras of the stand-in server). */
    @Test
    public void playerControls() throws Exception {
        // Gives the server a fresh temporary store directory for this run.
        System.setProperty("server.store", java.nio.file.Files.createTempDirectory("bjmapi").toString());
        PlatformServer server = new PlatformServer().start(0);
        try {
            signIn(server);
            // Points the bid-opening REST base at this server, so the section page loads its
            // camera list from it.
            AppConfig.setConfigValue("ejs_bidopening-business-rest-url", server.base() + "/rest");
            Intent intent = new Intent(app, BJMMQEJSWebLoader.class).putExtra("bean", new EJSBean(PAGE)).putExtra("biaoduanguid", "bd-0001");
            BJMMQEJSWebLoader section = Robolectric.buildActivity(BJMMQEJSWebLoader.class, intent).setup().get();
            // Runs the work posted during setup before the test starts polling.
            shadowOf(Looper.getMainLooper()).idle();
            // The monitor list fills asynchronously from the server's response; three entries are
            // expected.
            assertTrue(waitFor(() -> section.monitorsBeanList.size() == 3));
            EjsFragment sectionPage = section.fragment;
            // The current rowguid is that of the first camera, "cam-0001".
            assertEquals(answer("1", 1, "", "{\"rowguid\":\"cam-0001\"}"), call(sectionPage, "1", "getCurrentRowguid", "{}"));

            assertEquals(ok("2"), call(sectionPage, "2", "hidePlayer", "{}"));
            assertEquals(View.GONE, section.mDragView.getVisibility());
            assertEquals(ok("3"), call(sectionPage, "3", "showPlayer", "{}"));
            assertEquals(View.VISIBLE, section.mDragView.getVisibility());
            // Showing the player also leaves it in the PLAYING state, and stopPlay below moves it
            // to PAUSE.
            assertEquals(SuperPlayerDef.PlayerState.PLAYING, section.mSuperPlayerView.getPlayerState());
            assertEquals(ok("4"), call(sectionPage, "4", "stopPlay", "{}"));
            assertEquals(SuperPlayerDef.PlayerState.PAUSE, section.mSuperPlayerView.getPlayerState());
            section.fragment.onDestroyView(); // ends the page fragment's title thread
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    /** openMobileshield opens the certificate helper app (start parameter bztpackagename: this app), or says it is missing. */
    @Test
    public void openMobileshieldNeedsTheHelperApp() throws Exception {
        String params = "{\"mobile\":\"13800000000\",\"pageno\":\"2\",\"params\":\"x=1\"}";
        // Before startParams the helper app is reported as not installed, and nothing is started.
        assertEquals(answer("1", 0, "未安装证书助手", "{}"), call(page, "1", "openMobileshield", params));

        StatusTestSupport.startParams(new PlatformServer());
        assertEquals(ok("2"), call(page, "2", "openMobileshield", params));
        Intent started = shadowOf(loader).getNextStartedActivity();
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertEquals("com.quaralia.app.view.InitActivity", started.getComponent().getClassName());
        assertEquals("13800000000", started.getStringExtra("mobile"));
        assertEquals("2", started.getStringExtra("pageno"));
        // The packagename extra tells the helper which app called it.
        assertEquals(app.getPackageName(), started.getStringExtra("packagename"));
    }

    /** checkLocationPre asks for the location permission, then for GPS, and succeeds only with both. */
    @Test
    public void checkLocationPreNeedsPermissionAndGps() throws Exception {
        String refused = answer("1", 0, "权限未开启！", "{}");
        // Without the permission the call answers at once with a refusal and records a request for
        // both coarse and fine location.
        assertEquals(refused, call(page, "1", "checkLocationPre", "{}"));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(loader).getLastRequestedPermission().requestedPermissions);

        // the user allows: the system grants what the manifest asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted but GPS off, the answer is the same refusal, and the user is
        // sent to the location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(answer("2", 0, "权限未开启！", "{}"), call(page, "2", "checkLocationPre", "{}"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(loader).getNextStartedActivity().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only with both the permission and GPS enabled does the call succeed.
        assertEquals(ok("3"), call(page, "3", "checkLocationPre", "{}"));
    }
}
