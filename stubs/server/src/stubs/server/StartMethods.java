// Stand-in for the app's platform server: the REST methods of the app start (splash, tabs, update, crash upload).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

import stubs.server.PlatformServer.Request;
import stubs.server.PlatformServer.RestException;
import stubs.server.PlatformServer.Upload;

/** getAppStartParams, getTabList, appHotStart, checkEnableGesturePassword, update, uploaderrorlog, uploadDailyRecords. */
final class StartMethods {
    private StartMethods() {
    }

    static void register(PlatformServer s) {
        JsonStore store = s.store;
        // launch pictures, start parameters (cached by the app in AppConfig), hasface, hassms
        s.register("getAppStartParams", r -> store.get("startparams"));
        // tabs of the main page; a tab with "limitrolename" is only for that role
        s.register("getTabList", r -> {
            JsonArray tabs = new JsonArray();
            String role = r.param("limitrolename");
            for (JsonElement e : store.get("tabs").getAsJsonArray()) {
                JsonElement tabRole = e.getAsJsonObject().get("limitrolename");
                if (tabRole == null || role.equals(tabRole.getAsString())) {
                    tabs.add(e);
                }
            }
            JsonObject custom = new JsonObject();
            custom.add("tablist", tabs);
            return custom;
        });
        // params is the device info: kept in hotstarts.json
        s.register("appHotStart", r -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("time", System.currentTimeMillis());
            entry.add("device", r.params);
            store.append("hotstarts", entry);
            return new JsonObject();
        });
        // the signed-in user's gesture-password switch
        s.register("checkEnableGesturePassword", r -> {
            JsonObject custom = new JsonObject();
            custom.addProperty("enablegesturepassword", userOf(store, r).get("gesturepassword").getAsBoolean());
            return custom;
        });
        // newest version: version, updatedesc, isforce, downloadurl (UpdateBean)
        s.register("update", r -> store.get("update"));
        // multipart: URI-encoded device JSON + the crash file, SM2-encrypted (sm plugin) to the key of sm2key.json;
        // the decrypted log goes to errorlog/, a record to errorlogs.json
        s.register("uploaderrorlog", r -> {
            if (r.files.isEmpty()) {
                throw new RestException(0, "no log file");
            }
            Upload upload = r.files.values().iterator().next();
            byte[] log;
            try {
                log = decryptSm2(store, new String(upload.bytes, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RestException(0, "log not SM2-encrypted to the server's key");
            }
            File saved = store.saveFile("errorlog", upload.fileName, log);
            JsonObject entry = new JsonObject();
            entry.addProperty("time", System.currentTimeMillis());
            entry.addProperty("file", saved.getName());
            for (Map.Entry<String, String> f : r.fields.entrySet()) {
                String text = URLDecoder.decode(f.getValue(), StandardCharsets.UTF_8);
                entry.add(f.getKey(), text.startsWith("{") ? JsonParser.parseString(text) : new JsonPrimitive(text));
            }
            store.append("errorlogs", entry);
            return new JsonObject();
        });
        // {date, lines} of the app's daily records, kept in dailyrecords.json with the time received
        s.register("uploadDailyRecords", r -> {
            JsonObject entry = r.params.deepCopy();
            entry.addProperty("time", System.currentTimeMillis());
            store.append("dailyrecords", entry);
            return new JsonObject();
        });
    }

    /** SM2 (sm2p256v1, C1C3C2) decryption of Base64 text with the private key "privatekey" (hex) of sm2key.json. */
    static byte[] decryptSm2(JsonStore store, String base64) throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        String key = store.get("sm2key").getAsJsonObject().get("privatekey").getAsString();
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(key, 16), domain));
        byte[] data = Base64.getDecoder().decode(base64.trim());
        return engine.processBlock(data, 0, data.length);
    }

    /**
     * The user of the request's token ("Authorization: Bearer &lt;token&gt;", tokens.json maps token to
     * loginid); HTTP 417 when a newer sign-in of the account replaced it (replacedtokens.json), else 401 when there is none.
     */
    static JsonObject userOf(JsonStore store, Request r) throws Exception {
        String token = r.authorization == null ? "" : r.authorization.replaceFirst("(?i)^bearer\\s+", "");
        JsonElement tokens = store.get("tokens");
        JsonElement loginid = tokens == null ? null : tokens.getAsJsonObject().get(token);
        if (loginid != null) {
            JsonObject user = findUser(store, loginid.getAsString());
            if (user != null) {
                return user;
            }
        }
        JsonElement replaced = store.get("replacedtokens");
        if (replaced != null && replaced.getAsJsonObject().has(token)) {
            throw new RestException(417, "账号已在其他设备登录", 417);
        }
        throw new RestException(401, "token invalid or expired", 401);
    }

    /** The users.json entry with this loginid, or null. */
    static JsonObject findUser(JsonStore store, String loginid) throws Exception {
        for (JsonElement e : store.get("users").getAsJsonArray()) {
            if (e.getAsJsonObject().get("loginid").getAsString().equalsIgnoreCase(loginid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
