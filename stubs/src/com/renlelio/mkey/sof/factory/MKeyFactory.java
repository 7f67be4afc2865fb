/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.factory;

import com.renlelio.mkey.sof.mkey.MKeyWithPin;

/**
 * Hands out the SDK entry.
 */
public class MKeyFactory {
    private static final MKeyWithPin INSTANCE = new MKeyWithPin();

    public static MKeyWithPin getMKeyWithPinInstance() {
        return INSTANCE;
    }
}
