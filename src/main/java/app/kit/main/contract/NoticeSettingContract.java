package app.kit.main.contract;

/**
 * Presenter of the settings page of one message type.
 */
public interface NoticeSettingContract {
    void start();

    void onDestroy();

    /**
     * Clears the type's message history, then closes the page with RESULT_OK.
     */
    void onSaveClick();

    /**
     * Marks every message of the type read, then closes the page with result 2.
     */
    void onIgnoreAllClick();

    /**
     * Do-not-disturb switch.
     */
    void onVoiceChanged(Boolean isOn);

    /**
     * Pin switch.
     */
    void onPushChanged(Boolean isOn);
}
