/*
 * Immutable image loader settings built through Builder. The builder's constructor requires the
 * context; the callback is optional and stays null if never set.
 */
package lib.image.loader.config;

import android.content.Context;

import lib.frame.core.callback.SdkCallback;

/**
 * Image loader settings.
 */
public class Config {
    public final Context context;
    public final SdkCallback callback;

    private Config(Builder builder) {
        this.context = builder.context;
        this.callback = builder.callback;
    }

    public static class Builder {
        private final Context context;
        private SdkCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the same builder so calls can be chained before build.
         */
        public Builder setCallback(SdkCallback callback) {
            this.callback = callback;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
