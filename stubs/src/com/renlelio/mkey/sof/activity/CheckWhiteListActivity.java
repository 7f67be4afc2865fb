/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.activity;

import android.text.InputType;

import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

/**
 * Asks for the phone number to check against the certificate authority's white list, or for the verification
 * code sent to it, depending on which callback was registered last.
 */
public class CheckWhiteListActivity extends MKeyInputActivity {
    private static WhiteListPhoneCallBack phoneCallBack;
    private static VertificationCodeBack codeCallBack;

    public static void setOnClickListenerCallBack(WhiteListPhoneCallBack back) {
        phoneCallBack = back;
        codeCallBack = null;
    }

    public static void setOnClickListenerCallBack(VertificationCodeBack back) {
        codeCallBack = back;
        phoneCallBack = null;
    }

    @Override
    protected String title() {
        return codeCallBack != null ? "Verification code" : "Phone number";
    }

    @Override
    protected String[] hints() {
        return new String[] {codeCallBack != null ? "Code" : "Phone"};
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    protected void onDone(String[] values) {
        if (codeCallBack != null) {
            codeCallBack.vertificationCodeBack(this, values[0]);
        } else if (phoneCallBack != null) {
            phoneCallBack.whiteListPhoneCallBack(this, values[0]);
        }
    }
}
