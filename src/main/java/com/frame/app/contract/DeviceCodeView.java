package com.frame.app.contract;

/**
 * View of the device-code authorisation page, implemented by LoginDeviceCodeActivity.
 */
public interface DeviceCodeView {

    void onLoginSuccess();

    void onLoginFailed();
}
