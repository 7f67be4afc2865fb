/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.signature;

import android.content.Context;

/**
 * Signatures with the key unlocked by the PIN verified last; results go to the SignDataCallBack given as context.
 */
public interface SignatureWithoutPin {

    SignatureWithoutPin setContext(Context context);

    void signData(String origData);

    void signFile(String filePath);

    void signDataByP7(String origData);

    void signFileByP7(String filePath);

    void signDataByP7De(String origData);

    void signFileByP7De(String filePath);

    void signDataWithByte(byte[] origData);

    void signDataByP7WithByte(byte[] origData);

    void signDataByP7DeWithByte(byte[] origData);
}
