package com.frame.app.contract;

/**
 * View of the password login page, implemented by LoginPasswordActivity.
 */
public interface AccountLoginView {

    void onLoginTypesLoaded(boolean showFaceLogin, boolean showPhoneLogin, String phone, boolean isReliableDevice);

    void onCheckBindingDone();

    /** The server answered 1001: this device must be verified first. */
    void onDeviceCheckRequired();

    void updateDisplayInfo(String photoUrl, String displayName);

    void onLoginSuccess();

    void onLoginFail(String message);
}
