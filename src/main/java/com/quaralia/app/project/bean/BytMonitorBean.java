/*
 * Plain data holder for one monitor entry, with the same six fields, getters and setters as
 * BJMMonitorBean but as a separate type, so the two cannot be used in place of each other. Fields
 * are public as well as wrapped by accessors. Nothing is validated; unset values stay false or
 * null.
 */
package com.quaralia.app.project.bean;

public class BytMonitorBean {
    public boolean enabled;
    public String monitorGuid;
    public String monitorName;
    public String playType;
    public String playUrl;
    public String subType;

    public String getMonitorGuid() {
        return monitorGuid;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPlayType() {
        return playType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getSubType() {
        return subType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMonitorGuid(String monitorGuid) {
        this.monitorGuid = monitorGuid;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
