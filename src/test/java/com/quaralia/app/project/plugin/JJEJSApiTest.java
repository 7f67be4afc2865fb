package com.quaralia.app.project.plugin;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.project.service.SJJJMqttService;
import com.quaralia.ejs.bean.EJSBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ejs.fragment.EjsFragment;

/** The bidding pages' JS API (registered as "jjejsapi"): token, start and stop of the bidding MQ service. */
@RunWith(RobolectricTestRunner.class)
public class JJEJSApiTest {
    private EjsFragment page;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        page = open(new EJSBean(PAGE)).fragment;
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    private String call(String port, String method, String json) {
        prompt(page, "EpointJSBridge://jjejsapi:" + port + "/" + method + "?" + json);
        return lastJs(page);
    }

    /** Start hands the items and the broker account to SJJJMqttService; stop stops it. */
    @Test
    public void startAndStopTheBiddingService() {
        assertEquals(answer("1", 1, "", "{}"), call("1", "startMqttService",
                "{\"biaodiguid\":\"bd-1;bd-2\",\"uri\":\"tcp://127.0.0.1:1883\",\"username\":\"bid\",\"pwd\":\"secret\"}"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SJJJMqttService.class.getName(), start.getComponent().getClassName());
        assertEquals("bd-1;bd-2", start.getStringExtra("biaodiguid"));
        assertEquals("tcp://127.0.0.1:1883", start.getStringExtra("uri"));
        assertEquals("bid", start.getStringExtra("username"));
        assertEquals("secret", start.getStringExtra(""));

        assertEquals(answer("2", 1, "", "{}"), call("2", "stopMqttService", "{}"));
        assertEquals(SJJJMqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Rule: a missing item, broker or account is refused and starts nothing (the key is biaodiguid, not itemguid). */
    @Test
    public void incompleteStartIsRefused() {
        assertEquals(answer("1", 0, "参数错误", "{}"), call("1", "startMqttService",
                "{\"itemguid\":\"bd-1\",\"uri\":\"tcp://127.0.0.1:1883\",\"username\":\"bid\",\"pwd\":\"secret\"}"));
        assertEquals(answer("2", 0, "参数错误", "{}"), call("2", "startMqttService",
                "{\"biaodiguid\":\"bd-1\",\"uri\":\"tcp://127.0.0.1:1883\",\"username\":\"bid\"}"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Without the HMAC secret (blanked) there is no token, and the page gets the error. */
    @Test
    public void tokenWithoutSecretFails() {
        assertEquals(answer("1", 0, "no bidding token (empty HMAC key)", "{}"), call("1", "getToken", "{}"));
    }
}
