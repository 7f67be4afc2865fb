/*
 * Tests BJMMainFragment as the default tab of MainActivity, with the tabs taken from
 * PlatformServer's store. The tab loads the configured bid-opening home page and passes MQTT
 * messages from MqttService to the page's onReceiveMsg. It shows a restart prompt when the broker
 * cannot be reached and opens a scanned link once. The server and broker start once per class.
 * Before each test, the session, access token, tab list and home page config are written directly,
 * so MainActivity builds its tabs without a login. startMq calls the page bridge, then builds the
 * service from the intent the app started.
 */
package com.quaralia.app.project.view;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.project.BidTestSupport.waitFor;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.quaralia.app.project.BidTestSupport;
import com.quaralia.app.project.service.MqttService;
import com.quaralia.app.view.MainActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** The bid-opening home tab (tab route /fragment/home) in the main shell: page, MQ messages, restart prompt, scan. */
@RunWith(RobolectricTestRunner.class)
public class BJMMainFragmentTest {
    private static PlatformServer server;
    private static BidTestSupport mq;
    private ServiceController<MqttService> service;
    private MainActivity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        // The store location is set before start(0), which binds a free port; base() then returns
        // the real address.
        System.setProperty("server.store", Files.createTempDirectory("bjmmain").toString());
        server = new PlatformServer().start(0);
        // The token table maps tok-bid to zhangsan. signIn stores tok-bid as access_token, so
        // server requests run as zhangsan.
        JsonObject tokens = new JsonObject();
        tokens.addProperty("tok-bid", "zhangsan");
        server.store.put("tokens", tokens);
        mq = new BidTestSupport(freePort());
    }

    @AfterClass
    public static void stopServers() {
        mq.broker.stopServer();
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        AppConfig.setConfigValue("access_token", "tok-bid");
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"displayname\":\"张三\"}");
        UserSession.getInstance().setLoggedIn(true);
        // Copies the server's tabs into config so MainActivity builds them; home() relies on one
        // of them being BJMMainFragment.
        AppConfig.setConfigValue("tabList", server.store.get("tabs").toString());
        AppConfig.setConfigValue("ejs_bidopening_homepage", server.base() + "/files/bid_home.html");
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
            Thread.sleep(300); // the disconnect finishes on the client's thread
        }
        resetProcess();
        BIDEJSActivityTest.resetEventBus();
    }

    /** The main shell with the server's tabs; its first (default) tab, the bid-opening home. */
    private BJMMainFragment home() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every fragment the activity manages and throws an AssertionError if the tab
        // list produced no bid-opening home.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BJMMainFragment) {
                return (BJMMainFragment) f;
            }
        }
        throw new AssertionError("no bid-opening home tab");
    }

    /** The page calls bjmejsapi.startMqttService for the home ("homeHtml"); the service starts as Android would. */
    private void startMq(BJMMainFragment home, String uri) {
        // itemguid homeHtml serves as the MQTT topic, and the subscription checks and publishes
        // below use the same value.
        String call = "EpointJSBridge://bjmejsapi:1/startMqttService?{\"itemguid\":\"homeHtml\",\"projectguid\":\"xm-0001\","
                + "\"uri\":\"" + uri + "\",\"username\":\"bid\",\"pwd\":\"bid\"}";
        // The bridge must answer callback 1 with success before the test looks for the started
        // service.
        assertEquals(answer("1", 1, "", "{}"), lastAnswer(home, call));
        Intent start;
        // MqttService is not the first service started, so other started services are skipped
        // until its intent appears.
        do { // the shell starts its own message service first
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MqttService.class.getName().equals(start.getComponent().getClassName()));
        // create then startCommand runs the service's lifecycle the way the system would.
        service = Robolectric.buildService(MqttService.class, start).create().startCommand(0, 1);
    }

    private static String lastAnswer(BJMMainFragment home, String call) {
        prompt(home.fragment, call);
        // Bridge replies come back through evaluateJavascript, so they are read from the last
        // evaluated script. Page calls such as onReceiveMsg are URL loads and are read with
        // lastUrl.
        return shadowOf(home.fragment.getEjsWebView()).getLastEvaluatedJavascript();
    }

    private static String lastUrl(BJMMainFragment home) {
        return shadowOf(home.fragment.getEjsWebView()).getLastLoadedUrl();
    }

    /** The configured page shows in the tab; a message published on a subscribed topic reaches onReceiveMsg. */
    @Test
    public void homePageGetsTheMqMessages() throws Exception {
        BJMMainFragment home = home();
        assertEquals(server.base() + "/files/bid_home.html", lastUrl(home));
        assertEquals(View.GONE, home.tvMq.getVisibility());

        startMq(home, mq.uri);
        String cid = "homeHtml_";
        // The client id starts with homeHtml_ and the topic follows after a space. A count of
        // exactly 1 means the topic was subscribed to only once.
        assertTrue("subscribed", waitFor(() -> mq.subscribed.stream().filter(s -> s.startsWith(cid) && s.endsWith(" homeHtml")).count() == 1));
        String payload = "{\"type\":\"sign\",\"content\":\"第1标段开始签到\"}";
        mq.publish("homeHtml", payload);
        // JSONObject.quote turns the payload, with its quotes and Chinese text, and the topic into
        // JS string literals, so the page call parses.
        String expected = "javascript:onReceiveMsg(" + JSONObject.quote(payload) + "," + JSONObject.quote("homeHtml") + ")";
        assertTrue(lastUrl(home), waitFor(() -> expected.equals(lastUrl(home))));
        // A connection that works leaves the restart prompt hidden.
        assertEquals(View.GONE, home.tvMq.getVisibility());
    }

    /** Rule: a broker that cannot be reached shows the restart prompt; tapping it asks the page to restart. */
    @Test
    public void unreachableBrokerShowsRestartPrompt() throws Exception {
        BJMMainFragment home = home();
        // No broker listens on a newly freed port, so the connection fails and the prompt appears.
        startMq(home, "tcp://127.0.0.1:" + freePort());
        assertTrue("prompt", waitFor(() -> home.tvMq.getVisibility() == View.VISIBLE));
        home.tvMq.performClick();
        assertEquals("javascript:onRestartMq()", lastUrl(home));
        assertEquals(View.GONE, home.tvMq.getVisibility());
    }

    /** The scan button opens the scanner; the scanned link opens once in the web container. */
    @Test
    public void scannedLinkOpensOnce() {
        BJMMainFragment home = home();
        View scan = home.getNbViewHolder().rightButtons[0];
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), request.intent.getComponent().getClassName());

        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, request.intent).setup().get();
        String link = server.base() + "/files/bid_section.html?biaoduanguid=bd-0001";
        ((EditText) scanner.findViewById(R.id.frm_et_scan)).setText(link);
        scanner.findViewById(R.id.frm_btn_scan).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = next();
        assertNotNull(page);
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        assertEquals(link, ((EJSBean) page.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl);
        // After the one web page has been taken, no second EJSWebLoader start remains, which
        // proves the link opened only once.
        assertNull("opened twice", next());
    }

    /** The next started web-container page, from the app or the activity. */
    private Intent next() {
        // Drains the application's queue first and then the activity's queue, because either one
        // may hold the start. It returns the first EJSWebLoader intent and drops any other intents
        // before it. It returns null once both queues are empty.
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && EJSWebLoader.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
