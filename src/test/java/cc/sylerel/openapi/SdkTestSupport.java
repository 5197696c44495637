package cc.sylerel.openapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cc.sylerel.framework.util.PlatformConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platformserver.PlatformServer;

/** The game's side for the tests: the platform stand-in, an activity and AkSDK.init. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    protected PlatformServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new PlatformServer(PlatformConfig.getInstance().getData("AK_PLATFORM_URL", ""));
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** AkSDK.init, then waits until the init answer has reached the last public plugin. */
    protected void init() {
        final int answers = logs("KuaiShouPlugin", "is_kuaishou_sdk").size();
        AkSDK.getInstance().init(activity);
        await(() -> logs("KuaiShouPlugin", "is_kuaishou_sdk").size() > answers);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The messages logged under tag that contain part. */
    protected static List<String> logs(String tag, String part) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
