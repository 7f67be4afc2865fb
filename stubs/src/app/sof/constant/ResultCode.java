/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

/**
 * Result codes of the certificate SDK.
 */
public enum ResultCode {
    SAR_OK(0, "success"),
    SAR_UNKNOWN_ERR(1, "unknown error"),
    SAR_CERT_NOT_EXIST(2, "certificate does not exist"),
    SAR_CERT_CODED_ERR(3, "certificate encoding error"),
    SAR_ASYM_ENC_FAILED(4, "asymmetric encryption failed"),
    SAR_ASYM_DEC_FAILED(5, "asymmetric decryption failed"),
    SAR_PIN_INCORRECT(6, "PIN incorrect"),
    SAR_PIN_LOCKED(7, "PIN locked"),
    SAR_NOT_INITIALIZED(8, "SDK not initialised"),
    SAR_NET_ERR(9, "certificate server error"),
    SAR_SIGN_FAILED(10, "signature failed"),
    SAR_NOT_LOGIN(11, "key not unlocked by a PIN");

    private final int code;
    private final String desc;

    ResultCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
