/*
 * Plain data holder for one monitor entry: an enabled flag plus identifier, display name, play
 * type, play URL and subtype strings. Fields are public and also reachable through getters and
 * setters, so callers may use either route. Nothing is validated or defaulted beyond Java's false
 * and null.
 */
package com.quaralia.app.project.bean;

public class BJMMonitorBean {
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
