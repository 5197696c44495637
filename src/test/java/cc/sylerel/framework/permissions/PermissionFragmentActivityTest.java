/*
 * Drives PermissionFragmentActivity by hand: request starts it from a game activity, the test
 * builds it from the started intent, then answers its permission request directly. The screen asks
 * only for what is not yet granted, under BASIC_PERMISSION_REQUEST_CODE. On each outcome it calls
 * the callback once and finishes. The answer is granted when all are granted or nothing needs
 * asking, denied when a denied permission can still be asked again, and neverAskAgain when it
 * cannot. The callback lives in the static mPermissionCallback, so a screen recreated in a new
 * process finishes without answering anyone.
 */
package cc.sylerel.framework.permissions;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentActivityTest {
    /**
     * Records callback calls in order, so each test checks both which answer came and that it came
     * only once.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            answers.add("granted");
        }

        @Override
        public void permissionDenied() {
            answers.add("denied");
        }

        @Override
        public void permissionNeverAskAgain() {
            answers.add("neverAskAgain");
        }
    };

    /** Requests permissions from a game activity and starts the screen that it asks to start. */
    private PermissionFragmentActivity request(String... permissions) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionFragmentActivity.request(game, permissions, callback);
        Intent started = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionFragmentActivity.class, started).setup().get();
    }

    /** Answers the system's prompt with results, the first permission still askable when rationale is set. */
    private void answer(PermissionFragmentActivity screen, boolean rationale, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(PermissionFragmentActivity.BASIC_PERMISSION_REQUEST_CODE, asked.requestCode);
        // The rationale is set between the request and its result, and only on the first requested
        // permission.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], rationale);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void grantedPermissionsAreNotAskedAgainAndAllGrantedCallsBackGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        PermissionFragmentActivity screen = request(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // READ_PHONE_STATE is already granted, so only WRITE_EXTERNAL_STORAGE reaches the system.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        answer(screen, false, PERMISSION_GRANTED);
        assertEquals(List.of("granted"), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deniedWithRationaleCallsBackDenied() {
        PermissionFragmentActivity screen = request(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // Phone state is denied with a rationale and storage is granted; one askable denial is
        // enough for denied.
        answer(screen, true, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals(List.of("denied"), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deniedWithoutRationaleCallsBackNeverAskAgain() {
        PermissionFragmentActivity screen = request(READ_PHONE_STATE);
        // A denial with no rationale maps to neverAskAgain.
        answer(screen, false, PERMISSION_DENIED);
        assertEquals(List.of("neverAskAgain"), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allAlreadyGrantedOrNoneAskedCallsBackGrantedAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        // Both screens finish straight from setup with no prompt: one has everything granted, the
        // other asks for nothing.
        assertTrue(request(READ_PHONE_STATE).isFinishing());
        assertTrue(request().isFinishing());
        assertEquals(List.of("granted", "granted"), answers);
    }

    @Test
    public void screenRecreatedAfterItsProcessDiedAnswersWithoutItsCallbackAndFinishes() {
        // The intent of a screen built the normal way, with its permissions. none carries an empty
        // list under KEY_PERMISSIONS.
        Intent asked = request(READ_PHONE_STATE).getIntent();
        Intent none = new Intent().putExtra(PermissionFragmentActivity.KEY_PERMISSIONS, new String[0]);
        // A new process holds no callback; the system recreates the screen from its intent and saved state.
        ReflectionHelpers.setStaticField(PermissionFragmentActivity.class, "mPermissionCallback", null);
        // Calling setup with a Bundle passes saved state, as when the system recreates the screen.
        PermissionFragmentActivity screen = Robolectric.buildActivity(PermissionFragmentActivity.class, asked).setup(new Bundle()).get();
        answer(screen, true, PERMISSION_DENIED);
        assertTrue(screen.isFinishing());
        assertTrue(Robolectric.buildActivity(PermissionFragmentActivity.class, none).setup(new Bundle()).get().isFinishing());
        // No entry at all: the first screen in this test was never answered, and the recreated
        // ones had no callback to call.
        assertTrue(answers.isEmpty());
    }
}
