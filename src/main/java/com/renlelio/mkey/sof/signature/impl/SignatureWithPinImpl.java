/*
 * Synchronous PIN-protected signing that forwards each data or byte-array request to the inherited
 * signer and returns its result. The P7 variants return only the signature string read from the
 * signer's result object. The file variants do no signing and return null or an empty string.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignDataResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

/**
 * 有PIN码签名函数实现功能的实现类
 *
 * 该类主要用于对原文数据进行签名，并输出的签名的结果；
 * 签名需要用户输入正确的密码锁PIN码才可使用;
 * 
 */
public class SignatureWithPinImpl extends BaseSignature implements SignatureWithPin{

    /**
     * Set to this in the constructor; setupWithContext returns it, so both context setters hand
     * back this same instance for chaining.
     */
    public SignatureWithPinImpl self;

    public SignatureWithPinImpl() {
        this.self = this;
    }

    @Override
    public BaseSignature initWithContext(Context context) {
        return setupWithContext(context);
    }

    public SignatureWithPinImpl setupWithContext(Context context) {
        super.initWithContext(context);
        return self;
    }

    @Override
    public void finalize() {
        super.finalize();
    }


    @Override
    public SignatureWithPin setContext(Context context) {
        return setupWithContext(context);
    }

    @Override
    public SignResultVo signData(String origData, String pin) {
        return signer.signWithPin(origData, pin);
    }
    
    @Override
    public SignDataResultVo signFile(String filePath, String pin) {
        return null;
    }

    @Override
    public String signDataByP7(String origData, String pin) {
        // getSignData is called directly on the signer's result, so the signer must return a
        // non-null object for these P7 calls.
        return signer.signP7WithPin(origData,pin).getSignData();
    }
    
    @Override
    public String signFileByP7(String filePath, String pin) {
        return "";
    }

    @Override
    public String signDataByP7De(String origData, String pin) {
        return signer.signP7DeWithPin(origData,pin).getSignData();
    }
    
    @Override
    public String signFileByP7De(String filePath, String pin) {
        return "";
    }

    @Override
    public SignResultVo signDataWithByte(byte[] origData, String pin) {
        return signer.signBytesWithPin(origData, pin);
    }

    @Override
    public String signDataByP7WithByte(byte[] origData, String pin) {
        return signer.signBytesP7WithPin(origData, pin).getSignData();
    }

    @Override
    public String signDataByP7DeWithByte(byte[] origData, String pin) {
        return signer.signBytesP7DeWithPin(origData,pin).getSignData();
    }
    
}
