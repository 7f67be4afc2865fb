package app.contract;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.bean.TabsBean;

import core.net.ResponseCallback;

import java.util.List;

/**
 * Session of the main shell: tabs, quick-start list, user info, push state and server-side session checks.
 * Every callback may be null.
 */
public interface SessionService {

    /** The tabs saved by saveTabs, or the cached tab list. */
    List<TabsBean> getTabList();

    /** The cached tab list of the server. */
    List<TabsBean> getTabs();

    void saveTabs(List<TabsBean> tabs, int checkIndex);

    int getCurrentTabIndex();

    void loadQuickList(ResponseCallback<List<QuickBean>> callback);

    /** Reads the cached tab list again. */
    void loadCache(ResponseCallback<List<TabsBean>> callback);

    void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);

    /** Registers push; force registers again although it already succeeded. */
    void updatePushStatus(Activity activity, Boolean force, ResponseCallback<JsonObject> callback);

    void disableIm(Context context);

    /** The binding state (facebinding, cellphonebinding, cellphone) of the logged-in user. */
    void checkFirstLogin(ResponseCallback<JsonObject> callback);

    /** Fails with code 1010 when the server asks to wipe this device's data. */
    void checkWipe(ResponseCallback<JsonObject> callback);

    /** True when the page was opened right after a login. */
    boolean isLoggedIn();

    void login(Context context, ResponseCallback<Object> callback);

    void refreshToken(Context context, ResponseCallback<Object> callback);

    void checkSession(Activity activity, boolean showLoading, ResponseCallback<Object> callback);
}
