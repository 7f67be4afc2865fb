/*
 * Builds RxJava transformers for platform calls. defaultTransformer subscribes on the io
 * scheduler, turns each BaseData envelope into its custom payload or an ApiException error through
 * unwrap, and delivers on the main thread. The other transformers either reuse it or only set
 * schedulers.
 */
package platform.mobile.core.net.transformer;

import com.quaralia.core.rxjava.bean.BaseData;

import platform.mobile.core.net.loading.LoadingCallback;
import platform.mobile.core.net.subscriber.ApiSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for platform calls: unwrap the BaseData envelope (errors go to
 * ApiSubscriber.onError(code, text, custom)), run on io and deliver on the main thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<BaseData<T>, T> defaultTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .flatMap(RxSchedulers::unwrap)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as defaultTransformer; loading is left to the caller's view.
     */
    public static <T> ObservableTransformer<BaseData<T>, T> transformer(boolean showLoading) {
        return defaultTransformer();
    }

    public static <T> ObservableTransformer<BaseData<T>, T> loadingTransformer(final LoadingCallback callback) {
        // doOnSubscribe, followed by subscribeOn(main thread), makes showLoading run on the main
        // thread at subscription. doFinally calls hideLoading once after completion, error or
        // disposal. The inner subscribeOn(io) still moves the request itself off the main thread.
        return upstream -> upstream.compose(RxSchedulers.<T>defaultTransformer())
                .doOnSubscribe(d -> {
                    if (callback != null) {
                        callback.showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    if (callback != null) {
                        callback.hideLoading();
                    }
                });
    }

    /**
     * Runs an already unwrapped stream on io and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> bindLifecycle(Object view) {
        // view is not used; only the schedulers are applied.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> io() {
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }

    private static <T> Observable<T> unwrap(BaseData<T> data) {
        // A missing envelope or status becomes code -1 with the text "empty response".
        if (data == null || data.status == null) {
            return Observable.error(new ApiSubscriber.ApiException(-1, "empty response", null));
        }
        // Success needs both code 1 and a non-null custom, because Observable.just rejects null. A
        // code-1 envelope with a null custom is sent as an ApiException with code 1, which
        // ApiSubscriber turns into onSuccess(null).
        if (data.status.code == 1 && data.custom != null) {
            return Observable.just(data.custom);
        }
        return Observable.error(new ApiSubscriber.ApiException(data.status.code, data.status.text, data.custom));
    }
}
