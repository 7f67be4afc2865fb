package com.quaralia.mqtt;

/**
 * User context of an asynchronous MQTT action: 1 connect, 2 publish, 3 subscribe, 4 disconnect, and the
 * message of a publish.
 */
public class MqttActionContext {
    public final int action;
    public final PublishMessage message;

    public MqttActionContext(int action, PublishMessage message) {
        this.action = action;
        this.message = message;
    }
}
