/*
 * Process-wide singleton that holds one plugin class name as plain state, replaced by each
 * setPlugin call.
 */
package cc.sylerel.framework.plugin;

/**
 * 保存当前使用的用户插件类名，渠道切换时由公共插件设置。
 */
public class AkUser {
    private static final AkUser instance = new AkUser();
    private String mPluginName;

    public static AkUser getInstance() {
        return instance;
    }

    public void setPlugin(String pluginName) {
        mPluginName = pluginName;
    }
}
