/*
 * Holds one account: login name, email, user id, token and its expiry, sign, reset token, status
 * and binding flags, plus an error code and message. getBindStatus maps status to a bind type, and
 * getShowName uses that type to pick which name to show. UserCache keeps these objects.
 * UserListAdapter shows getShowName on each row, and FloatMenuHelper marks the account menu entry
 * when the bind type is 0.
 */
package com.welridor.sdk.data.model;

public class UserInfo {
    private String email;
    private int errorCode;
    private String errorMessage;
    /**
     * Stored and returned as set; getBindStatus and getShowName read status, not this flag.
     */
    private int formalBind;//是否正式绑定
    private String loginName;
    private String resetPwdToken;
    private String sign;
    private int status;
    private String token;
    private String tokenExpire;
    private int tpOpen = 0;
    private String userId;

    public UserInfo() {
    }

    /**
     * Only status 2 counts as bound and returns 3; status 0, 1 or any other value returns 0.
     */
    public int getBindStatus() {
        if (status == 2) {
            return 3;
        }
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public int getFormalBind() {
        return formalBind;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public void setResetPwdToken(String resetPwdToken) {
        this.resetPwdToken = resetPwdToken;
    }

    /**
     * Example: with status 2 and an email set, the email is shown; with status 1 the login name is
     * shown. Whichever field is chosen is returned as is, null included.
     */
    public String getShowName() {
        int bindType = getBindStatus();
        if (bindType == 0) {
            return loginName;
        } else if (bindType == 3) {
            return email;
        }
        return "";
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
