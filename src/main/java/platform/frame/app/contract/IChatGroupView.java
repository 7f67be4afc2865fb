package platform.frame.app.contract;

import java.util.List;
import java.util.Map;

/**
 * Chat groups page, as its presenter sees it.
 */
public interface IChatGroupView {
    void showData(List<Map<String, String>> headers, List<List<Map<String, String>>> items);

    void stopRefreshing();
}
