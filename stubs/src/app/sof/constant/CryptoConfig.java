/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

/**
 * Operation codes written to the key's operation log.
 */
public final class CryptoConfig {
    public static final int OP_ENCRYPT = 1;
    public static final int OP_DECRYPT = 2;

    private CryptoConfig() {
    }
}
