/*
 * Checks the statistics plugins through what TurboAgent and TrackingIO log and what the
 * PlatformServer records as events. KuaiShou starts TurboAgent on onCreate only when
 * READ_PHONE_STATE is granted and the platform's is_kuaishou_sdk flag allows it. It reports the
 * flag it used in a TurboAgent.init event, and it passes payments on to onPay. TrackingIO is
 * initialised from the config and maps game events to numbered names.
 */
package cc.raltato.dkm.plugin;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkStatistics;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.SdkTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StatisticsPluginsTest extends SdkTestSupport {
    /**
     * The exact line TurboAgent.init logs for the configured app id, name, channel and debug
     * setting.
     */
    private static final String TURBO_INIT = "init appId=70001 appName=SylerelDemo appChannel=cc.sylerel.demo debug=false";

    /**
     * Polls the server's recorded events until one has this event name and a key equal to value.
     * The main looper is idled between tries, and await fails after ten seconds.
     */
    private void awaitEvent(String name, String key, String value) {
        await(() -> {
            for (Map<String, String> event : server.getEvents()) {
                if (name.equals(event.get("event")) && value.equals(event.get(key))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void kuaiShouInitsTurboAgentWhenPhoneStateIsGrantedAndReportsPayments() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        init();
        AkSDK.getInstance().onCreate(null);
        // Comparing with a one-item list also proves that TurboAgent was not started twice.
        assertEquals(List.of(TURBO_INIT), logs("TurboAgent", "init "));
        assertEquals(1, logs("TurboAgent", "onAppActive").size());
        awaitEvent("TurboAgent.init", "flag", "1");

        AkPayParam pay = new AkPayParam();
        pay.setPrice(6);
        AkStatistics.getInstance().setGamePayment(new AkRoleParam(), pay, "order-1", "alipay", "CNY", 6f, 60f, "gem", 1);
        // TurboAgent logs the amount as a double, so 6 prints as 6.0, while the platform event
        // carries ext1 as 6.
        assertEquals(List.of("onPay 6.0"), logs("TurboAgent", "onPay"));
        awaitEvent("TurboAgent.onPay", "ext1", "6");
    }

    @Test
    public void kuaiShouFlagZeroFromTheServerKeepsTurboAgentOffOnTheNextStart() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        server.kuaishouSdk = "0";
        // Init runs twice: the first answer carries flag 0, and the test expects that flag to hold
        // for the start that follows.
        init();
        init();
        AkSDK.getInstance().onCreate(null);
        assertTrue(logs("TurboAgent", "init ").isEmpty());
        awaitEvent("TurboAgent.init", "flag", "0");
    }

    @Test
    public void kuaiShouWithoutPhoneStateTriesAgainOnTheNextCreate() {
        init();
        AkSDK.getInstance().onCreate(null);
        // Without the permission, onCreate skips TurboAgent. Granting it and calling onCreate
        // again starts TurboAgent with no new init.
        assertTrue(logs("TurboAgent", "init ").isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        AkSDK.getInstance().onCreate(null);
        assertEquals(List.of(TURBO_INIT), logs("TurboAgent", "init "));
    }

    @Test
    public void trackingIOInitsWithTheConfiguredKeyAndMapsEvents() {
        init();
        assertEquals(List.of("initWithKeyAndChannelId trackingio-demo-key sylerel_official"),
                logs("TrackingIO", "initWithKeyAndChannelId"));
        for (String event : new String[]{"createRole", "enterGame", "roleUpLevel", "payOpen"}) {
            AkStatistics.getInstance().setEvent(event);
        }
        // The four events map in order to event_1 through event_4.
        assertEquals(List.of("setEvent event_1", "setEvent event_2", "setEvent event_3", "setEvent event_4"),
                logs("TrackingIO", "setEvent"));
    }
}
