package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 登录请求参数 (密码登录或 Token 登录)
 */
public class LoginData {
    private String userName;
    private String passwd;
    private String token;
    private String status;
    private String role;
    private String equipmentInfo;
    private String locale = "";
    private String deviceToken;
    private String shortMsg;
    private String identityCode = "";
    private boolean needIdentify;
    private long loginTime;

    public LoginData(String userName, String passwd, String status, String role, String equipmentInfo, String deviceToken) {
        this.userName = userName;
        this.passwd = passwd;
        this.status = status;
        this.role = role;
        this.equipmentInfo = equipmentInfo;
        this.deviceToken = deviceToken;
    }

    public LoginData(String userName, String passwd, String status, String role, String equipmentInfo, String locale, String deviceToken) {
        this.userName = userName;
        this.passwd = passwd;
        this.status = status;
        this.role = role;
        this.equipmentInfo = equipmentInfo;
        this.locale = locale;
        this.deviceToken = deviceToken;
    }

    public LoginData(String userName, String passwd, String status, String role, String equipmentInfo, String locale, String deviceToken, String shortMsg) {
        this.userName = userName;
        this.passwd = passwd;
        this.status = status;
        this.role = role;
        this.equipmentInfo = equipmentInfo;
        this.locale = locale;
        this.deviceToken = deviceToken;
        this.shortMsg = shortMsg;
    }

    public LoginData(String token, String status, String role, String equipmentInfo, String deviceToken) {
        this.token = token;
        this.status = status;
        this.role = role;
        this.equipmentInfo = equipmentInfo;
        this.deviceToken = deviceToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getEquipmentInfo() {
        return equipmentInfo;
    }

    public void setEquipmentInfo(String equipmentInfo) {
        this.equipmentInfo = equipmentInfo;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getShortMsg() {
        return shortMsg;
    }

    public void setShortMsg(String shortMsg) {
        this.shortMsg = shortMsg;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public boolean isNeedIdentify() {
        return needIdentify;
    }

    public void setNeedIdentify(boolean needIdentify) {
        this.needIdentify = needIdentify;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

}
