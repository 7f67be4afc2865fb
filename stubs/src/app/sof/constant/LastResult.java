/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

/**
 * Result of the last SDK call that failed or succeeded without returning a result object (MKeyWithPin.getLastError).
 */
public final class LastResult {
    public static int resultCode = ResultCode.SAR_OK.getCode();
    public static String resultDesc = ResultCode.SAR_OK.getDesc();

    private LastResult() {
    }

    /** Sets both fields from a result code. */
    public static void set(ResultCode code) {
        resultCode = code.getCode();
        resultDesc = code.getDesc();
    }
}
