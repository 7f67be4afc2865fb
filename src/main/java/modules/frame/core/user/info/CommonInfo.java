package modules.frame.core.user.info;

import org.json.JSONObject;

import core.util.common.UserSession;

/**
 * The signed-in user's information, as the session holds it.
 */
public class CommonInfo {
    private static final CommonInfo INSTANCE = new CommonInfo();

    public static CommonInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The user-info JSON of the session (empty when nobody is signed in).
     */
    public JSONObject getLoginInfo() {
        return UserSession.getInstance().getUserInfo();
    }
}
