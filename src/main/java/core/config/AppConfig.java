/*
 * Static access to one private SharedPreferences file. Plain strings are read, written
 * asynchronously with apply, and removed. Crash logs are kept as one JSON array text under a
 * single key: saveCrashLog trims and appends, getErrorLogs turns entries into maps, and
 * removeErrorLog drops entries by time. Those three methods are synchronized on the class, so
 * their read-modify-write steps on the array do not interleave.
 */
package core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.FrmApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's key/value configuration, kept in SharedPreferences. Missing keys read as "".
 * Also keeps the list of crash logs waiting for upload.
 */
public class AppConfig {
    private static final String CRASH_LOGS = "frm_crash_logs";
    private static final int MAX_CRASH_LOGS = 10;

    /**
     * Looked up on every call through the application instance, which must already exist.
     */
    private static SharedPreferences prefs() {
        return FrmApplication.getInstance().getSharedPreferences("frm_config", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // The "" default means a missing key and a stored empty string read the same.
        return prefs().getString(key, "");
    }

    public static void setConfigValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Stores a crash log under the current time (yyyyMMddHHmmssSSS); only the newest ten are kept.
     */
    public static synchronized void saveCrashLog(String log) {
        try {
            JSONArray logs = new JSONArray(prefs().getString(CRASH_LOGS, "[]"));
            JSONArray kept = new JSONArray();
            // Keeps only the newest nine old entries, so ten remain after the append. With 12
            // stored, i starts at 12 - 10 + 1 = 3 and copies entries 3 to 11.
            for (int i = Math.max(0, logs.length() - MAX_CRASH_LOGS + 1); i < logs.length(); i++) {
                kept.put(logs.get(i));
            }
            JSONObject entry = new JSONObject();
            // The millisecond timestamp is also the key removeErrorLog matches, so two logs
            // written in the same millisecond share it.
            entry.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()));
            entry.put("log", log);
            kept.put(entry);
            // commit: the process may be about to die
            prefs().edit().putString(CRASH_LOGS, kept.toString()).commit();
        } catch (Exception e) {
            // Any failure, such as unparseable stored text, drops this log instead of throwing.
            e.printStackTrace();
        }
    }

    /**
     * The stored crash logs, oldest first, each with entries "time" and "log".
     */
    public static synchronized List<Map<String, String>> getErrorLogs() {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray logs = new JSONArray(prefs().getString(CRASH_LOGS, "[]"));
            for (int i = 0; i < logs.length(); i++) {
                JSONObject entry = logs.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("time", entry.optString("time"));
                // optString gives "" for a missing field.
                map.put("log", entry.optString("log"));
                list.add(map);
            }
        } catch (Exception e) {
            // A bad entry stops the loop, so the list holds only the entries read before it.
            // Invalid stored text gives an empty list.
            e.printStackTrace();
        }
        return list;
    }

    public static synchronized void removeErrorLog(String time) {
        try {
            JSONArray logs = new JSONArray(prefs().getString(CRASH_LOGS, "[]"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < logs.length(); i++) {
                // Drops every entry with this time, not just the first.
                if (!logs.getJSONObject(i).optString("time").equals(time)) {
                    kept.put(logs.get(i));
                }
            }
            // Saved asynchronously with apply, unlike the immediate commit in saveCrashLog.
            prefs().edit().putString(CRASH_LOGS, kept.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
