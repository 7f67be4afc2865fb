/*
 * Routes uncaught exceptions to the app's ExceptionHandler through a default handler installed
 * once. Background-thread crashes reach only that handler and are not passed on. Main-thread
 * crashes are reported, checked for an activity-launch stack, then passed to the handler that was
 * installed before.
 */
package com.quaralia.crash;

import android.content.Context;
import android.os.Looper;

/**
 * Installs the default uncaught-exception handler that hands every crash to the app's
 * ExceptionHandler. Background-thread crashes do not end the process.
 */
public final class CrashCatch {
    private static final CrashCatch INSTANCE = new CrashCatch();

    private ExceptionHandler handler;
    /**
     * Captured at the first install so crashes can still reach it; when null, nothing is passed
     * on.
     */
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed;

    private CrashCatch() {
    }

    public static CrashCatch getInstance() {
        return INSTANCE;
    }

    public synchronized void setExceptionHandler(Context context, ExceptionHandler exceptionHandler) {
        this.handler = exceptionHandler;
        // Installing only once keeps the chain from pointing back at itself; later calls only
        // replace the handler.
        if (!installed) {
            installed = true;
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this::uncaughtException);
        }
    }

    private void uncaughtException(Thread thread, Throwable throwable) {
        if (handler == null) {
            delegate(thread, throwable);
            return;
        }
        // Returning here without delegating is what keeps a background crash from reaching the
        // previous handler.
        if (thread != Looper.getMainLooper().getThread()) {
            handler.onBandageExceptionHappened(throwable);
            return;
        }
        handler.onUncaughtExceptionHappened(thread, throwable);
        if (isLifecycleCrash(throwable)) {
            handler.onMayBeBlackScreen(throwable);
        }
        delegate(thread, throwable);
    }

    private void delegate(Thread thread, Throwable throwable) {
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /** True when the stack passes through the framework's activity launch/resume code. */
    private static boolean isLifecycleCrash(Throwable throwable) {
        // Walks the whole cause chain, so a wrapped exception whose cause came from an activity
        // launch still counts.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                String method = element.getMethodName();
                if (element.getClassName().startsWith("android.app.")
                        && (method.startsWith("handleLaunchActivity") || method.startsWith("handleResumeActivity")
                        || method.startsWith("handleStartActivity") || method.startsWith("performLaunchActivity"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
