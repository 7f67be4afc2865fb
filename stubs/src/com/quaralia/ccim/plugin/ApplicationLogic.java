// Stand-in for the IM plugin "ccim" (the instant-messaging client the app opens chats through; not rebuilt).
package com.quaralia.ccim.plugin;

import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin entry of the IM stand-in: registers {@link CcimProvider} as "ccim.provider".
 */
public class ApplicationLogic extends PluginBase {
    public String pluginName = "ccim";

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register(pluginName, "provider", new CcimProvider());
    }
}
