/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which asymmetric algorithm a user's key uses: "RSA", "SM2", or anything else for the threshold scheme.
 */
public class AlgConfig {
    private static final Map<String, String> ALGORITHMS = new ConcurrentHashMap<>();

    /**
     * Records the algorithm of the user's key (done by the SDK when it hands out a key-pair session).
     */
    public static void register(String userId, String algorithm) {
        ALGORITHMS.put(String.valueOf(userId), String.valueOf(algorithm));
    }

    /**
     * The algorithm registered for the user; "RSA" when none was.
     */
    public static String resolveAlgorithm(String userId) {
        String algorithm = ALGORITHMS.get(String.valueOf(userId));
        return algorithm == null ? "RSA" : algorithm;
    }
}
