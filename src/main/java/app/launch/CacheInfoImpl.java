package app.launch;

import android.content.Context;

import app.contract.CacheInfo;
import core.util.file.FileUtils;

/**
 * What "clear cache" removes: the internal cache folder (app, web and Glide image caches), the external one
 * (Universal Image Loader's disk cache) and the WebView databases webview.db and webviewCache.db.
 */
public class CacheInfoImpl implements CacheInfo {
    public final Context context;

    public CacheInfoImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getCacheSize() {
        return FileUtils.formatSize(FileUtils.getDirSize(context.getCacheDir())
                + FileUtils.getDirSize(context.getExternalCacheDir())
                + FileUtils.getDirSize(context.getDatabasePath("webview.db"))
                + FileUtils.getDirSize(context.getDatabasePath("webviewCache.db")));
    }
}
