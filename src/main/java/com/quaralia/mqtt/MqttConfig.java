package com.quaralia.mqtt;

import frame.platform.mqtt.MqttTopicQos;

/**
 * Connection settings of one MQTT client: broker, client id, account, session and log options and the
 * topics to subscribe after connecting.
 */
public class MqttConfig {
    private final String serverUri;
    private final String clientId;
    private final String userName;
    private final String password;
    private boolean autoReconnect;
    private boolean cleanSession = true;
    private boolean logEnabled;
    private int timeout = 30;
    private int keepAlive = 60;
    private MqttTopicQos subscription;

    public MqttConfig(String serverUri, String clientId, String userName, String password) {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = userName;
        this.password = password == null ? "" : password;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setTopicQos(MqttTopicQos subscription) {
        this.subscription = subscription;
    }

    public String getServerUri() {
        return serverUri;
    }

    public String getClientId() {
        return clientId;
    }

    /** The account name, null for none (an empty name is not allowed by the client). */
    public String getUserName() {
        return userName == null || userName.trim().isEmpty() ? null : userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    /** Seconds. */
    public int getTimeout() {
        return timeout;
    }

    /** Seconds. */
    public int getKeepAlive() {
        return keepAlive;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /** The log file (FileLogUtil); none by default. */
    public String getLogPath() {
        return null;
    }

    /** The topics subscribed after connecting, null for none. */
    public MqttTopicQos getSubscription() {
        return subscription;
    }
}
