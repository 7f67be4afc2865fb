package frame.platform.mqtt;

/**
 * Topics to subscribe and the QoS of each (same length).
 */
public class MqttTopicQos {
    private final String[] topics;
    private final int[] qos;

    public MqttTopicQos(String[] topics, int[] qos) {
        this.topics = topics;
        this.qos = qos;
    }

    public String[] getTopics() {
        return topics;
    }

    public int[] getQos() {
        return qos;
    }
}
