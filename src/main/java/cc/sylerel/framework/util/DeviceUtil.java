/*
 * Supplies device identifiers for statistics: the IMEI when it can be read, otherwise the Android
 * id. Both are normalised so callers never get null.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.sylerel.framework.utils.x;

public class DeviceUtil {

    /**
     * 设备的 IMEI，读不到（没有权限或没有电话模块）时为 ""
     */
    public static String getImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) x.app().getSystemService(Context.TELEPHONY_SERVICE);
            // getImei throws SecurityException without READ_PHONE_STATE; the catch turns that, and
            // any other failure, into an empty string.
            String imei = telephonyManager.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 统计用的设备号：IMEI，读不到时用 Android id，不为 null
     */
    public static String getImeiTongJi() {
        String imei = getImei();
        // Falls back when the IMEI is null or empty, for example after the phone-state permission
        // was refused.
        if (!StringUtil.isEmpty(imei)) {
            return imei;
        }
        String androidId = Settings.Secure.getString(x.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
