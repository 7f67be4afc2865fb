/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Result of a signature: the Base64 signature (raw or PKCS#7) on success.
 */
public class SignResultVo extends ResultVo {
    private String signData;

    public SignResultVo(int resultCode, String resultDesc, String signData) {
        super(resultCode, resultDesc);
        this.signData = signData;
    }

    public String getSignData() {
        return signData;
    }
}
