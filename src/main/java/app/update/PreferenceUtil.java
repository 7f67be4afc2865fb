package app.update;

import android.text.TextUtils;

import core.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts that have logged in on this device, each with a short copy of its user info
 * (for the account drop-down and offline login).
 */
public class PreferenceUtil {
    private static final String ACCOUNTS = "frm_saved_accounts";
    private static final String USER = "frm_saved_user_";

    /**
     * Remembers loginId (as the most recent account) with displayname, photourl, userguid and mobile
     * of the user-info JSON.
     */
    public static synchronized void put(String loginId, String userInfo) {
        if (TextUtils.isEmpty(loginId)) {
            return;
        }
        try {
            JSONObject full = TextUtils.isEmpty(userInfo) ? new JSONObject() : new JSONObject(userInfo);
            JSONObject simple = new JSONObject();
            for (String key : new String[]{"displayname", "photourl", "userguid", "mobile"}) {
                simple.put(key, full.optString(key));
            }
            AppConfig.setConfigValue(USER + loginId, simple.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> accounts = new ArrayList<>();
        accounts.add(loginId);
        for (String id : getSavedAccounts()) {
            if (!id.equals(loginId)) {
                accounts.add(id);
            }
        }
        AppConfig.setConfigValue(ACCOUNTS, new JSONArray(accounts).toString());
    }

    /**
     * The short user info stored for loginId, or null.
     */
    public static JSONObject getSimpleUser(String loginId) {
        String json = AppConfig.getString(USER + loginId);
        try {
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Login ids, most recent first.
     */
    public static String[] getSavedAccounts() {
        try {
            String json = AppConfig.getString(ACCOUNTS);
            JSONArray array = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
            String[] ids = new String[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getString(i);
            }
            return ids;
        } catch (JSONException e) {
            return new String[0];
        }
    }
}
