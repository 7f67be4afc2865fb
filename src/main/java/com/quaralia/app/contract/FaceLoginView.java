package com.quaralia.app.contract;

/**
 * View of the new-device verification chooser, implemented by LoginDeviceCheckActivity.
 */
public interface FaceLoginView {

    void onVerifySuccess();

    void onLoginFailed();
}
