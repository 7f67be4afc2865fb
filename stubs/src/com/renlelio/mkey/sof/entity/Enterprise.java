/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Applicant of an enterprise certificate; the SDK sends it to the certificate authority as JSON and builds
 * the CSR subject from it.
 */
public class Enterprise {
    private int contactCardType;
    private int contactGender;
    private String city;
    private String contactAddress;
    private String contactCardNo;
    private String contactCity;
    private String contactEmail;
    private String contactMan;
    private String contactMoblie;
    private String contactOrg;
    private String contactProvince;
    private String contactUnit;
    private String contactZipCode;
    private String country;
    private String email;
    private String entCreditCode;
    private String entName;
    private String entOrgCode;
    private String entRegNo;
    private String entTINNo;
    private String fax;
    private String province;
    private String zipCode;

    public void setContactCardType(int contactCardType) {
        this.contactCardType = contactCardType;
    }

    public void setContactGender(int contactGender) {
        this.contactGender = contactGender;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setContactCardNo(String contactCardNo) {
        this.contactCardNo = contactCardNo;
    }

    public void setContactCity(String contactCity) {
        this.contactCity = contactCity;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactMan(String contactMan) {
        this.contactMan = contactMan;
    }

    public void setContactMoblie(String contactMoblie) {
        this.contactMoblie = contactMoblie;
    }

    public void setContactOrg(String contactOrg) {
        this.contactOrg = contactOrg;
    }

    public void setContactProvince(String contactProvince) {
        this.contactProvince = contactProvince;
    }

    public void setContactUnit(String contactUnit) {
        this.contactUnit = contactUnit;
    }

    public void setContactZipCode(String contactZipCode) {
        this.contactZipCode = contactZipCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEntCreditCode(String entCreditCode) {
        this.entCreditCode = entCreditCode;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setEntOrgCode(String entOrgCode) {
        this.entOrgCode = entOrgCode;
    }

    public void setEntRegNo(String entRegNo) {
        this.entRegNo = entRegNo;
    }

    public void setEntTINNo(String entTINNo) {
        this.entTINNo = entTINNo;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
