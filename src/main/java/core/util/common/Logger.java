/*
 * Sends each message to logcat under the tag "Logger", at info or error level. It also writes the
 * message to the daily records, prefixed with "I " or "E ".
 */
package core.util.common;

import android.util.Log;

import com.quaralia.dailyrecords.Records;

/**
 * Log to logcat and to the daily records.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
        Records.write("I " + message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
        Records.write("E " + message);
    }
}
