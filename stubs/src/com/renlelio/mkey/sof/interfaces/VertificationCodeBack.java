/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import android.content.Context;

/**
 * Receives the verification code entered in CheckWhiteListActivity.
 */
public interface VertificationCodeBack {

    void vertificationCodeBack(Context context, String code);
}
