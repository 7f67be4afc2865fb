/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.core;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.sof.constant.ResultCode;
import core.util.common.UserSession;

/**
 * Calls the certificate authority's server: POST &lt;platform_url&gt;&lt;method&gt; with the form field params (JSON),
 * answer {"status":{"code":1,"text":""},"custom":{...}}. The server is the app's platform server.
 */
public final class CaClient {
    static final String DEFAULT_URL = "http://127.0.0.1:18080/rest/";

    private CaClient() {
    }

    /** The custom part of the answer; SAR_NET_ERR with the server's text on any failure. */
    public static JsonObject call(String method, JsonObject params) throws MKeyException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + method).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(("params=" + URLEncoder.encode(params.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            JsonObject status = answer.getAsJsonObject("status");
            if (status == null || status.get("code").getAsInt() != 1) {
                throw new MKeyException(ResultCode.SAR_NET_ERR.getCode(),
                        status == null ? ResultCode.SAR_NET_ERR.getDesc() : status.get("text").getAsString());
            }
            JsonElement custom = answer.get("custom");
            return custom != null && custom.isJsonObject() ? custom.getAsJsonObject() : new JsonObject();
        } catch (MKeyException e) {
            throw e;
        } catch (Exception e) {
            throw new MKeyException(ResultCode.SAR_NET_ERR.getCode(), ResultCode.SAR_NET_ERR.getDesc() + ": " + e);
        }
    }

    /** The app's platform server address (UserSession: the user's setting, else the string resource platform_url). */
    static String baseUrl() {
        String url;
        try {
            url = UserSession.getInstance().getPlatformUrl();
        } catch (RuntimeException e) {
            url = null;
        }
        if (url == null || url.isEmpty()) {
            Context context = MKeyStore.context();
            int id = context == null ? 0 : context.getResources().getIdentifier("platform_url", "string", context.getPackageName());
            url = id == 0 ? DEFAULT_URL : context.getString(id);
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
