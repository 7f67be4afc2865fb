package platform.mobile.core.net.subscriber;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import core.event.EventMessage;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

/**
 * Observer of a platform call. Envelope errors arrive as onError(code, text, custom); HTTP 401 and
 * 417 also post EventMessage 257 (token expired) and 258 (kicked out).
 */
public abstract class ApiSubscriber<T> implements Observer<T> {

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String msg, JsonObject data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException api = (ApiException) e;
            if (api.code == 1) {
                // success without a "custom" part: RxJava cannot emit null
                onSuccess(null);
            } else {
                onError(api.code, api.getMessage(), api.data);
            }
        } else if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            postHttpEvent(code);
            onError(code, e.getMessage(), null);
        } else {
            onError(-1, e.getMessage(), null);
        }
    }

    /**
     * Posts EventMessage 257 for HTTP 401 and 258 for HTTP 417.
     */
    public static void postHttpEvent(int httpCode) {
        if (httpCode == 401) {
            EventBus.getDefault().post(new EventMessage(257));
        } else if (httpCode == 417) {
            EventBus.getDefault().post(new EventMessage(258));
        }
    }

    /**
     * An envelope whose status code is not 1 (or is 1 with an empty "custom").
     */
    public static class ApiException extends RuntimeException {
        public final int code;
        public final JsonObject data;

        public ApiException(int code, String text, Object custom) {
            super(text);
            this.code = code;
            this.data = custom instanceof JsonElement && ((JsonElement) custom).isJsonObject()
                    ? ((JsonElement) custom).getAsJsonObject() : null;
        }
    }
}
