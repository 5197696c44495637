/*
 * Keeps one static Activity reference, replaced on each setActivity call.
 */
package cc.sylerel.framework.permissions;

import android.app.Activity;

/**
 * 保存正在申请权限的 Activity
 */
public class DmPermissionsUtil {
    private static Activity mActivity;

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }
}
