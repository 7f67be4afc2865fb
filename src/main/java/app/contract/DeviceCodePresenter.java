package app.contract;

/**
 * Presenter of the device-code authorisation page (LoginDeviceCodeActivity).
 */
public interface DeviceCodePresenter {

    void start();

    /** Trusts this device with the code shown on the user's old device. */
    void addReliableDevice(String deviceCode);
}
