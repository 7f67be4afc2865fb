package com.quaralia.app.contract;

/**
 * View of the login-id step (LoginAccountActivity), told where to go once the id is checked.
 */
public interface LoginView2 {

    /**
     * The id is known: its face and phone bindings, phone number and whether this device is trusted.
     */
    void navigateToPassword(boolean isFace, boolean isPhone, String phone, boolean isReliableDevice);

    /**
     * The check failed (message from the server).
     */
    void navigateToPasswordWithoutPhone(String phone);
}
