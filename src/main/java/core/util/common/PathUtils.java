package core.util.common;

import android.content.Context;

import mobile.platform.core.utils.helper.FileHelper;
import platform.mobile.core.application.AppContext;

import java.io.File;

/**
 * The app's folders. Paths returned by get*Path end with a separator.
 */
public class PathUtils {

    /**
     * The app's external files folder (internal files folder when there is no external storage).
     */
    public static String getRootPath() {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return dir(root);
    }

    public static String getStoragePath() {
        return dir(new File(getRootPath(), "storage"));
    }

    /**
     * Files the user keeps ("My files").
     */
    public static String getFileStoragePath() {
        return dir(new File(getStoragePath(), "files"));
    }

    /**
     * Cache folder of one storage type (0, 1, ...), below the app's cache folder.
     */
    public static String getCachePath(int storageType) {
        return dir(new File(AppContext.getContext().getCacheDir(), "storage" + storageType));
    }

    /**
     * Size of the WebView caches, e.g. "0B" or "1.20M".
     */
    public static String getWebCacheSize() {
        long size = 0;
        for (File f : webCacheDirs()) {
            size += sizeOf(f);
        }
        return FileHelper.formatFileSize(size);
    }

    public static void clearWebCache() {
        for (File f : webCacheDirs()) {
            FileHelper.deleteFile(f);
        }
    }

    /**
     * Deletes the app's cache folder contents and the WebView caches.
     */
    public static void clearAppCache() {
        File[] files = AppContext.getContext().getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                FileHelper.deleteFile(f);
            }
        }
        clearWebCache();
    }

    private static File[] webCacheDirs() {
        Context context = AppContext.getContext();
        return new File[]{new File(context.getCacheDir(), "WebView"), new File(context.getCacheDir(), "org.chromium.android_webview")};
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }

    private static String dir(File f) {
        f.mkdirs();
        return f.getAbsolutePath() + File.separator;
    }
}
