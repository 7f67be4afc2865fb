// Stand-in for the app's platform server: the REST methods of the contacts (organisation, people, recent contacts, groups).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;

/**
 * The organisation of org.json (units "ous", people "users", second posts "secondous"; a person whose userguid is
 * an account of users.json takes that account's name, unit and numbers), the recent contacts of each user
 * (recent.json: loginid -> [{userguid, datetime}]) and the chat groups and rooms of groups.json (members = loginids).
 * Field names are the lower-case columns of the app's contact database. Every method needs a signed-in user
 * (HTTP 401). Error codes: 1005 missing field, 1006 unknown unit or person.
 */
final class ContactMethods {
    private static final String[] PERSON = {"userguid", "loginid", "displayname", "ouguid", "ouname", "baseouname",
        "title", "mobile", "telephoneoffice", "telephonehome", "shortmobile", "email", "sex", "fax", "postaladdress",
        "postalcode", "photourl", "sequenceid", "pinyininitials", "ordernumber"};
    private static final String[] ACCOUNT = {"loginid", "displayname", "ouguid", "ouname", "mobile", "email", "sequenceid"};

    private ContactMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        s.register("getOuList", r -> {
            StartMethods.userOf(store, r);
            JsonArray list = new JsonArray();
            for (JsonObject ou : ous(store)) {
                if (text(ou, "parentouguid").equals(r.param("ouguid"))) {
                    list.add(ou(store, ou));
                }
            }
            return with("oulist", list);
        });
        s.register("getOuInfo", r -> {
            StartMethods.userOf(store, r);
            return ou(store, findOu(store, required(r, "ouguid")));
        });
        // people of one unit: their main unit, then second posts (with the title of that post)
        s.register("getUserList", r -> {
            StartMethods.userOf(store, r);
            String ouguid = r.param("ouguid");
            List<JsonObject> people = new ArrayList<>();
            for (JsonObject p : people(store)) {
                if (!ouguid.isEmpty() && text(p, "ouguid").equals(ouguid)) {
                    people.add(p);
                }
            }
            for (JsonObject second : objects(org(store), "secondous")) {
                if (!ouguid.isEmpty() && text(second, "ouguid").equals(ouguid)) {
                    JsonObject p = findPerson(store, text(second, "userguid"), "").deepCopy();
                    p.addProperty("title", text(second, "title"));
                    p.addProperty("ordernumber", text(second, "ordernumber"));
                    people.add(p);
                }
            }
            people.sort(Comparator.comparingInt(p -> Integer.parseInt("0" + text(p, "ordernumber"))));
            JsonArray list = new JsonArray();
            people.forEach(list::add);
            return with("userlist", list);
        });
        // a person by userguid or sequenceid (the answer of the contact list plus the card's fields)
        s.register("getContactInfo", r -> {
            StartMethods.userOf(store, r);
            return findPerson(store, r.param("userguid"), r.param("sequenceid"));
        });
        s.register("getRecentContactList", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject entry : objects(recent(store), StartMethods.userOf(store, r).get("loginid").getAsString())) {
                JsonObject p = findPerson(store, text(entry, "userguid"), "");
                JsonObject row = new JsonObject();
                for (String k : new String[] {"userguid", "displayname", "title", "photourl", "sequenceid", "ouname"}) {
                    row.add(k, p.get(k));
                }
                row.addProperty("datetime", text(entry, "datetime"));
                list.add(row);
            }
            return with("infolist", list);
        });
        s.register("addRecentContact", r -> {
            String userguid = text(findPerson(store, required(r, "userguid"), ""), "userguid");
            JsonArray list = removeRecent(store, r, userguid);
            JsonObject entry = new JsonObject();
            entry.addProperty("userguid", userguid);
            entry.addProperty("datetime", now());
            JsonArray first = new JsonArray();
            first.add(entry);
            first.addAll(list);
            saveRecent(store, r, first);
            return new JsonObject();
        });
        s.register("deleteRecentContact", r -> {
            saveRecent(store, r, removeRecent(store, r, required(r, "userguid")));
            return new JsonObject();
        });
        // the signed-in user's groups (type "2") and rooms (type "3")
        s.register("getGroupList", r -> {
            String loginid = StartMethods.userOf(store, r).get("loginid").getAsString();
            JsonObject custom = with("grouplist", groups(store, "groups", loginid, false));
            custom.add("roomlist", groups(store, "rooms", loginid, false));
            return custom;
        });
        s.register("getPublicGroupList", r -> {
            StartMethods.userOf(store, r);
            return with("grouplist", groups(store, "groups", "", true));
        });
        // the whole organisation, as rows of the app's tables Frame_OU, Frame_User and Frame_SecondOU
        s.register("synOrganization", r -> {
            StartMethods.userOf(store, r);
            JsonArray ous = new JsonArray();
            for (JsonObject ou : ous(store)) {
                ous.add(ou(store, ou));
            }
            JsonArray users = new JsonArray();
            people(store).forEach(users::add);
            JsonObject custom = with("oulist", ous);
            custom.add("userlist", users);
            custom.add("secondoulist", org(store).get("secondous"));
            custom.addProperty("syntime", now());
            return custom;
        });
    }

    private static JsonObject org(JsonStore store) throws Exception {
        return store.get("org").getAsJsonObject();
    }

    private static List<JsonObject> ous(JsonStore store) throws Exception {
        List<JsonObject> ous = objects(org(store), "ous");
        ous.sort(Comparator.comparingInt(o -> Integer.parseInt("0" + text(o, "ordernum"))));
        return ous;
    }

    private static JsonObject findOu(JsonStore store, String ouguid) throws Exception {
        for (JsonObject ou : ous(store)) {
            if (text(ou, "ouguid").equals(ouguid)) {
                return ou;
            }
        }
        throw new RestException(1006, "部门不存在");
    }

    /** A unit with its full name, child flags and the number of people in it and its sub-units. */
    private static JsonObject ou(JsonStore store, JsonObject ou) throws Exception {
        JsonObject row = ou.deepCopy();
        String ouguid = text(ou, "ouguid");
        String full = text(ou, "ouname");
        for (JsonObject p = ou; !text(p, "parentouguid").isEmpty(); ) {
            p = findOu(store, text(p, "parentouguid"));
            full = text(p, "ouname") + "/" + full;
        }
        boolean childOu = false;
        for (JsonObject o : ous(store)) {
            childOu |= text(o, "parentouguid").equals(ouguid);
        }
        int direct = 0;
        int count = 0;
        for (JsonObject p : people(store)) {
            direct += text(p, "ouguid").equals(ouguid) ? 1 : 0;
            count += within(store, text(p, "ouguid"), ouguid) ? 1 : 0;
        }
        row.addProperty("fullouname", full);
        row.addProperty("haschildou", childOu ? "1" : "0");
        row.addProperty("haschilduser", direct > 0 ? "1" : "0");
        row.addProperty("usercount", String.valueOf(count));
        return row;
    }

    /** Whether unit ouguid is unit ancestor or lies under it. */
    private static boolean within(JsonStore store, String ouguid, String ancestor) throws Exception {
        for (String g = ouguid; !g.isEmpty(); g = text(findOu(store, g), "parentouguid")) {
            if (g.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** Every person with all fields ("" when absent), accounts of users.json merged in. */
    private static List<JsonObject> people(JsonStore store) throws Exception {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects(org(store), "users")) {
            JsonObject account = null;
            for (JsonElement e : store.get("users").getAsJsonArray()) {
                if (text(e.getAsJsonObject(), "userguid").equals(text(o, "userguid"))) {
                    account = e.getAsJsonObject();
                }
            }
            JsonObject p = new JsonObject();
            for (String k : PERSON) {
                p.addProperty(k, text(o, k));
            }
            for (String k : account == null ? new String[0] : ACCOUNT) {
                p.addProperty(k, text(account, k));
            }
            String base = text(p, "ouguid");
            while (!base.isEmpty() && !text(findOu(store, base), "parentouguid").isEmpty()) {
                base = text(findOu(store, base), "parentouguid");
            }
            p.addProperty("baseouname", base.isEmpty() ? "" : text(findOu(store, base), "ouname"));
            list.add(p);
        }
        return list;
    }

    private static JsonObject findPerson(JsonStore store, String userguid, String sequenceid) throws Exception {
        for (JsonObject p : people(store)) {
            if (!userguid.isEmpty() && text(p, "userguid").equals(userguid)
                    || !sequenceid.isEmpty() && text(p, "sequenceid").equals(sequenceid)) {
                return p;
            }
        }
        throw new RestException(1006, "用户不存在");
    }

    private static JsonArray groups(JsonStore store, String section, String loginid, boolean publicOnly) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject g : objects(store.get("groups").getAsJsonObject(), section)) {
            JsonArray members = g.getAsJsonArray("members");
            boolean member = false;
            for (JsonElement m : members) {
                member |= m.getAsString().equalsIgnoreCase(loginid);
            }
            if (publicOnly ? "1".equals(text(g, "ispublic")) : member) {
                JsonObject row = g.deepCopy();
                row.remove("members");
                row.addProperty("membercount", String.valueOf(members.size()));
                row.addProperty("type", "groups".equals(section) ? "2" : "3");
                list.add(row);
            }
        }
        return list;
    }

    private static JsonObject recent(JsonStore store) throws Exception {
        JsonElement recent = store.get("recent");
        return recent == null ? new JsonObject() : recent.getAsJsonObject();
    }

    /** The user's recent contacts without userguid. */
    private static JsonArray removeRecent(JsonStore store, Request r, String userguid) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject entry : objects(recent(store), StartMethods.userOf(store, r).get("loginid").getAsString())) {
            if (!text(entry, "userguid").equals(userguid)) {
                list.add(entry);
            }
        }
        return list;
    }

    private static void saveRecent(JsonStore store, Request r, JsonArray list) throws Exception {
        JsonObject recent = recent(store);
        recent.add(StartMethods.userOf(store, r).get("loginid").getAsString(), list);
        store.put("recent", recent);
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String required(Request r, String key) throws RestException {
        if (r.param(key).isEmpty()) {
            throw new RestException(1005, "缺少参数 " + key);
        }
        return r.param(key);
    }
}
