/*
 * Holds the message channel's id, REST URL and MQTT URI in one eagerly created singleton.
 * setServer replaces all three together under the instance lock, while reads go straight to the
 * public fields.
 */
package platform.mobile.message.channel;

/**
 * Server addresses of the message channel (from the start parameters).
 */
public final class MessageChannelManager {
    private static final MessageChannelManager INSTANCE = new MessageChannelManager();

    public String channelId;
    public String restUrl;
    public String mqttUri;

    private MessageChannelManager() {
    }

    public static MessageChannelManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setServer(String channelId, String restUrl, String mqttUri) {
        this.channelId = channelId;
        this.restUrl = restUrl;
        this.mqttUri = mqttUri;
    }
}
