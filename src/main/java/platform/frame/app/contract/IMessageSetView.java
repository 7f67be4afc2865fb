package platform.frame.app.contract;

/**
 * Settings page of one message type, as its presenter sees it.
 */
public interface IMessageSetView {
    /**
     * Shows the pin switch and the do-not-disturb switch.
     */
    void updateSwitchStates(boolean isToped, boolean isDontDisturbed);
}
