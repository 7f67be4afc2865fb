package app.message.presenter;

/**
 * Event codes posted on the EventBus by the message tab.
 */
public class EventCenter {
    /**
     * The recent contacts changed: the contact tab reloads its recent list (the code
     * ContactDetailPresenter.eventCode posts too).
     */
    public static int ContactChange = 10;
}
