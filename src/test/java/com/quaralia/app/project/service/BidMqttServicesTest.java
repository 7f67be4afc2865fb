/*
 * Tests the three bid-opening MQTT services against a real broker on a free port. Each static
 * starter only queues an Intent under Robolectric, so run() builds and starts the service from
 * that intent, as the system would, and keeps its controller so tearDown can destroy it. Tests
 * wait until the service's client is connected, read the subscriptions the broker recorded,
 * publish as another client and check what reached the EventBus subscribers of this class. The
 * broker is static and shared, so its lists are cleared in signIn, while the per-test lists start
 * empty with each new test instance.
 */
package com.quaralia.app.project.service;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.project.BidTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.quaralia.app.project.BidTestSupport;
import com.quaralia.base.event.MessageEvent;
import com.quaralia.mqtt.CachedMqttClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import core.event.EventMessage;
import core.util.common.UserSession;

/** The three bid-opening MQTT services on the real Paho client against an in-process Moquette broker. */
@RunWith(RobolectricTestRunner.class)
public class BidMqttServicesTest {
    /**
     * One broker serves every test in the class and is stopped in stopBroker.
     */
    private static BidTestSupport mq;
    /**
     * EventBus's default POSTING mode delivers on the posting thread, here the MQTT callback
     * threads, hence the copy-on-write lists.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Only EventMessages of type 20210409 are collected here; every MessageEvent goes to events.
     */
    private final List<EventMessage> sjjj = new CopyOnWriteArrayList<>();
    /**
     * Controllers of the services started in this test, destroyed in tearDown. Its size also gives
     * the next startId.
     */
    private final List<ServiceController<? extends Service>> started = new ArrayList<>();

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
        // Logged in is required for delivery: unreachableBrokerAndSignedOut shows that messages
        // are dropped when signed out.
        UserSession.getInstance().setLoggedIn(true);
        mq.subscribed.clear();
        mq.unsubscribed.clear();
        // Registered per test so each test instance receives only posts made during its own run.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Destroying each service unsubscribes and disconnects its client, so no client carries
        // over into the next test.
        for (ServiceController<? extends Service> c : started) {
            c.destroy();
        }
        Thread.sleep(300); // the disconnects finish on the clients' threads
        // resetProcess runs after the sleep, once the disconnects have had time to finish.
        resetProcess();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        // Other EventMessage types are ignored.
        if (event.type == 20210409) {
            sjjj.add(event);
        }
    }

    /** Runs the start the static starter asked for, as Android would. */
    private <T extends Service> T run(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the next queued start and fails if it is for a different service class.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The startId is started.size() + 1, so the first service in a test gets 1 and a second
        // one gets 2.
        ServiceController<T> c = Robolectric.buildService(type, intent).create().startCommand(0, started.size() + 1);
        started.add(c);
        return c.get();
    }

    /** The topics clientId subscribed, once there are n (the subscription follows the connection). */
    private List<String> subscriptions(String clientId, int n) throws InterruptedException {
        // The return value is ignored: on timeout the list below is just shorter, and the caller's
        // assertEquals shows what was seen.
        waitFor(() -> mq.subscribed.stream().filter(s -> s.startsWith(clientId + " ")).count() >= n);
        // Strips the "clientId " prefix and sorts, so the order of subscription does not matter;
        // for example "homeHtml_x xm-0001" becomes "xm-0001".
        return mq.subscribed.stream().filter(s -> s.startsWith(clientId + " ")).map(s -> s.substring(clientId.length() + 1))
                .sorted().collect(Collectors.toList());
    }

    private List<MessageEvent> typed(String type) {
        // type.equals(e.type) also handles an event whose type is null.
        return events.stream().filter(e -> type.equals(e.type)).collect(Collectors.toList());
    }

    /** MqttService: the user's, the project's and the section's topic; each message is MessageEvent "20210506". */
    @Test
    public void homeServiceHandsEachTopicOn() throws Exception {
        MqttService.startMqttService(RuntimeEnvironment.getApplication(), "xm-0001", "homeHtml", "dw-1", "guid-zs", mq.uri, "bid", "bid");
        MqttService s = run(MqttService.class);
        // The client field may still be null right after start, so it is checked before
        // isConnected.
        assertTrue("connected", waitFor(() -> s.epointMqttClientService != null && s.epointMqttClientService.isConnected()));
        String cid = s.epointMqttClientService.getClientId();
        // The client id begins with the item guid followed by "_".
        assertTrue(cid.startsWith("homeHtml_"));
        // Three topics: the item, the item joined to the userguid, and the project.
        assertEquals(List.of("homeHtml", "homeHtml_guid-zs", "xm-0001"), subscriptions(cid, 3));

        mq.publish("homeHtml_guid-zs", "{\"type\":\"sign\"}");
        mq.publish("xm-0001", "{\"type\":\"open\"}");
        // No subscription matches another user's topic, so this publish must not produce an event
        // and the count stays at 2.
        mq.publish("homeHtml_guid-ls", "{\"type\":\"other user\"}");
        assertTrue(waitFor(() -> typed("20210506").size() == 2));
        // Events arrive in publish order, so index 0 is the user-topic message.
        assertEquals("homeHtml_guid-zs", typed("20210506").get(0).data.get("topic"));
        assertEquals("{\"type\":\"sign\"}", typed("20210506").get(0).data.get("message"));
        assertEquals("xm-0001", typed("20210506").get(1).data.get("topic"));
    }

    /** MqttDetailService: "LiveControl" payloads become MessageEvent "LiveControl", the rest "20210506". */
    @Test
    public void detailServiceSeparatesLiveControl() throws Exception {
        MqttDetailService.startMqttDetailService(RuntimeEnvironment.getApplication(), "bd-0001", "dw-1", "guid-zs", mq.uri, "bid", "bid");
        MqttDetailService s = run(MqttDetailService.class);
        assertTrue(waitFor(() -> s.epointMqttClientService != null && s.epointMqttClientService.isConnected()));
        // Two topics: the section guid, and the section guid joined to the userguid.
        assertEquals(List.of("bd-0001", "bd-0001_guid-zs"), subscriptions(s.epointMqttClientService.getClientId(), 2));

        String live = "{\"type\":\"LiveControl\",\"content\":{\"subType\":\"room\",\"state\":0}}";
        mq.publish("bd-0001", live);
        mq.publish("bd-0001_guid-zs", "{\"type\":\"decrypt\"}");
        // Waits for both events, one of each type, before checking how they were split.
        assertTrue(waitFor(() -> events.size() == 2));
        assertEquals(live, typed("LiveControl").get(0).data.get("message"));
        assertEquals("bd-0001_guid-zs", typed("20210506").get(0).data.get("topic"));
    }

    /** SJJJMqttService: one topic JingJiaApp_<id> per ";"-separated id, each message EventMessage 20210409. */
    @Test
    public void biddingServiceListensPerId() throws Exception {
        // The two ";"-separated ids give the two topics.
        SJJJMqttService.startMqttService(RuntimeEnvironment.getApplication(), "bd-a;bd-b", mq.uri, "bid", "secret");
        SJJJMqttService s = run(SJJJMqttService.class);
        assertTrue(waitFor(() -> s.epointMqttClientService != null && s.epointMqttClientService.isConnected()));
        assertEquals(List.of("JingJiaApp_bd-a", "JingJiaApp_bd-b"), subscriptions(s.epointMqttClientService.getClientId(), 2));

        mq.publish("JingJiaApp_bd-b", "{\"price\":\"1000\"}");
        assertTrue(waitFor(() -> sjjj.size() == 1));
        assertEquals("JingJiaApp_bd-b", sjjj.get(0).data.get("topic"));
        assertEquals("{\"price\":\"1000\"}", sjjj.get(0).data.get("message"));
    }

    /** Rule: stopping unsubscribes every topic, then disconnects (MessageEvent "" = the prompt to reconnect). */
    @Test
    public void stopUnsubscribesThenDisconnects() throws Exception {
        // With an empty project guid no project topic is subscribed, so only two topics remain.
        MqttService.startMqttService(RuntimeEnvironment.getApplication(), "", "homeHtml", "dw-1", "guid-zs", mq.uri, "bid", "bid");
        MqttService s = run(MqttService.class);
        assertTrue(waitFor(() -> s.epointMqttClientService != null && s.epointMqttClientService.isConnected()));
        String cid = s.epointMqttClientService.getClientId();
        assertEquals(List.of("homeHtml", "homeHtml_guid-zs"), subscriptions(cid, 2));

        // stopMqttService only queues the stop. Destroying the controller runs onDestroy, and
        // removing it from started keeps tearDown from destroying it a second time.
        MqttService.stopMqttService(RuntimeEnvironment.getApplication());
        assertEquals(MqttService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        started.remove(0).destroy();
        // Waits until the broker has dropped the client, so its unsubscriptions are already
        // recorded.
        assertTrue(waitFor(() -> !mq.connected(cid)));
        // Filtering by client id leaves out records from clients of earlier tests.
        assertEquals(List.of(cid + " homeHtml", cid + " homeHtml_guid-zs"), mq.unsubscribed.stream().filter(u -> u.startsWith(cid)).sorted().collect(Collectors.toList()));
        // The disconnect posts exactly one MessageEvent with the empty type.
        assertTrue(waitFor(() -> typed("").size() == 1));
        assertNull(s.epointMqttClientService);
    }

    /** Rule: a lost connection posts MessageEvent ""; the page's restart (a new start) connects and listens again. */
    @Test
    public void lostConnectionThenRestart() throws Exception {
        MqttDetailService.startMqttDetailService(RuntimeEnvironment.getApplication(), "bd-0002", "dw-1", "guid-zs", mq.uri, "bid", "bid");
        MqttDetailService s = run(MqttDetailService.class);
        assertTrue(waitFor(() -> s.epointMqttClientService != null && s.epointMqttClientService.isConnected()));
        String cid = s.epointMqttClientService.getClientId();

        MqttClient intruder = new MqttClient(mq.uri, cid, new MemoryPersistence()); // same id: the broker drops the first
        intruder.connect();
        // The connection loss posts one MessageEvent with the empty type, as a stop does.
        assertTrue(waitFor(() -> typed("").size() == 1));
        assertFalse(s.epointMqttClientService.isConnected());
        intruder.disconnect();
        intruder.close();

        // Calls onStartCommand on the same service with startId 2, as a restart requested by the
        // page would.
        s.onStartCommand(new Intent().putExtra("biaoduanguid", "bd-0002").putExtra("userguid", "guid-zs")
                .putExtra("uri", mq.uri).putExtra("username", "bid").putExtra("pwd", "bid"), 0, 2);
        assertTrue(waitFor(() -> s.epointMqttClientService.isConnected()));
        mq.publish("bd-0002", "{\"type\":\"again\"}");
        assertTrue(waitFor(() -> typed("20210506").size() == 1));
    }

    /** Rules: an unreachable broker posts MessageEvent "" and leaves no connection; signed out, messages are dropped. */
    @Test
    public void unreachableBrokerAndSignedOut() throws Exception {
        // A fresh free port with no listener, so the connection attempt fails.
        String down = "tcp://127.0.0.1:" + freePort();
        MqttService.startMqttService(RuntimeEnvironment.getApplication(), "", "homeHtml", "dw-1", "guid-zs", down, "bid", "bid");
        MqttService home = run(MqttService.class);
        assertTrue(waitFor(() -> typed("").size() == 1));
        // The client object exists but never connected.
        assertFalse(home.epointMqttClientService.isConnected());
        // stopping the unconnected client closes it and lets it go, so a new start gets a new client
        CachedMqttClient lost = home.epointMqttClientService.client;
        started.remove(0).destroy();
        // If the old client were still cached under this uri and id, obtain would return that same
        // object; a different object shows it was released. next is released again straight away.
        CachedMqttClient next = CachedMqttClient.obtain(down, lost.getClientId(), new MemoryPersistence());
        next.release();
        assertNotSame(lost, next);

        // Signed out: the detail service below still connects and subscribes, but must not pass
        // messages on.
        UserSession.getInstance().setLoggedIn(false);
        MqttDetailService.startMqttDetailService(RuntimeEnvironment.getApplication(), "bd-0003", "dw-1", "guid-zs", mq.uri, "bid", "bid");
        MqttDetailService detail = run(MqttDetailService.class);
        assertTrue(waitFor(() -> detail.epointMqttClientService != null && detail.epointMqttClientService.isConnected()));
        // Waits for the subscription before publishing, because a non-retained message sent
        // earlier would be lost.
        subscriptions(detail.epointMqttClientService.getClientId(), 1);
        mq.publish("bd-0003", "{\"type\":\"LiveControl\"}");
        // Gives any late delivery time to arrive; the waitFor after it only returns early if an
        // extra event appears.
        Thread.sleep(500);
        waitFor(() -> events.size() > 1);
        // The one event is the empty-type event from the unreachable broker, so the LiveControl
        // message was dropped.
        assertEquals(1, events.size());
    }
}
