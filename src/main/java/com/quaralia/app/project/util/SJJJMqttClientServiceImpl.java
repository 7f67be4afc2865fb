/*
 * Connects one MQTT client, keeps it subscribed and turns the client's asynchronous results into
 * calls on an MqttServiceCallback; SJJJMqttService creates it with itself as that callback. It
 * registers itself as the message callback and as the listener for connect, publish, subscribe and
 * disconnect. Each request is tagged with an MqttActionContext code so the shared onSuccess and
 * onFailure handlers know which request finished. A successful connect triggers the subscription
 * from the config, messages flow out through messageArrived, and stop or stopForcibly ends the
 * session.
 */
package com.quaralia.app.project.util;

import com.quaralia.mqtt.MqttActionContext;
import com.quaralia.mqtt.CachedMqttClient;
import com.quaralia.mqtt.MqttServiceCallback;
import com.quaralia.mqtt.MqttClientService;
import com.quaralia.mqtt.MqttConfig;
import com.quaralia.mqtt.PublishMessage;
import com.quaralia.mqtt.util.FileLogUtil;

import java.io.FileNotFoundException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class SJJJMqttClientServiceImpl implements org.eclipse.paho.client.mqttv3.MqttCallback, IMqttActionListener, MqttClientService {
    public MqttClientPersistence persistence;
    public CachedMqttClient client;
    public MqttConnectOptions opts;

    public MqttServiceCallback callback;

    public MqttConfig config;

    /**
     * Only prepares the client and options; nothing reaches the broker until start. Clean-session,
     * user name, password and keep-alive all come from config, and a null password would fail here
     * at toCharArray.
     */
    public SJJJMqttClientServiceImpl(MqttConfig config, MqttServiceCallback callback) throws MqttException {
        this.config = config;
        this.callback = callback;
        // MemoryPersistence是一个存储持久数据的内存类
        persistence = new MemoryPersistence();
        // The same in-memory persistence object is handed to the obtained client, so
        // unacknowledged QoS 1 and 2 messages are lost if the process dies.
        client = CachedMqttClient.obtain(config.getServerUri(), config.getClientId(), persistence);
        // 设置MQTT监听并且接受消息
        client.setCallback(this);

        opts = new MqttConnectOptions();
        opts.setCleanSession(config.isCleanSession());
        // 设置连接的用户名
        opts.setUserName(config.getUserName());
        // 设置连接的密码
        opts.setPassword(config.getPassword().toCharArray());
        // 设置心跳时间
        opts.setKeepAliveInterval(config.getKeepAlive());
    }

    @Override
    public void connectionLost(Throwable cause) {
        // The loss is reported to the callback first, and only then is the last connect info
        // logged.
        callback.connectionLost(cause);
        log("" + client.connectInfo);
        cause.printStackTrace();

    }

    @Override
    public String getClientId() {
        return client.getClientId();
    }

    public MqttConfig getConfig() {
        return config;
    }

    public String getHostUri() {
        return client.getServerURI();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    @Override
    public boolean isConnected() {
        // A client that was never obtained counts as not connected.
        return client != null && client.isConnected();
    }

    public void log(String log) {
        // File logging is off unless the config enables it, and a FileNotFoundException is printed
        // instead of thrown, so callers never see log errors.
        if (config.isLogEnabled()) {
            StringBuilder buf = new StringBuilder();
            try {
                buf.append(log);
                getClass().getName();
                FileLogUtil.write(config.getLogPath(), buf.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        // For SJJJMqttService this leads to an EventBus post; an exception thrown by the callback
        // skips the log line and propagates to the client library.
        callback.onMessage(topic, mqttMessage);
        log(topic + " - " + mqttMessage.toString());
    }

    // 动作类型: 1 连接, 2 发布, 3 订阅, 4 断开
    @Override
    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

        // Results from untagged requests, or with codes outside 1 to 4, fall through to the stack
        // trace print only.
        Object context = iMqttToken.getUserContext();
        if (context instanceof MqttActionContext) {
            MqttActionContext actionToken = (MqttActionContext) context;
            if (actionToken.action == 1) {
                log("");
                callback.onConnectFailure(throwable);
            } else if (actionToken.action == 2) {
                log("");
                callback.onPublishFailure(actionToken.message);
            } else if (actionToken.action == 3) {
                log("主题订阅失败");

                callback.subcribeFailure();
            } else if (actionToken.action == 4) {
                log("客户端断开失败");
                callback.disconnectFailure();
            }
        }

        throwable.printStackTrace();
    }

    @Override
    public void onSuccess(IMqttToken iMqttToken) {
        Object context = iMqttToken.getUserContext();

        if (context instanceof MqttActionContext) {
            MqttActionContext actionToken = (MqttActionContext) context;
            // A successful connect (code 1) is reported, logged with the client id and current
            // server URI, and followed by a subscribe request built from the config's topics and
            // QoS.
            if (actionToken.action == 1) {
                callback.onConnectSuccess();


                log("" + client.connectInfo);
                log("clientid - " + client.getClientId() + " hostUri - " + client.getCurrentServerURI());
                if (config.getSubscription() != null) {
                    try {
                        subscribe(config.getSubscription().getTopics(), config.getSubscription().getQos());
                    } catch (MqttException e) {
                        // A subscribe request rejected at once is only logged, and the callback
                        // hears nothing of it.
                        log("主题订阅错误");
                        e.printStackTrace();
                    }
                }
            } else if (actionToken.action == 2) {
                callback.onPublishSuccess(actionToken.message);
                log("消息发送成功");
            } else if (actionToken.action == 3) {

                callback.subcribeSuccess();
            } else if (actionToken.action == 4) {
                log("");
                callback.disconnectSuccess();
                // After a reported disconnect the blocking disconnect is also called, and release
                // in finally runs whether or not that call throws.
                try {
                    client.disconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    client.release();
                }
            }
        }

    }

    public void publish(PublishMessage message) throws MqttException {

        // getBytes() uses the platform default charset; passing the PublishMessage inside the
        // context lets onPublishSuccess or onPublishFailure receive the same object.
        client.publish(message.getTopic(), message.getContent().getBytes(), message.getQos(),
                message.isRetained(), new MqttActionContext(2, message), this);
    }

    public void setConfig(MqttConfig config) {
        this.config = config;
    }

    @Override
    public void start() {

        try {
            log("");
            // Connect errors raised immediately are caught and sent to onConnectFailure here,
            // while later ones come through onFailure, so the callback may hear of a failure on
            // either path.
            client.connect(opts, new MqttActionContext(1, null), this);
        } catch (Exception e) {
            log("");
            e.printStackTrace();
            callback.onConnectFailure(e);
        }
    }

    @Override
    public void stop() throws Exception {
        if (config.getSubscription() != null) {
            // Topics are unsubscribed with no listener before the tagged disconnect (code 4)
            // starts, and its result comes back through onSuccess or onFailure.
            client.unsubscribe(config.getSubscription().getTopics());
        }
        log("");
        client.disconnect(new MqttActionContext(4, null), this);
        log("");
    }

    @Override
    public void stopForcibly() throws MqttException {
        // Only a connected client is asked to unsubscribe. The forced disconnect must come before
        // close, which the library refuses on a connected client, and release comes last.
        if (config.getSubscription() != null && client.isConnected()) {
            client.unsubscribe(config.getSubscription().getTopics());
        }
        client.disconnectForcibly();
        client.close();
        client.release();
    }

    public void subscribe(String[] topic, int[] qos) throws MqttException {

        // topic and qos must line up index by index, and completion is reported with code 3.
        client.subscribe(topic, qos, new MqttActionContext(3, null), this);
    }
}
