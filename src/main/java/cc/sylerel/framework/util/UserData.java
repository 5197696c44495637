/*
 * One saved user record. The login identity and tokens are fixed at construction, while the
 * partner id and role fields can be updated later. toJson and fromJson map it to and from one JSON
 * object with the same field names, and AppUtil stores those objects in an array.
 */
package cc.sylerel.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的一个用户：账号、密码、登录凭证，以及进入游戏时的角色信息
 */
public class UserData {
    private final String uid;
    private final String userName;
    private final String account;
    private final String password;
    private final String token;
    private final String sdkToken;
    private final String loginTime;
    private final boolean savePassword;
    /**
     * These start as empty strings, so toJson writes them even when they were never set.
     */
    private String partnerId = "";
    private String roleLevel = "";
    private String roleName = "";
    private String serverName = "";

    public UserData(String uid, String userName, String account, String password, String token,
                    String sdkToken, String loginTime, boolean savePassword) {
        this.uid = uid;
        this.userName = userName;
        this.account = account;
        this.password = password;
        this.token = token;
        this.sdkToken = sdkToken;
        this.loginTime = loginTime;
        this.savePassword = savePassword;
    }

    public String getUid() {
        return uid;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null field such as password is left
     * out of the output.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("uid", uid).put("userName", userName).put("account", account)
                .put("password", password).put("token", token).put("sdkToken", sdkToken)
                .put("loginTime", loginTime).put("savePassword", savePassword).put("partnerId", partnerId)
                .put("roleLevel", roleLevel).put("roleName", roleName).put("serverName", serverName);
    }

    public static UserData fromJson(JSONObject json) {
        // optString and optBoolean return "" and false for missing keys, so a record written with
        // null fields reads back with empty strings, not null.
        UserData userData = new UserData(json.optString("uid"), json.optString("userName"), json.optString("account"),
                json.optString("password"), json.optString("token"), json.optString("sdkToken"),
                json.optString("loginTime"), json.optBoolean("savePassword"));
        // Direct field access fills the fields the constructor does not take.
        userData.partnerId = json.optString("partnerId");
        userData.roleLevel = json.optString("roleLevel");
        userData.roleName = json.optString("roleName");
        userData.serverName = json.optString("serverName");
        return userData;
    }
}
