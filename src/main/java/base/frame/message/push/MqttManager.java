package base.frame.message.push;

import android.text.TextUtils;

import com.quaralia.mqtt.MqttConfig;
import com.quaralia.mqtt.MqttServiceCallback;

import core.config.AppConfig;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import frame.platform.mqtt.MqttTopicQos;
import platform.mobile.core.application.AppContext;
import platform.mobile.message.channel.MessageChannelManager;

/**
 * The message push over MQTT: where MessageMqttService connects (the message channel's broker from the
 * start parameters) and which topic it listens to (topic-common-message-&lt;userguid&gt;).
 */
public final class MqttManager {
    private static final MqttManager INSTANCE = new MqttManager();

    private MqttServiceCallback callback;

    private MqttManager() {
    }

    public static MqttManager getInstance() {
        return INSTANCE;
    }

    /** A listener of the message connection; null removes it. */
    public void setCallback(MqttServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * The signed-in user's connection: client id "android_&lt;userguid&gt;_&lt;device id&gt;", account = loginid;
     * null without a signed-in user or a broker address.
     */
    public MqttConfig getConfig() {
        String uri = MessageChannelManager.getInstance().mqttUri;
        if (TextUtils.isEmpty(uri)) {
            uri = AppConfig.getString("message-mqtt-uri");
        }
        String userguid = UserSession.getInstance().getUserGuid();
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(userguid)) {
            return null;
        }
        String clientId = "android_" + userguid + "_" + InputMethodUtils.getDeviceId(AppContext.getContext());
        MqttConfig config = new MqttConfig(uri, clientId, UserSession.getInstance().getLoginId(), "");
        config.setAutoReconnect(true);
        config.setTopicQos(new MqttTopicQos(new String[]{"topic-common-message-" + userguid}, new int[]{1}));
        return config;
    }
}
