/*
 * Runs an Android started service that keeps one MQTT connection open for a set of bidding ids and
 * relays incoming messages to the app's EventBus. startMqttService packs the id list, broker URI
 * and credentials into an Intent. onStartCommand turns them into an MqttConfig through getConfig
 * and starts an SJJJMqttClientServiceImpl with this service as its callback. Each arriving message
 * returns through onMessage and is posted as an EventMessage only while a user is logged in.
 * stopMqttService ends the service, and onDestroy then shuts the client down.
 */
package com.quaralia.app.project.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quaralia.app.project.util.BytConfigKeys;
import com.quaralia.app.project.utils.SJJJMqttClientServiceImpl;

import platform.mobile.core.application.AppContext;
import frame.platform.core.util.device.InputMethodUtils;
import core.util.common.UserSession;
import core.event.EventMessage;
import com.quaralia.mqtt.MqttServiceCallback;
import com.quaralia.mqtt.MqttConfig;
import com.quaralia.mqtt.PublishMessage;
import frame.platform.mqtt.MqttTopicQos;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * MQTT服务
 */
public class SJJJMqttService extends Service implements MqttServiceCallback
{
	/**
	 * The live client, which a later start command replaces only when it is null or no longer
	 * connected, so repeated starts while connected keep the first configuration.
	 */
	public SJJJMqttClientServiceImpl epointMqttClientService;
	/**
	 * Config behind the current client; it is overwritten, possibly with null, each time a new
	 * client is attempted.
	 */
	public MqttConfig config;

	/**
	 * 初始化服务
	 */
	public static void startMqttService(Context context, String bid, String hosturl, String un, String psw)
	{

		// bid may hold several ids joined by semicolons, and getConfig splits them into one topic
		// each; the password goes under the same extra key that getConfig reads back.
		Intent intent = new Intent(context, SJJJMqttService.class);
		intent.putExtra("biaodiguid", bid);
		intent.putExtra("uri", hosturl);
		intent.putExtra("username", un);
		intent.putExtra("", psw);
		context.startService(intent);
	}

	/**
	 * 关闭服务
	 */
	public static void stopMqttService(Context context)
	{
		Intent intent = new Intent(context, SJJJMqttService.class);
		context.stopService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY lets Android recreate the service with a null Intent; getConfig then
		// returns null and no new client is built.
		if (epointMqttClientService == null || !epointMqttClientService.isConnected()) {
			try {
				config = getConfig(intent);
				if (config != null) {
					epointMqttClientService = new SJJJMqttClientServiceImpl(config, this);
					epointMqttClientService.start();
				}
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported, so the service is driven only by start and stop intents.
		return null;
	}

	/**
	 * The client's lifecycle callbacks are accepted but not acted on; only onMessage has an
	 * effect.
	 */
	@Override
	public void connectionLost(Throwable cause)
	{

	}

	@Override
	public void disconnectFailure()
	{

	}

	@Override
	public void disconnectSuccess()
	{

	}

	@Override
	public void onConnectFailure(Throwable cause)
	{

	}

	@Override
	public void onConnectSuccess()
	{

	}

	@Override
	public void onMessage(String topic, MqttMessage message)
	{
		// Messages that arrive while no user session is logged in are dropped, not queued.
		if (checkConnect()) {
			try {
				Map<String, Object> params = new HashMap<>();
				params.put("topic", topic);
				params.put("message", message.toString());
				// Subscribers filter on TYPE_MQ_SJJJ and read the "topic" and "message" entries;
				// the payload is the string form of the MqttMessage.
				EventMessage eventMessage = new EventMessage(BytConfigKeys.TYPE_MQ_SJJJ, params);
				EventBus.getDefault().post(eventMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPublishFailure(PublishMessage message)
	{

	}

	@Override
	public void onPublishSuccess(PublishMessage message)
	{

	}

	@Override
	public void subcribeFailure()
	{

	}

	@Override
	public void subcribeSuccess()
	{

	}

	private boolean checkConnect()
	{
		return UserSession.getInstance().isLogin();
	}

	private MqttConfig getConfig(Intent intent)
	{
		if (intent == null) {
			return null;
		}
		String bid = intent.getStringExtra("biaodiguid");
		String hosturl = intent.getStringExtra("uri");
		String un = intent.getStringExtra("username");
		String psw = intent.getStringExtra("");
		if (TextUtils.isEmpty(bid)) {
			return null;
		}
		// Example: bid "a;b" gives topics JingJiaApp_a and JingJiaApp_b with QoS 1 each, and a
		// client id of "a_" followed by the device id and the user's ouguid; a bid with no
		// semicolon becomes a single topic.
		String topic[] = null;
		int[] qos = null;
		String[] split = bid.split(";");
		if (split.length > 1) {
			topic = new String[split.length];
			for (int i = 0; i < split.length; i++) {
				topic[i] = "JingJiaApp_" + split[i];
			}
		} else {
			topic = new String[]{"JingJiaApp_" + bid};
		}
		String clientid = split[0] + "_" + InputMethodUtils
				.getDeviceId(AppContext.getContext())+ UserSession.getInstance().getUserInfo().optString("ouguid");
		qos = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			qos[i] = 1;
		}
		MqttConfig mConfig = new MqttConfig(hosturl, clientid, un, psw);
		mConfig.setLogEnabled(true);
		mConfig.setAutoReconnect(true);
		// The topic and QoS arrays are index-aligned and have the same length, one entry per split
		// id.
		mConfig.setTopicQos(new MqttTopicQos(topic, qos));
		return mConfig;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try {
			// A connected client is stopped gracefully, with an unsubscribe and then an
			// asynchronous disconnect; otherwise it is torn down forcibly, which closes and
			// releases it at once.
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
}
