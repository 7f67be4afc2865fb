/*
 * Plugin entry point that, when created, publishes a ContactProvider to the bridge under the name
 * "contact" and key "provider".
 */
package com.quaralia.contact.plugin;

import frame.base.plugin.core.PluginBase;
import lib.frame.contact.provider.ContactProvider;

/**
 * 模块应用入口
 */
public class ApplicationLogic extends PluginBase{
    public String pluginName = "contact";


    @Override
    public void onCreate() {
        super.onCreate();

        //注册对外服务
        im.bridge.CcimBridge.getInstance()
                .register(pluginName, "provider", new ContactProvider());
    }
}
