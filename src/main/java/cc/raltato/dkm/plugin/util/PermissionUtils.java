/*
 * Narrows a list of permissions down to those the activity does not hold yet.
 */
package cc.raltato.dkm.plugin.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * 列表中尚未授予的权限
     */
    public static ArrayList<String> checkMorePermissions(Activity activity, String[] permissions) {
        // Keeps the input order; duplicates stay duplicated, and an empty input gives an empty
        // list.
        ArrayList<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }
}
