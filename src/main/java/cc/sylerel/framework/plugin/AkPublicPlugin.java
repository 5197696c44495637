/*
 * Process-wide singleton that holds a list of IPublicPlugin instances. init builds them by class
 * name through a no-argument constructor. Each dispatch method then forwards one SDK event to
 * every plugin in the order they were added. AkStatistics also builds its plugins with newPlugin,
 * so both containers share its loading rules.
 */
package cc.sylerel.framework.plugin;

import android.os.Bundle;

import cc.sylerel.framework.util.AKLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公共插件的容器：按配置的类名创建插件，并把 SDK 的每个事件分发给每个插件。
 */
public class AkPublicPlugin {
    private static final AkPublicPlugin instance = new AkPublicPlugin();
    private final List<IPublicPlugin> mPlugins = new ArrayList<>();

    public static AkPublicPlugin getInstance() {
        return instance;
    }

    /**
     * 清空插件列表，再按类名创建插件
     */
    public void init(String[] classNames) {
        // Clearing first means a second init replaces the plugins instead of adding to them.
        mPlugins.clear();
        for (String className : classNames) {
            Object plugin = newPlugin(className);
            if (plugin != null) {
                // A class that loads but is not an IPublicPlugin throws ClassCastException here;
                // this cast is outside newPlugin's catch.
                addPlugin((IPublicPlugin) plugin);
            }
        }
    }

    static Object newPlugin(String className) {
        try {
            // Names are trimmed, so " a.B" still loads. A missing class, a missing no-argument
            // constructor or a throwing constructor is logged and yields null.
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            AKLogUtil.e("plugin " + className + " not created: " + e);
            return null;
        }
    }

    public void addPlugin(IPublicPlugin plugin) {
        // contains uses equals, so adding the same instance twice keeps it once.
        if (!mPlugins.contains(plugin)) {
            mPlugins.add(plugin);
        }
    }

    public void initChannel() {
        // An exception from one plugin stops the loop, so later plugins miss that event.
        for (IPublicPlugin plugin : mPlugins) plugin.initChannel();
    }

    public void initSuccessData(JSONObject jsonObject) {
        for (IPublicPlugin plugin : mPlugins) plugin.initSuccessData(jsonObject);
    }

    public void loginSuccess(JSONObject jsonObject) {
        for (IPublicPlugin plugin : mPlugins) plugin.loginSuccess(jsonObject);
    }

    public void enterGame() {
        for (IPublicPlugin plugin : mPlugins) plugin.enterGame();
    }

    public void onCreate(Bundle savedInstanceState) {
        for (IPublicPlugin plugin : mPlugins) plugin.onCreate(savedInstanceState);
    }

    public void onResume() {
        for (IPublicPlugin plugin : mPlugins) plugin.onResume();
    }

    public void onPause() {
        for (IPublicPlugin plugin : mPlugins) plugin.onPause();
    }
}
