package app.contract;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the portal tab (MainModuleFragment) and of its portal switcher (ChangePortalFragment).
 */
public interface PortalContract {
    void start();

    void onDestroy();

    void loadPortals();

    /**
     * Chooses the portal whose cards are shown, and loads them.
     */
    void setPortalGuid(String portalGuid);

    String getPortalGuid();

    void reloadCards();

    void saveCards(List<CardDetailBean> cards);

    void requestToken(String title, String url, Map<String, String> params, String tabId);

    void loadQuickList();

    PortalChildrenBean findChildPortal();

    void showPortals();

    List<PortalBean> getPortals();

    /**
     * Forgets the cards shown, so that the next load builds them anew.
     */
    void reset();

    /**
     * Signs in again under a portal's role (roleName) and then loads the portals again.
     */
    void login(String loginId, String password, HashMap<String, String> extData, String roleName);
}
