package app.contract;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;

import java.util.List;
import java.util.Map;

import core.net.ResponseCallback;
import io.reactivex.Observable;

/**
 * Data of the portal tab: portals, their cards and the cards' applications.
 */
public interface PortalModel {
    /** The portals last loaded, null before. */
    List<PortalBean> getCachedPortals();

    /** REST getPortal: the portals of a tab. */
    Observable<List<PortalBean>> getPortal(String tabGuid);

    /** Signs in (sso getToken) with the login fields in params (loginid, password, extension values). */
    void requestToken(Context context, String title, String url, Map<String, String> params, ResponseCallback<JsonObject> callback);

    /** Loads the signed-in user's information again (contact getUserInfo). */
    void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);

    /** REST getTabList under a role name; the list is saved for the main page. */
    void getTabList(String limitRoleName);

    /** The portals for the switcher: null while they were never asked for. */
    List<PortalBean> getPortalTree();

    /** The cards last loaded, null before (or after reset). */
    List<CardDetailBean> getCachedCards();

    /** REST getCardByProtalGuid, application cards with their applications; second = the user may arrange the cards. */
    Observable<Pair<List<CardDetailBean>, Boolean>> getCardByProtalGuid(String portalGuid);

    /** REST getCardApplications: the applications of a card. */
    Observable<List<ApplicationBean>> getCardDetail(CardDetailBean card);

    /** Forgets the cards last loaded. */
    void reset();
}
