/*
 * Singleton that keeps the last config passed to init and configures the global Universal Image
 * Loader from its context. Memory and disk caching are on by default for every display.
 */
package lib.image.loader.config;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the image loader config and sets up Universal Image Loader with it.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public Config config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * config must be non-null, because its context is read below.
     */
    public synchronized void init(Config config) {
        this.config = config;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Universal Image Loader ignores init while it is already initialised. A second call
        // therefore replaces the stored config without reconfiguring the loader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(config.context)
                .defaultDisplayImageOptions(options)
                .build());
    }
}
