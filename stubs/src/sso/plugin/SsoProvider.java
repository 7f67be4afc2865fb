// Stand-in for the sign-in (sso) provider of the platform SDK: tokens from the platform server's getToken.
package sso.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.config.AppConfig;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;
import frame.platform.core.util.device.InputMethodUtils;
import im.bridge.CcimBridge;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * serverOperation m=getToken (POST &lt;platform url&gt;getToken with the map's fields and this device's
 * deviceinfo; the token goes to config "access_token", which ApiClient sends), m=cancelToken;
 * localOperation m=saveToken (smslogintoken = a token answer of faceLogin, smsLogin, addReliableBy*),
 * m=destroySsoModel. Answers arrive on the main thread.
 */
public class SsoProvider implements CcimBridge.Provider {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params.get("method");
        if ("serverOperation".equals(action) && "getToken".equals(method)) {
            JsonObject body = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!"method".equals(e.getKey())) {
                    body.addProperty(e.getKey(), e.getValue());
                }
            }
            body.addProperty("deviceinfo", InputMethodUtils.getDeviceInfo());
            post("getToken", body, null, callback);
        } else if ("serverOperation".equals(action) && "cancelToken".equals(method)) {
            String token = AppConfig.getString(ApiClient.TOKEN_KEY);
            AppConfig.setConfigValue(ApiClient.TOKEN_KEY, "");
            post("cancelToken", new JsonObject(), token, callback);
        } else if ("localOperation".equals(action) && "saveToken".equals(method)) {
            try {
                saveToken(JsonParser.parseString(params.get("smslogintoken")).getAsJsonObject());
            } catch (RuntimeException e) {
                fail(callback, 1005, "no token");
                return;
            }
            if (callback != null) {
                callback.onResponse(new JsonObject());
            }
        } else if ("localOperation".equals(action) && "destroySsoModel".equals(method)) {
            AppConfig.setConfigValue(ApiClient.TOKEN_KEY, "");
            if (callback != null) {
                callback.onResponse(new JsonObject());
            }
        } else {
            fail(callback, -1, "sso: unknown " + action + " " + method);
        }
    }

    /** Stores access_token; an answer without one is an error. */
    private static void saveToken(JsonObject answer) {
        String token = answer.has("access_token") ? answer.get("access_token").getAsString() : "";
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("no token");
        }
        AppConfig.setConfigValue(ApiClient.TOKEN_KEY, token);
    }

    /** POST &lt;platform url&gt;&lt;name&gt; with form field params; the envelope's custom or its error. */
    private void post(String name, JsonObject params, String token, ResponseCallback<JsonObject> callback) {
        String base = UserSession.getInstance().getPlatformUrl();
        Request.Builder request;
        try {
            request = new Request.Builder().url(base.endsWith("/") ? base + name : base + "/" + name)
                    .post(new FormBody.Builder().add("params", params.toString()).build());
        } catch (IllegalArgumentException e) {
            fail(callback, -1, e.getMessage());
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            request.header("Authorization", "Bearer " + token);
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> fail(callback, -1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                main.post(() -> answer(name, response.code(), text, callback));
            }
        });
    }

    private static void answer(String name, int httpCode, String text, ResponseCallback<JsonObject> callback) {
        JsonObject root;
        try {
            root = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            fail(callback, httpCode, "HTTP " + httpCode);
            return;
        }
        JsonObject status = root.getAsJsonObject("status");
        JsonObject custom = root.has("custom") && root.get("custom").isJsonObject() ? root.getAsJsonObject("custom") : new JsonObject();
        int code = status == null ? -1 : status.get("code").getAsInt();
        if (code != 1) {
            String msg = status == null || status.get("text").isJsonNull() ? "" : status.get("text").getAsString();
            if (callback != null) {
                callback.onFailure(code, msg, custom);
            }
            return;
        }
        if ("getToken".equals(name)) {
            try {
                saveToken(custom);
            } catch (RuntimeException e) {
                fail(callback, -1, "no token");
                return;
            }
        }
        if (callback != null) {
            callback.onResponse(custom);
        }
    }

    private static void fail(ResponseCallback<JsonObject> callback, int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg, null);
        }
    }
}
