/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.core.MKeySigner;

/**
 * Base of the SDK's signature objects: the signer bound to a slot of the key, and the context, which is also the
 * callback (SignDataCallBack) of the asynchronous signatures.
 */
public class BaseSignature {
    protected Context context;
    protected Object callBack;
    protected MKeySigner signer = new MKeySigner(null);

    public BaseSignature initWithContext(Context context) {
        this.context = context;
        this.callBack = context;
        return this;
    }

    /** Binds the signatures to the key slot certApplyNO (null: the first slot holding a certificate). */
    public BaseSignature bindKey(String certApplyNO) {
        signer = new MKeySigner(certApplyNO);
        return this;
    }

    @Override
    public void finalize() {
    }
}
