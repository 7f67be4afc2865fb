// Stand-in for the app's platform server: the REST methods of search, send-to and the person chooser.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;

/**
 * Search over users.json (contacts), groups.json (chat groups and rooms) and search.json (applications with each
 * user's added ones in commonapps.json, chat history), and the chooser's members of a group, root users and
 * sequence ids. Every method needs a signed-in user (HTTP 401 without). Error codes: 1005 missing field, 1006
 * unknown application or group.
 */
final class SearchMethods {
    private static final String[] USER_FIELDS = {"userguid", "loginid", "displayname", "sequenceid", "ouguid", "ouname",
        "title", "mobile", "telephoneoffice", "telephonehome", "email", "photourl"};

    private SearchMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // people (org.json, with their accounts of users.json) whose name, login id or mobile contains the keyword
        s.register("searchUser", r -> {
            StartMethods.userOf(store, r);
            String keyword = required(r, "keyword").toLowerCase();
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.get("org").getAsJsonObject().getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                for (JsonElement a : store.get("users").getAsJsonArray()) {
                    if (a.getAsJsonObject().get("userguid").equals(u.get("userguid"))) {
                        a.getAsJsonObject().entrySet().forEach(f -> u.add(f.getKey(), f.getValue()));
                    }
                }
                if ((text(u, "displayname") + "\n" + text(u, "loginid") + "\n" + text(u, "mobile")).toLowerCase().contains(keyword)) {
                    rows.add(userRow(u));
                }
            }
            return answer("userlist", rows);
        });
        // the user's chat groups (groups.json "groups", not the rooms) whose name contains the keyword
        s.register("searchGroup", r -> {
            String loginid = text(StartMethods.userOf(store, r), "loginid");
            String keyword = required(r, "keyword").toLowerCase();
            JsonArray rows = new JsonArray();
            for (JsonObject g : chatGroups(store, loginid)) {
                if (text(g, "groupname").toLowerCase().contains(keyword)) {
                    rows.add(g);
                }
            }
            return answer("grouplist", rows);
        });
        // per chat of the user with matching messages: the count and the last match
        s.register("searchChatHistory", r -> {
            JsonObject me = StartMethods.userOf(store, r);
            String keyword = required(r, "keyword").toLowerCase();
            JsonArray rows = new JsonArray();
            for (JsonElement e : seed(store).getAsJsonArray("chathistory")) {
                JsonObject chat = e.getAsJsonObject();
                if (!chat.getAsJsonArray("members").contains(me.get("loginid"))) {
                    continue;
                }
                int count = 0;
                JsonObject last = null;
                for (JsonElement m : chat.getAsJsonArray("messages")) {
                    if (text(m.getAsJsonObject(), "content").toLowerCase().contains(keyword)) {
                        count++;
                        last = m.getAsJsonObject();
                    }
                }
                if (last != null) {
                    JsonObject row = new JsonObject();
                    JsonObject partner = partner(store, chat, me);
                    row.addProperty("id", partner == null ? text(chat, "chatid") : text(partner, "sequenceid"));
                    row.addProperty("name", partner == null ? groupName(store, text(chat, "chatid")) : text(partner, "displayname"));
                    row.addProperty("type", text(chat, "chattype"));
                    row.addProperty("resultCount", String.valueOf(count));
                    row.addProperty("lastUsername", text(last, "username"));
                    row.addProperty("lastMessage", text(last, "content"));
                    row.addProperty("lastMessageId", text(last, "msgid"));
                    rows.add(row);
                }
            }
            return answer("chatlist", rows);
        });
        // applications whose name contains the keyword; added "1" = among the user's common applications
        s.register("searchApplication", r -> {
            String loginid = text(StartMethods.userOf(store, r), "loginid");
            String keyword = required(r, "keyword").toLowerCase();
            JsonArray added = commonApps(store).getAsJsonArray(loginid);
            JsonArray rows = new JsonArray();
            for (JsonElement e : seed(store).getAsJsonArray("applications")) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                if (text(app, "applicationname").toLowerCase().contains(keyword)) {
                    app.addProperty("added", added != null && added.contains(app.get("applicationguid")) ? "1" : "0");
                    rows.add(app);
                }
            }
            return answer("applicationlist", rows);
        });
        // adds / removes one of the user's common applications
        for (String name : new String[] {"addMyApplication", "delMyApplication"}) {
            s.register(name, r -> {
                String loginid = text(StartMethods.userOf(store, r), "loginid");
                JsonPrimitive guid = new JsonPrimitive(required(r, "applicationguid"));
                boolean known = false;
                for (JsonElement e : seed(store).getAsJsonArray("applications")) {
                    known |= guid.equals(e.getAsJsonObject().get("applicationguid"));
                }
                if (!known) {
                    throw new RestException(1006, "应用不存在");
                }
                JsonObject all = commonApps(store);
                JsonArray list = all.has(loginid) ? all.getAsJsonArray(loginid) : new JsonArray();
                list.remove(guid);
                if ("addMyApplication".equals(r.method)) {
                    list.add(guid);
                }
                all.add(loginid, list);
                store.put("commonapps", all);
                return new JsonObject();
            });
        }
        // the members of a chat group or room (groups.json), as contacts
        s.register("getGroupUserList", r -> {
            StartMethods.userOf(store, r);
            String id = required(r, "groupid");
            for (String section : new String[] {"groups", "rooms"}) {
                for (JsonElement e : store.get("groups").getAsJsonObject().getAsJsonArray(section)) {
                    JsonObject g = e.getAsJsonObject();
                    if (id.equals(text(g, "groupid")) || id.equals(text(g, "roomid"))) {
                        JsonArray rows = new JsonArray();
                        for (JsonElement m : g.getAsJsonArray("members")) {
                            rows.add(userRow(StartMethods.findUser(store, m.getAsString())));
                        }
                        return answer("userlist", rows);
                    }
                }
            }
            throw new RestException(1006, "群组不存在");
        });
        // the accounts whose unit is a top unit of org.json (parentouguid "")
        s.register("getRootUserList", r -> {
            StartMethods.userOf(store, r);
            List<String> tops = new ArrayList<>();
            for (JsonElement e : store.get("org").getAsJsonObject().getAsJsonArray("ous")) {
                if (text(e.getAsJsonObject(), "parentouguid").isEmpty()) {
                    tops.add(text(e.getAsJsonObject(), "ouguid"));
                }
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.get("users").getAsJsonArray()) {
                if (tops.contains(text(e.getAsJsonObject(), "ouguid"))) {
                    rows.add(userRow(e.getAsJsonObject()));
                }
            }
            return answer("userlist", rows);
        });
        // userguids "a;b;" -> the sequence ids of those of them that are known (users.json, org.json people)
        s.register("getSequenceIdList", r -> {
            StartMethods.userOf(store, r);
            JsonArray people = store.get("users").getAsJsonArray().deepCopy();
            people.addAll(store.get("org").getAsJsonObject().getAsJsonArray("users"));
            JsonArray rows = new JsonArray();
            for (String guid : required(r, "userguids").split(";")) {
                for (JsonElement e : people) {
                    if (!guid.isEmpty() && guid.equals(text(e.getAsJsonObject(), "userguid"))
                            && !text(e.getAsJsonObject(), "sequenceid").isEmpty()) {
                        JsonObject row = new JsonObject();
                        row.addProperty("userguid", guid);
                        row.addProperty("sequenceid", text(e.getAsJsonObject(), "sequenceid"));
                        rows.add(row);
                        break;
                    }
                }
            }
            return answer("infolist", rows);
        });
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String required(Request r, String key) throws RestException {
        if (r.param(key).isEmpty()) {
            throw new RestException(1005, "缺少参数 " + key);
        }
        return r.param(key);
    }

    static JsonObject answer(String key, JsonArray rows) {
        JsonObject custom = new JsonObject();
        custom.add(key, rows);
        return custom;
    }

    /** The public fields of a users.json entry ("" for the absent ones). */
    static JsonObject userRow(JsonObject u) {
        JsonObject row = new JsonObject();
        for (String k : USER_FIELDS) {
            row.addProperty(k, text(u, k));
        }
        return row;
    }

    private static JsonObject seed(JsonStore store) throws Exception {
        return store.get("search").getAsJsonObject();
    }

    /** loginid -> guids of the added applications: commonapps.json (saved) or the seed. */
    private static JsonObject commonApps(JsonStore store) throws Exception {
        JsonElement saved = store.get("commonapps");
        return saved != null ? saved.getAsJsonObject() : seed(store).getAsJsonObject("commonapps").deepCopy();
    }

    /** The chat groups of groups.json with this member, without the member list. */
    private static List<JsonObject> chatGroups(JsonStore store, String loginid) throws Exception {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.get("groups").getAsJsonObject().getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            if (g.remove("members").getAsJsonArray().contains(new JsonPrimitive(loginid))) {
                list.add(g);
            }
        }
        return list;
    }

    private static String groupName(JsonStore store, String groupid) throws Exception {
        for (JsonElement g : store.get("groups").getAsJsonObject().getAsJsonArray("groups")) {
            if (groupid.equals(text(g.getAsJsonObject(), "groupid"))) {
                return text(g.getAsJsonObject(), "groupname");
            }
        }
        return groupid;
    }

    /** The other member of a person chat (chattype "1"), null for a group chat. */
    private static JsonObject partner(JsonStore store, JsonObject chat, JsonObject me) throws Exception {
        if (!"1".equals(text(chat, "chattype"))) {
            return null;
        }
        for (JsonElement m : chat.getAsJsonArray("members")) {
            if (!m.equals(me.get("loginid"))) {
                return StartMethods.findUser(store, m.getAsString());
            }
        }
        return null;
    }
}
