/*
 * Holds one user's data for the remote user lists: mic id, name, email, mic timestamp, audio flag
 * and capability flags. Strings default to empty, isSupportAr and isSupportFrozenScreen default to
 * true, and the other flags default to false. The choose-list fragment sorts users by timeStamp,
 * splits unselected users on isSupportAr, and rewrites enableAudio on every rebuild.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

public class TMUserInfoBean {

    private String micUserid="";//Mic账号id

    private String userName="";//用户名

    private String email="";//邮箱

    /**
     * Public field with a setter as well. Ascending order of it drives the user-list sort.
     */
    public long timeStamp;//上麦的时间

    private  boolean isAgainReq=false;//是否重新申请麦克风

    private boolean isSupplier=false;//是否扩音用户

    public boolean isSpeaker=false;

    public boolean isSupportAr=true;

    public String headUrl="";

    public boolean isSupportFrozenScreen=true;

    //是否开启音频
    public boolean enableAudio = false;

    /**
     * Sets only the mic id. userName stays empty.
     */
    public TMUserInfoBean(String userid) {
        micUserid = userid;
    }

    public TMUserInfoBean() {
    }

    public String getMicUserid() {
        return micUserid;
    }

    public void setMicUserid(String micUserid) {
        this.micUserid = micUserid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returned boxed, and the setter unboxes its argument, so passing null to setAgainReq throws
     * NullPointerException.
     */
    public Boolean getAgainReq() {
        return isAgainReq;
    }

    public void setAgainReq(Boolean againReq) {
        isAgainReq = againReq;
    }

    public boolean isSupplier() {
        return isSupplier;
    }

    public void setSupplier(boolean supplier) {
        isSupplier = supplier;
    }

    public boolean isSupportAr() {
        return isSupportAr;
    }

    public void setSupportAr(boolean supportAr) {
        isSupportAr = supportAr;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
