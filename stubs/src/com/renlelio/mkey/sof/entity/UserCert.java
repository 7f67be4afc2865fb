/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates held in the key store of the initialised user.
 */
public class UserCert {
    private final List<Cert> certList = new ArrayList<>();

    public List<Cert> getCertList() {
        return certList;
    }

    /**
     * One certificate as the page sees it (serialised to JSON by the caller).
     */
    public static class Cert {
        public String serial;
        public String certApplyNO;
        public String userCN;
        public String algorithm;
        public String certType;
        public String notBefore;
        public String notAfter;

        public String getSerial() {
            return serial;
        }
    }
}
