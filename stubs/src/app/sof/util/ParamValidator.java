/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.util;

import com.renlelio.mkey.sof.entity.ResultVo;

import java.util.Map;

import app.sof.constant.ResultCode;

/**
 * Checks the arguments of an SDK call.
 */
public class ParamValidator {

    /**
     * SAR_OK when every value is present and not empty, else SAR_UNKNOWN_ERR naming the first empty one.
     */
    public static ResultVo validate(Map<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            if (v == null || v instanceof String && ((String) v).isEmpty() || v instanceof byte[] && ((byte[]) v).length == 0) {
                return new ResultVo(ResultCode.SAR_UNKNOWN_ERR.getCode(), "parameter " + e.getKey() + " is empty");
            }
        }
        return new ResultVo(ResultCode.SAR_OK.getCode(), ResultCode.SAR_OK.getDesc());
    }
}
