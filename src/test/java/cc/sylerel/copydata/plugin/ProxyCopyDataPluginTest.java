/*
 * Checks that init asks, through the RxPermissions fragment, for the storage permissions not yet
 * granted, and shows one toast per denial.
 */
package cc.sylerel.copydata.plugin;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;

import cc.sylerel.openapi.SdkTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ProxyCopyDataPluginTest extends SdkTestSupport {

    @Test
    public void initAsksForPermissionsAndToastsEachDeniedOne() {
        // Phone state is granted beforehand, so only the two storage permissions are asked.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Write storage still shows a rationale and read storage does not, so the two denials
        // produce different toasts.
        packageManager.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        packageManager.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        init();
        // the system is asked only for those not granted yet; its answer goes to the prompt
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // The requested names travel in the extra that Android's permission request puts on the
        // intent it starts for a result.
        String[] asked = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, asked);
        Fragment prompt = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // The result is handed to the fragment by hand, with the request code it sent and both
        // permissions denied.
        prompt.onRequestPermissionsResult(ask.requestCode, asked, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});

        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("请问小主是否忍心关闭游戏写入外部存储权限？可能会引起账号数据丢失，游戏登录异常等问题，请主三思！"));
        assertTrue(ShadowToast.showedToast("提示小主！系统自动关闭了本游戏相关的手机读写外部存储权限 ！为了您能够得到完整的游戏功能和更好的游戏体验，避免游戏账号数据丢失，请打开以下相关权限噢~通用打开办法：设置-应用-权限管理"));
    }
}
