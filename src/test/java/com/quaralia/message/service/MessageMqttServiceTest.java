/*
 * Runs the message service on a real Paho client against an in-process Moquette broker on a free
 * local port. Each test signs in a user, points the platform channel at the broker and listens on
 * EventBus for events of type 4099, while a separate publisher client sends to topics. The tests
 * check an event and a notification for the user's own topic, silence for another user's topic, an
 * event without a notification when signed out, no client without a user, and a disconnect on
 * destroy. Tear-down waits until the service has dropped its client and the broker lists no
 * clients, because the next test's service gets the same cached client.
 */
package com.quaralia.message.service;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;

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
import platform.mobile.message.channel.MessageChannelManager;

/** The message MQTT listener on the real Paho client against an in-process Moquette broker. */
@RunWith(RobolectricTestRunner.class)
public class MessageMqttServiceTest {
    /**
     * One broker serves the whole class; uri is used both by the service through the channel
     * manager and by the publisher.
     */
    private static Server broker;
    private static String uri;
    /**
     * Events arrive on the MQTT client's thread while the test thread reads the list, hence a
     * copy-on-write list.
     */
    private final List<EventMessage> events = new CopyOnWriteArrayList<>();
    private ServiceController<MessageMqttService> controller;

    @BeforeClass
    public static void startBroker() throws Exception {
        int port = freePort();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        // Plain TCP only, anonymous clients are allowed so that neither the service nor the
        // publisher needs credentials, and nothing is persisted between runs.
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(p);
        uri = "tcp://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopBroker() {
        broker.stopServer();
    }

    @Before
    public void signIn() {
        // The user guid "guid-zs" is what the service puts in its client id and topic name, as the
        // first test asserts.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\"}");
        UserSession.getInstance().setLoggedIn(true);
        // Points the "platform" channel at the test broker before any service starts.
        MessageChannelManager.getInstance().setServer("platform", "", uri);
        // Lets onEvent hear what the service posts. The matching unregister in tearDown keeps old
        // test instances from receiving later events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Null when the test never started the service, or when it has already destroyed the
        // service itself.
        if (controller != null) {
            controller.destroy();
            MessageMqttService service = controller.get();
            waitFor(() -> service.mqttClient == null);
            // the disconnect is sent in the background: the next test's service gets the same cached client
            waitFor(() -> broker.listConnectedClients().isEmpty());
        }
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        // Only type 4099 is recorded; any other event on the default bus is ignored.
        if (event.type == 4099) {
            events.add(event);
        }
    }

    private MessageMqttService startService() throws Exception {
        // Create and then a start command with flags 0 and start id 1, which is where the service
        // connects.
        controller = Robolectric.buildService(MessageMqttService.class).create().startCommand(0, 1);
        MessageMqttService service = controller.get();
        assertTrue("connected", waitFor(() -> service.mqttClient != null && service.mqttClient.isConnected()));
        // The connected flag turns true before the subscription is in place, so a message
        // published at once could be missed.
        Thread.sleep(300); // the subscription follows the connection
        return service;
    }

    private static void publish(String topic, String payload) throws Exception {
        MqttClient client = new MqttClient(uri, "test-publisher", new MemoryPersistence());
        client.connect();
        // QoS 1 and not retained, so only a client subscribed at that moment receives it. The
        // publisher disconnects and closes each time, so it does not stay in the broker's client
        // list.
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 60 rounds, each advancing the main looper by 100 ms and sleeping 50 ms of real
        // time, so about 3 s of real time in all. The Paho threads run in real time, while work
        // posted to the main thread runs only when the looper is advanced.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Returns the final check, so callers either assert it or use it as a bounded pause.
        return condition.getAsBoolean();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted through the manager so far, in the order Robolectric recorded
        // them.
        return shadowOf(nm).getAllNotifications();
    }

    /** A message on the user's topic becomes event 4099 {topic, message} and a notification. */
    @Test
    public void userTopicGivesEventAndNotification() throws Exception {
        MessageMqttService service = startService();
        assertTrue(service.mqttClient.getClientId().contains("guid-zs"));
        // The payload's title and content become the notification's title and text; the event
        // carries the payload unchanged.
        String payload = "{\"title\":\"开标会\",\"typename\":\"待办事项\",\"content\":\"请于 09:30 前签到\"}";
        publish("topic-common-message-guid-zs", payload);
        assertTrue(waitFor(() -> !events.isEmpty()));
        assertEquals("topic-common-message-guid-zs", events.get(0).data.get("topic"));
        assertEquals(payload, events.get(0).data.get("message"));
        assertTrue(waitFor(() -> notifications().size() == 1));
        assertEquals("开标会", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals("请于 09:30 前签到", shadowOf(notifications().get(0)).getContentText().toString());
    }

    /** Rules: another user's topic is not heard; signed out there is the event but no notification. */
    @Test
    public void otherUserAndSignedOut() throws Exception {
        startService();
        publish("topic-common-message-guid-ls", "{\"title\":\"x\",\"typename\":\"y\"}");
        // The result is ignored: the wait runs its full time, giving a wrongly delivered message
        // the chance to arrive before the emptiness check.
        waitFor(() -> !events.isEmpty());
        assertTrue(events.isEmpty());
        // Signing out after connecting leaves the subscription in place, so the next message still
        // produces the event.
        UserSession.getInstance().setLoggedIn(false);
        publish("topic-common-message-guid-zs", "{\"title\":\"x\",\"typename\":\"y\"}");
        assertTrue(waitFor(() -> !events.isEmpty()));
        // There is no signal that a notification will not come, so a fixed pause stands in for
        // waiting on one.
        Thread.sleep(500); // the notification would follow the event on the client's thread
        assertTrue(notifications().isEmpty());
    }

    /** Rule: without a signed-in user (or a broker) nothing connects. */
    @Test
    public void noUserNoConnection() {
        // With no user info, the service creates no client; the check needs no waiting because
        // nothing runs in the background.
        UserSession.getInstance().saveUserInfo(null);
        controller = Robolectric.buildService(MessageMqttService.class).create().startCommand(0, 1);
        assertNull(controller.get().mqttClient);
    }

    /** stopMqttService stops the service; destroying it disconnects from the broker. */
    @Test
    public void stopDisconnects() throws Exception {
        MessageMqttService service = startService();
        // Robolectric only records the stop request and does not destroy the service, so the test
        // destroys it through the controller itself.
        MessageMqttService.stopMqttService(RuntimeEnvironment.getApplication());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        controller.destroy();
        assertTrue(waitFor(() -> service.mqttClient == null));
        // the broker sees the disconnect after the client has sent it
        assertTrue(waitFor(() -> broker.listConnectedClients().stream().noneMatch(c -> c.getClientID().contains("guid-zs"))));
        // Cleared so that tearDown does not destroy the service a second time.
        controller = null;
    }
}
