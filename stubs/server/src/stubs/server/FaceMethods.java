// Stand-in for the app's face server (string resource face_rest_url): enrol, compare, query and delete faces.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;

/**
 * face/computefeature, face/comparefacedat, face/query, face/del (JSON body {rowguid, picture, name, sys}).
 * A face is enrolled for the user whose userguid is the rowguid, as that user's "facefeature" in users.json
 * (the feature the face login checks too). Errors: 1002 no user with that userguid, 1003 no face enrolled,
 * 1005 missing field. The comparison score is the share of equal characters at the same place of the two
 * Base64 features (1 = the same face).
 */
final class FaceMethods {

    private FaceMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // enrols the posted feature: {"result": rowguid}
        s.register("face/computefeature", r -> {
            JsonObject user = user(store, r);
            if (r.param("picture").isEmpty()) {
                throw new RestException(1005, "人脸特征不能为空");
            }
            user.addProperty("facefeature", r.param("picture"));
            save(store, user);
            return result(r.param("rowguid"));
        });
        // {"result": score 0..1} of the posted feature against the enrolled one
        s.register("face/comparefacedat", r -> {
            String enrolled = feature(user(store, r));
            String posted = r.param("picture");
            int equal = 0;
            for (int i = 0; i < Math.min(enrolled.length(), posted.length()); i++) {
                equal += enrolled.charAt(i) == posted.charAt(i) ? 1 : 0;
            }
            return result(String.valueOf((double) equal / Math.max(enrolled.length(), posted.length())));
        });
        s.register("face/query", r -> {
            JsonObject user = user(store, r);
            feature(user);
            JsonObject custom = result(r.param("rowguid"));
            custom.addProperty("name", user.get("loginid").getAsString());
            return custom;
        });
        s.register("face/del", r -> {
            JsonObject user = user(store, r);
            feature(user);
            user.remove("facefeature");
            save(store, user);
            return result(r.param("rowguid"));
        });
    }

    /** The users.json entry whose userguid is the request's rowguid. */
    private static JsonObject user(JsonStore store, Request r) throws Exception {
        if (r.param("rowguid").isEmpty()) {
            throw new RestException(1005, "rowguid不能为空");
        }
        for (JsonElement e : store.get("users").getAsJsonArray()) {
            JsonElement guid = e.getAsJsonObject().get("userguid");
            if (guid != null && guid.getAsString().equals(r.param("rowguid"))) {
                return e.getAsJsonObject();
            }
        }
        throw new RestException(1002, "用户不存在");
    }

    /** The enrolled feature; 1003 when none. */
    private static String feature(JsonObject user) throws RestException {
        JsonElement f = user.get("facefeature");
        if (f == null || f.getAsString().isEmpty()) {
            throw new RestException(1003, "该用户未录入人脸");
        }
        return f.getAsString();
    }

    private static void save(JsonStore store, JsonObject user) throws Exception {
        JsonArray users = store.get("users").getAsJsonArray();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject().get("userguid").getAsString().equals(user.get("userguid").getAsString())) {
                users.set(i, user);
            }
        }
        store.put("users", users);
    }

    private static JsonObject result(String value) {
        JsonObject custom = new JsonObject();
        custom.addProperty("result", value);
        return custom;
    }
}
