/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * Receives the result of a status change (revocation) of a certificate.
 */
public interface UpdateCertStatusCallBack {

    void updateCertStatusCallBack(ResultVo result);
}
