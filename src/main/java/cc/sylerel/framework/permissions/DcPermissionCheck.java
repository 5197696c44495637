/*
 * Requests runtime permissions for an activity through a fluent builder and reports the outcome by
 * reflection to annotated methods on that same activity. request() asks only for the permissions
 * still missing, or reports granted at once when none are missing. The activity must pass the
 * system's answer to the static onRequestPermissionsResult. That method sorts the answer into
 * granted, denied or never-ask-again and calls the method whose matching annotation carries the
 * request code.
 */
package cc.sylerel.framework.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import cc.raltato.dkm.plugin.util.PermissionUtils;
import cc.sylerel.framework.util.AKLogUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 权限申请：with(activity).addRequestCode(code).permissions(list).request()。
 * 结果交给 activity 中带 @OnDcPermissionGranted / @OnDcPermissionDenied / @OnDcPermissionNeverAskAgain(code) 的方法。
 */
public class DcPermissionCheck {
    private final Activity mActivity;
    private int mRequestCode;
    /**
     * Empty by default, so calling request() without permissions(...) reports granted at once.
     */
    private String[] mPermissions = new String[0];

    private DcPermissionCheck(Activity activity) {
        mActivity = activity;
    }

    public static DcPermissionCheck with(Activity activity) {
        return new DcPermissionCheck(activity);
    }

    public DcPermissionCheck addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public DcPermissionCheck permissions(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * 只申请尚未授予的权限；全部已授予时直接回调授权成功
     */
    public void request() {
        // Asking for A and B while A is already held requests only B, under the same code.
        List<String> notGranted = PermissionUtils.checkMorePermissions(mActivity, mPermissions);
        if (notGranted.isEmpty()) {
            invoke(mActivity, OnDcPermissionGranted.class, mRequestCode);
        } else {
            // The code is passed through unchanged so the later result can be matched to the
            // annotated method with the same value.
            mActivity.requestPermissions(notGranted.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * 全部授予为成功；有被拒绝且不能再询问（不显示说明）的为不再询问；否则为拒绝
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Starts as granted, so an empty result array counts as granted.
        Class<? extends Annotation> result = OnDcPermissionGranted.class;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A refusal for which no rationale would be shown ends the scan, so
                // never-ask-again wins over other refusals. For example, [DENIED with rationale,
                // DENIED without] gives never-ask-again, and [DENIED with rationale, GRANTED]
                // gives denied.
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    result = OnDcPermissionNeverAskAgain.class;
                    break;
                }
                result = OnDcPermissionDenied.class;
            }
        }
        invoke(activity, result, requestCode);
    }

    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        // getMethods lists only public methods, inherited ones included, so callbacks must be
        // public; they are invoked with no arguments.
        for (Method method : activity.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            try {
                // The annotation's value() element is read reflectively. The first method whose
                // value equals the code is invoked and the search stops, so with duplicates only
                // one runs, in getMethods order.
                if (annotation != null && (int) type.getMethod("value").invoke(annotation) == requestCode) {
                    method.invoke(activity);
                    return;
                }
            } catch (Exception e) {
                // A failure while reading or invoking is logged, and the search goes on with the
                // next method.
                AKLogUtil.e("permission result not delivered: " + e);
            }
        }
    }
}
