// Stand-in for the app's platform server: the REST methods of the portal (workbench) tab.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.PlatformServer.Method;
import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;

/**
 * The portal tab over portals.json (the portal tabs added to getTabList, the portals of each tab, the cards of
 * each portal, the applications of each card by rowguid, the quick-start list) and each user's card order in
 * cardorders.json. Every method needs a signed-in user (HTTP 401 without). Error codes: 1005 missing field,
 * 1006 unknown portal or card.
 */
final class PortalMethods {
    private PortalMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // the portal tabs come after the first tab of the list
        Method tabList = s.methods.get("getTabList");
        s.register("getTabList", r -> {
            JsonObject custom = tabList.call(r).getAsJsonObject();
            JsonArray tabs = custom.getAsJsonArray("tablist");
            JsonArray all = new JsonArray();
            for (int i = 0; i < tabs.size(); i++) {
                all.add(tabs.get(i));
                if (i == 0) {
                    all.addAll(seed(store).getAsJsonArray("tabs"));
                }
            }
            custom.add("tablist", all);
            return custom;
        });
        s.register("getPortal", r -> {
            StartMethods.userOf(store, r);
            JsonElement portals = seed(store).getAsJsonObject("portals").get(r.param("tabguid"));
            JsonObject custom = new JsonObject();
            custom.add("portallist", portals == null ? new JsonArray() : portals);
            return custom;
        });
        // the shown cards in the user's order; canedit: the portal has cards the user may arrange
        s.register("getCardByProtalGuid", r -> {
            String loginid = StartMethods.userOf(store, r).get("loginid").getAsString();
            List<JsonObject> cards = cards(store, required(r, "portalguid"));
            JsonArray list = new JsonArray();
            boolean canEdit = false;
            for (JsonObject c : cards) {
                canEdit |= !fixed(c);
                if (fixed(c)) {
                    list.add(c);
                }
            }
            for (String guid : order(store, loginid, r.param("portalguid"), cards, true)) {
                list.add(card(cards, guid));
            }
            JsonObject custom = new JsonObject();
            custom.add("cardlist", list);
            custom.addProperty("canedit", canEdit);
            return custom;
        });
        // portalcardguid = the card's rowguid; "" = every application (the app center)
        s.register("getCardApplications", r -> {
            StartMethods.userOf(store, r);
            if (!r.params.has("portalcardguid")) {
                throw new RestException(1005, "缺少参数 portalcardguid");
            }
            JsonObject apps = seed(store).getAsJsonObject("applications");
            JsonArray list = new JsonArray();
            for (String key : apps.keySet()) {
                if (r.param("portalcardguid").isEmpty() || key.equals(r.param("portalcardguid"))) {
                    for (JsonElement a : apps.getAsJsonArray(key)) {
                        if (!list.contains(a)) {
                            list.add(a);
                        }
                    }
                }
            }
            JsonObject custom = new JsonObject();
            custom.add("applicationlist", list);
            return custom;
        });
        s.register("getAppQuickStart", r -> {
            StartMethods.userOf(store, r);
            JsonObject custom = new JsonObject();
            custom.add("quicklist", seed(store).get("quicklist"));
            return custom;
        });
        // the cards the user may arrange: shown ones in order, then the hidden ones (isshow "0")
        s.register("getCanOperateCard", r -> {
            String loginid = StartMethods.userOf(store, r).get("loginid").getAsString();
            List<JsonObject> cards = cards(store, required(r, "portalguid"));
            JsonArray list = new JsonArray();
            for (boolean shown : new boolean[] {true, false}) {
                for (String guid : order(store, loginid, r.param("portalguid"), cards, shown)) {
                    JsonObject c = card(cards, guid);
                    JsonObject row = new JsonObject();
                    for (String k : new String[] {"rowguid", "cardguid", "cardname"}) {
                        row.add(k, c.get(k));
                    }
                    row.addProperty("isshow", shown ? "1" : "0");
                    list.add(row);
                }
            }
            JsonObject custom = new JsonObject();
            custom.add("cardlist", list);
            return custom;
        });
        // orderresult: the shown cards' rowguids in order, joined by ";" or as a JSON array; the others are hidden
        s.register("orderMyCard", r -> {
            String loginid = StartMethods.userOf(store, r).get("loginid").getAsString();
            List<JsonObject> cards = cards(store, required(r, "portalguid"));
            String result = r.param("orderresult").trim();
            List<String> shown = new ArrayList<>();
            if (result.startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(result).getAsJsonArray()) {
                    shown.add(e.getAsString());
                }
            } else if (!result.isEmpty()) {
                shown.addAll(Arrays.asList(result.split(";")));
            }
            JsonArray order = new JsonArray();
            for (String guid : shown) {
                if (fixed(card(cards, guid))) {
                    throw new RestException(1006, "卡片不可调整: " + guid);
                }
                order.add(guid);
            }
            JsonElement orders = store.get("cardorders");
            JsonObject all = orders == null ? new JsonObject() : orders.getAsJsonObject();
            if (!all.has(loginid)) {
                all.add(loginid, new JsonObject());
            }
            all.getAsJsonObject(loginid).add(r.param("portalguid"), order);
            store.put("cardorders", all);
            return new JsonObject();
        });
    }

    private static JsonObject seed(JsonStore store) throws Exception {
        return store.get("portals").getAsJsonObject();
    }

    /** The cards of a portal in their default order. */
    private static List<JsonObject> cards(JsonStore store, String portalguid) throws Exception {
        JsonElement cards = seed(store).getAsJsonObject("cards").get(portalguid);
        if (cards == null) {
            throw new RestException(1006, "门户不存在: " + portalguid);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : cards.getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject card(List<JsonObject> cards, String rowguid) throws RestException {
        for (JsonObject c : cards) {
            if (c.get("rowguid").getAsString().equals(rowguid)) {
                return c;
            }
        }
        throw new RestException(1006, "卡片不存在: " + rowguid);
    }

    private static boolean fixed(JsonObject card) {
        return card.has("fixed") && card.get("fixed").getAsBoolean();
    }

    /** The rowguids of the arrangeable cards the user shows (shown) or hid (!shown); all shown until saved. */
    private static List<String> order(JsonStore store, String loginid, String portalguid, List<JsonObject> cards,
            boolean shown) throws Exception {
        JsonElement orders = store.get("cardorders");
        JsonElement saved = orders == null || !orders.getAsJsonObject().has(loginid) ? null
                : orders.getAsJsonObject().getAsJsonObject(loginid).get(portalguid);
        List<String> visible = new ArrayList<>();
        if (saved != null) {
            for (JsonElement e : saved.getAsJsonArray()) {
                visible.add(e.getAsString());
            }
        }
        if (saved != null && shown) {
            return visible;
        }
        List<String> list = new ArrayList<>();
        for (JsonObject c : cards) {
            String guid = c.get("rowguid").getAsString();
            if (!fixed(c) && (saved == null ? shown : !visible.contains(guid))) {
                list.add(guid);
            }
        }
        return list;
    }

    private static String required(Request r, String key) throws RestException {
        if (r.param(key).isEmpty()) {
            throw new RestException(1005, "缺少参数 " + key);
        }
        return r.param(key);
    }
}
