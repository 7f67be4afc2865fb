/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.device;

import com.renlelio.mkey.sof.core.MKeyCrypto;

/**
 * Reads X.509 certificates.
 */
public class CertParser {

    /** The certificate (DER); its public key is null when the bytes are no certificate. */
    public Parsed parse(byte[] der) {
        try {
            return new Parsed(MKeyCrypto.b64(MKeyCrypto.certificate(MKeyCrypto.b64(der)).getPublicKey().getEncoded()));
        } catch (Exception e) {
            return new Parsed(null);
        }
    }

    /** A parsed certificate. */
    public static class Parsed {
        private final String publicKey;

        Parsed(String publicKey) {
            this.publicKey = publicKey;
        }

        /** The SubjectPublicKeyInfo, Base64. */
        public String getPublicKey() {
            return publicKey;
        }
    }
}
