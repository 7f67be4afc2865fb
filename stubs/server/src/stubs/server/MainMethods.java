// Stand-in for the app's platform server: the REST methods of the main screen and the message tab.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PlatformServer.Method;
import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;

/**
 * Session and wipe check (appHotStart), checkPassword, getContactInfo and the message methods over
 * messages.json (types, messages, chats; the same for everyone, "touser" a loginid or "*") and each user's
 * state in messagestate.json (read, deleted, per type and per chat settings). Every message method needs a
 * signed-in user (HTTP 401 without). Error codes: 1003 wrong password, 1005 missing field, 1006 unknown
 * message, type or chat, 1010 wipe this device.
 */
final class MainMethods {
    private MainMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // appHotStart answers 1010 once for a device listed in wipe.json and 401 for a token it does not know
        Method hotStart = s.methods.get("appHotStart");
        s.register("appHotStart", r -> {
            JsonElement wipe = store.get("wipe");
            if (wipe != null && wipe.getAsJsonArray().remove(new JsonPrimitive(r.param("deviceid")))) {
                store.put("wipe", wipe);
                throw new RestException(1010, "当前设备数据已被擦除");
            }
            if (r.authorization != null) {
                StartMethods.userOf(store, r);
            }
            return hotStart.call(r);
        });
        s.register("checkPassword", r -> {
            if (!text(StartMethods.userOf(store, r), "password").equals(r.param("password"))) {
                throw new RestException(1003, "原密码错误");
            }
            return new JsonObject();
        });
        // the public fields of a user found by sequenceid or userguid
        s.register("getContactInfo", r -> {
            StartMethods.userOf(store, r);
            for (JsonElement e : store.get("users").getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                if (!text(u, "sequenceid").isEmpty() && text(u, "sequenceid").equals(r.param("sequenceid"))
                        || !text(u, "userguid").isEmpty() && text(u, "userguid").equals(r.param("userguid"))) {
                    JsonObject c = new JsonObject();
                    for (String k : new String[] {"userguid", "loginid", "displayname", "sequenceid", "ouguid", "ouname", "mobile", "email"}) {
                        c.addProperty(k, text(u, k));
                    }
                    return c;
                }
            }
            throw new RestException(1006, "用户不存在");
        });
        // home list, one row per type with messages: newest title and time, unread count as tips
        s.register("getPushMessageList", r -> {
            JsonObject custom = new JsonObject();
            custom.add("infolist", typeRows(store, r));
            return custom;
        });
        s.register("getChatList", r -> {
            JsonObject custom = new JsonObject();
            JsonArray rows = new JsonArray();
            for (JsonObject c : chats(store, r, state(store, r))) {
                rows.add(c);
            }
            custom.add("chatlist", rows);
            return custom;
        });
        // the messages of one type, newest first; isread "0" = unread only; pageindex from 1
        s.register("getMessageList", r -> {
            JsonObject state = state(store, r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : messages(store, r, state, required(r, "typeid"))) {
                if (!"0".equals(r.param("isread")) || !isRead(state, m)) {
                    list.add(m);
                }
            }
            list.sort((a, b) -> text(b, "sendtime").compareTo(text(a, "sendtime")));
            int size = r.param("pagesize").isEmpty() ? 20 : Integer.parseInt(r.param("pagesize"));
            int index = r.param("pageindex").isEmpty() ? 1 : Integer.parseInt(r.param("pageindex"));
            JsonArray rows = new JsonArray();
            for (int i = (index - 1) * size; i >= 0 && i < Math.min(list.size(), index * size); i++) {
                JsonObject m = list.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("msgguid", text(m, "msgguid"));
                row.addProperty("typeid", text(m, "typeid"));
                row.addProperty("status", isRead(state, m) ? "1" : "0");
                JsonObject info = m.deepCopy();
                info.remove("touser");
                row.add("pushinfo", info);
                rows.add(row);
            }
            JsonObject custom = new JsonObject();
            custom.add("infolist", rows);
            custom.addProperty("total", list.size());
            custom.addProperty("pagecount", (list.size() + size - 1) / size);
            return custom;
        });
        s.register("readMessage", r -> {
            JsonObject state = state(store, r);
            addOnce(state.getAsJsonArray("read"), message(store, r, state).get("msgguid").getAsString());
            return save(store, r, state);
        });
        s.register("deleteMessage", r -> {
            JsonObject state = state(store, r);
            addOnce(state.getAsJsonArray("deleted"), message(store, r, state).get("msgguid").getAsString());
            return save(store, r, state);
        });
        // every message of the type (or, without typeid, every message and chat) read
        s.register("readAllMessages", r -> {
            JsonObject state = state(store, r);
            for (JsonObject m : messages(store, r, state, r.param("typeid"))) {
                addOnce(state.getAsJsonArray("read"), text(m, "msgguid"));
            }
            if (r.param("typeid").isEmpty()) {
                for (JsonObject c : chats(store, r, state)) {
                    setting(state, "chats", text(c, "chatid")).addProperty("tips", 0);
                }
            }
            return save(store, r, state);
        });
        s.register("clearMessageHistory", r -> {
            JsonObject state = state(store, r);
            for (JsonObject m : messages(store, r, state, required(r, "typeid"))) {
                addOnce(state.getAsJsonArray("deleted"), text(m, "msgguid"));
            }
            return save(store, r, state);
        });
        // every type with its settings: istop 1 = pinned, isenable 0 = do not disturb
        s.register("getMessageTypeList", r -> {
            JsonObject state = state(store, r);
            JsonArray list = new JsonArray();
            for (JsonElement e : seed(store).getAsJsonArray("types")) {
                list.add(typeSetting(state, e.getAsJsonObject()));
            }
            JsonObject custom = new JsonObject();
            custom.add("typelist", list);
            return custom;
        });
        s.register("getMessageTypeSetting", r -> typeSetting(state(store, r), type(store, required(r, "typeid"))));
        // sets istop and/or isenable ("0"/"1") of a type; answers the new setting
        s.register("setMessageTypeSetting", r -> {
            JsonObject state = state(store, r);
            JsonObject type = type(store, required(r, "typeid"));
            copySwitches(r, setting(state, "types", text(type, "typeid")));
            save(store, r, state);
            return typeSetting(state, type);
        });
        // takes the type's row off the home list until a newer message comes
        s.register("removeMessageType", r -> {
            JsonObject state = state(store, r);
            JsonObject type = type(store, required(r, "typeid"));
            setting(state, "types", text(type, "typeid")).addProperty("removedat", newest(store, r, state, text(type, "typeid")));
            return save(store, r, state);
        });
        s.register("setChatSetting", r -> {
            JsonObject state = state(store, r);
            copySwitches(r, setting(state, "chats", text(chat(store, r, state), "chatid")));
            return save(store, r, state);
        });
        s.register("ignoreChat", r -> {
            JsonObject state = state(store, r);
            setting(state, "chats", text(chat(store, r, state), "chatid")).addProperty("tips", 0);
            return save(store, r, state);
        });
        s.register("removeChat", r -> {
            JsonObject state = state(store, r);
            JsonObject chat = chat(store, r, state);
            setting(state, "chats", text(chat, "chatid")).addProperty("removedat", text(chat, "sendtime"));
            return save(store, r, state);
        });
        // the device's push number of the user ("clean" forgets it), kept in devicenums.json
        s.register("updateDeviceNum", r -> {
            String loginid = text(StartMethods.userOf(store, r), "loginid");
            JsonElement nums = store.get("devicenums");
            JsonObject map = nums == null ? new JsonObject() : nums.getAsJsonObject();
            if ("clean".equals(r.param("devicenumber"))) {
                map.remove(loginid);
            } else {
                map.addProperty(loginid, required(r, "devicenumber"));
            }
            store.put("devicenums", map);
            return new JsonObject();
        });
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String required(Request r, String key) throws RestException {
        if (r.param(key).isEmpty()) {
            throw new RestException(1005, "缺少参数 " + key);
        }
        return r.param(key);
    }

