/*
 * Holds application settings plus an error code and message as plain fields, read and written only
 * through paired getters and setters with no checks. FloatMenuHelper reads the website, store
 * status and support mail from the instance the SDK manager returns, and uses them to decide which
 * menu entries to build and what they open. Every int field starts at zero, and tpOpen is also set
 * to zero explicitly. The czmethods getter and setter pass the array reference itself, so a caller
 * changing that array changes what this object holds.
 */
package com.welridor.sdk.data.model;

public class AppInfo {
    private int assativeOpen;
    private String captchaid;
    private int[] czmethods;
    private int enableMultiGuestAccount;
    private int errorCode;
    private String errorMessage;
    private String facebookAppId;
    private String language;
    /**
     * FloatMenuHelper leaves out the website menu entry when this equals 2, even if a website is
     * set.
     */
    private int storeStatus;
    /**
     * Checked with StringUtils.isBlank each time the second menu entry is clicked; a non-blank
     * value sends a feedback email instead of opening the website.
     */
    private String supportMail;
    /**
     * A blank value hides the website entry, and when the support mail is blank the second menu
     * entry opens this address if it is non-empty.
     */
    private String website;
    private int tpOpen = 0;

    public AppInfo() {
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public void setAssativeOpen(int assativeOpen) {
        this.assativeOpen = assativeOpen;
    }

    public String getCaptchaid() {
        return captchaid;
    }

    public void setCaptchaid(String captchaid) {
        this.captchaid = captchaid;
    }

    public int getEnableMultiGuestAccount() {
        return enableMultiGuestAccount;
    }

    public void setEnableMultiGuestAccount(int enableMultiGuestAccount) {
        this.enableMultiGuestAccount = enableMultiGuestAccount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public int[] getCzmethods() {
        return czmethods;
    }

    public void setCzmethods(int[] czmethods) {
        this.czmethods = czmethods;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public void setSupportMail(String supportMail) {
        this.supportMail = supportMail;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
