/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Result of an asymmetric decryption: text data or plain bytes.
 */
public class AsymdencryptResultVo extends ResultVo {
    private String data;
    private byte[] plainData;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPlainData(byte[] plainData) {
        this.plainData = plainData;
    }
}