    private static void addOnce(JsonArray array, String value) {
        if (!array.contains(new JsonPrimitive(value))) {
            array.add(value);
        }
    }

    private static JsonObject seed(JsonStore store) throws Exception {
        return store.get("messages").getAsJsonObject();
    }

    private static boolean forUser(JsonObject o, String loginid) {
        String to = text(o, "touser");
        return to.isEmpty() || "*".equals(to) || to.equalsIgnoreCase(loginid);
    }

    /** The signed-in user's entry of messagestate.json (read, deleted, types, chats), created when missing. */
    private static JsonObject state(JsonStore store, Request r) throws Exception {
        String loginid = text(StartMethods.userOf(store, r), "loginid");
        JsonElement all = store.get("messagestate");
        JsonObject user = all == null ? null : all.getAsJsonObject().getAsJsonObject(loginid);
        if (user == null) {
            user = new JsonObject();
        }
        for (String k : new String[] {"read", "deleted"}) {
            if (!user.has(k)) {
                user.add(k, new JsonArray());
            }
        }
        for (String k : new String[] {"types", "chats"}) {
            if (!user.has(k)) {
                user.add(k, new JsonObject());
            }
        }
        return user;
    }

    private static JsonObject save(JsonStore store, Request r, JsonObject state) throws Exception {
        JsonElement all = store.get("messagestate");
        JsonObject map = all == null ? new JsonObject() : all.getAsJsonObject();
        map.add(text(StartMethods.userOf(store, r), "loginid"), state);
        store.put("messagestate", map);
        return new JsonObject();
    }

    /** The settings object of one type or chat in the state (section "types" or "chats"), created when missing. */
    private static JsonObject setting(JsonObject state, String section, String id) {
        JsonObject map = state.getAsJsonObject(section);
        if (!map.has(id)) {
            map.add(id, new JsonObject());
        }
        return map.getAsJsonObject(id);
    }

