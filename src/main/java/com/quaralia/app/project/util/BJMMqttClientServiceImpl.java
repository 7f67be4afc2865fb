package com.quaralia.app.project.util;

import frame.core.mqtt.MqttActionToken;
import frame.core.mqtt.MqttAsyncConnection;
import frame.core.mqtt.MqttCallback;
import frame.core.mqtt.MqttClientService;
import com.quaralia.mqtt.MqttConfig;
import frame.core.mqtt.PublishMessage;
import frame.core.mqtt.log.FileLogger;

import java.io.FileNotFoundException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class BJMMqttClientServiceImpl implements org.eclipse.paho.client.mqttv3.MqttCallback, IMqttActionListener, MqttClientService {
    public MqttClientPersistence persistence;
    public MqttAsyncConnection client;
    public MqttConnectOptions opts;

    public MqttCallback callback;

    public MqttConfig config;

    public BJMMqttClientServiceImpl(MqttConfig config, MqttCallback callback) throws MqttException {
        this.config = config;
        this.callback = callback;
        // MemoryPersistence是一个存储持久数据的内存类
        persistence = new MemoryPersistence();
        client = MqttAsyncConnection.create(config.getServerUri(), config.getClientId(), persistence);
        // 设置MQTT监听并且接受消息
        client.setCallback(this);

        opts = new MqttConnectOptions();
        opts.p(config.isCleanSession());
        // 设置连接的用户名
        opts.setUserName(config.getUserName());
        // 设置连接的密码
        opts.setPassword(config.getPassword().toCharArray());
        // 设置心跳时间
        opts.o(config.getKeepAlive());
    }

    @Override
    public void connectionLost(Throwable cause) {
        callback.connectionLost(cause);
        log("" + client.connectionState);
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
        return client.getServerUri();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void log(String log) {
        if (config.isLogEnabled()) {
            StringBuilder buf = new StringBuilder();
            try {
                buf.append(log);
                FileLogger.write(config.getLogPath(), buf.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        callback.onMessage(topic,mqttMessage);
        log(topic + " - " + mqttMessage.toString());
    }

    // 动作类型: 1 连接, 2 发布, 3 订阅, 4 断开
    @Override
    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

        Object context = iMqttToken.c();
        if (context instanceof MqttActionToken) {
            MqttActionToken actionToken = (MqttActionToken) context;
            if (actionToken.actionType == 1) {
                log("");
                callback.onConnectFailure(throwable);
            } else if (actionToken.actionType == 2) {
                log("");
                callback.onPublishFailure(actionToken.message);
            } else if (actionToken.actionType == 3) {
                log("主题订阅失败");

                callback.subcribeFailure();
            } else if (actionToken.actionType == 4) {
                log("客户端断开失败");
                callback.disconnectFailure();
            }
        }

        throwable.printStackTrace();
    }

    @Override
    public void onSuccess(IMqttToken iMqttToken) {
        Object context = iMqttToken.c();

        if (context instanceof MqttActionToken) {
            MqttActionToken actionToken = (MqttActionToken) context;
            if (actionToken.actionType == 1) {
                callback.onConnectSuccess();


                log("" + client.connectionState);
                log("clientid - " + client.getClientId() + " hostUri - " + client.getConnectionDetails());
                if (config.getTopicQos() != null) {
                    try {
                        subscribe(config.getTopicQos().getTopics(), config.getTopicQos().getQos());
                    } catch (MqttException e) {
                        log("主题订阅错误");
                        e.printStackTrace();
                    }
                }
            } else if (actionToken.actionType == 2) {
                callback.onPublishSuccess(actionToken.message);
                log("消息发送成功");
            } else if (actionToken.actionType == 3) {

                callback.subcribeSuccess();
            } else if (actionToken.actionType == 4) {
                log("");
                callback.disconnectSuccess();
                try {
                    client.disconnect();
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    client.close();
                }
            }
        }

    }

    public void publish(PublishMessage message) throws MqttException {

        client.publish(message.getTopic(), message.getPayload().getBytes(), message.getQos(),
                message.isRetained(), new MqttActionToken(2, message), this);
    }

    public void setConfig(MqttConfig config) {
        this.config = config;
    }

    @Override
    public void start() {

        try {
            log("");
            client.connect(opts, new MqttActionToken(1, null), this);
        } catch (Exception e) {
            log("");
            e.printStackTrace();
            callback.onConnectFailure(e);
        }
    }

    @Override
    public void stop() throws Exception {
        client.unsubscribe(config.getTopicQos().getTopics());
        log("");
        client.disconnect(new MqttActionToken(4, null), this);
        log("");
    }

    @Override
    public void stopForcibly() throws MqttException {
        client.unsubscribe(config.getTopicQos().getTopics());
        client.disconnectForcibly();
        client.disconnect();
        client.close();
    }

    public void subscribe(String[] topic, int[] qos) throws MqttException {

        client.subscribe(topic, qos, new MqttActionToken(3, null), this);
    }
}
