/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

/**
 * Result codes of the certificate server calls.
 */
public enum NetCode {
    NET_SUCCESS("0"),
    NET_FAIL("1");

    private final String code;

    NetCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
