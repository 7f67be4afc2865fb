/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

/**
 * Result codes of the key device (EncryptionApi).
 */
public enum KeyResultCode {
    SAR_OK(0),
    SAR_FAIL(0x0A000001),
    SAR_INVALIDPARAMERR(0x0A000006),
    SAR_KEYNOTFOUNDERR(0x0A00001B),
    SAR_PIN_INCORRECT(0x0A000024),
    SAR_BUFFER_TOO_SMALL(0x0A000020);

    private final int code;

    KeyResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
