package common.platform.app.contract;

import java.util.List;
import java.util.Map;

/**
 * Contact list page, as its presenter sees it.
 */
public interface ContactListView {
    /**
     * The unit path (breadcrumb) and the units and people of the last unit.
     */
    void showAllData(List<Map<String, String>> orientationData, List<Map<String, String>> verticalData);

    /**
     * Only the unit path.
     */
    void showOrientationList(List<Map<String, String>> data);

    /**
     * A plain list (recent contacts).
     */
    void showVerticalList(List<Map<String, String>> data);

    void stopRefreshing();
}
