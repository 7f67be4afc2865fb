/*
 * Launches BIDEJSActivity through go, lets its page start the bidding MQ service through jjejsapi,
 * runs the queued service against an in-process broker, and then waits until the page's web view
 * is asked to load onReceiveMsg with the published message. The broker is static for the class.
 * tearDown destroys the service, resets the process and also replaces EventBus's default instance,
 * because its main-thread poster is tied to the looper of the finished test.
 */
package com.quaralia.app.project.view;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.project.BidTestSupport.waitFor;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.project.BidTestSupport;
import com.quaralia.app.project.service.SJJJMqttService;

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
import org.robolectric.android.controller.ServiceController;

import core.util.common.UserSession;

/** The bid-app web activity and the bidding MQ (SJJJMqttService, EB 20210409) relayed to its page. */
@RunWith(RobolectricTestRunner.class)
public class BIDEJSActivityTest {
    private static BidTestSupport mq;
    /**
     * Set only once the service has been built, so tearDown skips it if the test failed earlier.
     */
    private ServiceController<SJJJMqttService> service;

    @BeforeClass
    public static void startBroker() throws Exception {
        mq = new BidTestSupport(freePort());
    }

    @AfterClass
    public static void stopBroker() {
        mq.broker.stopServer();
    }

    @Before
    public void signIn() {
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"ouguid\":\"ou-0001\"}");
        UserSession.getInstance().setLoggedIn(true);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
            Thread.sleep(300); // the disconnect finishes on the client's thread
        }
        resetProcess();
        resetEventBus();
    }

    /** go opens the given page full screen; a message on JingJiaApp_<id> reaches the page's onReceiveMsg. */
    @Test
    public void pageGetsTheBiddingMessages() throws Exception {
        // A plain caller activity whose shadow captures the intent that go starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BIDEJSActivity.go(caller, PAGE);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        BIDEJSActivity bid = Robolectric.buildActivity(BIDEJSActivity.class, intent).setup().get();
        // Runs the page load posted during setup before the loaded URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, shadowOf(bid.fragment.getEjsWebView()).getLastLoadedUrl());
        // The navigation bar is hidden, so the page is shown full screen.
        assertEquals(View.GONE, bid.pageControl.getNavBar().getView().getVisibility());

        // the page starts the bidding MQ for two items (jjejsapi.startMqttService)
        prompt(bid.fragment, "EpointJSBridge://jjejsapi:1/startMqttService?{\"biaodiguid\":\"bd-1;bd-2\",\"uri\":\""
                + mq.uri + "\",\"username\":\"bid\",\"pwd\":\"bid\"}");
        assertEquals(answer("1", 1, "", "{}"), lastJs(bid.fragment));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SJJJMqttService.class.getName(), start.getComponent().getClassName());
        // startId 1, as the first start of this service.
        service = Robolectric.buildService(SJJJMqttService.class, start).create().startCommand(0, 1);
        // Waits for the second item's subscription, because a non-retained message published
        // earlier would be lost.
        assertTrue("subscribed", waitFor(() -> mq.subscribed.stream().anyMatch(s -> s.endsWith(" JingJiaApp_bd-2"))));

        mq.publish("JingJiaApp_bd-2", "{\"price\":\"10'5\"}");
        // The single quote in the payload is escaped as \' inside the JavaScript string, so "10'5"
        // arrives as "10\'5"; the topic is passed as the second argument.
        String expected = "javascript:onReceiveMsg('{\"price\":\"10\\'5\"}','JingJiaApp_bd-2')";
        assertTrue("relayed", waitFor(() -> expected.equals(shadowOf(bid.fragment.getEjsWebView()).getLastLoadedUrl())));
    }

    /** EventBus's main-thread poster outlives the test's looper: a new bus for the next test. */
    static void resetEventBus() throws Exception {
        // Clears EventBus's private static defaultInstance through reflection, so the next
        // getDefault() builds a new bus.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
