/*
 * Backs the contacts screens with two shared lists: dataList, the rows now shown, and ouStack, the
 * path of units opened. requestOuData reads one unit's sub-units and people: page 0 reads them
 * from the local copy, and any other page calls getOuList and then getUserList in turn.
 * requestRecent loads recent contacts. Both end in show, which replaces dataList and, for unit
 * loads, updates ouStack before the callback runs. deleteRecent removes a row from dataList only
 * after the server agrees.
 */
package app.launch;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.contract.ContactListModel;
import core.net.ResponseCallback;
import lib.frame.contact.provider.ContactProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Units, people and recent contacts from the platform server (REST getOuList, getUserList, getOuInfo,
 * getRecentContactList, deleteRecentContact), or from the synced local copy of the organisation.
 */
public class ContactListModelImpl implements ContactListModel {
    public final Context context;
    /**
     * Units from the top down to the one shown. show keeps the stack free of repeats by cutting
     * back to a unit that is already on it.
     */
    public final List<Map<String, String>> ouStack = new ArrayList<>();
    /**
     * Replaced as a whole by each show call. deleteRecent indexes into it by position.
     */
    public final List<Map<String, String>> dataList = new ArrayList<>();

    public ContactListModelImpl(Context context) {
        this.context = context;
    }

    /**
     * The objects of array key of a REST answer as maps of strings (other values left out).
     */
    public static List<Map<String, String>> rows(JsonObject custom, String key) {
        List<Map<String, String>> rows = new ArrayList<>();
        // A null answer, a missing key or a non-array value all give an empty list. Each array
        // element is read as an object, and its nested objects, arrays and nulls are dropped, so a
        // row keeps only its text, number and boolean fields as strings.
        if (custom != null && custom.has(key) && custom.get(key).isJsonArray()) {
            for (JsonElement e : custom.getAsJsonArray(key)) {
                Map<String, String> row = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                    if (field.getValue().isJsonPrimitive()) {
                        row.put(field.getKey(), field.getValue().getAsString());
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Runs platform REST method with one parameter (none when key is null).
     */
    public static void call(String method, String key, String value, ResponseCallback<? super JsonObject> callback) {
        JsonObject params = new JsonObject();
        if (key != null) {
            params.addProperty(key, value);
        }
        SessionServiceImpl.call(MessageRepositoryImpl.request(method, params), callback);
    }

    @Override
    public List<Map<String, String>> getOuStack() {
        return ouStack;
    }

    @Override
    public List<Map<String, String>> getDataList() {
        return dataList;
    }

    @Override
    public void requestOuData(int page, final Map<String, String> params, final ResponseCallback callback) {
        // A null params map or a missing ouguid becomes "", which asks for the top level.
        final String ouguid = params == null || params.get("ouguid") == null ? "" : params.get("ouguid");
        // Page 0 answers at once from the local copy and calls back with null. Any other page goes
        // to the server.
        if (page == 0) {
            List<Map<String, String>> rows = ContactProvider.localUnits(ouguid);
            rows.addAll(ContactProvider.localPeople(ouguid));
            show(params, rows);
            callback.onResponse(null);
            return;
        }
        // The two requests run one after the other. A failure of either reaches the callback
        // without touching dataList or ouStack.
        call("getOuList", "ouguid", ouguid, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(final JsonObject units) {
                call("getUserList", "ouguid", ouguid, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject people) {
                        // Units come before people in the shown rows. The callback gets only the
                        // people answer.
                        List<Map<String, String>> rows = rows(units, "oulist");
                        rows.addAll(rows(people, "userlist"));
                        show(params, rows);
                        callback.onResponse(people);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        callback.onFailure(code, msg, data);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    /**
     * The rows become the data; the unit becomes the last of the stack (the stack is cut after it
     * when it is already on it, so going back up drops the units below).
     */
    public final void show(Map<String, String> unit, List<Map<String, String>> rows) {
        dataList.clear();
        dataList.addAll(rows);
        // Recent contacts pass null here, so they replace the rows but leave the unit path as it
        // is.
        if (unit == null) {
            return;
        }
        // Example: with stack [A, B, C], showing B cuts it to [A, B], and showing D makes it [A,
        // B, C, D]. Units match by ouguid.
        for (int i = 0; i < ouStack.size(); i++) {
            if (TextUtils.equals(ouStack.get(i).get("ouguid"), unit.get("ouguid"))) {
                ouStack.subList(i + 1, ouStack.size()).clear();
                return;
            }
        }
        ouStack.add(unit);
    }

    @Override
    public void requestRecent(final ResponseCallback callback) {
        call("getRecentContactList", null, null, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject custom) {
                show(null, rows(custom, "infolist"));
                callback.onResponse(custom);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public void deleteRecent(final int position, final ResponseCallback callback) {
        // The row is taken before the request, so on success the removed row is the one at that
        // position then (the first equal row), even if the list changed meanwhile.
        final Map<String, String> row = dataList.get(position);
        call("deleteRecentContact", "userguid", row.get("userguid"), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject custom) {
                dataList.remove(row);
                callback.onResponse(custom);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public void requestOuInfo(String ouguid, ResponseCallback callback) {
        // The raw answer goes straight to the callback, and nothing is stored.
        call("getOuInfo", "ouguid", ouguid, callback);
    }
}
