package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 公众号用户设置请求参数
 */
public class UpdateOfficialAccountUserSettingData {
    private String officialAccountId;
    private int messageSetting;

    public UpdateOfficialAccountUserSettingData() {
    }

    public UpdateOfficialAccountUserSettingData(String officialAccountId, int messageSetting) {
        this.officialAccountId = officialAccountId;
        this.messageSetting = messageSetting;
    }

    public String getOfficialAccountId() {
        return officialAccountId;
    }

    public void setOfficialAccountId(String officialAccountId) {
        this.officialAccountId = officialAccountId;
    }

    public int getMessageSetting() {
        return messageSetting;
    }

    public void setMessageSetting(int messageSetting) {
        this.messageSetting = messageSetting;
    }

}
