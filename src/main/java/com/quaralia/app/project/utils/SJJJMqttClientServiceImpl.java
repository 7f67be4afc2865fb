/*
 * Wraps one MQTT connection on a cached client and relays its asynchronous results to an
 * MqttServiceCallback. The constructor fixes the client and connect options from an MqttConfig.
 * start connects, and a successful connect then subscribes to the configured topics. Each
 * asynchronous call carries an MqttActionContext code (1 connect, 2 publish, 3 subscribe, 4
 * disconnect), which onSuccess and onFailure switch on. Failures reach only the callback and the
 * optional log file, with no application-wide events.
 */
package com.quaralia.app.project.utils;

import com.quaralia.mqtt.CachedMqttClient;
import com.quaralia.mqtt.MqttActionContext;
import com.quaralia.mqtt.MqttClientService;
import com.quaralia.mqtt.MqttConfig;
import com.quaralia.mqtt.MqttServiceCallback;
import com.quaralia.mqtt.PublishMessage;
import com.quaralia.mqtt.util.FileLogUtil;

import java.io.FileNotFoundException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class SJJJMqttClientServiceImpl implements MqttCallback, IMqttActionListener, MqttClientService {

    /**
     * Obtained from CachedMqttClient.obtain with the configured URI and client id; it is closed
     * and released after a successful disconnect or stopForcibly.
     */
    public CachedMqttClient client;
    /**
     * Built once in the constructor; setConfig does not rebuild it.
     */
    public MqttConnectOptions opts;
    public MqttConfig config;
    public MqttClientPersistence persistence;
    public MqttServiceCallback callback;

    /**
     * The config's password must be non-null because of toCharArray; the config timeout becomes
     * the keep-alive interval.
     */
    public SJJJMqttClientServiceImpl(MqttConfig config, MqttServiceCallback callback) throws MqttException {
        this.config = config;
        this.callback = callback;

        // 链接设置
        persistence = new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();
        client = CachedMqttClient.obtain(config.getServerUri(), config.getClientId(), persistence);
        // Only message arrival and connection loss come through this callback; operation results
        // come through the listener passed with each call.
        client.setCallback(this);
        opts = new MqttConnectOptions();
        opts.setCleanSession(config.isCleanSession());
        opts.setUserName(config.getUserName());
        opts.setPassword(config.getPassword().toCharArray());
        opts.setKeepAliveInterval(config.getTimeout());
    }

    /**
     * Writes only while logging is enabled in the current config; a FileNotFoundException is
     * printed and swallowed.
     */
    public void log(String str) {
        if (config.isLogEnabled()) {
            try {
                str = "" + str;
                FileLogUtil.write(config.getLogPath(), str);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The callback runs before logging, so if it throws, the line is skipped and the exception
        // propagates to the client's thread.
        callback.onMessage(topic, message);
        log("" + topic + " - " + message.toString());
    }

    /**
     * Affects only later reads of config such as logging and subscription topics; the client and
     * options keep their original values.
     */
    public void setConfig(MqttConfig config) {
        this.config = config;
    }

    public MqttConfig getConfig() {
        return config;
    }

    public String getHostUri() {
        return client.getServerURI();
    }

    @Override
    public String getClientId() {
        return client.getClientId();
    }

    /**
     * 开启连接
     */
    @Override
    public void start() {
        try {
            log("");
            // Asynchronous: the result arrives as action 1 in onSuccess or onFailure, and only
            // start-up exceptions reach onConnectFailure here.
            client.connect(opts, new MqttActionContext(1, null), this);
        } catch (Exception e) {
            log("");
            e.printStackTrace();
            callback.onConnectFailure(e);
        }
    }

    /**
     * 停止连接:先取消订阅，再去断开链接
     */
    @Override
    public void stop() throws Exception {
        //取消订阅的主题
        if (config.getSubscription() != null) {
            // Sent without waiting for its result; if it throws, the disconnect is never
            // requested.
            client.unsubscribe(config.getSubscription().getTopics());
        }
        log("");
        // On success, onSuccess action 4 closes and releases the client.
        client.disconnect(new MqttActionContext(4, null), this);
        log("");
    }

    /**
     * 强制停止连接
     */
    @Override
    public void stopForcibly() throws MqttException {
        //取消订阅的主题
        if (config.getSubscription() != null && client.isConnected()) {
            client.unsubscribe(config.getSubscription().getTopics());
        }
        // Synchronous and outside onSuccess, so callback.disconnectSuccess is not called.
        client.disconnectForcibly();
        client.close();
        client.release();
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Only the callback is told of the drop; the client's connectInfo is then logged.
        callback.connectionLost(cause);
        log("" + client.connectInfo);
        cause.printStackTrace();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // Tokens without an MqttActionContext, or with an action outside 1 to 4, are ignored.
        Object obj = asyncActionToken.getUserContext();
        if (obj instanceof MqttActionContext) {
            MqttActionContext ctx = (MqttActionContext) obj;
            switch (ctx.action) {
                case 1://连接成功
                    callback.onConnectSuccess();
                    log("" + client.connectInfo);
                    log("clientid - " + client.getClientId() + " hostUri - " + client.getCurrentServerURI());
                    // A subscribe follows each successful connect; its result comes back as action
                    // 3.
                    if (config.getSubscription() != null) {
                        try {
                            subscribe(config.getSubscription().getTopics(), config.getSubscription().getQos());
                        } catch (MqttException e) {
                            log("主题订阅错误");
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2://消息发送成功
                    callback.onPublishSuccess(ctx.message);
                    log("消息发送成功");
                    break;
                case 3://主题订阅成功
                    callback.subcribeSuccess();
                    break;
                case 4: //客户端断开成功
                    log("");
                    callback.disconnectSuccess();
                    try {
                        client.close();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the cached client is released even when close throws.
                        client.release();
                    }
                    break;
            }

        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        // Same dispatch as onSuccess; the stack trace is printed for every failure, recognised or
        // not.
        Object obj = asyncActionToken.getUserContext();
        if (obj instanceof MqttActionContext) {
            MqttActionContext ctx = (MqttActionContext) obj;
            switch (ctx.action) {
                case 1://连接失败
                    log("");
                    callback.onConnectFailure(exception);
                    break;
                case 2://消息发送失败
                    log("");
                    callback.onPublishFailure(ctx.message);
                    break;
                case 3://主题订阅失败
                    log("主题订阅失败");
                    callback.subcribeFailure();
                    break;
                case 4: //客户端断开失败
                    log("客户端断开失败");
                    callback.disconnectFailure();
                    break;
            }

        }
        exception.printStackTrace();
    }

    /**
     * 向主题发送消息
     */
    public void publish(PublishMessage message) throws MqttException {
        // The content is encoded with the platform default charset; the message rides in the
        // context so it can be passed back on success or failure.
        client.publish(message.getTopic(), message.getContent().getBytes(), message.getQos(), message.isRetained(),
                new MqttActionContext(2, message), this);
    }

    /**
     * 订阅主题
     * topicFilters 订阅主体
     * qos：客户端支持的最大Qos
     */
    public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
        // topicFilters and qos are parallel arrays of equal length, with qos[i] applying to
        // topicFilters[i].
        client.subscribe(topicFilters, qos, new MqttActionContext(3, null), this);
    }
}
