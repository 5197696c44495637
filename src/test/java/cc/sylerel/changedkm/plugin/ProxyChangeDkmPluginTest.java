/*
 * Tests partner switching and partner-user saving against the PlatformServer. A partner_out flag
 * from one init switches AkUser and AkPay to the DKM plugins on the following init. A login saves
 * the partner user together with the platform account that comes back. enterGame then writes the
 * role into that saved user. Plugin names are read from the private mPluginName field by
 * reflection, and saved users come from AppUtil storage on the activity.
 */
package cc.sylerel.changedkm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.openapi.SdkTestSupport;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ProxyChangeDkmPluginTest extends SdkTestSupport {

    private static Object pluginName(Object holder) {
        return ReflectionHelpers.getField(holder, "mPluginName");
    }

    /**
     * Builds a login answer with the given state. token and sdk_token are the user_id prefixed
     * with t- and s-, so user 9001 gets t-9001.
     */
    private static JSONObject loginAnswer(int state, String userId) throws Exception {
        return new JSONObject().put("state", state)
                .put("data", new JSONObject().put("user_id", userId).put("token", "t-" + userId).put("sdk_token", "s-" + userId));
    }

    private List<UserData> savedUsers() throws Exception {
        return AppUtil.getAllUserData(activity);
    }

    private void awaitSavedUser() {
        await(() -> {
            try {
                return !savedUsers().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void partnerOutSwitchesUserAndPayPluginsOnTheNextInit() {
        // The holders are process-wide singletons, so their plugin names are cleared to begin from
        // none.
        ReflectionHelpers.setField(AkUser.getInstance(), "mPluginName", null);
        ReflectionHelpers.setField(AkPay.getInstance(), "mPluginName", null);
        init();
        assertNull(pluginName(AkUser.getInstance()));

        server.partnerOut = 1;
        init();
        // Trace: the first answer has partner_out 0 and leaves null. The second answer brings 1,
        // but the names stay null. Only the third init uses the stored 1.
        assertNull(pluginName(AkUser.getInstance()));
        init();
        assertEquals("cc.raltato.dkm.plugin.DKMUserPlugin", pluginName(AkUser.getInstance()));
        assertEquals("cc.raltato.dkm.plugin.DKMPayPlugin", pluginName(AkPay.getInstance()));
    }

    @Test
    public void loginSavesANewPartnerUserOnceWithItsPlatformAccount() throws Exception {
        init();
        AkPublicPlugin.getInstance().loginSuccess(loginAnswer(0, "9001"));
        // The same user logs in twice, with state 0 and then 1, yet the server is asked for a
        // partner account only once.
        AkPublicPlugin.getInstance().loginSuccess(loginAnswer(1, "9001"));
        awaitSavedUser();
        assertEquals(1, server.getPartnerUserRequests());
        JSONObject saved = savedUsers().get(0).toJson();
        assertEquals("9001", saved.getString("uid"));
        // p31_9001 is the server's user_name: p, partner id 31, an underscore, then the user id.
        // The password is the server's eight-character passwd.
        assertEquals("p31_9001", saved.getString("userName"));
        assertEquals(8, saved.getString("password").length());
        assertEquals("t-9001", saved.getString("token"));
        assertEquals("31", saved.getString("partnerId"));

        // A further login of the already saved user sends no new partner request.
        AkPublicPlugin.getInstance().loginSuccess(loginAnswer(1, "9001"));
        assertEquals(1, server.getPartnerUserRequests());
    }

    @Test
    public void enterGameSavesTheRoleIntoTheLoggedInUser() throws Exception {
        init();
        AkPublicPlugin.getInstance().loginSuccess(loginAnswer(1, "9002"));
        awaitSavedUser();
        AkRoleParam role = new AkRoleParam();
        role.setRoleLevel(12);
        role.setRoleName("Hero");
        role.setServerName("S1");
        AkSDK.getInstance().enterGame(role);

        List<UserData> users = savedUsers();
        // Still one user, because enterGame updates the logged-in entry. Level 12 is stored as the
        // string 12.
        assertEquals(1, users.size());
        JSONObject saved = users.get(0).toJson();
        assertEquals("12", saved.getString("roleLevel"));
        assertEquals("Hero", saved.getString("roleName"));
        assertEquals("S1", saved.getString("serverName"));
        assertEquals("p31_9002", saved.getString("userName"));
    }
}
