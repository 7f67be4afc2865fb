/*
 * Bridges calls from a web page to a certificate SDK: each public method reads its inputs from the
 * request JSON in param, calls one of the shared static objects held by CertUitl, and reports the
 * outcome through callback. The get*Instance methods must run first, because they fill the static
 * CertUitl slots (asymmetricWithPin, signatureWithPin, certOperWithoutPin) that the decrypt,
 * encrypt, sign, export and apply methods then use. Certificate requests (apply, reapply, update,
 * delay) register the callback with MainActivity and start the SDK call with
 * MainActivity.currentActivity as context, sending no reply on their own success path. A PIN can
 * be cached in CertUitl.pin in encrypted form and read back decrypted.
 */
package com.quaralia.app.bzt.util;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.quaralia.app.view.MainActivity;
import com.quaralia.ejs.jsbridge.Callback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.sof.core.sdk.cert.KeyPairSession;
import core.config.AppConfig;
import core.util.common.ColorUtils;
import core.util.common.UserSession;
import lib.frame.core.utils.crypto.AesUtil;
import app.ejs.fragment.EjsFragmentHost;
import frame.base.security.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one request's context (web view, JSON parameters, reply callback); every method answers
 * through callback, and most also read or replace static state in CertUitl, so results depend on
 * which instance methods ran before.
 */
public class MobileshieldSDKUtil {
    /** The PIN of the certificate request on its way, kept in memory until MainActivity takes it. */
    public static String temporarycache = "";

    public EjsFragmentHost ejsCardView;
    /**
     * Most SDK calls take their Android context from this view; the certificate request methods
     * use MainActivity.currentActivity instead.
     */
    public WebView wv;
    /**
     * Request arguments from the page; read with optString, which yields an empty string for
     * absent keys, so the empty string means absent throughout.
     */
    public JSONObject param;
    /**
     * Reply channel to the page; apply(0, desc, bundle) carries SDK error codes in the bundle
     * under "code".
     */
    public final Callback callback;
    /**
     * Key used by AesUtil to encrypt the PIN stored in CertUitl.pin and to decrypt it in
     * getPinCacheStatus; both sides must use the same value or the read-back fails.
     */
    public String AESKEY = "";


    public MobileshieldSDKUtil(EjsFragmentHost ejsCardView, WebView wv, JSONObject param, Callback callback) {
        this.ejsCardView = ejsCardView;
        this.wv = wv;
        this.param = param;
        this.callback = callback;
    }

    /**
     * 获取证书列表
     */
    public void getCertList(){

        // Reads the certificate list via the shared mKeyWithoutPinCache object; a null result is
        // answered as success with an empty "data" so the page still gets a reply.
        UserCert userCert = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext())
                .getUserList();

