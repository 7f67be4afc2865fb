/*
 * Callbacks an MQTT client service makes to its owner: success or failure of connect, publish
 * (with the PublishMessage), subscribe and disconnect, plus each incoming message and a lost
 * connection.
 */
package com.quaralia.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * What an MQTT client service reports to its owner.
 */
public interface MqttServiceCallback {

    void onConnectSuccess();

    void onConnectFailure(Throwable cause);

    void connectionLost(Throwable cause);

    void onMessage(String topic, MqttMessage message);

    void onPublishSuccess(PublishMessage message);

    void onPublishFailure(PublishMessage message);

    void subcribeSuccess();

    void subcribeFailure();

    void disconnectSuccess();

    void disconnectFailure();
}
