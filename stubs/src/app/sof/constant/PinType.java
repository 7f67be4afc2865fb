/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

/**
 * Markers passed in place of a PIN to say how a decryption treats the stored PIN.
 */
public final class PinType {
    /** Store the PIN that was verified when it differs from the stored one. */
    public static final String UPDATE = "PIN_UPDATE";
    /** Only verify the PIN. */
    public static final String VERIFY = "PIN_VERIFY";

    private PinType() {
    }
}
