/*
 * Declares the certificate-lifecycle contract: generating CSRs, applying for, reapplying,
 * updating, renewing, revoking and extending user and enterprise certificates, plus device
 * binding, whitelist checks and local certificate queries. Most operations return void and report
 * through a callback type specific to the operation. Queries such as listUserCerts,
 * getDefaultCert, getCertSerial and getCertTypeName return their result directly. unbindDevice and
 * registerUser take no callback and return nothing, and verifyEncKey answers with a boolean.
 */
package app.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import java.util.List;

public interface CertOperations {
    public String getCertSerial(String signData);
    public String getCertTypeName(int certType);
    public void bindContext(Context context);
    public void cancelRequest(Long requestId);
    public List<UserCert> listUserCerts();
    public UserCert getDefaultCert();
    public String getAppId();
    public String getDeviceId();
    /**
     * There are three user CSR variants: genUserCsr and genUserCsrDefault take only the user,
     * while genUserCsrWithPin also takes the PIN to set. All three report through
     * GenUserCSRCallBack.
     */
    public void genUserCsr(User user, GenUserCSRCallBack callBack);
    public void genUserCsrDefault(User user, GenUserCSRCallBack callBack);
    public void genUserCsrWithPin(User user, String setPin, GenUserCSRCallBack callBack);
    /**
     * The enterprise CSR variants mirror the user ones, but here the PIN-taking form is
     * genEnterpriseCsr itself. All three share GenEnterpriseCSRCallBack.
     */
    public void genEnterpriseCsr(Enterprise enterprise, String setPin, GenEnterpriseCSRCallBack callback);
    public void genEnterpriseCsrDefault(Enterprise enterprise, GenEnterpriseCSRCallBack callback);
    public void genEnterpriseKeyCsr(Enterprise enterprise, GenEnterpriseCSRCallBack callback);
    /**
     * Only applyUserCert takes a checkCode. applyUserCertByType and applyUserCertSimple have
     * exactly the same parameter list, so a caller can tell them apart only by name.
     */
    public void applyUserCert(User user, String checkCode, int certType, String setPin, ApplyUserCertCallBack callback);
    public void applyUserCertByType(User user, int certType, String setPin, ApplyUserCertCallBack callback);
    public void applyUserCertSimple(User user, int certType, String setPin, ApplyUserCertCallBack callback);
    /**
     * The reapply variants take one checkCode, an old and a new code, or only the old code, and
     * each also needs setPin.
     */
    public void reapplyUserCert(User user, String checkCode, String setPin, ReApplyUserCertCallBack callBack);
    public void reapplyUserCertWithCode(User user, String oldCheckCode, String newCheckCode, String setPin, ReApplyUserCertCallBack callback);
    public void reapplyUserCertWithKey(User user, String oldCheckCode, String setPin, ReApplyUserCertCallBack callback);
    /**
     * updateUserName takes no PIN, while updateUserInfo and updateUserContact do.
     */
    public void updateUserInfo(User user, String setPin, UpdateUserInfoCallBack callBack);
    public void updateUserName(User user, String userName, UpdateUserInfoCallBack callBack);
    public void updateUserContact(User user, String linkTel, String setPin, UpdateUserInfoCallBack callBack);
    /**
     * applyEnterpriseCert and applyEnterpriseCertByCode share one parameter list, and only
     * applyEnterpriseCertExt adds an enterprise password.
     */
    public void applyEnterpriseCert(Enterprise enterprise, int cert_kind, String setPin, ApplyEnterpriseCertCallBack callback);
    public void applyEnterpriseCertByCode(Enterprise enterprise, int cert_kind, String setPin, ApplyEnterpriseCertCallBack callback);
    public void applyEnterpriseCertExt(Enterprise enterprise, String enterprise_pwd, int cert_kind, String setPin, ApplyEnterpriseCertCallBack callback);
    public void reapplyEnterpriseCert(Enterprise enterprise, String newEntPwd, String newCheckCode, String newLegalIDCode, ReApplyEnterpriseCertCallBack callback);
    public void reapplyEnterpriseCertSimple(Enterprise enterprise, String newEntPwd, String newLegalIDCode, ReApplyEnterpriseCertCallBack callback);
    public void reapplyEnterpriseCertWithKey(Enterprise enterprise, String oldCheckCode, String setPin, ReApplyEnterpriseCertCallBack callback);
    /**
     * Each enterprise update takes newEntPwd, and only updateEnterpriseContact adds a phone
     * number.
     */
    public void updateEnterpriseInfo(Enterprise enterprise, String newEntPwd, UpdateEntInfoCallBack callback);
    public void updateEnterpriseContact(Enterprise enterprise, String newEntPwd, String linkTel, UpdateEntInfoCallBack callback);
    public void updateEnterpriseName(Enterprise enterprise, String newEntPwd, UpdateEntInfoCallBack callback);
    /**
     * updateCertStatus takes cert_id as a long, while updateCert, renewCert, revokeCert and
     * delayCert take an int. An id above 2147483647 can therefore be passed only to
     * updateCertStatus.
     */
    public void updateCertStatus(long cert_id, String newEntPwd, UpdateCertStatusCallBack callback);
    public void updateCert(int cert_id, String newEntPwd, String setPin, UpdateCertCallBack callback);
    public void renewCert(int cert_id, String setPin, UpdateCertCallBack callback);
    public void revokeCert(int cert_id, String setPin, UpdateCertCallBack callback);
    public void delayCert(int cert_id, String setPin, DelayCertCallBack callback);
    /**
     * keyId is a boxed Long. The method returns void and takes no callback, so this signature
     * gives the caller no outcome.
     */
    public void unbindDevice(String app_id, String new_device_id,String check_code, Long keyId);
    public void checkWhiteList(Context context, CheckWhiteListCallBack callBack);
    /**
     * This signature mixes the boxed Long fields user_type and certType with the primitives
     * delay_time and isC1. Like unbindDevice, it reports nothing back.
     */
    public void registerUser(String attach, String cert_serial, String username, String user_company, String user_idcard, String user_mail, Long user_type, String user_tel, Long certType, String appId, int delay_time, boolean isC1);
    /**
     * Unlike most operations here, this answers synchronously with a boolean.
     */
    public boolean verifyEncKey(String certSerial, String setPin, EncKeyInfo enckeyinfo, String time);
}
