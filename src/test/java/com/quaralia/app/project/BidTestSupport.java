package com.quaralia.app.project;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** Shared steps of the bid-opening tests: an in-process Moquette broker that records (un)subscriptions. */
public final class BidTestSupport {
    /**
     * Started in the constructor; the owner must call stopServer when done, or the port stays
     * bound.
     */
    public final Server broker = new Server();
    public final String uri;
    /** "clientId topic" of each subscription and unsubscription the broker saw. */
    public final List<String> subscribed = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists because the interceptor adds from broker threads while the test thread
     * reads and clears.
     */
    public final List<String> unsubscribed = new CopyOnWriteArrayList<>();

    public BidTestSupport(int port) throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        // Only the plain TCP listener is wanted; the websocket listener is switched off so no
        // second port is bound.
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker.startServer(p);
        // The handler is added after startServer but before any client can know the uri, so no
        // subscription is missed.
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "bid-test";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage m) {
                // The single space is the separator that test helpers rely on when they filter by
                // clientId + " ".
                subscribed.add(m.getClientID() + " " + m.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage m) {
                unsubscribed.add(m.getClientID() + " " + m.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        });
        uri = "tcp://127.0.0.1:" + port;
    }

    public boolean connected(String clientId) {
        return broker.listConnectedClients().stream().anyMatch(c -> c.getClientID().equals(clientId));
    }

    /** Publishes one QoS 1 message as another client (the bid-opening server's side). */
    public void publish(String topic, String payload) throws Exception {
        // Each publish uses the fixed id "test-publisher" and a short-lived connection, so
        // publishes must not overlap.
        MqttClient client = new MqttClient(uri, "test-publisher", new MemoryPersistence());
        client.connect();
        // QoS 1 and not retained, so only clients already subscribed at this moment receive the
        // message.
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    /** Runs the main looper with real pauses (for the MQTT threads) until condition holds, at most ~6 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 60 rounds, each 100 ms of looper time plus 50 ms of real sleep, so a timeout
        // costs about 3 s of real time for 6 s of looper time.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The final check catches a condition met during the last round; a timeout returns false
        // instead of throwing.
        return condition.getAsBoolean();
    }
}
