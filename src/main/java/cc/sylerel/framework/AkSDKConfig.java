/*
 * Holds SDK-wide state in a static field.
 */
package cc.sylerel.framework;

import cc.sylerel.framework.bean.AkRoleParam;

public class AkSDKConfig {
    /**
     * 游戏进入时的角色信息，由 AkSDK.enterGame 设置
     */
    public static AkRoleParam onEnterRoleInfo;
}
