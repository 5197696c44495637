/*
 * Requests a set of runtime permissions in a translucent activity and reports the result to a
 * callback. request() stores the callback in a static field and starts this activity with the
 * permission names as an extra. onCreate reads them and calls requestMyPermission, which hands
 * them to DcPermissionCheck under code 193. The system result comes back through
 * onRequestPermissionsResult, and DcPermissionCheck routes it to one of the three annotated
 * handlers. Each handler informs the callback and finishes the activity. All state is static, so a
 * second request replaces the first one's callback.
 */
package cc.sylerel.framework.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cc.sylerel.framework.util.AKLogUtil;

public class PermissionFragmentActivity extends FragmentActivity {
    public static final String KEY_PERMISSIONS = "com/dkm/sdk/permissions";
    /**
     * This is shared by all instances and replaced on every request call.
     */
    private static PermissionCallback mPermissionCallback;
    public static final int BASIC_PERMISSION_REQUEST_CODE = 193;
    static String[] mPermissions;
    /**
     * This points to the newest instance so the static requestMyPermission can use it; onDestroy
     * clears it.
     */
    static Activity myActivity;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is translucent so the screen underneath stays visible while the dialog shows.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        DmPermissionsUtil.setActivity(this);
        myActivity = this;
        // Without the extra, nothing is requested and the activity stays open.
        if (getIntent().hasExtra(KEY_PERMISSIONS)) {
            mPermissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
            requestMyPermission();
        }
    }

    public static void request(Activity activity, String[] permissions,
                               PermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
        Intent intent = new Intent(activity, PermissionFragmentActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void requestMyPermission(){
        // Concatenating the array logs its reference, not the permission names.
        AKLogUtil.d("授权弹窗00000000-需要授权的列表："+mPermissions);
        // A null or empty list counts as granted: the callback is told at once and the activity
        // closes.
        if(mPermissions!=null && mPermissions.length>0) {
            DcPermissionCheck.with(myActivity).addRequestCode(BASIC_PERMISSION_REQUEST_CODE).permissions(mPermissions).request();
        }else{
            if (mPermissionCallback != null) mPermissionCallback.permissionGranted();
            myActivity.finish();
        }
    }

    @OnDcPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        AKLogUtil.d("授权成功之后的处理");
        if (mPermissionCallback != null) mPermissionCallback.permissionGranted();
        finish();
    }

    @OnDcPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        AKLogUtil.d("授权失败的处理");
        if (mPermissionCallback != null) mPermissionCallback.permissionDenied();
        finish();
    }

    @OnDcPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionAgain(){
        AKLogUtil.d("用户拒绝了权限并且勾选了不在提醒的");
        if (mPermissionCallback != null) mPermissionCallback.permissionNeverAskAgain();
        finish();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets DcPermissionCheck call the handler annotated with the same
        // request code.
        DcPermissionCheck.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The static references are cleared only if this instance is still the current one, so a
        // newer instance's reference is kept.
        if (myActivity == this) {
            myActivity = null;
            DmPermissionsUtil.setActivity(null);
        }
    }
}
