/*
 * invoke dispatches on the action and the "method" entry, and every result goes back through the
 * callback. Sync data flows from ContactListModelImpl into saveOrganization, which rebuilds three
 * tables in one transaction through insertAll. The column arrays give both the table columns and,
 * in lower case, the JSON keys read for them. All local reads go through query, which returns maps
 * keyed by lower-case column names, with empty strings in place of nulls.
 */
package lib.frame.contact.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.contact.db.ContactDatabase;
import app.launch.ContactListModelImpl;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;
import im.bridge.CcimBridge;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.transformer.RxSchedulers;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Provider of the contact plugin (registered as "contact" by com.quaralia.contact.plugin.ApplicationLogic).
 * serverOperation m=getUserInfo: the signed-in user's info (REST getUserInfo with the stored token);
 * m=synOrganization: the whole organisation (REST synOrganization) into the local ContactDatabase.
 * localOperation m=addRecentContact: a recent contact, kept locally (Frame_CurrentContact) and on the
 * server (REST addRecentContact); m=searchContactsWithKeyword {keyword, currentpageindex, pagesize}:
 * people of the local copy by name, login id, initials or number -> {infolist: [...]}.
 */
public class ContactProvider implements CcimBridge.Provider {
    /** Columns of the local tables, filled from the same keys in lower case. */
    public static final String[] OU_COLUMNS = {"OuGuid", "FullOuName", "OuName", "ParentOuGuid", "HasChildUser", "HasChildOu", "OrderNum", "UserCount"};
    /**
     * The order here is the order of the insert placeholders; each name in lower case is the JSON
     * key read, e.g. "UserGuid" from "userguid".
     */
    public static final String[] USER_COLUMNS = {"UserGuid", "LoginId", "DisplayName", "OuGuid", "BaseOuName", "OuName", "OrderNumber", "Title",
            "Telephoneoffice", "Telephonehome", "Mobile", "Email", "Sex", "Fax", "PostalAddress", "PostalCode", "SequenceId", "ShortMobile",
            "PinYinInitials", "PhotoUrl"};
    public static final String[] SECOND_OU_COLUMNS = {"UserGuid", "OuGuid", "Title", "OrderNumber", "Mark"};

