package com.quaralia.base.event;

import java.util.Map;

/**
 * EventBus event with a string type (the bid-opening MQ messages and connection states) and optional
 * data (for a message: "topic" and "message").
 */
public class MessageEvent {
    public String type;
    public Map<String, Object> data;

    public MessageEvent(String type) {
        this.type = type;
    }

    public MessageEvent(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
