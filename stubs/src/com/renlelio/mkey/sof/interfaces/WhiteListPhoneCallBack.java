/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import android.content.Context;

/**
 * Receives the phone number entered in CheckWhiteListActivity.
 */
public interface WhiteListPhoneCallBack {

    void whiteListPhoneCallBack(Context context, String phone);
}
