/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * Receives a personal certificate request (PKCS#10, Base64) or the error.
 */
public interface GenUserCSRCallBack {

    void genUserCSRCallBack(ResultVo result, String csr);
}
