/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Applicant of a personal certificate; the SDK sends it to the certificate authority as JSON and builds the
 * CSR subject from it.
 */
public class User {
    private int cardType;
    private int gender;
    private String userName;
    private String cardNo;
    private String mobile;
    private String address;
    private String zipcode;
    private String email;
    private String province;
    private String city;
    private String unit;
    private String country;
    private String org;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOrg(String org) {
        this.org = org;
    }
}
