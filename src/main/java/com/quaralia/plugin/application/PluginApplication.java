/*
 * Keeps a list of plugin holders, fills it from class names in the "plugin_provider" string array,
 * creates one instance per holder and forwards application lifecycle events to each created
 * plugin. initPlugins needs the order load, instantiate, then onCreate, because the instance only
 * exists after the second step. Each forwarding callback runs the superclass method first and
 * skips null holders and holders whose plugin is still null.
 */
package com.quaralia.plugin.application;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.reflect.ResManager;

import frame.base.plugin.core.PluginBase;
import frame.base.plugin.core.PluginHolder;

import java.util.ArrayList;

/**
 * 插件Application,负责加载插件并向插件分发生命周期回调
 */

public abstract class PluginApplication extends FrmApplication {
    /**
     * Stays null until the first addPlugin call; each holder's plugin field stays null until
     * instantiatePlugins succeeds for it.
     */
    public ArrayList<PluginHolder> plugins;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder != null && holder.plugin != null) {
                    holder.plugin.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder != null && holder.plugin != null) {
                    holder.plugin.onLowMemory();
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder != null && holder.plugin != null) {
                    holder.plugin.onTerminate();
                }
            }
        }
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder != null && holder.plugin != null) {
                    holder.plugin.onTrimMemory(level);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean mainProcess = isMainProcess();
        if (!mainProcess) {
            return;
        }
    }

    /**
     * 初始化插件
     */
    public void initPlugins() {
        /**
         * 1. 加载所有插件类
         * 2. 生成插件实例，并设置PluginApplication
         * 3. 调用插件的onCreate方法
         */
        loadPluginClasses();
        // Must come after loading, since it only fills holders already in the list; on a repeat
        // call each holder gets a fresh instance.
        instantiatePlugins();
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder != null && holder.plugin != null) {
                    holder.plugin.onCreate();
                }
            }
        }
    }

    /**
     * 通过Class.forName()方法加载plugin_provider中配置的、直接继承PluginBase的插件类
     */
    public void loadPluginClasses() {
        // A non-positive id is read as no array configured, and nothing is loaded.
        int pluginArrId = ResManager.getResourseIdByName("array", "plugin_provider");
        if (pluginArrId > 0) {
            String[] pluginClasses = getResources().getStringArray(pluginArrId);
            for (String pluginClass : pluginClasses) {
                // Null or empty entries are skipped.
                if (!TextUtils.isEmpty(pluginClass)) {
                    try {
                        Class<?> pClass = Class.forName(pluginClass);
                        // Only direct subclasses pass: a class extending a subclass of PluginBase
                        // has another superclass and is silently ignored.
                        if (pClass != null && pClass.getSuperclass() == PluginBase.class) {
                            @SuppressWarnings("unchecked")
                            Class<? extends PluginBase> clazz = (Class<? extends PluginBase>) pClass;
                            addPlugin(clazz);
                        }
                    } catch (ClassNotFoundException e) {
                        // A missing class is printed and the loop goes on with the next name.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 通过反射实例化插件类
     */
    public final void instantiatePlugins() {
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder != null) {
                    try {
                        // Needs an accessible no-argument constructor; on failure the assignment
                        // never happens, so the field keeps its previous value.
                        holder.plugin = holder.pluginClass.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    if ( holder.plugin != null) {
                        holder.plugin.setApplication(this);
                    }
                }
            }
        }
    }

    /**
     * 添加插件Class类
     * @param pluginClasses 插件类，已添加过同名类时忽略
     */
    public void addPlugin(final Class<? extends PluginBase> pluginClasses) {
        if (plugins == null) {
            plugins = new ArrayList<PluginHolder>();
        }
        // Names are compared, so adding class A twice leaves one holder, e.g. [A] stays [A].
        if (plugins.size() > 0) {
            for (int i = 0; i < plugins.size(); i++) {
                PluginHolder mPluginHolder = plugins.get(i);
                if (pluginClasses.getName().equals(mPluginHolder.pluginClass.getName())) {
                    return;
                }
            }
        }
        PluginHolder holder = new PluginHolder(pluginClasses);
        plugins.add(holder);
    }


}
