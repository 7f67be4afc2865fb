// Stand-in for the app's platform server: the REST methods of login (sign-in service, SMS codes, face, trusted devices).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;

import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;

/**
 * getToken, cancelToken, checkLoginId, getUserInfo, faceLogin, smsLogin, sendSmsCode, verifySms,
 * changePasswordBySms, getDeviceCode, addReliableByFace, addReliableByDeviceCode, bidbind_messagesend,
 * bidbind_getinformation, mcertcreateqr. Error codes: 1001 new device (password login on a device not in the
 * user's "reliabledevices"), 1002 unknown account, 1003 wrong password / face / certificate, 1004 wrong or
 * missing SMS code or device code, 1005 missing field.
 */
final class LoginMethods {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // the sso sign-in: password (no loadtype), SMS code (30), face (99), login handed over by a page (333)
        s.register("getToken", r -> {
            JsonObject user = account(store, r.param("loginid"));
            JsonObject ext = r.param("extvalue").startsWith("{")
                    ? JsonParser.parseString(r.param("extvalue")).getAsJsonObject() : new JsonObject();
            String loadtype = ext.has("loadtype") ? ext.get("loadtype").getAsString() : "";
            if ("30".equals(loadtype)) {
                useSmsCode(store, user, ext.has("verificationcode") ? ext.get("verificationcode").getAsString() : "");
            } else if ("99".equals(loadtype)) {
                checkFace(user, ext.has("picture") ? ext.get("picture").getAsString() : "");
            } else if (!"333".equals(loadtype)) { // 333: the page has signed the user in already
                if (!text(user, "password").equals(r.param("password"))) {
                    throw new RestException(1003, "用户名或密码错误");
                }
                JsonElement devices = user.get("reliabledevices");
                if (devices != null && !devices.getAsJsonArray().contains(new JsonPrimitive(deviceId(r)))) {
                    throw new RestException(1001, "当前设备为新设备，请先验证");
                }
            }
            return token(store, user, r);
        });
        // the bearer token is forgotten
        s.register("cancelToken", r -> {
            JsonElement tokens = store.get("tokens");
            if (tokens != null && r.authorization != null) {
                tokens.getAsJsonObject().remove(r.authorization.replaceFirst("(?i)^bearer\\s+", ""));
                store.put("tokens", tokens);
            }
            return new JsonObject();
        });
        // what the login pages need to know of an account before the password
        s.register("checkLoginId", r -> {
            JsonObject user = account(store, r.param("loginid"));
            JsonElement devices = user.get("reliabledevices");
            JsonObject custom = new JsonObject();
            custom.addProperty("loginid", text(user, "loginid"));
            custom.addProperty("facebinding", text(user, "facefeature").isEmpty() ? 0 : 1);
            custom.addProperty("cellphonebinding", text(user, "mobile").isEmpty() ? 0 : 1);
            custom.addProperty("cellphone", text(user, "mobile"));
            custom.addProperty("isreliabledevice",
                    devices == null || devices.getAsJsonArray().contains(new JsonPrimitive(deviceId(r))) ? 1 : 0);
            return custom;
        });
        // the signed-in user without password, face feature and devices
        s.register("getUserInfo", r -> {
            JsonObject user = StartMethods.userOf(store, r).deepCopy();
            for (String secret : new String[] {"password", "facefeature", "reliabledevices", "gesturepassword"}) {
                user.remove(secret);
            }
            if (!user.has("iscenter")) {
                user.addProperty("iscenter", "0");
            }
            return user;
        });
        s.register("faceLogin", r -> {
            JsonObject user = account(store, r.param("loginid"));
            checkFace(user, r.param("facefeature"));
            return token(store, user, r);
        });
        s.register("smsLogin", r -> {
            JsonObject user = account(store, r.param("loginid"));
            useSmsCode(store, user, r.param("sms"));
            return token(store, user, r);
        });
        // a new code for the account's phone, kept in sms.json (phone -> code)
        s.register("sendSmsCode", r -> sendCode(store, account(store, r.param("loginid"))));
        s.register("bidbind_messagesend", r -> sendCode(store, account(store, r.param("mobilephone"))));
        // checks the code without using it up
        s.register("verifySms", r -> {
            checkSmsCode(store, account(store, r.param("loginid")), r.param("sms"));
            return new JsonObject();
        });
        s.register("changePasswordBySms", r -> {
            JsonObject user = account(store, r.param("loginid"));
            if (r.param("password").isEmpty()) {
                throw new RestException(1005, "新密码不能为空");
            }
            useSmsCode(store, user, r.param("sms"));
            user.addProperty("password", r.param("password"));
            saveUser(store, user);
            return new JsonObject();
        });
        // a code shown on a trusted device (signed in) for authorising a new one; devicecodes.json loginid -> code
        s.register("getDeviceCode", r -> {
            JsonObject user = StartMethods.userOf(store, r);
            String code = newCode();
            JsonElement codes = store.get("devicecodes");
            JsonObject map = codes == null ? new JsonObject() : codes.getAsJsonObject();
            map.addProperty(text(user, "loginid"), code);
            store.put("devicecodes", map);
            JsonObject custom = new JsonObject();
            custom.addProperty("devicecode", code);
            return custom;
        });
        s.register("addReliableByFace", r -> {
            JsonObject user = account(store, r.param("loginid"));
            checkFace(user, r.param("facefeature"));
            return trustDevice(store, user, r);
        });
        s.register("addReliableByDeviceCode", r -> {
            JsonObject user = account(store, r.param("loginid"));
            JsonElement codes = store.get("devicecodes");
            JsonElement code = codes == null ? null : codes.getAsJsonObject().remove(text(user, "loginid"));
            if (code == null || !code.getAsString().equals(r.param("code"))) {
                throw new RestException(1004, "设备授权码错误");
            }
            store.put("devicecodes", codes);
            return trustDevice(store, user, r);
        });
        // bid binding of this device (bidbind.json: imei -> {mobilephone, danweiname}); unbound: isbind 0
        s.register("bidbind_getinformation", r -> {
            JsonElement all = store.get("bidbind");
            JsonElement bound = all == null ? null : all.getAsJsonObject().get(r.param("imei"));
            JsonObject custom = bound == null ? new JsonObject() : bound.getAsJsonObject().deepCopy();
            custom.addProperty("isbind", bound == null ? 0 : 1);
            return custom;
        });
        // a QR code id for the certificate app, kept in qrcodes.json. The component token is not checked: its
        // id and secret are blanked in the app.
        s.register("mcertcreateqr", r -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("qrcodeid", UUID.randomUUID().toString());
            entry.addProperty("time", System.currentTimeMillis());
            store.append("qrcodes", entry);
            return entry;
        });
    }

    /** The user whose loginid or mobile is given; 1005 when empty, 1002 when unknown. */
    static JsonObject account(JsonStore store, String id) throws Exception {
        if (id.isEmpty()) {
            throw new RestException(1005, "账号不能为空");
        }
        for (JsonElement e : store.get("users").getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            if (text(user, "loginid").equalsIgnoreCase(id) || text(user, "mobile").equals(id)) {
                return user;
            }
        }
        throw new RestException(1002, "账号不存在");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** deviceid of the "deviceinfo" JSON the app sends. */
    private static String deviceId(Request r) {
        String info = r.param("deviceinfo");
        if (!info.startsWith("{")) {
            return "";
        }
        JsonElement id = JsonParser.parseString(info).getAsJsonObject().get("deviceid");
        return id == null ? "" : id.getAsString();
    }

    private static void checkFace(JsonObject user, String feature) throws RestException {
        if (text(user, "facefeature").isEmpty()) {
            throw new RestException(1003, "该账号未绑定人脸");
        }
        if (!text(user, "facefeature").equals(feature)) {
            throw new RestException(1003, "人脸比对失败");
        }
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static JsonObject sendCode(JsonStore store, JsonObject user) throws Exception {
        String mobile = text(user, "mobile");
        if (mobile.isEmpty()) {
            throw new RestException(1005, "该账号未绑定手机号");
        }
        JsonElement sms = store.get("sms");
        JsonObject map = sms == null ? new JsonObject() : sms.getAsJsonObject();
        map.addProperty(mobile, newCode());
        store.put("sms", map);
        return new JsonObject();
    }

    private static void checkSmsCode(JsonStore store, JsonObject user, String code) throws Exception {
        JsonElement sms = store.get("sms");
        JsonElement sent = sms == null ? null : sms.getAsJsonObject().get(text(user, "mobile"));
        if (sent == null || code.isEmpty() || !sent.getAsString().equals(code)) {
            throw new RestException(1004, "验证码错误");
        }
    }

    /** Checks the code and uses it up. */
    private static void useSmsCode(JsonStore store, JsonObject user, String code) throws Exception {
        checkSmsCode(store, user, code);
        JsonObject sms = store.get("sms").getAsJsonObject();
        sms.remove(text(user, "mobile"));
        store.put("sms", sms);
    }

    /**
     * A new token for the user, kept in tokens.json (token -> loginid) and tokendevices.json (token -> the deviceinfo's
     * deviceid, when sent); the user's tokens of another device move to replacedtokens.json (signed in elsewhere: HTTP
     * 417 from then on).
     */
    private static JsonObject token(JsonStore store, JsonObject user, Request r) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject map = object(store, "tokens");
        JsonObject devices = object(store, "tokendevices");
        JsonObject replaced = object(store, "replacedtokens");
        for (String t : new ArrayList<>(map.keySet())) {
            if (map.get(t).getAsString().equalsIgnoreCase(text(user, "loginid")) && devices.has(t)
                    && !devices.get(t).getAsString().equals(deviceId(r))) {
                replaced.add(t, map.remove(t));
            }
        }
        if (!deviceId(r).isEmpty()) {
            devices.addProperty(token, deviceId(r));
        }
        store.put("replacedtokens", replaced);
        store.put("tokendevices", devices);
        map.addProperty(token, text(user, "loginid"));
        store.put("tokens", map);
        JsonObject custom = new JsonObject();
        custom.addProperty("access_token", token);
        custom.addProperty("token_type", "bearer");
        custom.addProperty("expires_in", 7200);
        return custom;
    }

    private static JsonObject object(JsonStore store, String name) throws Exception {
        JsonElement e = store.get(name);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }

    /** Adds the request's device to the user's reliabledevices, then signs the user in. */
    private static JsonObject trustDevice(JsonStore store, JsonObject user, Request r) throws Exception {
        JsonArray devices = user.has("reliabledevices") ? user.getAsJsonArray("reliabledevices") : new JsonArray();
        if (!devices.contains(new JsonPrimitive(deviceId(r)))) {
            devices.add(deviceId(r));
        }
        user.add("reliabledevices", devices);
        saveUser(store, user);
        return token(store, user, r);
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
