/*
 * Supplies the six fixed rows of the "Me" page and keeps a list of the user's OUs taken from the
 * user info held by UserSession. requestSettings fetches the user info again through
 * LoginRepository, saves it when the answer carries data, and then refills ouList through
 * readOuList whether the request succeeds or fails. hasSettingData and getSettingData read that
 * list, and changeSetting copies one of its entries into the session's user info. The list starts
 * empty, so requestSettings or readOuList must run before changeSetting can find an entry.
 */
package app.launch;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.bean.SettingItemBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import com.platform.app.contract.SettingsRepository;
import core.net.ResponseCallback;
import core.util.common.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the "Me" page and the user's OUs (user info field "oulist", entries ouguid and ouname).
 */
public class SettingRepositoryImpl implements SettingsRepository {

    /**
     * Used to resolve the row titles and handed to LoginRepository for the request.
     */
    public final Context context;
    /**
     * getSettingData returns this same instance, so callers see each refill by readOuList; every
     * entry holds exactly the keys ouguid and ouname.
     */
    public final List<Map<String, String>> ouList = new ArrayList<>();

    public SettingRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<SettingItemBean> getSettingItems() {
        // Arrays.asList gives a fixed-size list, so callers can replace rows but adding or
        // removing one throws UnsupportedOperationException; titles are looked up again on every
        // call.
        return Arrays.asList(
                new SettingItemBean(R.id.setting_item_file, R.drawable.frm_ic_setting_item, context.getString(R.string.frm_setting_file)),
                new SettingItemBean(R.id.setting_item_device, R.drawable.frm_ic_setting_item, context.getString(R.string.frm_setting_device)),
                new SettingItemBean(R.id.setting_item_safe, R.drawable.frm_ic_setting_item, context.getString(R.string.frm_setting_safe)),
                new SettingItemBean(R.id.setting_item_setting, R.drawable.frm_ic_setting_item, context.getString(R.string.frm_setting_setting)),
                new SettingItemBean(R.id.setting_item_feedback, R.drawable.frm_ic_setting_item, context.getString(R.string.frm_setting_feedback)),
                new SettingItemBean(R.id.setting_item_about, R.drawable.frm_ic_setting_item, context.getString(R.string.frm_setting_about)));
    }

    /**
     * The current OU becomes the selected one in the session's user info.
     */
    @Override
    public void changeSetting(int position, ResponseCallback<Void> callback) {
        try {
            JSONObject userInfo = UserSession.getInstance().getUserInfo();
            // Any exception in this block, such as IndexOutOfBoundsException for a position
            // outside ouList, goes to onFailure instead of reaching the caller.
            userInfo.put("ouguid", ouList.get(position).get("ouguid"));
            userInfo.put("ouname", ouList.get(position).get("ouname"));
            // The whole user info is saved again, with ouguid and ouname replaced by those of the
            // chosen entry.
            UserSession.getInstance().saveUserInfo(userInfo.toString());
            callback.onResponse(null);
        } catch (Exception e) {
            // Failures always carry -1 and the exception message, with no data.
            callback.onFailure(-1, e.getMessage(), null);
        }
    }

    /**
     * Fetches the user info again (contact provider m=getUserInfo) and reads its OU list.
     */
    @Override
    public void requestSettings(final ResponseCallback<Void> callback) {
        new LoginRepository().requestUserInfo(context, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A null answer leaves the saved user info as it was, so the list below is rebuilt
                // from the older info.
                if (data != null) {
                    UserSession.getInstance().saveUserInfo(data.toString());
                }
                readOuList();
                callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                // The list is refilled from the saved info even on failure, so hasSettingData can
                // be true after a failed request.
                readOuList();
                callback.onFailure(errorCode, errorMsg, data);
            }
        });
    }

    public final void readOuList() {
        // Clearing first keeps repeated calls from duplicating entries.
        ouList.clear();
        JSONArray array = UserSession.getInstance().getUserInfo().optJSONArray("oulist");
        // A missing or non-array "oulist" gives null and leaves the list empty; an array of two
        // objects gives two entries, in array order.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Each array entry must be a JSON object, because optJSONObject gives null for
            // anything else.
            JSONObject ou = array.optJSONObject(i);
            Map<String, String> item = new HashMap<>();
            // optString gives "" for a missing key, so an entry without ouguid is still added,
            // with an empty value.
            item.put("ouguid", ou.optString("ouguid"));
            item.put("ouname", ou.optString("ouname"));
            ouList.add(item);
        }
    }

    @Override
    public boolean hasSettingData() {
        return !ouList.isEmpty();
    }

    @Override
    public List<Map<String, String>> getSettingData() {
        return ouList;
    }
}
