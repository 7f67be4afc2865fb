/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.signature;

import android.content.Context;

import com.renlelio.mkey.sof.core.MKeySigner;
import com.renlelio.mkey.sof.entity.SignDataResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;

/**
 * Signatures that check the PIN passed with the data: raw (Base64), PKCS#7 attached ("P7") or detached ("P7De").
 */
public interface SignatureWithPin {

    SignatureWithPin setContext(Context context);

    SignResultVo signData(String origData, String pin);

    SignDataResultVo signFile(String filePath, String pin);

    String signDataByP7(String origData, String pin);

    String signFileByP7(String filePath, String pin);

    String signDataByP7De(String origData, String pin);

    String signFileByP7De(String filePath, String pin);

    SignResultVo signDataWithByte(byte[] origData, String pin);

    String signDataByP7WithByte(byte[] origData, String pin);

    String signDataByP7DeWithByte(byte[] origData, String pin);

    /**
     * Whether signData (raw or PKCS#7, Base64) is a signature of srcData (Base64 or plain text) by the certificate
     * (DER, Base64). A default method: the first commit's SignatureWithPinImpl does not implement it.
     */
    default boolean verifySignedData(String signData, String srcData, String cert) {
        return MKeySigner.verify(signData, srcData, cert);
    }
}