    private static void copySwitches(Request r, JsonObject setting) throws RestException {
        if (r.param("istop").isEmpty() && r.param("isenable").isEmpty()) {
            throw new RestException(1005, "缺少参数 istop / isenable");
        }
        for (String k : new String[] {"istop", "isenable"}) {
            if (!r.param(k).isEmpty()) {
                setting.addProperty(k, "1".equals(r.param(k)) ? 1 : 0);
            }
        }
    }

    private static boolean isRead(JsonObject state, JsonObject m) {
        return state.getAsJsonArray("read").contains(m.get("msgguid"));
    }

    /** The user's undeleted messages, of one type or of all (typeid ""). */
    private static List<JsonObject> messages(JsonStore store, Request r, JsonObject state, String typeid) throws Exception {
        String loginid = text(StartMethods.userOf(store, r), "loginid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(store).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (forUser(m, loginid) && !state.getAsJsonArray("deleted").contains(m.get("msgguid"))
                    && (typeid.isEmpty() || typeid.equals(text(m, "typeid")))) {
                list.add(m);
            }
        }
        return list;
    }

    private static JsonObject message(JsonStore store, Request r, JsonObject state) throws Exception {
        String guid = required(r, "msgguid");
        for (JsonObject m : messages(store, r, state, "")) {
            if (guid.equals(text(m, "msgguid"))) {
                return m;
            }
        }
        throw new RestException(1006, "消息不存在");
    }

    private static String newest(JsonStore store, Request r, JsonObject state, String typeid) throws Exception {
        String newest = "";
        for (JsonObject m : messages(store, r, state, typeid)) {
            newest = text(m, "sendtime").compareTo(newest) > 0 ? text(m, "sendtime") : newest;
        }
        return newest;
    }

    private static JsonObject type(JsonStore store, String typeid) throws Exception {
        for (JsonElement e : seed(store).getAsJsonArray("types")) {
            if (typeid.equals(text(e.getAsJsonObject(), "typeid"))) {
                return e.getAsJsonObject();
            }
        }
        throw new RestException(1006, "消息类型不存在");
    }

    /** typeid, typename, icon, istop (default 0), isenable (default 1). */
    private static JsonObject typeSetting(JsonObject state, JsonObject type) {
        JsonObject row = type.deepCopy();
        JsonObject set = state.getAsJsonObject("types").getAsJsonObject(text(type, "typeid"));
        row.addProperty("istop", set != null && set.has("istop") ? set.get("istop").getAsInt() : 0);
        row.addProperty("isenable", set != null && set.has("isenable") ? set.get("isenable").getAsInt() : 1);
        return row;
    }

    /** The home rows of the types that have messages (a removed row until a newer message). */
    private static JsonArray typeRows(JsonStore store, Request r) throws Exception {
        JsonObject state = state(store, r);
        JsonArray rows = new JsonArray();
        for (JsonElement e : seed(store).getAsJsonArray("types")) {
            JsonObject row = typeSetting(state, e.getAsJsonObject());
            String typeid = text(row, "typeid");
            JsonObject last = null;
            int unread = 0;
            for (JsonObject m : messages(store, r, state, typeid)) {
                last = last == null || text(m, "sendtime").compareTo(text(last, "sendtime")) > 0 ? m : last;
                unread += isRead(state, m) ? 0 : 1;
            }
            String removedAt = text(state.getAsJsonObject("types").getAsJsonObject(typeid), "removedat");
            if (last == null || text(last, "sendtime").compareTo(removedAt) <= 0) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("title", text(last, "title"));
            info.addProperty("content", text(last, "content"));
            info.addProperty("sendtime", text(last, "sendtime"));
            info.addProperty("tips", unread);
            row.add("pushinfo", info);
            rows.add(row);
        }
        return rows;
    }

    /** The user's chats with their settings: tips, istop (default 0), isenable (default 1). */
    private static List<JsonObject> chats(JsonStore store, Request r, JsonObject state) throws Exception {
        String loginid = text(StartMethods.userOf(store, r), "loginid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(store).getAsJsonArray("chats")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (!forUser(c, loginid)) {
                continue;
            }
            c.remove("touser");
            JsonObject set = state.getAsJsonObject("chats").getAsJsonObject(text(c, "chatid"));
            for (String k : new String[] {"tips", "istop", "isenable"}) {
                if (set != null && set.has(k)) {
                    c.add(k, set.get(k));
                } else if (!c.has(k)) {
                    c.addProperty(k, "isenable".equals(k) ? 1 : 0);
                }
            }
            if (text(c, "sendtime").compareTo(text(set, "removedat")) > 0) {
                list.add(c);
            }
        }
        return list;
    }

    private static JsonObject chat(JsonStore store, Request r, JsonObject state) throws Exception {
        String chatid = required(r, "chatid");
        for (JsonObject c : chats(store, r, state)) {
            if (chatid.equals(text(c, "chatid"))) {
                return c;
            }
        }
        throw new RestException(1006, "会话不存在");
    }
}