    /** REST calls of the contact plugin, relative to the platform URL. */
    public interface ContactApi {
        /**
         * A single form field "params" carries JSON text; getUserInfo sends "{}".
         */
        @FormUrlEncoded
        @POST("getUserInfo")
        Observable<BaseData<JsonObject>> getUserInfo(@Field("params") String json);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        // Through CcimBridge params is never null, because a null map is replaced by an empty one;
        // a missing "method" matches no branch.
        String method = params.get("method");
        if ("serverOperation".equals(action) && "getUserInfo".equals(method)) {
            getUserInfo(callback);
        } else if ("serverOperation".equals(action) && "synOrganization".equals(method)) {
            ContactListModelImpl.call("synOrganization", "issynall", params.get("issynall"), new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject organisation) {
                    // Saving happens before the callback, so callers reading the local copy
                    // afterwards see the new data; the caller gets an empty object, not the
                    // organisation.
                    saveOrganization(organisation);
                    if (callback != null) {
                        callback.onResponse(new JsonObject());
                    }
                }

                @Override
                public void onFailure(int code, String msg, JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(code, msg, data);
                    }
                }
            });
        } else if ("localOperation".equals(action) && "addRecentContact".equals(method)) {
            addRecentContact(params, callback);
        } else if ("localOperation".equals(action) && "searchContactsWithKeyword".equals(method)) {
            JsonObject result = new JsonObject();
            // Page and size fall back to 1 and 20 when missing or not numeric, e.g.
            // currentpageindex "abc" gives page 1.
            result.add("infolist", new Gson().toJsonTree(search(params.get("keyword"), number(params.get("currentpageindex"), 1),
                    number(params.get("pagesize"), 20))));
            if (callback != null) {
                callback.onResponse(result);
            }
        } else if (callback != null) {
            // Any other pair of action and method, including a missing method, fails with code -1.
            callback.onFailure(-1, "contact: unsupported " + action + " " + method, null);
        }
    }

    public final void getUserInfo(final ResponseCallback<JsonObject> callback) {
        // createService attaches the stored access token as a Bearer header; its null result for
        // an unusable URL is reported as a failure.
        ContactApi api = ApiClient.createService(SystemApiCall.getPlatformRestUrl(), ContactApi.class);
        if (api == null) {
            if (callback != null) {
                callback.onFailure(-1, "contact: no platform url", null);
            }
            return;
        }
        api.getUserInfo("{}").compose(RxSchedulers.<JsonObject>defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (callback != null) {
                    callback.onResponse(data);
                }
            }

            @Override
            public void onError(int code, String msg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }

    /**
     * Replaces the local organisation with the synced one and remembers the sync time.
     */
    public static void saveOrganization(JsonObject organisation) {
        SQLiteDatabase db = ContactDatabase.getInstance().getWritableDatabase();
        // All three tables are emptied and refilled inside one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, leaving the previous
        // copy intact.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM Frame_OU");
            db.execSQL("DELETE FROM Frame_User");
            db.execSQL("DELETE FROM Frame_SecondOU");
            // A missing or non-array list leaves its table empty, because insertAll returns early.
            insertAll(db, "Frame_OU", OU_COLUMNS, organisation.get("oulist"));
            insertAll(db, "Frame_User", USER_COLUMNS, organisation.get("userlist"));
            insertAll(db, "Frame_SecondOU", SECOND_OU_COLUMNS, organisation.get("secondoulist"));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        JsonElement syntime = organisation.get("syntime");
        // The server's syntime is used when it is a non-empty primitive; otherwise the current
        // local time is formatted as yyyy-MM-dd HH:mm:ss.
        String time = syntime != null && syntime.isJsonPrimitive() ? syntime.getAsString() : "";
        AppConfig.setConfigValue("key_lastSynTime", !TextUtils.isEmpty(time) ? time
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
    }

    private static void insertAll(SQLiteDatabase db, String table, String[] columns, JsonElement rows) {
        if (rows == null || !rows.isJsonArray()) {
            return;
        }
        // One statement with a placeholder per column, e.g. the five columns of SECOND_OU_COLUMNS
        // give "VALUES (?,?,?,?,?)"; with OR REPLACE, a row that conflicts on a unique key
        // replaces the earlier one.
        String sql = "INSERT OR REPLACE INTO " + table + " (" + TextUtils.join(",", columns) + ") VALUES ("
                + TextUtils.join(",", java.util.Collections.nCopies(columns.length, "?")) + ")";
        for (JsonElement e : rows.getAsJsonArray()) {
            // Each element must be a JSON object; anything else throws, and the transaction is
            // rolled back.
            JsonObject row = e.getAsJsonObject();
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                JsonElement v = row.get(columns[i].toLowerCase(Locale.ROOT));
                // Absent keys and JSON nulls are stored as empty strings; numbers and booleans are
                // stored as their text.
                values[i] = v == null || v.isJsonNull() ? "" : v.getAsString();
            }
            db.execSQL(sql, values);
        }
    }

    /**
     * Keeps the contact locally for the signed-in user and reports it to the server.
     */
    public final void addRecentContact(Map<String, String> contact, final ResponseCallback<JsonObject> callback) {
        String userguid = contact.get("userguid");
        // The local row is written only when there is a userguid, but the server is told
        // regardless, with empty strings for missing values.
        if (!TextUtils.isEmpty(userguid)) {
            // OwnerId ties the row to the signed-in user; DateTime is the current local time.
            ContactDatabase.getInstance().getWritableDatabase().execSQL("INSERT OR REPLACE INTO Frame_CurrentContact "
                    + "(UserGuid, PhotoUrl, DisplayName, Title, DateTime, OwnerId, SequenceId) VALUES (?,?,?,?,?,?,?)", new Object[]{
                    userguid, text(contact.get("photourl")), text(contact.get("displayname")), text(contact.get("title")),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()),
                    UserSession.getInstance().getUserGuid(), text(contact.get("sequenceid"))});
        }
        JsonObject params = new JsonObject();
        params.addProperty("userguid", text(userguid));
        params.addProperty("sequenceid", text(contact.get("sequenceid")));
        app.launch.SessionServiceImpl.call(app.launch.MessageRepositoryImpl.request("addRecentContact", params), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject custom) {
                if (callback != null) {
                    callback.onResponse(custom);
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }

    /**
     * Child units of a unit ("" = top level) in the local copy: ouguid, ouname, usercount.
     */
    public static List<Map<String, String>> localUnits(String ouguid) {
        // IFNULL lets NULL parents match "", so top-level units are found by passing ""; casting
        // OrderNum to an integer sorts "10" after "9".
        return query("SELECT OuGuid, OuName, UserCount FROM Frame_OU WHERE IFNULL(ParentOuGuid, '') = ? ORDER BY CAST(OrderNum AS INTEGER)", ouguid);
    }

    /**
     * People of a unit in the local copy, with their second posts there.
     */
    public static List<Map<String, String>> localPeople(String ouguid) {
        // Joins home-unit members with people holding a second post in the unit, whose rows take
        // Title and OrderNumber from Frame_SecondOU; ORDER BY 7 sorts the combined rows on that
        // seventh column.
        return query("SELECT UserGuid, DisplayName, Title, PhotoUrl, SequenceId, BaseOuName, OrderNumber FROM Frame_User WHERE OuGuid = ?"
                + " UNION ALL SELECT u.UserGuid, u.DisplayName, s.Title, u.PhotoUrl, u.SequenceId, u.BaseOuName, s.OrderNumber"
                + " FROM Frame_SecondOU s JOIN Frame_User u ON u.UserGuid = s.UserGuid WHERE s.OuGuid = ? ORDER BY 7", ouguid, ouguid);
    }

    /**
     * One person of the local copy by userguid or sequenceid, null when absent.
     */
    public static Map<String, String> localUser(String userguid, String sequenceid) {
        // The <> '' checks stop an empty argument from matching rows whose id is empty; only the
        // first match is returned.
        List<Map<String, String>> rows = query("SELECT * FROM Frame_User WHERE (UserGuid = ? AND UserGuid <> '')"
                + " OR (SequenceId = ? AND SequenceId <> '')", text(userguid), text(sequenceid));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * People of the local copy matching keyword; page from 1.
     */
    public static List<Map<String, String>> search(String keyword, int page, int size) {
        // A null keyword becomes "%%", which matches every non-null value; the same pattern is
        // tried on seven columns.
        String like = "%" + text(keyword) + "%";
        return query("SELECT UserGuid, DisplayName, OuName, Title, Mobile, PhotoUrl, SequenceId FROM Frame_User WHERE DisplayName LIKE ?"
                        + " OR LoginId LIKE ? OR PinYinInitials LIKE ? OR Mobile LIKE ? OR Telephoneoffice LIKE ? OR Telephonehome LIKE ?"
                        + " OR ShortMobile LIKE ? ORDER BY OrderNumber LIMIT ? OFFSET ?", like, like, like, like, like, like, like,
                String.valueOf(size), String.valueOf((Math.max(page, 1) - 1) * size));
    }

    /**
     * Rows as maps keyed by the lower-case column names.
     */
    public static List<Map<String, String>> query(String sql, String... args) {
        List<Map<String, String>> rows = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = ContactDatabase.getInstance().getWritableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Names are lower-cased, so SELECT * yields keys such as "userguid"; NULL
                    // cells become "".
                    row.put(cursor.getColumnName(i).toLowerCase(Locale.ROOT), text(cursor.getString(i)));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int number(String value, int fallback) {
        try {
            // A null or non-numeric value throws NumberFormatException and gives the fallback;
            // negative numbers pass through unchanged.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
