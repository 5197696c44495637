/*
 * Process-wide singleton that holds one plugin class name as plain state, replaced by each
 * setPlugin call.
 */
package cc.sylerel.framework.plugin;

/**
 * 保存当前使用的支付插件类名，渠道切换时由公共插件设置。
 */
public class AkPay {
    private static final AkPay instance = new AkPay();
    private String mPluginName;

    public static AkPay getInstance() {
        return instance;
    }

    public void setPlugin(String pluginName) {
        mPluginName = pluginName;
    }
}
