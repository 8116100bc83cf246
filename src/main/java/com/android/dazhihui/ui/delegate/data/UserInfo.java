/*
 * Holds the values of one trade login as plain mutable fields, each with a getter and setter. No
 * setter checks or converts its argument, so a field keeps whatever was last set, null included.
 * Every String starts null and mode starts at 0 until set.
 */
package com.android.dazhihui.ui.delegate.data;

/**
 * The data of one trade login.
 */
public class UserInfo {
    private String phone;
    private String phonePassword;
    private String account;
    private String password;
    /**
     * departCode and departName are stored separately; setting one never updates the other, so
     * callers must keep them in step.
     */
    private String departCode;
    private String departName;
    /**
     * accountTypeCode and accountTypeName are likewise independent, and nothing checks that the
     * name matches the code.
     */
    private String accountTypeCode;
    private String accountTypeName;
    private String appName;
    /**
     * verifyType and verifyCode are separate values; nothing ties a code to the type it was
     * entered for.
     */
    private String verifyType;
    private String verifyCode;
    /**
     * A plain int with no range check; any value set is kept.
     */
    private int mode;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhonePassword() {
        return phonePassword;
    }

    public void setPhonePassword(String phonePassword) {
        this.phonePassword = phonePassword;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDepartCode() {
        return departCode;
    }

    public void setDepartCode(String departCode) {
        this.departCode = departCode;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getAccountTypeCode() {
        return accountTypeCode;
    }

    public void setAccountTypeCode(String accountTypeCode) {
        this.accountTypeCode = accountTypeCode;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
