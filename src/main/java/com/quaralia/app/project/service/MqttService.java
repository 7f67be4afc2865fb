/*
 * Runs an MQTT client for a section in a started service and relays every message received while
 * logged in to EventBus under a single tag. Callers pass the section, user and broker settings
 * through startMqttService, optionally with a project id that adds a third topic. onStartCommand
 * builds the config and starts a client when none is connected, and onDestroy stops it. Every
 * callback except onMessage does nothing.
 */
package com.quaralia.app.project.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quaralia.app.project.utils.BJMMqttClientServiceImpl;

import platform.mobile.core.application.AppContext;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import com.quaralia.base.event.MessageEvent;
import com.quaralia.mqtt.MqttServiceCallback;
import com.quaralia.mqtt.MqttConfig;
import com.quaralia.mqtt.PublishMessage;
import frame.platform.mqtt.MqttTopicQos;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MqttService extends Service implements MqttServiceCallback {
    /**
     * The client kept between start commands. It is replaced when it is null or disconnected.
     */
    public BJMMqttClientServiceImpl epointMqttClientService;
    public MqttConfig config;

    /**
     * 启动mqtt客户端
     *
     * @param context 上下文
     * @param uri     uri
     */
    public static void startMqttService(Context context, String projectguid, String biaoduanguid, String danweiguid, String userguid, String uri, String uname,
                                        String pwd) {
        Intent intent = new Intent(context, MqttService.class);
        intent.putExtra("biaoduanguid", biaoduanguid);
        intent.putExtra("danweiguid", danweiguid);
        intent.putExtra("userguid", userguid);
        intent.putExtra("uri", uri);
        intent.putExtra("username", uname);
        intent.putExtra("pwd", pwd);
        // The project id is added only when it differs from the empty string. getConfig checks
        // whether this extra is present to decide on a third topic.
        if (!TextUtils.equals(projectguid, "")) {
            intent.putExtra("projectguid", projectguid);
        }
        context.startService(intent);
    }

    public static void stopMqttService(Context context) {

        // Stopping the service runs onDestroy, which closes the client.
        Intent intent = new Intent(context, MqttService.class);
        context.stopService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void disconnectSuccess() {

    }

    @Override
    public void disconnectFailure() {

    }

    @Override
    public void subcribeSuccess() {

    }

    @Override
    public void subcribeFailure() {

    }


    @Override
    public void onConnectFailure(Throwable exception) {

    }

    @Override
    public void connectionLost(Throwable cause) {

    }


    @Override
    public void onPublishSuccess(PublishMessage token) {

    }

    @Override
    public void onPublishFailure(PublishMessage token) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A connected client is stopped normally and any other client is stopped forcibly. Any
            // exception is caught and printed, including one from a client that was never created.
            if (epointMqttClientService.isConnected()) {
                epointMqttClientService.stop();
            } else {
                epointMqttClientService.stopForcibly();
            }
            epointMqttClientService = null;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onMessage(String topic, MqttMessage message) {
        // Messages are ignored after logout. Every accepted message gets the same "20210506" tag,
        // with its topic and payload text in the map.
        if (checkConnect()) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("topic",topic);
                data.put("message",message.toString());
                MessageEvent event = new MessageEvent("20210506", data);
                EventBus.getDefault().post(event);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 检查登录,可能情况是用户手动退出,不处理消息
     *
     * @return boolean
     */
    private boolean checkConnect() {
        return UserSession.getInstance().isLogin();
    }

    /**
     * 每次有请求启动服务时都会被调用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A connected client is kept and the new extras are ignored. Otherwise a fresh config is
        // read and a new client is started, and an MqttException is printed, not rethrown.
        if (epointMqttClientService == null || !epointMqttClientService.isConnected()) {
            try {
                config = getConfig(intent);
                if (config != null) {
                    epointMqttClientService = new BJMMqttClientServiceImpl(config, this);
                    epointMqttClientService.start();
                }
            } catch (MqttException e) {

                e.printStackTrace();
            }
        }

        // When the system restarts a killed sticky service the intent may be null, so getConfig
        // returns null. No client starts until another start command arrives.
        return START_STICKY;
    }


    private MqttConfig getConfig(Intent intent) {
        if (intent == null) {
            return null;
        }
        String biaoduanguid = intent.getStringExtra("biaoduanguid");
        String danweiguid = intent.getStringExtra("danweiguid");
        String userguid = intent.getStringExtra("userguid");
        String uri = intent.getStringExtra("uri");
        String uname = intent.getStringExtra("username");
        String pwd = intent.getStringExtra("pwd");
        // Without a section id there is nothing to subscribe to, so no config is produced.
        if (TextUtils.isEmpty(biaoduanguid)) {
            return null;
        } else {
            String[] topic;
            int[] qos;
            String user_topic = biaoduanguid + "_" + userguid;
            // Topic order is user topic, then project, then section. For example, B1, U1 and P1
            // give ["B1_U1", "P1", "B1"] with QoS {1,1,1}, and without the extra the result is
            // ["B1_U1", "B1"] with {1,1}. The topic and QoS arrays must stay the same length.
            if (intent.hasExtra("projectguid")) {
                topic = new String[]{user_topic, intent.getStringExtra("projectguid"), biaoduanguid};
                qos = new int[]{1, 1, 1};
            } else {
                topic = new String[]{user_topic, biaoduanguid};
                qos = new int[]{1, 1};
            }
            // The client id is the section id, "_" and the device id, for example "B1_" followed
            // by the device id.
            String cid = biaoduanguid + "_" + InputMethodUtils.getDeviceId(AppContext.getContext());
            MqttConfig config = new MqttConfig(uri, cid, uname, pwd);
            // Auto-reconnect rejoins after a drop. A clean session keeps no broker-side state
            // between connections.
            config.setAutoReconnect(true);
            config.setCleanSession(true);
            MqttTopicQos mqttTopicQos = new MqttTopicQos(topic, qos);
            config.setTopicQos(mqttTopicQos);
            return config;
        }

    }
}
