/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * Receives whether a phone number is on the certificate authority's white list (code 0: it is).
 */
public interface CheckWhiteListCallBack {

    void checkWhiteListCallBack(ResultVo result);
}
