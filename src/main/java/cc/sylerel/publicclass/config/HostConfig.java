/*
 * Eager singleton whose public, writable mHostActivity stays null until first assigned.
 */
package cc.sylerel.publicclass.config;

import android.app.Activity;

/**
 * 宿主游戏的信息，由 AkSDK.init 设置
 */
public class HostConfig {
    private static final HostConfig instance = new HostConfig();
    public Activity mHostActivity;

    public static HostConfig getInstance() {
        return instance;
    }
}
