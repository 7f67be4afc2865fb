/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Result of a certificate application, renewal, update or delay.
 */
public class ApplyCertResultVo extends ResultVo {

    public ApplyCertResultVo(int resultCode, String resultDesc) {
        super(resultCode, resultDesc);
    }
}
