package com.quaralia.dailyrecords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import platform.mobile.core.application.AppContext;

/**
 * Daily log files: lines are buffered and appended to files/records/yyyyMMdd.log on flush (or when
 * the buffer grows large); only the newest maxFile files are kept.
 */
public final class Records {
    private static final int MAX_BUFFER = 8 * 1024;
    private static final StringBuilder BUFFER = new StringBuilder();
    private static RecordsConfig config;

    private Records() {
    }

    public static synchronized void init(RecordsConfig recordsConfig) {
        config = recordsConfig;
    }

    /**
     * Adds one line; ignored before init.
     */
    public static synchronized void write(String line) {
        if (config == null) {
            return;
        }
        BUFFER.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(line).append('\n');
        if (BUFFER.length() > MAX_BUFFER) {
            flush();
        }
    }

    public static synchronized void flush() {
        if (config == null || BUFFER.length() == 0) {
            return;
        }
        File dir = new File(AppContext.getContext().getFilesDir(), "records");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(BUFFER.toString().getBytes(StandardCharsets.UTF_8));
            BUFFER.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > config.maxFile) {
            Arrays.sort(files);
            for (int i = 0; i < files.length - config.maxFile; i++) {
                files[i].delete();
            }
        }
    }
}
