package com.quaralia.mqtt.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to a log file.
 */
public final class FileLogUtil {
    private FileLogUtil() {
    }

    /** Appends one line to the file at path (nothing for an empty path). */
    public static synchronized void write(String path, String text) throws FileNotFoundException {
        if (path == null || path.isEmpty()) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n";
        try (FileOutputStream out = new FileOutputStream(new File(path), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
