package app.contract;

/**
 * Presenter of the new-device verification chooser (LoginDeviceCheckActivity).
 */
public interface FaceLoginContract {

    void start();

    /** Trusts this device for the given login id after a face check. */
    void addReliableByFace(String loginId);
}
