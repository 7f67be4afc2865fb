package core.net;

import com.google.gson.JsonObject;

/**
 * Result of an asynchronous call: the data, or an error code, its message and optional extra data.
 */
public interface ResponseCallback<T> {
    void onResponse(T data);

    void onFailure(int code, String msg, JsonObject data);
}
