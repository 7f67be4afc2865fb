package platform.frame.app.contract;

import java.util.List;
import java.util.Map;

/**
 * Notification settings page, as its presenter sees it.
 */
public interface INotificationSettingView {
    /**
     * Shows the message types (keys "typeid", "typename", "isenable").
     */
    void refreshList(List<Map<String, Object>> models);
}
