/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.device;

import com.google.gson.JsonObject;
import com.renlelio.mkey.sof.core.CaClient;
import com.renlelio.mkey.sof.core.MKeyException;
import com.renlelio.mkey.sof.entity.NetResultVo;

import app.sof.constant.NetCode;
import app.sof.util.DebugLog;

/**
 * Client of the certificate server for the device's network steps.
 */
public class NetClient {

    /**
     * Asks the server for its part of a threshold decryption: T2 = T1 ^ d2 with the share registered under
     * thresholdNo. The PIN has been checked by the device and is not sent.
     */
    public NetResultVo requestThresholdDecrypt(String keyId, String certId, String cardNo, String t1, String pin,
            String thresholdNo) {
        JsonObject p = new JsonObject();
        p.addProperty("keyId", keyId);
        p.addProperty("certId", certId);
        p.addProperty("cardNo", cardNo);
        p.addProperty("t1", t1);
        p.addProperty("thresholdNo", thresholdNo);
        try {
            return new NetResultVo(NetCode.NET_SUCCESS.getCode(), CaClient.call("mcertThresholdDecrypt", p).get("t2").getAsString());
        } catch (MKeyException e) {
            DebugLog.log("NetClient", "threshold decryption refused: " + e.getMessage());
            return new NetResultVo(NetCode.NET_FAIL.getCode(), null);
        }
    }
}
