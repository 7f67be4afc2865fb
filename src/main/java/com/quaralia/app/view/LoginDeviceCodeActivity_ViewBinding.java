/*
 * Looks up the device code screen's four views by id and stores them in the activity's fields;
 * Utils.findRequiredViewAsType checks both that each view exists and its type. unbind clears those
 * fields again. ivBack's id comes from the arcface R class and the other three from the app's R
 * class.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.arcface.R;

public class LoginDeviceCodeActivity_ViewBinding implements Unbinder {
    public LoginDeviceCodeActivity target;

    public LoginDeviceCodeActivity_ViewBinding(LoginDeviceCodeActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.tvDeviceCodeTitle = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_device_code_title, "field 'tvDeviceCodeTitle'", TextView.class);
        target.tvDeviceCodeTip = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_device_code_tip, "field 'tvDeviceCodeTip'", TextView.class);
        target.verifycode = Utils.findRequiredViewAsType(source, com.quaralia.workplatform.dzjy.ytggzy.R.id.verifycode, "field 'verifycode'", VerifyCodeView.class);
    }

    @Override
    public void unbind() {
        LoginDeviceCodeActivity target = this.target;
        // target serves as the once-only marker: the first unbind nulls it, so a second call
        // throws here instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvDeviceCodeTitle = null;
        target.tvDeviceCodeTip = null;
        target.verifycode = null;
    }
}
