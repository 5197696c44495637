/*
 * Once SDK init succeeds, asks for phone-state and storage read and write permissions through
 * RxPermissions on the SDK's activity. It shows a short toast for each permission that is refused.
 * The toast text differs depending on whether the system will ask again later. SDCARD_PATH is set
 * when the class loads, from the app's private "userData" directory.
 */
package cc.sylerel.copydata.plugin;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.widget.Toast;

import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class ProxyCopyDataPlugin extends IPublicPlugin {
    public static String TAG = "ProxyCopyDataPlugin";
    // 应用私有的用户数据目录
    public static final String SDCARD_PATH = x.app().getDir("userData", Context.MODE_PRIVATE).getAbsolutePath();
    /**
     * Set in initSuccessData and used by the toasts, which can appear after the request returns.
     */
    private Context mContext;
    public final int REQUEST_CODE_PERMISSIONS = 1;

    public ProxyCopyDataPlugin() {
    }

    //初始化成功的信息
    @Override
    public void initSuccessData(JSONObject jsonObject) {
        mContext = x.app();
        final RxPermissions rxPermissions = new RxPermissions(AkSDK.getInstance().getActivity());
        // requestEach sends one Permission result for each name, so accept runs up to three times
        // and can show up to three toasts.
        rxPermissions.requestEach(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(@NonNull Permission permission) throws Exception {
                // Granted permissions are only logged.
                if (permission.granted) {
                    // 用户已经同意该权限
                    AKLogUtil.d("permission = " + permission.name);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    String permissionDesc = "";
                    // The permission name becomes a readable label; a name not listed leaves it
                    // empty.
                    switch (permission.name) {
                        case READ_PHONE_STATE:
                            permissionDesc = "读取电话状态";
                            break;
                        case WRITE_EXTERNAL_STORAGE:
                            permissionDesc = "写入外部存储";
                            break;
                        case READ_EXTERNAL_STORAGE:
                            permissionDesc = "读写外部存储";
                            break;
                    }
                    // This case means the permission was refused but the dialog can still be shown
                    // on a later request.
                    Toast.makeText(mContext, "请问小主是否忍心关闭游戏" + permissionDesc + "权限？可能会引起账号数据丢失，游戏登录异常等问题，请主三思！", Toast.LENGTH_SHORT).show();
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    String permissionDesc = "";
                    // Same name-to-label mapping as above, used here for a refusal the system will
                    // not ask about again.
                    switch (permission.name) {
                        case READ_PHONE_STATE:
                            permissionDesc = "读取电话状态";
                            break;
                        case WRITE_EXTERNAL_STORAGE:
                            permissionDesc = "写入外部存储";
                            break;
                        case READ_EXTERNAL_STORAGE:
                            permissionDesc = "读写外部存储";
                            break;
                    }
                    // The message points the player to the system settings, because the app can no
                    // longer bring up the dialog.
                    Toast.makeText(mContext, "提示小主！系统自动关闭了本游戏相关的手机" + permissionDesc + "权限 ！为了您能够得到完整的游戏功能和更好的游戏体验，避免游戏账号数据丢失，请打开以下相关权限噢~通用打开办法：设置-应用-权限管理", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
