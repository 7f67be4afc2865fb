/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.SignResultVo;

/**
 * Receives the result of an asynchronous signature, on the main thread.
 */
public interface SignDataCallBack {

    void signDataCallBack(SignResultVo result);
}
