/*
 * Reports and clears the app's cached data for a settings screen. start shows the current size
 * from CacheInfoImpl. clearCache asks for confirmation, with that size as the message, before
 * wiping the image loader caches, the app cache folders, two WebView databases, CacheUtils storage
 * and the WebView cache. Afterwards it reports "0B" rather than measuring the size again.
 */
package app.message.presenter;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.CacheInfo;
import lib.frame.app.contract.SystemSettingView;
import app.launch.CacheInfoImpl;

import core.util.common.PathUtils;
import core.util.file.CacheUtils;
import core.util.file.FileUtils;
import core.util.web.WebViewCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import ui.base.page.BaseView;
import ui.base.page.PageLifecycle;
import ui.widget.dialog.DialogUtil;

import java.io.File;

public class ClearCachePresenter
        implements PageLifecycle {

    public final BaseView host;
    public final CacheInfo cacheInfo;
    public final SystemSettingView listener;

    public ClearCachePresenter(BaseView host, SystemSettingView listener) {
        this.host = host;
        this.listener = listener;
        cacheInfo = new CacheInfoImpl(host.getContext());
    }

    @Override
    public void start() {
        // listener may be null; in that case no size is shown, either here or after clearing.
        if (listener != null) {
            listener.showCacheSize(cacheInfo.getCacheSize());
        }
    }

    public void clearCache() {
        DialogUtil.showConfirmDialog(host.getContext(),
                "立即清理缓存文件",
                cacheInfo.getCacheSize(),
                (dialogInterface, i) -> {
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();

                    PathUtils.clearAppCache();
                    FileUtils.deleteDir(new File(host.getContext().getCacheDir().getAbsolutePath()));

                    host.getContext().deleteDatabase("webview.db");
                    host.getContext().deleteDatabase("webviewCache.db");

                    CacheUtils.getInstance().clearMemory();
                    CacheUtils.getInstance().clearDisk();
                    WebViewCache.getInstance().clear();
                    host.showToast(host.getContext().getString(R.string.set_clear_cache_success));
                    if (listener != null) {
                        // A fixed "0B" is shown instead of calling getCacheSize again after the
                        // wipe.
                        listener.showCacheSize("0B");
                    }
                },
                null);

    }


}
