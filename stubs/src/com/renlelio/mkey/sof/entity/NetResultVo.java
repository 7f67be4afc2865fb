/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Answer of the certificate server to a threshold decryption: result code ("0" success) and the server's part T2.
 */
public class NetResultVo {
    private final String resultCode;
    private final String t2;

    public NetResultVo(String resultCode, String t2) {
        this.resultCode = resultCode;
        this.t2 = t2;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getT2() {
        return t2;
    }
}
