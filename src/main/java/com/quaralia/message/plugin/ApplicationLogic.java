package com.quaralia.message.plugin;

import base.frame.message.provider.MessageProvider;
import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin entry point. onCreate makes a MessageProvider available to other plugins through
 * CcimBridge.
 */
public class ApplicationLogic extends PluginBase {
    public String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register(this.pluginName, "provider", new MessageProvider());
    }
}
