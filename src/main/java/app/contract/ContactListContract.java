package app.contract;

import java.util.Map;

/**
 * Presenter of an organisation / department / recent-contacts list (ContactFragment).
 */
public interface ContactListContract {
    void start();

    void onDestroy();

    /**
     * Goes up one unit; false when already at the first one (the caller handles back).
     */
    boolean goBack();

    /**
     * Reloads when the signed-in user's unit changed (type 1).
     */
    void reloadForCurrentOu();

    void loadData();

    /**
     * Loads the unit of the map (keys "ouguid", "ouname").
     */
    void loadOu(Map<String, String> params);

    /**
     * 0 whole organisation, 1 my unit, 2 recent contacts, 3 a given unit.
     */
    int getType();

    /**
     * Menu of a recent contact (delete, details).
     */
    void showItemMenu(int position);

    void loadRecent();
}
