package lib.frame.app.contract;

/**
 * View of the security settings page, implemented by SecuritySettingActivity.
 */
public interface SecuritySettingView {

    void showLockfinger(boolean enable);

    void setLockpatternChecked(boolean checked);

    void showDeviceCode(String deviceCode);

    void setDeviceCodeCountdown(boolean timing, String text);
}
