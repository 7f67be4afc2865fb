package com.quaralia.mqtt;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * One MQTT connection: start connects and subscribes, stop unsubscribes and disconnects.
 */
public interface MqttClientService {

    void start();

    void stop() throws Exception;

    void stopForcibly() throws MqttException;

    boolean isConnected();

    String getClientId();
}
