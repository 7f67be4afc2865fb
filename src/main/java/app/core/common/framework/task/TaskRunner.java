/*
 * Runs a blocking Callable on a shared thread pool and posts its result or exception to a callback
 * on the main looper, so callers may touch views in the callback.
 */
package app.core.common.framework.task;

import android.os.Handler;
import android.os.Looper;

import app.core.common.framework.callback.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable off the main thread and reports its result on the main thread.
 */
public class TaskRunner {
    /**
     * Shared by every TaskRunner; a cached pool starts a thread whenever none is idle, so a long
     * task does not hold back later ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <T> void execute(final Callable<T> task, final TaskCallback<T> callback) {
        EXECUTOR.execute(() -> {
            try {
                final T result = task.call();
                // With a null callback the task still runs and its result is discarded.
                if (callback != null) {
                    handler.post(() -> callback.onSuccess(result));
                }
            } catch (final Exception e) {
                if (callback != null) {
                    handler.post(() -> callback.onFailed(e));
                } else {
                    // With no callback to receive it, the failure is only printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
