package app.update;

/**
 * Config keys of the message settings.
 */
public class PrefKeys {
    /**
     * Display style of the message tab: "0" opens one type's messages as a page of their own
     * (classic switch on), "1" the history screen; unset means the string resource message_show.
     */
    public static final String MESSAGE_SHOW_KEY = "message_show";
}