        if (userCert != null) {
            JsonObject temp = new JsonObject();
            Gson gson = new Gson();
            // The list is serialised by Gson to a JSON string and stored as a string property, so
            // the page receives JSON text inside "data" and must parse it a second time.
            temp.addProperty("data", gson.toJson(userCert.getCertList()));
            callback.applySuccess(temp);
        } else {
            JsonObject temp = new JsonObject();
            temp.addProperty("data", "");
            callback.applySuccess(temp);
        }
    }


    /**
     * 获取证书信息
     */
    public void getCertInfo(){

        JsonObject obj = new JsonObject();
        // Position in this array fixes the info index requested below: index i asks getCertInfo(i
        // + 1), so "version" uses 1 and "serial" (position 2) uses 3.
        String[] str = {"version","subject_CN","serial","issuer_C","issuer_O","issuer_OU",
                "issuer_ST","issuer_CN","issuer_L","issuer_Email","notBeforeTime","notAfterTime",
                "subject_C","subject_O","subject_OU","subject_ST","","subject_L","subject_Email"};

        for (int i = 0; i < str.length; i++) {
            String s = str[i];
            // Each call goes through certOperWithoutPin, which getCertOperInstance must have set
            // beforehand; all results are collected into one object and sent once after the loop.
            obj.addProperty(s,CertUitl.certOperWithoutPin.setContext(wv.getContext()).getCertInfo(i+1));

        }
        callback.applySuccess(obj);
    }

    /**
     * 获取证书序列号列表
     */
    public void getSerialList(){
        UserCert userCert = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext())
                .getUserList();
        // Serials are joined with a trailing comma after each one, so certificates "A" and "B"
        // give "A,B,"; a non-null holder with an empty list yields "".
        String json = "";
        if (userCert != null) {
            for (int i = 0; i < userCert.getCertList().size(); i++) {
                json += userCert.getCertList().get(i).getSerial() + ",";
            }
            JsonObject temp = new JsonObject();
            temp.addProperty("data", json);
            callback.applySuccess(temp);
        } else {
            JsonObject temp = new JsonObject();
            temp.addProperty("data", "");
            callback.applySuccess(temp);
        }
    }

    /**
     * 导出加密证书
     */
    public void exportExChangeUserCert(){
        // Exports through certOperWithoutPin, so getCertOperInstance must have run; whatever the
        // SDK returns is sent as "Cert", with no separate failure branch.
        String cert = CertUitl.certOperWithoutPin
                .setContext(wv.getContext())
                .exportExChangeUserCert();
        JsonObject temp = new JsonObject();
        temp.addProperty("Cert", cert);
        callback.applySuccess(temp);
    }

    /**
     * 导出签名证书
     */
    public void exportUserCert(){
        // Same pattern as exportExChangeUserCert but for the signing certificate; the result goes
        // back under the same "Cert" key.
        String cert1 = CertUitl.certOperWithoutPin
                .setContext(wv.getContext())
                .exportUserCert();
        JsonObject temp = new JsonObject();
        temp.addProperty("Cert", cert1);
        callback.applySuccess(temp);
    }

    /**
     *企业证书申请
     */
    public void applyEnterpriseCert(){
        String pin = param.optString("pin");
        // The PIN is parked in the static cache before the request starts, so it is in place when
        // MainActivity handles the result.
        temporarycache = pin;
        // month must be an integer string; an absent or non-numeric value makes parseInt throw
        // here, before the callback is registered.
        int certType = Integer.parseInt(param.optString("month"));
        String entName = param.optString("");
        String entCreditCode = param.optString("entCreditCode");
        String entRegNo = param.optString("");
        String entOrgCode = param.optString("entOrgCode");
        String entTINNo = param.optString("");
        String province = param.optString("province");
        String city = param.optString("city");
        String country = param.optString("country");
        String zipCode = param.optString("zipCode");
        String email = param.optString("email");
        String fax = param.optString("");
        String contactMan = param.optString("contactMan");
        String contactCardType = param.optString("contactCardType");
        String contactCardNo = param.optString("contactCardNo");
        String contactGender = param.optString("contactGender");
        String contactEmail = param.optString("contactEmail");
        String contactMoblie = param.optString("contactMoblie");
        String contactAddress = param.optString("contactAddress");
        String contactZipCode = param.optString("contactZipCode");
        String contactProvince = param.optString("contactProvince");
        String contactCity = param.optString("contactCity");
        String contactUnit = param.optString("contactUnit");
        String contactOrg = param.optString("contactOrg");
        // Stays null when the key is absent, so the SDK receives null rather than an empty string
        // in that case.
        String parameter =  null;
        if (param.has("parameter")) {
            parameter = param.optString("parameter");

        }

        // Only non-empty inputs are copied into the Enterprise, leaving unset fields at their
        // defaults; the two numeric fields are parsed with parseInt and throw on non-numeric text.
        Enterprise enterprise = new Enterprise();
        if(!"".equals(contactCardType)){

            enterprise.setContactCardType(Integer.parseInt(contactCardType));
        }
        if(!"".equals(contactGender)){

            enterprise.setContactGender(Integer.parseInt(contactGender));
        }
        if(!"".equals(city)){

            enterprise.setCity(city);
        }
        if(!"".equals(contactAddress)){

            enterprise.setContactAddress(contactAddress);
        }
        if(!"".equals(contactCardNo)){

            enterprise.setContactCardNo(contactCardNo);
        }
        if(!"".equals(contactCity)){

            enterprise.setContactCity(contactCity);
        }
        if(!"".equals(contactEmail)){

            enterprise.setContactEmail(contactEmail);
        }
        if(!"".equals(contactMan)){

            enterprise.setContactMan(contactMan);
        }
        if(!"".equals(contactMoblie)){

            enterprise.setContactMoblie(contactMoblie);
        }
        if(!"".equals(contactOrg)){

            enterprise.setContactOrg(contactOrg);
        }
        if(!"".equals(contactProvince)){

            enterprise.setContactProvince(contactProvince);
        }
        if(!"".equals(contactUnit)){

            enterprise.setContactUnit(contactUnit);
        }
        if(!"".equals(contactZipCode)){

            enterprise.setContactZipCode(contactZipCode);
        }
        if(!"".equals(country)){

            enterprise.setCountry(country);
        }
        if(!"".equals(email)){

            enterprise.setEmail(email);
        }
        if(!"".equals(entCreditCode)){

            enterprise.setEntCreditCode(entCreditCode);
        }
        if(!"".equals(entName)){

            enterprise.setEntName(entName);
        }
        if(!"".equals(entOrgCode)){

            enterprise.setEntOrgCode(entOrgCode);
        }
        if(!"".equals(entRegNo)){

            enterprise.setEntRegNo(entRegNo);
        }
        if(!"".equals(entTINNo)){

            enterprise.setEntTINNo(entTINNo);
        }
        if(!"".equals(fax)){

            enterprise.setFax(fax);
        }
        if(!"".equals(province)){

            enterprise.setProvince(province);
        }
        if(!"".equals(zipCode)){

            enterprise.setZipCode(zipCode);
        }
        // The callback is handed to MainActivity before the SDK call, so the outcome is reported
        // from there; this method sends no reply itself.
        MainActivity.setCertCallback(callback);
        CertUitl.certOperWithoutPin
                .setContext(MainActivity.currentActivity)
                .applyEnterpriseCert(enterprise,pin,certType,parameter);
    }

    /**
     * 重新申请企业证书
     */
    public void reApplyEnterpriseCert(){

        // Builds the same Enterprise as applyEnterpriseCert from the same keys, but takes the
        // existing certificate's serial from "certSerial" instead of a month count.
        String pin = param.optString("pin");
        temporarycache = pin;
        String certSerial = param.optString("certSerial");
        String entName = param.optString("");
        String entCreditCode = param.optString("entCreditCode");
        String entRegNo = param.optString("");
        String entOrgCode = param.optString("entOrgCode");
        String entTINNo = param.optString("");
        String province = param.optString("province");
        String city = param.optString("city");
        String country = param.optString("country");
        String zipCode = param.optString("zipCode");
        String email = param.optString("email");
        String fax = param.optString("");
        String contactMan = param.optString("contactMan");
        String contactCardType = param.optString("contactCardType");
        String contactCardNo = param.optString("contactCardNo");
        String contactGender = param.optString("contactGender");
        String contactEmail = param.optString("contactEmail");
        String contactMoblie = param.optString("contactMoblie");
        String contactAddress = param.optString("contactAddress");
        String contactZipCode = param.optString("contactZipCode");
        String contactProvince = param.optString("contactProvince");
        String contactCity = param.optString("contactCity");
        String contactUnit = param.optString("contactUnit");
        String contactOrg = param.optString("contactOrg");
        String parameter =  null;
        if (param.has("parameter")) {
            parameter = param.optString("parameter");
        }

        // Field copying mirrors applyEnterpriseCert: empty strings are skipped and contactCardType
        // and contactGender must be numeric when present.
        Enterprise enterprise = new Enterprise();
        if(!"".equals(contactCardType)){

            enterprise.setContactCardType(Integer.parseInt(contactCardType));
        }
        if(!"".equals(contactGender)){

            enterprise.setContactGender(Integer.parseInt(contactGender));
        }
        if(!"".equals(city)){

            enterprise.setCity(city);
        }
        if(!"".equals(contactAddress)){

            enterprise.setContactAddress(contactAddress);
        }
        if(!"".equals(contactCardNo)){

            enterprise.setContactCardNo(contactCardNo);
        }
        if(!"".equals(contactCity)){

            enterprise.setContactCity(contactCity);
        }
        if(!"".equals(contactEmail)){

            enterprise.setContactEmail(contactEmail);
        }
        if(!"".equals(contactMan)){

            enterprise.setContactMan(contactMan);
        }
        if(!"".equals(contactMoblie)){

            enterprise.setContactMoblie(contactMoblie);
        }
        if(!"".equals(contactOrg)){

            enterprise.setContactOrg(contactOrg);
        }
        if(!"".equals(contactProvince)){

            enterprise.setContactProvince(contactProvince);
        }
        if(!"".equals(contactUnit)){

            enterprise.setContactUnit(contactUnit);
        }
        if(!"".equals(contactZipCode)){

            enterprise.setContactZipCode(contactZipCode);
        }
        if(!"".equals(country)){

            enterprise.setCountry(country);
        }
        if(!"".equals(email)){

            enterprise.setEmail(email);
        }
        if(!"".equals(entCreditCode)){

            enterprise.setEntCreditCode(entCreditCode);
        }
        if(!"".equals(entName)){

            enterprise.setEntName(entName);
        }
        if(!"".equals(entOrgCode)){

            enterprise.setEntOrgCode(entOrgCode);
        }
        if(!"".equals(entRegNo)){

            enterprise.setEntRegNo(entRegNo);
        }
        if(!"".equals(entTINNo)){

            enterprise.setEntTINNo(entTINNo);
        }
        if(!"".equals(fax)){

            enterprise.setFax(fax);
        }
        if(!"".equals(province)){

            enterprise.setProvince(province);
        }
        if(!"".equals(zipCode)){

            enterprise.setZipCode(zipCode);
        }

        // Registration with MainActivity precedes the call for the same reason as in
        // applyEnterpriseCert; the reply comes through MainActivity.
        MainActivity.setCertCallback(callback);
        CertUitl.certOperWithoutPin
                .setContext(MainActivity.currentActivity)
                .reApplyEnterpriseCert(enterprise, pin, certSerial, parameter);
    }

    /**
     *更新证书
     */
    public void updateCert(){
        String pin = param.optString("pin");
        temporarycache = pin;
        // Unlike the apply methods, month is converted with ColorUtils.parseInt rather than
        // Integer.parseInt.
        int certType = ColorUtils.parseInt(param.optString("month"));
        String parameter =  null;
        if (param.has("parameter")) {
            parameter = param.optString("parameter");

        }

        // The PIN was cached above and the callback registered here, both before the SDK call that
        // reports back through MainActivity.
        MainActivity.setCertCallback(callback);
        CertUitl.certOperWithoutPin
                .setContext(MainActivity.currentActivity)
                .updateCert(pin,certType,parameter);
    }

    /**
     *延期证书
     */
    public void delayCert(){
        String month  = param.optString("month");
        // parameter is read unconditionally, so an absent key gives an empty string here rather
        // than the null the other request methods pass.
        String parameter = param.optString("parameter");
        // month must be an integer string; parseInt throws otherwise, and no PIN is cached by this
        // method.
        int certType = Integer.parseInt(month);
        MainActivity.setCertCallback(callback);
        CertUitl.certOperWithoutPin
                .setContext(MainActivity.currentActivity)
                .delayCert(certType, parameter);
    }

    /**
     *个人证书申请
     */
    public void applyUserCert(){
        // Parsed first, so a missing or non-numeric month throws before the PIN is cached.
        int certType = Integer.parseInt(param.optString("month"));
        String UserPin = param.optString("pin");
        temporarycache = UserPin;
        String pin = UserPin;
        String userName = param.optString("userName");
        String cardType = param.optString("cardType");
        String cardNo = param.optString("cardNo");
        String mobile = param.optString("mobile");
        String address = param.optString("address");
        String zipcode = param.optString("zipcode");
        String email = param.optString("email");
        String gender = param.optString("gender");
        String province = param.optString("province");
        String city = param.optString("city");
        String unit = param.optString("unit");
        String country = param.optString("country");
        String org = param.optString("org");
        String parameter = null;

        if (param.has("parameter")) {
            parameter = param.optString("parameter");
        }


        User user = new User();

        // A user name is required: without one the page gets applyFail and the method returns
        // before any callback registration or SDK call.
        if(!TextUtils.equals(userName, "")){

            user.setUserName(userName);
        }else {

            callback.applyFail("没有用户姓名");
            return;
        }

        // cardType is set only when it is non-empty and occurs as a substring of the digit string;
        // contains matches substrings, so multi-digit values that appear in it also pass and are
        // parsed whole.
        if(!TextUtils.equals(cardType, "")&&"1234569".contains(cardType)){

            user.setCardType(Integer.parseInt(cardType));
        }
        if(!TextUtils.equals(cardNo, "")){

            user.setCardNo(cardNo);
        }
        if(!TextUtils.equals(mobile, "")){

            user.setMobile(mobile);
        }
        if(!TextUtils.equals(address, "")){

            user.setAddress(address);
        }
        if(!TextUtils.equals(zipcode, "")){

            user.setZipcode(zipcode);
        }
        if(!TextUtils.equals(email, "")){

            user.setEmail(email);
        }
        // gender follows the same substring rule against its shorter digit string before being
        // parsed.
        if(!TextUtils.equals(gender, "")&&"12".contains(gender)){

            user.setGender(Integer.parseInt(gender));
        }

        if(!TextUtils.equals(province, "")){

            user.setProvince(province);
        }
        if(!TextUtils.equals(city, "")){

            user.setCity(city);
        }
        if(!TextUtils.equals(unit, "")){

            user.setUnit(unit);
        }
        if(!TextUtils.equals(country, "")){

            user.setCountry(country);
        }
        if(!TextUtils.equals(org, "")){

            user.setOrg(org);
        }
        // Registration with MainActivity comes before the SDK call so the later result can reach
        // this page's callback.
        MainActivity.setCertCallback(callback);
        CertUitl.certOperWithoutPin
                .setContext(MainActivity.currentActivity)
                .applyUserCert(user, pin, certType,parameter);
    }

    /**
     * 重新申请个人证书
     */
    public void reaApplyUserCert(){
        // Same inputs and validation as applyUserCert, except the existing certificate's serial
        // replaces the month count.
        String certSerial = param.optString("certSerial");
        String UserPin = param.optString("pin");
        temporarycache = UserPin;
        String userName = param.optString("userName");
        String cardType = param.optString("cardType");
        String cardNo = param.optString("cardNo");
        String mobile = param.optString("mobile");
        String address = param.optString("address");
        String zipcode = param.optString("zipcode");
        String email = param.optString("email");
        String gender = param.optString("gender");
        String province = param.optString("province");
        String city = param.optString("city");
        String unit = param.optString("unit");
        String country = param.optString("country");
        String org = param.optString("org");
        String parameter =  null;
        if (param.has("parameter")) {
            parameter = param.optString("parameter");

        }

        User user = new User();

        // The same user-name requirement applies: an empty name fails and returns before the PIN
        // is used.
        if(!TextUtils.equals(userName, "")){

            user.setUserName(userName);
        }else {

            callback.applyFail("没有用户姓名");
            return;
        }

        // Substring checks for cardType and gender are identical to those in applyUserCert.
        if(!TextUtils.equals(cardType, "")&&"1234569".contains(cardType)){

            user.setCardType(Integer.parseInt(cardType));
        }
        if(!TextUtils.equals(cardNo, "")){

            user.setCardNo(cardNo);
        }
        if(!TextUtils.equals(mobile, "")){

            user.setMobile(mobile);
        }
        if(!TextUtils.equals(address, "")){

            user.setAddress(address);
        }
        if(!TextUtils.equals(zipcode, "")){

            user.setZipcode(zipcode);
        }
        if(!TextUtils.equals(email, "")){

            user.setEmail(email);
        }
        if(!TextUtils.equals(gender, "")&&"12".contains(gender)){

            user.setGender(Integer.parseInt(gender));
        }

        if(!TextUtils.equals(province, "")){

            user.setProvince(province);
        }
        if(!TextUtils.equals(city, "")){

            user.setCity(city);
        }
        if(!TextUtils.equals(unit, "")){

            user.setUnit(unit);
        }
        if(!TextUtils.equals(country, "")){

            user.setCountry(country);
        }
        if(!TextUtils.equals(org, "")){

            user.setOrg(org);
        }
        // The cached PIN is passed straight to the SDK along with the serial.
        MainActivity.setCertCallback(callback);
        CertUitl.certOperWithoutPin
                .setContext(MainActivity.currentActivity)
                .reApplyUserCert(user, UserPin, certSerial, parameter);

    }

    /**
     * 获取PIN缓存状态
     */
    public void getPinCacheStatus(){

        // Normalises a null cache to empty so both branches below can compare against an empty
        // string.
        if(CertUitl.pin == null){
            CertUitl.pin = "";
        }
        String pin = CertUitl.pin;

        // An empty cache reports isCache "0" with an empty pin; otherwise the stored encrypted
        // value is decrypted with AESKEY and returned with isCache "1".
        if("".equals(pin)) {
            JsonObject temp = new JsonObject();
            temp.addProperty("pin", "");
            temp.addProperty("isCache", "0");
            callback.applySuccess(temp);
        }else{

            JsonObject temp = new JsonObject();
            temp.addProperty("pin", AesUtil.decrypt(AESKEY,pin));
            temp.addProperty("isCache", "1");
            callback.applySuccess(temp);
        }
    }

    public void setPinCacheStatus(){
        String pin = param.optString("pin");


        String status = param.optString("isCache");

        // isCache "1" stores the PIN encrypted and fails on an empty PIN; any other status, absent
        // included, clears the cache and reports success.
        if("1".equals(status)){
            if("".equals(pin)) {
                callback.applyFail("");
            }else{
                CertUitl.pin = AesUtil.encrypt(AESKEY,param.optString("pin"));
                callback.applySuccess();
            }
        }else{
            CertUitl.pin = "";
            callback.applySuccess();
        }
    }

    /**
     * 签名
     */
    public void signData(){

        // inputData is expected as Base64 text; the decoded bytes are what gets signed.
        String strSrcData = param.optString("inputData");
        String pin = param.optString("pin");

        byte[] byteSrcData;
        SignResultVo signResultVo;

        try {
            //签名
            byteSrcData = Base64.decode(strSrcData, 2);//Base64 解码

            // Uses the signature object stored by getSignatureInstance, so that method must run
            // first.
            signResultVo = CertUitl.signatureWithPin
                    .setContext(wv.getContext())
                    .signDataWithByte(byteSrcData, pin);

        }catch (Exception e){
            callback.applyFail("ERROR BASE64");
            return;
        }

        // Result code 0 means success and the signature goes back as "signData"; any other code is
        // passed to the page in the bundle along with the SDK's description.
        if (signResultVo.getResultCode() == 0) {
           String strSignedData = signResultVo.getSignData();

            JsonObject temp = new JsonObject();
            temp.addProperty("signData", strSignedData);
            callback.applySuccess(temp);
        } else {
            Map<String, String> bundle = new HashMap<>();
            bundle.put("code", signResultVo.getResultCode() + "");
            callback.apply(0, signResultVo.getResultDesc(), bundle);
        }

        //验证签名
        CertUitl.signatureWithPin
                .setContext(wv.getContext())
                .verifySignedData(signResultVo.getSignData(),
                        strSrcData,
                        CertUitl.certOperWithoutPin
                                .setContext(wv.getContext())
                                .exportUserCert());
    }

    /**
     * 修改PIN码
     */
    public void modifyPIN(){
        String oldPin = param.optString("oldPin");
        String newPin = param.optString("newPin");


        // Changes the PIN on the key through mKeyWithoutPinCache; the boolean decides between
        // reporting success and reading the SDK's last error.
        boolean booleans = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext()).modifyPIN(oldPin, newPin);

        if(booleans){
            // Only a six-character new PIN is also saved locally; other lengths still report
            // success without it.
            if(!TextUtils.isEmpty(newPin) && newPin.length() == 6){
                // Rebuilds the PIN from its first two and last four characters, which for "123456"
                // gives "12" + "3456", the same six characters.
                String newPin2 = newPin.substring(0,2) + "" + newPin.substring(2,6);
                String pinMd5 = EncryptUtil.encrypt(newPin2);
                String userId = UserSession.getInstance().getUserInfo().optString("userguid");
                // The encrypted PIN is stored in app config under the current user's "userguid"
                // value as the key.
                AppConfig.setConfigValue(""+userId,pinMd5);

            }
            callback.applySuccess();
        }else {
            // On failure the SDK's last error provides both the code for the bundle and the
            // description for the page.
            ResultVo resultVo1 = CertUitl.mKeyWithoutPinCache.setContext(wv.getContext())
                    .getLastError();
            Map<String, String> bundle = new HashMap<>();
            bundle.put("code", resultVo1.getResultCode() + "");
            callback.apply(0, resultVo1.getResultDesc(), bundle);
        }
    }

    /**
     * 判断私钥解密是否成功
     */
    public void booleanPriKeyDecrypt(){

        String serial = param.optString("");
        String pin = param.optString("pin");
        JsonObject jo = new JsonObject();
        // Decrypts through the object stored by getAsymmetricInstance; a null or empty result
        // counts as failure.
        String plainText = CertUitl.asymmetricWithPin.setContext(wv.getContext()).decrypt(serial, pin);

        if (plainText == null || "".equals(plainText)) {

            // The error is read from mKeyWithoutPinCache, not from the decrypt object, and its
            // code is sent both as the message and in the bundle.
            ResultVo resultVo1 = CertUitl.mKeyWithoutPinCache.setContext(wv.getContext())
                    .getLastError();
            jo.addProperty("msg", resultVo1.getResultDesc());
            Map<String, String> bundle = new HashMap<>();
            bundle.put("code", resultVo1.getResultCode() + "");
            callback.apply(0, resultVo1.getResultCode()+"", bundle);
        }else{

            // Success sends only a "true" flag, not the decrypted text; priKeyDecrypt returns the
            // text itself.
            jo.addProperty("msg", "true");
            jo.addProperty("code", "");
            callback.applySuccess(jo);
        }
    }


    /**
     * 私钥解密
     */
    public void priKeyDecrypt(){

        String serial = param.optString("");
        String pin = param.optString("pin");
        String plainText = "";
        // Any exception from the decrypt call is reported as "ERROR BASE64" and ends the method.
        try {

            plainText = CertUitl.asymmetricWithPin
                    .setContext(wv.getContext())
                    .decrypt(serial, pin);
        }catch (Exception e){
            callback.applyFail("ERROR BASE64");
            e.printStackTrace();
            return;
        }

        // Null or empty output is treated as failure and answered with the SDK's last error code
        // and description.
        if (plainText == null || "".equals(plainText)) {

            ResultVo resultVo1 = CertUitl.mKeyWithoutPinCache.setContext(wv.getContext())
                    .getLastError();
            Map<String, String> bundle = new HashMap<>();
            bundle.put("code", resultVo1.getResultCode() + "");
            callback.apply(0, resultVo1.getResultDesc(), bundle);
        }else{
            JsonObject jo = new JsonObject();
            jo.addProperty("outData", plainText);
            callback.applySuccess(jo);
        }

    }

    /**
     * 公钥加密
     */
    public void pubKeyEncrypt(){

        String inputData = param.optString("inputData");
        String cert = param.optString("cert");

        // Encrypts inputData with the certificate the page supplies; the result is sent as success
        // whatever it is, with no failure branch.
        String strEncryptedData = CertUitl.asymmetricWithPin
                .setContext(wv.getContext())
                .encrypt(cert, inputData);

        JsonObject temp = new JsonObject();
        temp.addProperty("", strEncryptedData);
        callback.applySuccess(temp);
    }

    /**
     * p7签名
     */
    public void signDataP7(){

        String strSrcData = param.optString("inputData");
        String pin = param.optString("pin");

        byte[] byteSrcData;
        String strSignedData;

        // Decoding and signing share one try block, so any failure in either is reported as "ERROR
        // BASE64".
        try {
            //签名
            byteSrcData = Base64.decode(strSrcData, 2); //Base64 解码

            // P7 signing through the stored signature object; getSignatureInstance must have run
            // first.
            strSignedData = CertUitl.signatureWithPin
                    .setContext(wv.getContext())
                    .signDataByP7WithByte(byteSrcData, pin);

        }catch (Exception e){
            callback.applyFail("ERROR BASE64");
            return;
        }
        // The signed string is returned without a result-code check, unlike signData.
        JsonObject temp = new JsonObject();
        temp.addProperty("signData", strSignedData);
        callback.applySuccess(temp);
    }

    /**
     * 获取非对称加解密对象
     */
    public void getAsymmetricInstance(){

        String certSerial = param.optString("certApplyNO");
        String pin = param.optString("userCN");
        String pinType = param.optString("algorithm");

        // Builds the decrypt/encrypt object from certApplyNO, userCN and algorithm; on success it
        // becomes the shared object the decrypt and encrypt methods use.
        KeyPairSession keyPair = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext())
                .getAsymmetricInstance(certSerial, pin, pinType);
        if (keyPair != null) {
            callback.applySuccess();
            // Stored only on success, so a failed call leaves any previously stored object in
            // place.
            CertUitl.asymmetricWithPin = keyPair;
        } else {
            callback.applyFail("");
        }
    }

    /**
     *  创建签名对象
     */
    public void getSignatureInstance(){

        String certSerial = param.optString("certApplyNO");
        String pin = param.optString("userCN");
        String pinType = param.optString("algorithm");
        String strSrcData = param.optString("");

        // Builds the signature object from the same three keys plus one more value; the result
        // feeds signData and signDataP7.
        SignatureWithPin keyPair = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext())
                .getSignatureInstance(certSerial, pin, pinType, strSrcData);
        if (keyPair != null) {
            callback.applySuccess();
            // As with the asymmetric object, a failure keeps the earlier stored signature object.
            CertUitl.signatureWithPin = keyPair;
        } else {
            callback.applyFail("");
        }
    }

    /**
     * 证书操作对象
     */
    public void getCertOperInstance(){

        String certSerial = param.optString("certApplyNO");
        String pin = param.optString("userCN");
        String pinType = param.optString("algorithm");
        String keyLenStr = param.optString("algKeyLen");
        String doubleType = param.optString("isDouble");
        int keyLen = 0;

        // algKeyLen must be an integer; on failure the method replies and returns before the
        // shared object is touched, so the previous one stays in use.
        try {
            keyLen = Integer.parseInt(keyLenStr);
        }catch (Exception e){
            e.printStackTrace();
            callback.applyFail("");
            return;
        }

        // Only "1" turns on isDouble; any other value, absent included, leaves it false.
        boolean isDouble = false;
        if("1".equals(doubleType)){
            isDouble = true;
        }

        // Cleared before the SDK call, so if the call fails by returning null or throwing, the old
        // object is not left in place.
        CertUitl.certOperWithoutPin = null;
        CertUitl.certOperWithoutPin = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext())
                .getCertOperInstance(certSerial, pin, pinType, keyLen, isDouble);
        // The reply is based on whether the new shared object is non-null; the export, info and
        // request methods use it.
        if (CertUitl.certOperWithoutPin != null) {
            callback.applySuccess();
        } else {
            callback.applyFail("");
        }
    }

    /**
     *删除KEY
     */
    public void deleteKey(){
        // Deletes through mKeyWithoutPinCache and maps the boolean straight to success or a
        // failure with an empty message.
        boolean mKeyWithoutPinCache = CertUitl.mKeyWithoutPinCache
                .setContext(wv.getContext())
                .deleteKey();
        if (mKeyWithoutPinCache) {
            callback.applySuccess();
        } else {
            callback.applyFail("");
        }
    }
}
