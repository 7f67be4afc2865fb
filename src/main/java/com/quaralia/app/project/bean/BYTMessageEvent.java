package com.quaralia.app.project.bean;

/**
 * EventBus event carrying a login id for BYTLoginActivity.
 */
public class BYTMessageEvent {
    private final String message;

    public BYTMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
