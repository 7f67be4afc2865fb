/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * Receives the result of a change of the enterprise's data at the certificate authority.
 */
public interface UpdateEntInfoCallBack {

    void updateEntInfoCallBack(ResultVo result);
}
