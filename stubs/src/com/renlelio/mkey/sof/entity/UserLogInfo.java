/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * One entry of the key's operation log (EventLog.record): what was done with which certificate and how it ended.
 */
public class UserLogInfo {
    public String certId;
    public String tokenId;
    public String appName;
    public int opCode;
    public int status;
    public String code;
    public String msg;
    public long time;
}
