/*
 * Static holder of one Application: init overwrites it, app() returns it, and it is null before
 * init runs.
 */
package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * 全局的 Application，由 AkSDK.init 在创建插件之前设置
 */
public final class x {
    private static Application app;

    public static Application app() {
        return app;
    }

    public static void init(Application application) {
        app = application;
    }
}
