/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Receives the result of an asynchronous SDK call; the SDK calls it on the context it was given.
 */
public interface ApplyEnterpriseCertCallBack {

    void applyEnterpriseCertCallBack(ApplyCertResultVo result);
}
