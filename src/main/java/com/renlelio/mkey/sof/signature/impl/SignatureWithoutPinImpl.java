/*
 * Asynchronous PIN-free signing that passes each data or byte-array request to the signer's
 * non-Alt async methods and returns immediately, with results going to the inherited callBack. The
 * file methods are empty, so they start nothing and never call back. Both context setters run
 * setupWithContext, which performs the base setup and returns this.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

/**
 * 无PIN码签名函数实现功能的实现类
 * <p>
 * 该类主要用于对原文数据进行签名，并输出的签名的结果；签名只需要当前处于登录状态，不需要输入密码锁PIN码即可使用;
 * 
 */
public class SignatureWithoutPinImpl extends BaseSignature implements SignatureWithoutPin{

    public SignatureWithoutPinImpl() {}

    @Override
    public BaseSignature initWithContext(Context context) {
        return setupWithContext(context);
    }

    public SignatureWithoutPinImpl setupWithContext(Context context) {
        super.initWithContext(context);
        return this;
    }

    @Override
    public void finalize() {
        super.finalize();
    }


    @Override
    public SignatureWithoutPin setContext(Context context) {
        return setupWithContext(context);
    }

    @Override
    public void signData(String origData) {
        // The cast requires callBack to be a SignDataCallBack when signing starts; another type
        // throws ClassCastException, while null is passed through as null.
        signer.signAsync(origData, (SignDataCallBack) callBack);
    }

    @Override
    public void signFile(String filePath) {
    }

    @Override
    public void signDataByP7(String origData) {
        signer.signP7Async(origData, (SignDataCallBack) callBack);
    }

    @Override
    public void signFileByP7(String filePath) {
    }

    @Override
    public void signDataByP7De(String origData) {
        signer.signP7DeAsync(origData, (SignDataCallBack) callBack);
    }

    @Override
    public void signFileByP7De(String filePath) {
    }
    
    @Override
    public void signDataWithByte(byte[] origData) {
        signer.signBytesAsync(origData,(SignDataCallBack) callBack);
    }

    @Override
    public void signDataByP7WithByte(byte[] origData) {
        signer.signBytesP7Async(origData, (SignDataCallBack) callBack);
    }

    @Override
    public void signDataByP7DeWithByte(byte[] origData) {
        signer.signBytesP7DeAsync(origData, (SignDataCallBack) callBack);
    }

}
