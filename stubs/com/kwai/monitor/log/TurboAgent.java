// Stand-in for the TurboAgent ad tracking service: sends nothing, logs each call with its values
// through android.util.Log under the tag "TurboAgent".
package com.kwai.monitor.log;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName
                + " appChannel=" + config.appChannel + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "onPageResume " + activity);
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "onPagePause " + activity);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    /**
     * The listener is dropped and OnOAIDValid never fires, unlike the real agent, which hands it
     * the OAID.
     */
    public static void registerOAIDListener(Context context, OAIDListener listener) {
        Log.i(TAG, "registerOAIDListener");
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay " + amount);
    }
}
