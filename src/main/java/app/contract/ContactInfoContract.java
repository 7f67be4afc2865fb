package app.contract;

import android.widget.LinearLayout;

import java.util.Map;

import ui.base.page.PageLifecycle;

/**
 * Presenter of the personal information page.
 */
public interface ContactInfoContract extends PageLifecycle {

    /**
     * Builds the editable rows (office, short, home number, e-mail) into the container.
     */
    void showContactDetails(LinearLayout container, Map<String, String> data);

    /**
     * Shows a saved value in the row of that key.
     */
    void updateValue(LinearLayout container, String key, String value);

    /**
     * Takes the new head photo (a file path) to the server.
     */
    void changeUser(String userGuid);

    String formatValue(String value);
}
