// Stand-in for the app's platform server: the REST methods of the "me" pages (field edit, head photo).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Pattern;

import stubs.server.PlatformServer.RestException;

/**
 * updateUserInfo and uploadHeadPhoto over the signed-in user's users.json entry (HTTP 401 without a signed-in user;
 * the profile itself is getUserInfo's answer). Error codes: 1005 missing field, 1007 invalid value, 1008 field not editable.
 */
final class MineMethods {
    /** Fields the user may change, each with the pattern its value must match (an empty value clears it). */
    static final String[][] EDITABLE = {
            {"mobile", "1\\d{10}"},
            {"telephoneoffice", "[0-9+\\-]{3,20}"},
            {"shortmobile", "\\d{3,8}"},
            {"telephonehome", "[0-9+\\-]{3,20}"},
            {"email", "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"},
            {"title", ".{1,30}"}};

    private MineMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // {key, value}: one profile field checked and saved -> {key, value}
        s.register("updateUserInfo", r -> {
            JsonObject user = StartMethods.userOf(store, r);
            String key = r.param("key");
            String value = r.param("value").trim();
            if (key.isEmpty()) {
                throw new RestException(1005, "字段不能为空");
            }
            String pattern = null;
            for (String[] e : EDITABLE) {
                pattern = e[0].equals(key) ? e[1] : pattern;
            }
            if (pattern == null) {
                throw new RestException(1008, "该字段不能修改");
            }
            if (!value.isEmpty() && !Pattern.matches(pattern, value)) {
                throw new RestException(1007, "格式不正确");
            }
            user.addProperty(key, value);
            saveUser(store, user);
            JsonObject custom = new JsonObject();
            custom.addProperty("key", key);
            custom.addProperty("value", value);
            return custom;
        });
        // params {photo: Base64 JPEG} becomes files/head/<guid>.jpg -> {headimgguid, photourl}
        s.register("uploadHeadPhoto", r -> {
            JsonObject user = StartMethods.userOf(store, r);
            byte[] bytes = Base64.getDecoder().decode(r.param("photo"));
            if (bytes.length == 0) {
                throw new RestException(1005, "头像不能为空");
            }
            String guid = UUID.randomUUID().toString();
            String file = guid + ".jpg";
            store.saveFile("files/head", file, bytes);
            user.addProperty("headimgguid", guid);
            user.addProperty("photourl", "${base}/files/head/" + file); // the store resolves ${base} on reading
            saveUser(store, user);
            JsonObject custom = new JsonObject();
            custom.addProperty("headimgguid", guid);
            custom.addProperty("photourl", s.base() + "/files/head/" + file);
            return custom;
        });
    }

    /**
     * The photo of getUserPhoto?photoguid=: an uploaded head photo (store files/head/&lt;guid&gt;.jpg), else the photourl
     * (a /files/ page) of the account (users.json) or person (org.json) whose userguid or headimgguid it is; null when
     * that person has none. Unknown guid: RestException.
     */
    static File photo(PlatformServer s, String guid) throws Exception {
        File photo = s.store.file("head/" + guid + ".jpg");
        boolean known = photo != null;
        JsonArray people = s.store.get("users").getAsJsonArray().deepCopy();
        people.addAll(s.store.get("org").getAsJsonObject().getAsJsonArray("users"));
        for (JsonElement e : people) {
            JsonObject p = e.getAsJsonObject();
            if (photo == null && !guid.isEmpty() && (guid.equals(text(p, "userguid")) || guid.equals(text(p, "headimgguid")))) {
                known = true;
                String url = text(p, "photourl");
                photo = url.startsWith(s.base() + "/files/") ? s.store.file(url.substring(s.base().length() + 7)) : null;
            }
        }
        if (!known) {
            throw new RestException(1006, "no photo of guid " + guid);
        }
        return photo;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Replaces the users.json entry of the same loginid. */
    private static void saveUser(JsonStore store, JsonObject user) throws Exception {
        JsonArray users = store.get("users").getAsJsonArray();
        for (int i = 0; i < users.size(); i++) {
            if (text(users.get(i).getAsJsonObject(), "loginid").equals(text(user, "loginid"))) {
                users.set(i, user);
            }
        }
        store.put("users", users);
    }
}
