// Replacement for the RxPermissions library (not served by any registry): asks for permissions
// through a headless fragment and emits one Permission each. Permissions already granted are
// emitted at once; the others when the fragment gets the system's answer.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> asked = new ArrayList<>();
                for (String name : permissions) {
                    if (mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true, false));
                    } else {
                        asked.add(name);
                    }
                }
                if (asked.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                PermissionsFragment fragment = new PermissionsFragment();
                fragment.mEmitter = emitter;
                // A new fragment is added for every subscription and removed after its answer. The
                // RxPermissions library itself looks up one fragment by this tag and reuses it.
                mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
                fragment.requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    /**
     * The headless fragment that receives the system's answer.
     */
    public static class PermissionsFragment extends Fragment {
        ObservableEmitter<Permission> mEmitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mEmitter == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                mEmitter.onNext(new Permission(permissions[i], granted,
                        !granted && getActivity().shouldShowRequestPermissionRationale(permissions[i])));
            }
            mEmitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
