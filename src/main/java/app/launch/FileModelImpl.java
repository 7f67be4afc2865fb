/*
 * Reads one download page's settings from the launching intent, fetching each extra again on every
 * call. Missing extras give false, 0 or an empty sub path, and the URL may be null.
 */
package app.launch;

import android.content.Intent;

import app.contract.FileModel;

/**
 * The file of a download page, from the intent extras named by the constants.
 */
public class FileModelImpl implements FileModel {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FILE_NAME = "filename";
    public static final String EXTRA_AUTO_START = "autostart";
    public static final String EXTRA_AUTO_OPEN = "autoopen";
    public static final String EXTRA_STORAGE_TYPE = "storagetype";
    public static final String EXTRA_SUB_PATH = "subpath";
    public static final String EXTRA_DISABLE_RESUME = "disableresume";

    public final Intent intent;

    public FileModelImpl(Intent intent) {
        this.intent = intent;
    }

    @Override
    public String getUrl() {
        return intent.getStringExtra(EXTRA_URL);
    }

    /**
     * The name given, else the last part of the URL.
     */
    @Override
    public String getFileName() {
        // Example: with no name given and a URL ending in "files/a.pdf", the name is "a.pdf". A
        // URL without a slash is used whole, and a null URL gives an empty name.
        String name = intent.getStringExtra(EXTRA_FILE_NAME);
        if (name == null || name.isEmpty()) {
            String url = getUrl() == null ? "" : getUrl();
            name = url.substring(url.lastIndexOf('/') + 1);
        }
        return name;
    }

    @Override
    public boolean isAutoStart() {
        return intent.getBooleanExtra(EXTRA_AUTO_START, false);
    }

    @Override
    public boolean isAutoOpen() {
        return intent.getBooleanExtra(EXTRA_AUTO_OPEN, false);
    }

    @Override
    public int getStorageType() {
        return intent.getIntExtra(EXTRA_STORAGE_TYPE, 0);
    }

    @Override
    public String getSubPath() {
        String sub = intent.getStringExtra(EXTRA_SUB_PATH);
        return sub == null ? "" : sub;
    }

    @Override
    public boolean isResumeDisabled() {
        return intent.getBooleanExtra(EXTRA_DISABLE_RESUME, false);
    }
}
