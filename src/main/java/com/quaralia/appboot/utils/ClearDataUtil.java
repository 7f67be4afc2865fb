/*
 * A singleton that deletes app data recursively. clearPrivateFile empties the private data folder
 * except its lib entry. clearPublicFile removes the app's folder on external storage and
 * PathUtils' root path. Both use a depth-first delete that removes children before their folder.
 */
package com.quaralia.appboot.utils;

import android.content.Context;

import java.io.File;

import core.util.common.PathUtils;
import platform.mobile.core.application.AppContext;

/**
 * Wipes the app's data (remote data wipe).
 */
public final class ClearDataUtil {
    private static final ClearDataUtil INSTANCE = new ClearDataUtil();

    private ClearDataUtil() {
    }

    public static ClearDataUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the private data folder (files, cache, databases, preferences), keeping native libs.
     */
    public void clearPrivateFile() {
        Context context = AppContext.getContext();
        // listFiles returns null when the folder cannot be read, and then nothing is deleted.
        File[] children = new File(context.getApplicationInfo().dataDir).listFiles();
        if (children != null) {
            for (File child : children) {
                // The lib entry is the only child of the data folder that is kept.
                if (!"lib".equals(child.getName())) {
                    delete(child);
                }
            }
        }
    }

    /**
     * Deletes the app's folders on shared storage.
     */
    public void clearPublicFile() {
        Context context = AppContext.getContext();
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            // The parent of the external files folder is the app's own folder there, so its cache
            // and other subfolders are removed along with it.
            delete(external.getParentFile());
        }
        delete(new File(PathUtils.getRootPath()));
    }

    /**
     * Failures are ignored: a file that cannot be deleted stays, and the walk goes on.
     */
    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete cannot remove a folder that still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
