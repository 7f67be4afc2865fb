/*
 * Pages through one message type's messages, keeping every page loaded so far in one list. setTab
 * picks the page and load fetches it. On success, load replaces the list for page 1 or appends to
 * it for any later page, then records which page arrived and the page count. delete and markRead
 * edit the held rows only after the server agrees. release and init reset the paging state to its
 * first-load values.
 */
package app.kit.main.model;

import android.content.Context;

import com.google.gson.JsonObject;

import app.contract.MessageSetModel;
import core.net.ResponseCallback;
import core.util.common.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Messages of one type on the platform server (MessageSettingApi), 20 a page. Mode 1 lists the unread ones only,
 * any other mode all of them.
 */
public class MessageSetRepository implements MessageSetModel {
    public static final int PAGE_SIZE = 20;

    public final int mode;
    public String typeId;
    public final List<Map<String, Object>> items = new ArrayList<>();
    /** Page the next load fetches. */
    public int page = 1;
    /** Last page loaded (0 before the first load). */
    public int pageNumber = 0;
    /**
     * Taken from the "pagecount" of the last successful answer.
     */
    public int pageCount = 0;

    public MessageSetRepository(Context context, String typeId, int mode) {
        this.typeId = typeId;
        this.mode = mode;
    }

    @Override
    public void init(String typeId) {
        this.typeId = typeId;
        release();
    }

    @Override
    public String getType() {
        return typeId;
    }

    @Override
    public void setTab(int page) {
        // Clamped to at least 1, so setTab(0) or a negative page asks for page 1.
        this.page = Math.max(1, page);
    }

    @Override
    public void load(final ResponseCallback<JsonObject> callback) {
        // The page is captured now, so a setTab during the request cannot change which page the
        // answer is recorded as. The page field itself is not advanced, so the caller must call
        // setTab before asking for the next page.
        final int requested = page;
        JsonObject params = new JsonObject();
        params.addProperty("typeid", typeId);
        if (mode == 1) {
            params.addProperty("isread", "0");
        }
        params.addProperty("pageindex", String.valueOf(requested));
        params.addProperty("pagesize", String.valueOf(PAGE_SIZE));
        MessageSettingApi.request("getMessageList", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Page 1 starts over and any later page appends: page 1 gives up to 20 rows, and
                // page 2 adds up to 20 more, for at most 40.
                if (requested == 1) {
                    items.clear();
                }
                items.addAll(ConversationSwitchRepository.toList(data, "infolist"));
                pageNumber = requested;
                // The null check is needed because value reads from data directly.
                pageCount = ColorUtils.parseInt(data == null ? null : NoticeSettingRepository.value(data, "pagecount"), 0);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                callback.onFailure(code, msg, data);
            }
        });
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Runs method with the item's "msgguid"; on success changes the item by onDone before the callback.
     */
    public void change(String method, final Map<String, Object> item, final Runnable onDone,
                       final ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("msgguid", String.valueOf(item.get("msgguid")));
        MessageSettingApi.request(method, params, onDone, callback);
    }

    @Override
    public void delete(int position, ResponseCallback<JsonObject> callback) {
        final Map<String, Object> item = items.get(position);
        // On success the row is removed as an object rather than by index (the first row equal to
        // it), so a shift in positions during the request does not remove a different row.
        change("deleteMessage", item, () -> items.remove(item), callback);
    }

    @Override
    public void markRead(int position, ResponseCallback<JsonObject> callback) {
        final Map<String, Object> item = items.get(position);
        // Status "1" is what hides the unread dot in the message list rows.
        change("readMessage", item, () -> item.put("status", "1"), callback);
    }

    @Override
    public int getInitFlag() {
        // 1 for the unread-only mode, 0 for any other mode.
        return mode == 1 ? 1 : 0;
    }

    @Override
    public void release() {
        items.clear();
        page = 1;
        pageNumber = 0;
        pageCount = 0;
    }
}
