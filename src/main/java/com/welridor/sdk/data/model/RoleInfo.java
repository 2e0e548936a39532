/*
 * Holds a game role's id, name, level, VIP level and zone id and name as Strings, set either all
 * at once by the six-argument constructor or one by one through setters. No value is checked or
 * converted.
 */
package com.welridor.sdk.data.model;

public class RoleInfo {
    private String roleId;
    /**
     * Levels are kept as Strings, so comparing two of them in String order puts "10" before "9".
     */
    private String roleLevel;
    private String roleName;
    private String roleVipLevel;
    private String zoneId;
    private String zoneName;

    public RoleInfo() {
    }

    /**
     * Parameter order (id, name, zone id, zone name, level, VIP level) differs from field order,
     * and all six are Strings, so a swapped pair compiles unnoticed.
     */
    public RoleInfo(String roleId, String roleName, String zoneId, String zoneName, String roleLevel, String roleVipLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
