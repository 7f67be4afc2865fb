/*
 * When the plugin is created, registers a new ArcfaceProvider with the CcimBridge singleton under
 * the plugin name "arcface" and the key "provider".
 */
package com.quaralia.arcface.plugin;

import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

public class ApplicationLogic extends PluginBase {
    public String pluginName = "arcface";

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register(pluginName, "provider", new ArcfaceProvider());
    }
}
