package com.quaralia.app.bzt.util;

import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import app.sof.core.sdk.cert.KeyPairSession;

/**
 * Certificate SDK objects shared between MainActivity and the mobile-shield JS API.
 */
public class CertUitl {
    /**
     * The initialised SDK entry (set by MainActivity).
     */
    public static MKeyWithPin mKeyWithoutPinCache;
    /**
     * The certificate session the page asked for last (getCertOperInstance).
     */
    public static CertOperWithoutPin certOperWithoutPin;
    /**
     * The signer the page asked for last (getSignatureInstance).
     */
    public static SignatureWithPin signatureWithPin;
    /**
     * The key-pair session the page asked for last (getAsymmetricInstance).
     */
    public static KeyPairSession asymmetricWithPin;
    /**
     * The PIN entered last.
     */
    public static String pin;
}
