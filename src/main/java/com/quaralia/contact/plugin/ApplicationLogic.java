package com.quaralia.contact.plugin;

import lib.frame.plugin.base.PluginApplication;
import lib.frame.contact.provider.ContactProvider;

/**
 * 模块应用入口
 */
public class ApplicationLogic extends PluginApplication{
    /**
     * Name under which the contact provider is registered with the bridge.
     */
    public String pluginName = "contact";


    @Override
    public void onCreate() {
        super.onCreate();

        //注册对外服务
        lib.frame.plugin.bridge.CcimBridge.getInstance()
                .register(pluginName, "provider", new ContactProvider());
    }
}
