/*
 * Checks that init builds the plugins named in the config in that order and stores the init
 * answer. It also checks that repeated inits keep one of each plugin, and that a failed platform
 * call stores nothing. Plugins are listed by class name from the private mPlugins field.
 */
package cc.sylerel.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkStatistics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AkSDKTest extends SdkTestSupport {

    private static List<String> pluginNames(Object holder) {
        List<String> names = new ArrayList<>();
        for (Object plugin : (List<?>) ReflectionHelpers.getField(holder, "mPlugins")) {
            names.add(plugin.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void initCreatesConfiguredPluginsAndHandsThemTheInitAnswer() {
        server.partnerOut = 1;
        init();
        assertEquals(List.of("ProxyCopyDataPlugin", "ProxyChangeDkmPlugin", "KuaiShouPlugin"),
                pluginNames(AkPublicPlugin.getInstance()));
        assertEquals(List.of("TrackingIOPlugin", "KuaiShouPlugin"), pluginNames(AkStatistics.getInstance()));
        // partner_out 1 from the server ends up as the string 1 in the data preferences.
        assertEquals("1", activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("partner_out", ""));

        AkSDK.getInstance().onResume();
        // onResume reaches KuaiShouPlugin, and TurboAgent logs it as one onPageResume.
        assertEquals(1, logs("TurboAgent", "onPageResume").size());
    }

    @Test
    public void aSecondInitHoldsEachPluginOnce() {
        init();
        init();
        assertEquals(3, pluginNames(AkPublicPlugin.getInstance()).size());
        assertEquals(2, pluginNames(AkStatistics.getInstance()).size());
    }

    @Test
    public void anUnreachablePlatformHandsNoInitAnswerOn() {
        server.stop();
        // AkSDK.init is called directly, because init() would wait for an is_kuaishou_sdk log that
        // never comes without an answer.
        AkSDK.getInstance().init(activity);
        await(() -> !logs("AKSDK", "init failed").isEmpty());
        assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).contains("partner_out"));
    }
}
