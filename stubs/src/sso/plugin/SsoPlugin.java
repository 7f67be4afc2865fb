// Stand-in for the sign-in (sso) plugin of the platform SDK: registers provider "sso" with the bridge.
package sso.plugin;

import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin entry listed in array plugin_provider.
 */
public class SsoPlugin extends PluginBase {

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register("sso", "provider", new SsoProvider());
    }
}
