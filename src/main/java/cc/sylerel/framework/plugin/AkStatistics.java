/*
 * Process-wide singleton that builds IStatistics plugins by class name and fans each statistics
 * call out to all of them in creation order. init must run first; until then, or when no plugin
 * could be built, every call does nothing. Plugins come from AkPublicPlugin.newPlugin, so the same
 * trimming and null-on-failure rules apply. Each plugin is initialised right away with the
 * AK_APPID and AK_CHANNEL_ID values, which default to empty strings.
 */
package cc.sylerel.framework.plugin;

import android.content.Context;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计插件的容器：按配置的类名创建统计插件，并把统计事件分发给每个插件。
 * 生命周期、初始化数据和渠道初始化不经过这里：需要它们的统计插件自己加入 AkPublicPlugin。
 */
public class AkStatistics {
    private static final AkStatistics instance = new AkStatistics();
    private final List<IStatistics> mPlugins = new ArrayList<>();

    public static AkStatistics getInstance() {
        return instance;
    }

    /**
     * 清空插件列表，按类名创建统计插件并用配置的 appId 和渠道 id 初始化
     */
    public void init(Context context, String[] classNames) {
        // Clearing first makes a repeated init replace the list rather than grow it.
        mPlugins.clear();
        String appId = PlatformConfig.getInstance().getData("AK_APPID", "");
        String channelId = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "");
        for (String className : classNames) {
            Object plugin = AkPublicPlugin.newPlugin(className);
            if (plugin != null) {
                // The plugin is added before it is initialised. If initWithKeyAndChannelId throws,
                // the exception leaves init, the remaining names are skipped and this plugin stays
                // in the list.
                mPlugins.add((IStatistics) plugin);
                ((IStatistics) plugin).initWithKeyAndChannelId(context, appId, channelId);
            }
        }
    }

    /**
     * Every forwarder passes its arguments unchanged in list order; an exception from one plugin
     * stops delivery to the later ones.
     */
    public void setLoginSuccessBusiness(String accountID) {
        for (IStatistics plugin : mPlugins) plugin.setLoginSuccessBusiness(accountID);
    }

    public void setRegisterWithAccountID(String accountID) {
        for (IStatistics plugin : mPlugins) plugin.setRegisterWithAccountID(accountID);
    }

    /**
     * The plain payment calls carry only the transaction and money; the game variants add the role
     * and pay beans, the virtual currency amount and the item.
     */
    public void setPaymentStart(String transactionID, String paymentType, String currencyType, float currencyAmount) {
        for (IStatistics plugin : mPlugins) plugin.setPaymentStart(transactionID, paymentType, currencyType, currencyAmount);
    }

    public void setPayment(String transactionID, String paymentType, String currencyType, float currencyAmount) {
        for (IStatistics plugin : mPlugins) plugin.setPayment(transactionID, paymentType, currencyType, currencyAmount);
    }

    public void setEvent(String eventName) {
        for (IStatistics plugin : mPlugins) plugin.setEvent(eventName);
    }

    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String transactionID, String paymentType,
                                    String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        for (IStatistics plugin : mPlugins) plugin.setGamePaymentStart(roleParam, payParam, transactionID, paymentType,
                currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount);
    }

    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String transactionID, String paymentType,
                               String currencyType, float currencyAmount, float virtualCoinAmount, String iapName, int iapAmount) {
        for (IStatistics plugin : mPlugins) plugin.setGamePayment(roleParam, payParam, transactionID, paymentType,
                currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount);
    }

    public void setGameEvent(AkRoleParam roleParam, String eventName) {
        for (IStatistics plugin : mPlugins) plugin.setGameEvent(roleParam, eventName);
    }

    /**
     * The list is kept, so plugins stay registered after this call.
     */
    public void exitSdk() {
        for (IStatistics plugin : mPlugins) plugin.exitSdk();
    }

    /**
     * The four login and register hooks pass one free-form string straight through.
     */
    public void onLoginInter(String info) {
        for (IStatistics plugin : mPlugins) plugin.onLoginInter(info);
    }

    public void onLoginBtn(String info) {
        for (IStatistics plugin : mPlugins) plugin.onLoginBtn(info);
    }

    public void onRegisterInter(String info) {
        for (IStatistics plugin : mPlugins) plugin.onRegisterInter(info);
    }

    public void onRegisterBtn(String info) {
        for (IStatistics plugin : mPlugins) plugin.onRegisterBtn(info);
    }
}
