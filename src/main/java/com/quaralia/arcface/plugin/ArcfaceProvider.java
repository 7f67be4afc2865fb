/*
 * Registers a new ArcfaceAction under the action name "operation".
 */
package com.quaralia.arcface.plugin;

import app.framework.plugin.PluginProvider;

public class ArcfaceProvider extends PluginProvider {

    @Override
    public void registerActions() {
        registerAction("operation", new ArcfaceAction());
    }
}
