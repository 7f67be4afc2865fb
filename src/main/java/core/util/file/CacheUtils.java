package core.util.file;

import com.bumptech.glide.Glide;

import platform.mobile.core.application.AppContext;

/**
 * The image cache of the photos the app shows through Glide (avatars, icons).
 */
public class CacheUtils {
    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the memory cache; call on the main thread.
     */
    public void clearMemory() {
        Glide.get(AppContext.getContext()).clearMemory();
    }

    /**
     * Empties the disk cache on a background thread.
     */
    public void clearDisk() {
        new Thread(() -> Glide.get(AppContext.getContext()).clearDiskCache()).start();
    }
}
