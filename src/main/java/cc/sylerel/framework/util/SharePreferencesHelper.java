/*
 * Singleton that reads and writes single string values in a named SharedPreferences file, opened
 * with the mode the caller gives.
 */
package cc.sylerel.framework.util;

import android.content.Context;

public class SharePreferencesHelper {
    private static final SharePreferencesHelper instance = new SharePreferencesHelper();

    public static SharePreferencesHelper getInstance() {
        return instance;
    }

    public String getCommonPreferences(Context context, int mode, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, mode).getString(key, defaultValue);
    }

    public void setCommonPreferences(Context context, int mode, String fileName, String key, String value) {
        // apply writes to disk asynchronously, but a following get in the same process already
        // sees the new value.
        context.getSharedPreferences(fileName, mode).edit().putString(key, value).apply();
    }
}
