package app.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.SearchDataSource;
import app.message.presenter.EventCenter;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search over the platform (REST searchUser, and in the unified search also searchGroup, searchChatHistory,
 * searchApplication, one after another; DirectoryApi); the offline page (TAG 1) searches the local contacts (bridge
 * contact.provider.localOperation m=searchContactsWithKeyword → {infolist}). The unified search (TAG -1 or 4) shows
 * sections (contacts, groups, chat history, apps) of at most SECTION_SIZE rows, each after a header row {tabname,
 * more} whose "more" is set when the section has more rows; the other pages show contacts only.
 */
public class SearchModelImpl implements SearchDataSource {
    /** Event posted after a contact was called from the search (recent contacts change). */
    public static final int RECENT_CONTACT_EVENT = EventCenter.ContactChange;
    public static final int SECTION_SIZE = 3;
    public static final String[] METHODS = {"searchUser", "searchGroup", "searchChatHistory", "searchApplication"};
    public static final String[] KEYS = {"userlist", "grouplist", "chatlist", "applicationlist"};
    public static final int[] NAMES = {R.string.search_contact_text, R.string.org_group, R.string.search_im_history, R.string.tab_module};

    public final int tag;
    public final List<Map<String, String>> results = new ArrayList<>();

    public SearchModelImpl(Intent intent) {
        tag = intent.getIntExtra("TAG", -1);
    }

    public boolean isUnified() {
        return tag == -1 || tag == 4;
    }

    @Override
    public void search(final Context context, String keyword, final ResponseCallback<Integer> callback, final int seq) {
        if (TextUtils.isEmpty(keyword)) {
            results.clear();
            callback.onResponse(seq);
            return;
        }
        if (tag != 1) {
            next(context, keyword, new ArrayList<>(), callback, seq);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        params.put("currentpageindex", "1");
        params.put("pagesize", String.valueOf(DirectoryApi.PAGE_SIZE));
        CcimBridge.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                results.clear();
                results.addAll(DirectoryApi.rows(data, "infolist"));
                callback.onResponse(seq);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                results.clear();
                callback.onFailure(seq, msg, data);
            }
        });
    }

    /**
     * Runs the next section's search; after the last one the results are built.
     */
    public void next(final Context context, final String keyword, final List<List<Map<String, String>>> found,
                     final ResponseCallback<Integer> callback, final int seq) {
        final int step = found.size();
        if (step == (isUnified() ? METHODS.length : 1)) {
            results.clear();
            for (int i = 0; i < step; i++) {
                addSection(context, found.get(i), NAMES[i]);
            }
            callback.onResponse(seq);
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("keyword", keyword);
        DirectoryApi.request(METHODS[step], params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                found.add(DirectoryApi.rows(data, KEYS[step]));
                next(context, keyword, found, callback, seq);
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                results.clear();
                callback.onFailure(seq, msg, data);
            }
        });
    }

    /**
     * Unified search: a header and the first SECTION_SIZE rows; other pages: all rows.
     */
    public void addSection(Context context, List<Map<String, String>> rows, int nameRes) {
        if (!isUnified()) {
            results.addAll(rows);
            return;
        }
        if (rows.isEmpty()) {
            return;
        }
        Map<String, String> header = new HashMap<>();
        header.put("tabname", context.getString(nameRes));
        header.put("more", rows.size() > SECTION_SIZE ? context.getString(R.string.frm_search_more_text) : "");
        results.add(header);
        results.addAll(rows.subList(0, Math.min(SECTION_SIZE, rows.size())));
    }

    @Override
    public List<Map<String, String>> getResults() {
        return results;
    }

    @Override
    public int getResultCount() {
        return results.size();
    }

    @Override
    public int getTag() {
        return tag;
    }

    /**
     * No recent list is kept: the page starts empty.
     */
    @Override
    public List<Map<String, String>> getRecentList() {
        return new ArrayList<>();
    }

    /**
     * REST delMyApplication (added) or addMyApplication {applicationguid}.
     */
    @Override
    public void setAppAdded(String applicationGuid, boolean added, final ResponseCallback<Void> callback) {
        SessionServiceImpl.call(added ? SystemApiCall.delApplication(applicationGuid) : SystemApiCall.addApplication(applicationGuid),
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        callback.onResponse(null);
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject data) {
                        callback.onFailure(code, msg, data);
                    }
                });
    }
}
