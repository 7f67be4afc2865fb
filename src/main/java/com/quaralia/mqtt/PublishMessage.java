/*
 * Immutable value for one outgoing MQTT message, with all fields final and set by the constructor;
 * it is carried in MqttActionContext and handed back through the publish callbacks.
 */
package com.quaralia.mqtt;

/**
 * A message to publish: topic, text, QoS and the retained flag.
 */
public class PublishMessage {
    private final String topic;
    private final String content;
    private final int qos;
    private final boolean retained;

    public PublishMessage(String topic, String content, int qos, boolean retained) {
        this.topic = topic;
        this.content = content;
        this.qos = qos;
        this.retained = retained;
    }

    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }

    public int getQos() {
        return qos;
    }

    public boolean isRetained() {
        return retained;
    }
}
