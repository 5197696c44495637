/*
 * Single shared entry object that connects the game to the plugin layer. init must come first. It
 * records the activity in itself and in HostConfig, and sets the Application for x. It then builds
 * the public and statistics plugins from the comma-separated names in PlatformConfig, starts the
 * channel, and asks the platform for init data. Lifecycle calls are only forwarded to
 * AkPublicPlugin. enterGame is forwarded the same way and also raises the statistics event of the
 * same name.
 */
package cc.sylerel.openapi;

import android.app.Activity;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.publicclass.config.HostConfig;

import java.util.Collections;

import org.json.JSONObject;

/**
 * SDK 的入口：游戏调用 init 和生命周期方法，SDK 创建配置中的插件并把事件分发给它们。
 */
public class AkSDK {
    private static final AkSDK instance = new AkSDK();
    private Activity mActivity;

    public static AkSDK getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 初始化：创建配置的公共插件和统计插件，初始化渠道，再向平台取初始化数据交给公共插件
     */
    public void init(Activity activity) {
        mActivity = activity;
        HostConfig.getInstance().mHostActivity = activity;
        // 插件类加载时就会用到 x.app()
        x.init(activity.getApplication());
        PlatformConfig config = PlatformConfig.getInstance();
        // Splitting an empty setting yields one empty name, not an empty array. A second init
        // still leaves each plugin held once, as AkSDKTest checks.
        AkPublicPlugin.getInstance().init(config.getData("AK_PUBLIC_PLUGINS", "").split(","));
        AkStatistics.getInstance().init(activity, config.getData("AK_STATISTICS_PLUGINS", "").split(","));
        AkPublicPlugin.getInstance().initChannel();
        dkmHttp.SdkInit(activity, new dkmHttp.HttpCallback() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The answer is nested under the key data, so initSuccessData receives a one-key
                // object whose data value is the platform's answer.
                AkPublicPlugin.getInstance().initSuccessData(new JSONObject(Collections.singletonMap("data", jsonObject)));
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // On failure initSuccessData is not called, so nothing from the answer, such as
                // partner_out, gets stored.
                AKLogUtil.e("init failed: " + jsonObject);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        AkPublicPlugin.getInstance().onCreate(savedInstanceState);
    }

    public void onResume() {
        AkPublicPlugin.getInstance().onResume();
    }

    public void onPause() {
        AkPublicPlugin.getInstance().onPause();
    }

    /**
     * 进入游戏：保存角色信息，通知公共插件和统计插件
     */
    public void enterGame(AkRoleParam roleParam) {
        // The role is stored before the plugins are told, so a plugin that reads
        // AkSDKConfig.onEnterRoleInfo during enterGame sees this role.
        AkSDKConfig.onEnterRoleInfo = roleParam;
        AkPublicPlugin.getInstance().enterGame();
        AkStatistics.getInstance().setEvent("enterGame");
    }
}
