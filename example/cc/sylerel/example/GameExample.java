/*
 * Drives the SDK from start to finish inside a Robolectric test. It starts a local PlatformServer
 * at the configured AK_PLATFORM_URL, builds an Activity, initialises the SDK and answers its
 * permission prompt by hand. It then hands a login answer to the public plugins, enters the game
 * and reports payment statistics. Last, it prints the saved users, the toasts, selected logs and
 * the server's event log. Answers reach the SDK through tasks posted to the main looper, so each
 * stage waits with waitFor, which keeps idling that looper until a condition holds.
 */
package cc.sylerel.example;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Toast;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkStatistics;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import platformserver.PlatformServer;

/**
 * The game's part, run under Robolectric: start the SDK, answer the permission prompt, log in,
 * enter the game, pay, and print what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Polls up to 1000 times, running pending main-looper tasks and sleeping 10 ms each round, so
     * it gives up after about ten seconds plus task time. It returns quietly on timeout, so
     * callers must not assume the condition holds afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void play() throws Exception {
        PlatformServer platform = new PlatformServer(PlatformConfig.getInstance().getData("AK_PLATFORM_URL", ""));
        platform.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        AkSDK.getInstance().init(game);
        // the init answer makes the SDK ask for permissions: the player allows phone state only
        waitFor(() -> game.getFragmentManager().findFragmentByTag("RxPermissions") != null);
        // The permission request shows up as a started-for-result intent, and its extra carries
        // the permission names that were asked for.
        ShadowActivity.IntentForResult prompt = shadowOf(game).getNextStartedActivityForResult();
        String[] asked = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Builds one answer per asked permission in the same order, granting only
        // READ_PHONE_STATE: for [READ_PHONE_STATE, X] the answers are [GRANTED, DENIED].
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = READ_PHONE_STATE.equals(asked[i]) ? PERMISSION_GRANTED : PERMISSION_DENIED;
        }
        // Grants the permission in the shadow application too, so later checkSelfPermission calls
        // agree with the answers delivered next.
        shadowOf(game.getApplication()).grantPermissions(READ_PHONE_STATE);
        // Delivers the answers straight to the RxPermissions fragment under the prompt's request
        // code, as the system would after its dialog.
        game.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(prompt.requestCode, asked, answers);

        // Lifecycle calls are forwarded only after init; null stands for a fresh start with no
        // saved state.
        AkSDK.getInstance().onCreate(null);
        AkSDK.getInstance().onResume();

        // the platform's login answer, as the SDK's login hands it on
        AkPublicPlugin.getInstance().loginSuccess(new JSONObject().put("state", 1).put("data",
                new JSONObject().put("user_id", "10086").put("token", "token-1").put("sdk_token", "sdk-token-1")));
        // Waits for an AKSDK log line starting with jsonObject=, which this example takes as the
        // sign that the login answer was handled.
        waitFor(() -> ShadowLog.getLogsForTag("AKSDK").stream().anyMatch(item -> item.msg.startsWith("jsonObject=")));

        AkRoleParam role = new AkRoleParam();
        role.setRoleLevel(30);
        role.setRoleName("Knight");
        role.setServerName("S1");
        AkSDK.getInstance().enterGame(role);

        AkPayParam pay = new AkPayParam();
        pay.setPrice(6);
        // All three statistics calls use one order id and amount, so the plugins see the start,
        // the completion and the in-game purchase of the same 6 CNY order worth 60 gem.
        AkStatistics.getInstance().setPaymentStart("order-1", "alipay", "CNY", 6f);
        AkStatistics.getInstance().setPayment("order-1", "alipay", "CNY", 6f);
        AkStatistics.getInstance().setGamePayment(role, pay, "order-1", "alipay", "CNY", 6f, 60f, "gem", 60);
        AkSDK.getInstance().onPause();
        // The events are posted from background threads, so they can reach the server after
        // onPause returns; three is the number this run expects.
        waitFor(() -> platform.getEvents().size() >= 3);

        System.out.println("== saved users");
        for (UserData user : AppUtil.getAllUserData(game)) {
            System.out.println(user.toJson());
        }
        System.out.println("== toasts");
        for (Toast toast : shadowOf(game.getApplication()).getShownToasts()) {
            // The toast text is read from the shadow's private text field by reflection.
            System.out.println((String) ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        System.out.println("== stand-in logs");
        // Only lines under the TurboAgent and TrackingIO tags are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("TurboAgent") || item.tag.equals("TrackingIO")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("== platform event log: " + platform.getEvents());
        platform.stop();
    }
}
