/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;

/**
 * Receives the result of a private-key decryption.
 */
public interface PriKeyDecryptCallBack {

    void priKeyDecryptCallBack(AsymdencryptResultVo result);
}
