package app.core.common.framework.callback;

/**
 * Result of a TaskRunner task, delivered on the main thread.
 */
public interface TaskCallback<T> {
    void onSuccess(T result);

    void onFailed(Throwable throwable);
}
