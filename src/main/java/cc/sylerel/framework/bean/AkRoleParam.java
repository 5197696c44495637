/*
 * Plain mutable bean with the role level, role name and server name a game passes when entering
 * the game and with game payments and events.
 */
package cc.sylerel.framework.bean;

/**
 * 游戏填写的角色信息
 */
public class AkRoleParam {
    /**
     * The level defaults to 0 and both names to null until they are set.
     */
    private int roleLevel;
    private String roleName;
    private String serverName;

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
