/*
 * When the plugin is created, it registers a new WorkPlatformProvider with the CcimBridge
 * singleton under plugin name "workplatform" and key "provider".
 */
package com.quaralia.app.plugin;

import e.frame.app.provider.WorkPlatformProvider;
import frame.base.plugin.core.PluginBase;

public class ApplicationLogic extends PluginBase {
    public final String pluginName = "workplatform";

    public ApplicationLogic() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        im.bridge.CcimBridge.getInstance().register(this.pluginName, "provider", new WorkPlatformProvider());
    }
}
