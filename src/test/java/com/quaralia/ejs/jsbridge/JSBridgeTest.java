package com.quaralia.ejs.jsbridge;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ejs.fragment.EjsFragment;

/** The bridge's rules: what a page's call reaches and what comes back when it cannot be served. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    private EjsFragment page;

    @Before
    public void setUp() {
        // Registered before the page opens, so the page's calls can reach EchoApi.
        JSBridge.register("echo", EjsTestSupport.EchoApi.class);
        page = open(new EJSBean(PAGE)).fragment;
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void unknownApiOrMethodAnswersFailure() {
        // The unknown API's failure message names the API and the method, and the port "4" comes
        // back as onComplete's first argument.
        prompt(page, "EpointJSBridge://nope:4/say?{}");
        assertEquals(answer("4", 0, "API nope.say is not registered", "{}"), lastJs(page));
        prompt(page, "EpointJSBridge://echo:5/shout?{}");
        assertEquals(answer("5", 0, "API echo.shout is not registered", "{}"), lastJs(page));
    }

    @Test
    public void failingMethodAnswersItsError() {
        prompt(page, "EpointJSBridge://echo:6/fail?{}");
        // The exception's message becomes the answer's msg, with an empty result.
        assertEquals(answer("6", 0, "no luck", "{}"), lastJs(page));
    }

    @Test
    public void callWithoutParametersGetsAnEmptyObject() {
        // With no "?json" part, say is still called with an empty object, which it echoes back as
        // a success with an empty message.
        prompt(page, "EpointJSBridge://echo:7/say");
        assertEquals(answer("7", 1, "", "{}"), lastJs(page));
    }

    @Test
    public void otherPromptsAreNotBridgeCalls() {
        // The prompt text has no bridge scheme, so callJava returns null. The "event" API is
        // registered although this test registers only "echo".
        assertNull(page.control.getJsBridge().callJava(page, "What is your name?"));
        assertTrue(JSBridge.getRegisteredNames().contains("event"));
    }
}
