/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.device;

import com.renlelio.mkey.sof.core.MKeyStore;
import com.renlelio.mkey.sof.entity.AppInfo;

/**
 * The key's records by slot (certId = certApplyNO): the threshold number and the PIN kept for an application.
 */
public class PinDao {

    public Threshold queryThreshold(String certId, String tokenId) {
        MKeyStore store = MKeyStore.current();
        MKeyStore.Entry e = store == null ? null : store.certified(certId);
        return new Threshold(e == null ? null : e.thresholdNo);
    }

    public AppInfo loadAppInfo(String certId) {
        AppInfo info = new AppInfo();
        info.setCertId(certId);
        MKeyStore store = MKeyStore.current();
        info.setPin(store == null ? null : store.appPin(certId));
        return info;
    }

    public void saveAppInfo(AppInfo info) {
        MKeyStore store = MKeyStore.current();
        if (store != null) {
            store.setAppPin(info.getCertId(), info.getPin());
        }
    }

    /** The server's number of the threshold share of a slot's encryption key. */
    public static class Threshold {
        private final String thresholdNo;

        Threshold(String thresholdNo) {
            this.thresholdNo = thresholdNo;
        }

        public String getThresholdNo() {
            return thresholdNo;
        }
    }
}
