package com.quaralia.arcface.plugin;

import app.framework.plugin.application.PluginApplication;
import app.framework.plugin.bridge.CcimBridge;

public class ApplicationLogic extends PluginApplication {
    public String pluginName = "arcface";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered at startup under pluginName and "provider"; bridge callers must use these
        // same keys.
        CcimBridge.getInstance().register(pluginName, "provider", new ArcfaceProvider());
    }
}
