package frame.base.plugin.core;


/**
 * A plugin class and, once created, its instance.
 */
public class PluginHolder {
    public final Class<? extends PluginBase> pluginClass;
    public PluginBase plugin;

    public PluginHolder(Class<? extends PluginBase> pluginClass) {
        this.pluginClass = pluginClass;
    }
}
