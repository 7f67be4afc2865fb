/*
 * Buffers timestamped log lines in memory. On flush it appends them to the day's file under
 * files/records, queues an upload of the same text, then deletes the oldest daily files. All entry
 * points lock the class and do nothing until init supplies a config. write flushes by itself once
 * the buffer passes 8 KB, so callers need flush only for a smaller tail.
 */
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

import com.google.gson.JsonObject;

import frame.platform.core.net.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import platform.mobile.core.application.AppContext;

/**
 * Daily log files: lines are buffered and appended to files/records/yyyyMMdd.log on flush (or when
 * the buffer grows large) and sent to the REST method uploadDailyRecords under uploadUrl; only the
 * newest maxFile files are kept.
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
        // The check runs after appending, so one flush may hold a little more than 8 KB: a buffer
        // of 8,150 chars plus a 60-char line gives 8,210, which is over 8,192, so all of it is
        // flushed.
        if (BUFFER.length() > MAX_BUFFER) {
            flush();
        }
    }

    public static synchronized void flush() {
        if (config == null || BUFFER.length() == 0) {
            return;
        }
        File dir = new File(AppContext.getContext().getFilesDir(), "records");
        // If the directory cannot be made, the buffer is left as it is and tried again on the next
        // flush.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File file = new File(dir, date + ".log");
        String lines = BUFFER.toString();
        // The day's file is opened in append mode, so several flushes on one day build up in the
        // same file.
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(lines.getBytes(StandardCharsets.UTF_8));
            upload(date, lines);
            // The buffer is cleared only after the file write succeeded; on IOException the lines
            // stay buffered and are written and uploaded on a later flush.
            BUFFER.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] files = dir.listFiles();
        if (files != null && files.length > config.maxFile) {
            // Names are yyyyMMdd.log, so sorting by name puts the oldest first; with maxFile 15
            // and 17 files, the loop deletes the first 2.
            Arrays.sort(files);
            for (int i = 0; i < files.length - config.maxFile; i++) {
                files[i].delete();
            }
        }
    }

    /** Sends the flushed lines off the main thread; an empty URL sends nothing, a failure is only printed. */
    private static void upload(String date, String lines) {
        if (config.uploadUrl == null || config.uploadUrl.isEmpty()) {
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("date", date);
        params.addProperty("lines", lines);
        // Makes sure there is exactly one slash before the method name, whether or not uploadUrl
        // ends with one.
        String url = config.uploadUrl.endsWith("/") ? config.uploadUrl : config.uploadUrl + "/";
        try {
            ApiClient.client(false).newCall(new Request.Builder().url(url + "uploadDailyRecords")
                    .post(new FormBody.Builder().add("params", params.toString()).build()).build())
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (!response.isSuccessful()) {
                                System.err.println("records upload failed: HTTP " + response.code());
                            }
                            // Closing the response frees its connection whether or not the status
                            // was a success.
                            response.close();
                        }
                    });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
