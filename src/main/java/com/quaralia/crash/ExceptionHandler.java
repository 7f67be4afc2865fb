package com.quaralia.crash;

/**
 * What the app does with the exceptions CrashCatch catches.
 */
public abstract class ExceptionHandler {
    /**
     * An uncaught exception on the main thread; the process ends afterwards.
     */
    public abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * An uncaught exception on a background thread; only that thread ends, the app goes on.
     */
    public abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * A main-thread exception while an activity was being created or shown, so the screen may stay
     * black.
     */
    public abstract void onMayBeBlackScreen(Throwable throwable);

    /**
     * Safe mode (crash loop); not entered by CrashCatch, which lets the process end instead.
     */
    public abstract void onEnterSafeMode();
}
