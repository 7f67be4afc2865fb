/*
 * Keeps an MQTT client running in a started Android service and forwards incoming messages to
 * EventBus while the user is logged in. startMqttDetailService packs the connection settings into
 * intent extras. onStartCommand turns them into an MqttConfig and starts a client only when none
 * is connected, and onDestroy stops it. The client subscribes to a section topic and a per-user
 * topic, both at QoS 1. The connection and publish callbacks do nothing.
 */
package com.quaralia.app.project.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quaralia.app.project.utils.BJMMqttDetailClientServiceImpl;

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

public class MqttDetailService extends Service  implements MqttServiceCallback {
    /**
     * The current client. It is replaced whenever a start command arrives while it is null or
     * disconnected.
     */
    public BJMMqttDetailClientServiceImpl epointMqttClientService;
    public MqttConfig config;

    /**
     * 启动mqtt客户端
     *
     * @param context 上下文
     * @param uri     uri
     */
    public static void startMqttDetailService(Context context, String biaoduanguid, String danweiguid, String userguid, String uri, String uname,
                                              String pwd) {
        // These fixed extra keys are the ones getConfig reads back.
        Intent intent = new Intent(context, MqttDetailService.class);
        intent.putExtra("biaoduanguid", biaoduanguid);
        intent.putExtra("danweiguid", danweiguid);
        intent.putExtra("userguid", userguid);
        intent.putExtra("uri", uri);
        intent.putExtra("username", uname);
        intent.putExtra("pwd", pwd);
        context.startService(intent);
    }

    public static void stopMqttDetailService(Context context) {

        // Stopping the service triggers onDestroy, which shuts the client down.
        Intent intent = new Intent(context, MqttDetailService.class);
        context.stopService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A connected client is stopped normally and any other client is stopped forcibly. Any
        // exception is caught and printed, including one raised when no client was ever created,
        // so destruction continues.
        try {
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
    public void onMessage(String topic, MqttMessage message) {
        // Messages that arrive after logout are dropped. Each accepted message becomes a map of
        // its topic and payload text. A payload containing "LiveControl" gets the tag LiveControl
        // and any other gets "20210506", so subscribers pick messages by tag.
        if (checkConnect()) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("topic",topic);
                data.put("message",message.toString());
                MessageEvent event;
                if(message.toString().contains("LiveControl")){
                    event = new MessageEvent("LiveControl", data);
                }else{
                    event = new MessageEvent("20210506", data);
                }
                EventBus.getDefault().post(event);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPublishSuccess(PublishMessage token) {

    }

    @Override
    public void onPublishFailure(PublishMessage token) {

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
        // A new client is built only when none exists or the current one is disconnected. Repeated
        // starts while connected keep the existing client and ignore the new extras. A null config
        // starts nothing, and an MqttException is printed rather than rethrown.
        if (epointMqttClientService == null || !epointMqttClientService.isConnected()) {
            try {
                config = getConfig(intent);
                if (config != null) {
                    epointMqttClientService = new BJMMqttDetailClientServiceImpl(config, this);
                    epointMqttClientService.start();
                }
            } catch (MqttException e) {

                e.printStackTrace();
            }
        }

        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent. getConfig then returns null and no client starts.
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
        if (TextUtils.isEmpty(biaoduanguid)) {
            return null;
        } else {
            // For example, biaoduanguid B1 and userguid U1 give the topics "B1_U1" and "B1", each
            // at QoS 1, and the client id "B1_" followed by the device id.
            String[] topic = new String[]{biaoduanguid + "_" + userguid, biaoduanguid};
            int[] qos = new int[]{1, 1};
            String cid = biaoduanguid + "_" + InputMethodUtils.getDeviceId(AppContext.getContext());
            MqttConfig config = new MqttConfig(uri, cid, uname, pwd);
            // Auto-reconnect restores the link after a drop. A clean session keeps no broker-side
            // subscriptions or queued messages between connections.
            config.setAutoReconnect(true);
            config.setCleanSession(true);
            MqttTopicQos mqttTopicQos = new MqttTopicQos(topic, qos);
            config.setTopicQos(mqttTopicQos);
            return config;
        }

    }
}
