package app.update;

import app.analytics.tracking.AnalyticsTracker;

/**
 * Usage statistics.
 */
public final class StatisticsReporter {
    private StatisticsReporter() {
    }

    /**
     * Reports a usage event of the given type (e.g. "2" = app start).
     */
    public static void report(String type) {
        AnalyticsTracker.INSTANCE.report("statistics " + type);
    }
}
