package com.quaralia.mqtt;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.HashMap;
import java.util.Map;

/**
 * A Paho asynchronous client kept per broker and client id, so that a second obtain for the same pair
 * returns the same client until it is released.
 */
public class CachedMqttClient extends MqttAsyncClient {
    private static final Map<String, CachedMqttClient> CACHE = new HashMap<>();

    /** Broker and client id, for the log. */
    public final String connectInfo;
    private final String key;

    private CachedMqttClient(String serverUri, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverUri, clientId, persistence);
        key = serverUri + "#" + clientId;
        connectInfo = "serverUri - " + serverUri + " clientId - " + clientId;
    }

    public static synchronized CachedMqttClient obtain(String serverUri, String clientId, MqttClientPersistence persistence) throws MqttException {
        String key = serverUri + "#" + clientId;
        CachedMqttClient client = CACHE.get(key);
        if (client == null) {
            client = new CachedMqttClient(serverUri, clientId, persistence);
            CACHE.put(key, client);
        }
        return client;
    }

    /** Forgets the client; the next obtain makes a new one. */
    public void release() {
        synchronized (CachedMqttClient.class) {
            if (CACHE.get(key) == this) {
                CACHE.remove(key);
            }
        }
    }
}
