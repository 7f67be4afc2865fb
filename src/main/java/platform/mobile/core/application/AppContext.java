package platform.mobile.core.application;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quaralia.core.application.FrmApplication;

/**
 * Static access to the running application.
 */
public final class AppContext {
    private AppContext() {
    }

    public static Context getContext() {
        return FrmApplication.getInstance();
    }

    public static FrmApplication getInstance() {
        return FrmApplication.getInstance();
    }

    /**
     * True when no activity of the app is alive, i.e. the user has left the app.
     */
    public static boolean isExited() {
        return getInstance().getActivityStack().isEmpty();
    }

    /**
     * Image options (memory and disk cache) that show defaultRes while loading, for an empty URL
     * and on failure.
     */
    public static DisplayImageOptions getImageOptions(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
