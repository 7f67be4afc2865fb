/*
 * call() enqueues the Retrofit call and posts either outcome to a main-looper Handler before
 * handle() or fail() runs. handle() first checks the HTTP status, then parses the envelope, and
 * convert() chooses the Gson target type from the callback's declared generic interfaces. Every
 * failure path goes through fail(), which ignores a null callback.
 */
package com.quaralia.core.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.net.ResponseCallback;
import platform.mobile.core.net.subscriber.ApiSubscriber;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a Retrofit call and parses the platform envelope {"status":{"code","text"},"custom":...}:
 * code 1 gives onResponse(custom converted to the callback's type argument), anything else
 * onFailure(code, text, custom). HTTP 401/417 also post EventMessage 257/258. The callback
 * runs on the main thread.
 */
public class SimpleRequest<T> {
    private final Call<ResponseBody> call;
    private final ResponseCallback<T> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SimpleRequest(Call<ResponseBody> call, ResponseCallback<T> callback) {
        this.call = call;
        this.callback = callback;
    }

    public void call() {
        if (call == null) {
            // A null call fails at once, on the caller's thread, with code -1.
            fail(-1, "request not available", null);
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                // Posting moves the result onto the main looper whatever thread Retrofit uses for
                // its callback.
                handler.post(() -> handle(response));
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                handler.post(() -> fail(-1, t.getMessage(), null));
            }
        });
    }

    private void handle(Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            // postHttpEvent receives the code of every unsuccessful response.
            ApiSubscriber.postHttpEvent(response.code());
            fail(response.code(), response.message(), null);
            return;
        }
        T data;
        try {
            // The body is read once. A root that is not an object, or a missing status or code,
            // throws and ends in the catch as code -1.
            JsonObject root = JsonParser.parseString(response.body().string()).getAsJsonObject();
            JsonObject status = root.getAsJsonObject("status");
            int code = status.get("code").getAsInt();
            JsonElement custom = root.get("custom");
            if (code != 1) {
                // A text that is missing or JSON null becomes "".
                String text = status.has("text") && !status.get("text").isJsonNull() ? status.get("text").getAsString() : "";
                // custom is passed on only when it is a JSON object; arrays and primitives give
                // null.
                fail(code, text, custom != null && custom.isJsonObject() ? custom.getAsJsonObject() : null);
                return;
            }
            data = convert(custom);
        } catch (Exception e) {
            fail(-1, e.getMessage(), null);
            return;
        }
        // onResponse runs outside the try, so an exception thrown by the callback is not turned
        // into onFailure. Its data is null when custom is missing or JSON null.
        if (callback != null) {
            callback.onResponse(data);
        }
    }

    private void fail(int code, String msg, JsonObject data) {
        if (callback != null) {
            callback.onFailure(code, msg, data);
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(JsonElement custom) {
        if (custom == null || custom.isJsonNull()) {
            return null;
        }
        Type type = JsonElement.class;
        // Only interfaces declared directly by the callback's class are checked. For new
        // ResponseCallback<User>() {} the type is User; otherwise it stays JsonElement and the raw
        // element is returned.
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                type = ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return new Gson().fromJson(custom, type);
    }
}
