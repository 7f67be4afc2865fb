/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.core;

import app.sof.constant.ResultCode;

/**
 * A failed SDK step: the result code and text the caller reports.
 */
public class MKeyException extends Exception {
    private static final long serialVersionUID = 1L;
    public final int code;

    public MKeyException(ResultCode code) {
        this(code.getCode(), code.getDesc());
    }

    public MKeyException(int code, String desc) {
        super(desc);
        this.code = code;
    }
}
