package frame.base.plugin.core;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Base of a plugin entry (ApplicationLogic). The host application creates it through the no-arg
 * constructor, hands it the application and forwards its lifecycle calls.
 */
public class PluginBase {
    public Application application;

    public PluginBase() {
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void onCreate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTerminate() {
    }

    public void onTrimMemory(int level) {
    }
}
