package core.util.common;

import android.text.TextUtils;

import com.quaralia.core.util.reflect.ResManager;

import core.config.AppConfig;
import im.bridge.CcimBridge;
import platform.mobile.core.application.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in session: platform address and app key, login state, the user-info JSON (from the
 * contact provider's getUserInfo) and the installed plugins. Values live in AppConfig so that
 * they survive a restart; base URLs that the start parameters do not set fall back to the
 * platform URL, which falls back to the string resource "platform_url".
 */
public class UserSession {
    private static final UserSession INSTANCE = new UserSession();

    private static final String KEY_PLATFORM_URL = "key_PlatformURL";
    private static final String KEY_APP_KEY = "key_AppKey";
    private static final String KEY_LOGIN = "frm_is_login";
    private static final String KEY_USER_INFO = "frm_user_info";

    private JSONObject userInfo;
    private final Map<String, String> sessionPhotoMap = new HashMap<>();
    private int mainTaskId = -1;
    private boolean mainPageShown;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    // ---- user info

    public synchronized JSONObject getUserInfo() {
        if (userInfo == null) {
            try {
                String json = AppConfig.getString(KEY_USER_INFO);
                userInfo = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                userInfo = new JSONObject();
            }
        }
        return userInfo;
    }

    /**
     * Stores the user-info JSON; null clears it.
     */
    public synchronized void saveUserInfo(String json) {
        AppConfig.setConfigValue(KEY_USER_INFO, json == null ? "" : json);
        userInfo = null;
    }

    public String getUserGuid() {
        return getUserInfo().optString("userguid");
    }

    public String getUserName() {
        return getUserInfo().optString("displayname");
    }

    public String getMobilePhone() {
        return getUserInfo().optString("mobile");
    }

    /**
     * The signed-in user's id from the saved user info; before that, the id the login screen stored.
     */
    public String getLoginId() {
        String loginId = getUserInfo().optString("loginid");
        return TextUtils.isEmpty(loginId) ? AppConfig.getString("login_id") : loginId;
    }

    public String getLoginType() {
        return AppConfig.getString("login_type");
    }

    public String getPassword() {
        return AppConfig.getString("Login_pwd");
    }

    public void clearPassword() {
        AppConfig.setConfigValue("Login_pwd", "");
    }

    /**
     * URL of a photo given by guid (or already a URL).
     */
    public String resolvePhotoUrl(String photoGuid) {
        if (TextUtils.isEmpty(photoGuid) || photoGuid.startsWith("http")) {
            return photoGuid == null ? "" : photoGuid;
        }
        return getPlatformUrlWithSlash() + "getUserPhoto?photoguid=" + photoGuid;
    }

    public String getAvatarUrl() {
        String photo = getUserInfo().optString("photourl");
        return resolvePhotoUrl(TextUtils.isEmpty(photo) ? getUserGuid() : photo);
    }

    public Map<String, String> getSessionPhotoMap() {
        return sessionPhotoMap;
    }

    // ---- login state

    public boolean isLogin() {
        return "1".equals(AppConfig.getString(KEY_LOGIN));
    }

    public void setLoggedIn(boolean login) {
        AppConfig.setConfigValue(KEY_LOGIN, login ? "1" : "0");
    }

    public int getLoginState() {
        return isLogin() ? 1 : 0;
    }

    public void logout() {
        setLoggedIn(false);
    }

    /**
     * Forgets the session in memory and the login state; the stored account stays.
     */
    public synchronized void clear() {
        logout();
        saveUserInfo(null);
        sessionPhotoMap.clear();
        mainTaskId = -1;
        mainPageShown = false;
    }

    /**
     * Re-reads the stored values (after the start parameters have been cached).
     */
    public synchronized void refresh() {
        userInfo = null;
    }

    /**
     * Whether a plugin of this name has registered a provider.
     */
    public boolean hasModule(String name) {
        return CcimBridge.getInstance().hasProvider(name);
    }

    public boolean isGesturePasswordEnabled() {
        return "1".equals(AppConfig.getString("gesture_password_enabled"));
    }

    public void setMainTaskId(int taskId) {
        mainTaskId = taskId;
    }

    public void setMainPageShown(boolean shown) {
        mainPageShown = shown;
    }

    public void setEmailServiceUrl(String url) {
        AppConfig.setConfigValue("email_service_url", url);
    }

    public void setDefaultPassword(boolean isDefault) {
        AppConfig.setConfigValue("is_default_password", isDefault ? "1" : "0");
    }

    // ---- server

    /**
     * The stored platform URL, else the string resource "platform_url".
     */
    public String getPlatformUrl() {
        String url = AppConfig.getString(KEY_PLATFORM_URL);
        if (TextUtils.isEmpty(url)) {
            url = stringResource("platform_url");
        }
        return url;
    }

    public void setPlatformUrl(String url) {
        AppConfig.setConfigValue(KEY_PLATFORM_URL, url);
    }

    public String getAppKey() {
        String key = AppConfig.getString(KEY_APP_KEY);
        return TextUtils.isEmpty(key) ? stringResource("app_key") : key;
    }

    public void setAppKey(String appKey) {
        AppConfig.setConfigValue(KEY_APP_KEY, appKey);
    }

    public String getAppGuid() {
        return getAppKey();
    }

    public String getPlatform() {
        return "android";
    }

    /**
     * Start parameter "rest-url", else the platform URL.
     */
    public String getRestUrl() {
        return configOrPlatform("rest-url");
    }

    public String getPlatformRestUrl() {
        return configOrPlatform("platform-rest-url");
    }

    public String getLogUploadUrl() {
        return configOrPlatform("log-upload-url");
    }

    public String getSsoType() {
        return AppConfig.getString("sso-type");
    }

    public String getSsoUrl() {
        return AppConfig.getString("sso-url");
    }

    private String configOrPlatform(String key) {
        String url = AppConfig.getString(key);
        return TextUtils.isEmpty(url) ? getPlatformUrl() : url;
    }

    private String getPlatformUrlWithSlash() {
        String url = getPlatformUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    private static String stringResource(String name) {
        int id = ResManager.getStringInt(name);
        return id == 0 ? "" : AppContext.getContext().getString(id);
    }
}
