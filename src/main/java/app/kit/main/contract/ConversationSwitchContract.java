package app.kit.main.contract;

/**
 * Presenter of the per-type notification switches.
 */
public interface ConversationSwitchContract {
    /**
     * Loads the message types and shows them.
     */
    void getMessageTypes();

    /**
     * The do-not-disturb switch of the type at position is now isChecked.
     */
    void onSwitchChanged(Boolean isChecked, int position);

    void onDestroy();
}
