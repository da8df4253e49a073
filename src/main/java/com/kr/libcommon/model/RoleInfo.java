/*
 * Plain holder of a game role's identity, server, levels and spending, filled through setters by
 * the caller. KrPayServer.createOrder reads the role id, role name, server id and server name into
 * the create-order request when an OrderInfo carries a role. The level, party, create-time,
 * balance and pay fields have setters but no getters in this class.
 */
package com.kr.libcommon.model;

/**
 * The game's role: who plays, on which server, at which level.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Both levels are kept as strings, so nothing here checks them as numbers or orders them.
     */
    private String roleLevel;
    private String vipLevel;
    private String partyName;
    private String roleCreateTime;
    /**
     * Plain ints that default to 0 until their setters are called.
     */
    private int balanceLevelOne;
    private int balanceLevelTwo;
    /**
     * The total paid, as a double that stays 0.0 until setSumPay is called.
     */
    private double sumPay;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setBalanceLevelOne(int balanceLevelOne) {
        this.balanceLevelOne = balanceLevelOne;
    }

    public void setBalanceLevelTwo(int balanceLevelTwo) {
        this.balanceLevelTwo = balanceLevelTwo;
    }

    public void setSumPay(double sumPay) {
        this.sumPay = sumPay;
    }
}
