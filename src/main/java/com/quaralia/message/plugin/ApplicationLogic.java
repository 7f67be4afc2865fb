package com.quaralia.message.plugin;

import base.frame.message.provider.MessageProvider;
import base.frame.plugin.app.BaseApplicationLogic;
import base.frame.plugin.registry.PluginManager;

/**
 * Plugin entry point. onCreate makes a MessageProvider available to other plugins through
 * PluginManager.
 */
public class ApplicationLogic extends BaseApplicationLogic {
    public String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().register(this.pluginName, "provider", new MessageProvider());
    }
}
