/*
 * Android Service that keeps an MQTT client alive and turns matching incoming messages into app
 * events and notifications. onStartCommand builds a client from the MqttManager config only when
 * none exists or the current one is disconnected, and starts it with this service as its callback.
 * onMessage keeps only common-message topics whose client ID belongs to the signed-in user. It
 * posts each of those to EventBus and, when a user is logged in, shows a notification built from
 * the JSON payload. The other connection, publish and subscribe callbacks do nothing, and
 * onDestroy stops the client on a background thread.
 */
package com.quaralia.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.config.AppConfig;
import base.frame.core.config.AppConfigKeys;
import core.event.EventMessage;
import base.frame.core.user.notice.LoginSessionHelper;
import core.util.common.UserSession;
import base.frame.message.push.MqttManager;
import com.quaralia.mqtt.MqttServiceCallback;
import com.quaralia.mqtt.MqttClientService;
import com.quaralia.app.project.utils.SJJJMqttClientServiceImpl;
import com.quaralia.mqtt.MqttConfig;
import com.quaralia.mqtt.PublishMessage;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

public class MessageMqttService extends Service implements MqttServiceCallback {
    public MqttClientService mqttClient;

    /**
     * Each call goes through onStartCommand, which keeps a connected client instead of opening a
     * second connection.
     */
    public static void startMqttService(Context context) {
        context.startService(new Intent(context, MessageMqttService.class));
    }

    public static void stopMqttService(Context context) {
        // The MqttManager callback is cleared before the service stops, and onDestroy then tears
        // down the client.
        MqttManager.getInstance().setCallback(null);
        context.stopService(new Intent(context, MessageMqttService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void connectionLost(Throwable th) {
    }

    @Override
    public void onPublishSuccess(PublishMessage mqttToken) {
    }

    @Override
    public void onPublishFailure(PublishMessage mqttToken) {
    }

    @Override
    public void onConnectFailure(Throwable th) {
    }

    @Override
    public void subcribeSuccess() {
    }

    @Override
    public void subcribeFailure() {
    }

    @Override
    public void disconnectSuccess() {
    }

    @Override
    public void disconnectFailure() {
    }

    /**
     * True only when the session's user GUID is not empty and the client ID contains the
     * "userguid" field of the stored user info, so a client left over from another account is
     * ignored.
     */
    public boolean isClientIdOwnedByCurrentUser() {
        return !UserSession.getInstance().getUserGuid().isEmpty() && this.mqttClient.getClientId().contains(UserSession.getInstance().getUserInfo().optString("userguid"));
    }

    @Override
    public void onMessage(String topic, MqttMessage mqttMessage) {
        // Messages on other topics, or for a client that belongs to a different user, are dropped
        // without any event.
        if (topic.startsWith("topic-common-message-") && isClientIdOwnedByCurrentUser()) {
            try {
                HashMap data = new HashMap();
                data.put("topic", topic);
                data.put("message", mqttMessage.toString());
                // The event, code 4099, carries the topic and the payload as text, and is posted
                // to every subscriber whether or not a user is logged in.
                EventBus.getDefault().post(new EventMessage(4099, data));
                if (UserSession.getInstance().isLogin()) {
                    LoginSessionHelper loginSessionHelper = new LoginSessionHelper(this);
                    // The payload must be a JSON object with string fields "title" and "typename".
                    // Bad JSON or a missing field throws, the catch below prints it, and no
                    // notification appears, although the event has already been posted.
                    JsonObject payload = new JsonParser().parse(mqttMessage.toString()).getAsJsonObject();
                    String title = payload.get("title").getAsString();
                    loginSessionHelper.setTypeName(payload.get("typename").getAsString());
                    loginSessionHelper.setTitle(title);
                    // The raw payload bytes go to the helper together with the AppConfig value
                    // stored under the default key.
                    loginSessionHelper.showNotification(mqttMessage.getPayload(), AppConfig.getString(AppConfigKeys.getDefaultKey()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MqttClientService mqttClient = this.mqttClient;
        // A new client is built only when none exists or the current one is disconnected, so
        // repeated start calls keep a live connection.
        if (mqttClient == null || !mqttClient.isConnected()) {
            try {
                MqttConfig config = MqttManager.getInstance().getConfig();
                // With no config from MqttManager, nothing is built, yet the service still stays
                // started.
                if (config != null) {
                    // This service is passed in as the MqttServiceCallback, and it checks
                    // isConnected again before calling start.
                    this.mqttClient = new SJJJMqttClientServiceImpl(config, this);
                    if (!this.mqttClient.isConnected()) {
                        this.mqttClient.start();
                    }
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed. The intent can
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnect off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The field is read once here, so a null check and the stop calls below act on the
                // client that existed when the thread ran.
                MqttClientService client = MessageMqttService.this.mqttClient;
                if (client != null) {
                    try {
                        // A connected client is stopped normally. Any other client is stopped
                        // forcibly.
                        if (client.isConnected()) {
                            MessageMqttService.this.mqttClient.stop();
                        } else {
                            MessageMqttService.this.mqttClient.stopForcibly();
                        }
                        // The field is cleared only when stopping succeeds. If it throws, the old
                        // client stays referenced.
                        MessageMqttService.this.mqttClient = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
