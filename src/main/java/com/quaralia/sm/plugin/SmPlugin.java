/*
 * Registers itself with CcimBridge as the "sm" provider and answers its encryption requests.
 * invoke turns down anything other than operation/encryptSM2 with non-empty plaintext. Otherwise
 * it builds the SM2 curve domain, decodes the public key from a string resource, encrypts the
 * UTF-8 bytes and returns Base64 text under "result". The callback is called once: onFailure for a
 * bad request or for any exception during key decoding or encryption, onResponse otherwise.
 */
package com.quaralia.sm.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import core.net.ResponseCallback;
import frame.base.plugin.core.PluginBase;
import im.bridge.CcimBridge;

/**
 * Plugin "sm" (Chinese national cryptography), listed in array plugin_provider: provider action
 * {@code sm.provider.operation} m=encryptSM2 {plaintext} -> {result}: SM2 (curve sm2p256v1, C1C3C2)
 * to the server's public key (string sm2_public_key, uncompressed point in hex), Base64.
 */
public class SmPlugin extends PluginBase implements CcimBridge.Provider {
    /**
     * One shared generator serves every call; SM2 draws a fresh ephemeral key per encryption, so
     * the same plaintext gives different ciphertexts.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void onCreate() {
        super.onCreate();
        CcimBridge.getInstance().register("sm", "provider", this);
    }

    @Override
    public void invoke(Context context, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String plaintext = params.get("plaintext");
        if (!"operation".equals(action) || !"encryptSM2".equals(params.get("method")) || TextUtils.isEmpty(plaintext)) {
            // Empty plaintext also counts as a failure, so a caller never gets an encryption of
            // nothing.
            callback.onFailure(-1, "sm.provider." + action + ": nothing to encrypt", null);
            return;
        }
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        // The domain is assembled from the named curve's curve, generator, order and cofactor,
        // which the public key parameters require.
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        byte[] data = plaintext.getBytes(StandardCharsets.UTF_8);
        JsonObject result = new JsonObject();
        try {
            ECPublicKeyParameters key = new ECPublicKeyParameters(
                    curve.getCurve().decodePoint(Hex.decode(context.getString(R.string.sm2_public_key))), domain);
            // C1C3C2 orders the output as ephemeral point, SM3 hash, then ciphertext; the
            // receiving side must expect the same order.
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // true selects encryption; the random source supplies the ephemeral key.
            engine.init(true, new ParametersWithRandom(key, RANDOM));
            result.addProperty("result", Base64.toBase64String(engine.processBlock(data, 0, data.length)));
        } catch (Exception e) {
            callback.onFailure(-1, "sm.provider.operation: " + e.getMessage(), null);
            return;
        }
        // Reached only when key decoding and encryption both succeeded.
        callback.onResponse(result);
    }
}
