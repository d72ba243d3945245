/*
 * Presents one official account from an OfficialAccountInfo entity and passes it between Android
 * components as a Parcelable. Each getter recomputes its value from the entity and caches it in
 * the matching field. writeToParcel writes those fields, so they carry only what the getters last
 * produced. isShowNotify reads the current user's message setting for this account from the
 * database on every call.
 */
package com.zennoza.tm.tminner.android.pojo.sdkbean.official;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;

import greendao.gen.OfficialAccountInfo;

/**
 * Description: [针对公众儿User信息]
 */


public class OfficialInfoModel implements Parcelable {
    private OfficialAccountInfo officialAccountInfo; // 公众儿信息
    /**
     * 公众儿信息
     */
    private String officialId;
    private String officialName; // nickname
    private String officialSign; // signature
    private int officialStatus;
    private String officialHeadUrl;

    /**
     * 状态信息
     */
    private boolean showNotify; // 是否展示消息推送icon

    /**
     * Reads in exactly the order writeToParcel writes: id, name, sign, status, head url, then the
     * entity. Changing one side alone shifts every later value.
     */
    protected OfficialInfoModel(Parcel in) {
        officialId = in.readString();
        officialName = in.readString();
        officialSign = in.readString();
        officialStatus = in.readInt();
        officialHeadUrl = in.readString();
        officialAccountInfo = in.readParcelable(OfficialAccountInfo.class.getClassLoader());
    }

    public static final Creator<OfficialInfoModel> CREATOR = new Creator<OfficialInfoModel>() {
        @Override
        public OfficialInfoModel createFromParcel(Parcel in) {
            return new OfficialInfoModel(in);
        }

        @Override
        public OfficialInfoModel[] newArray(int size) {
            return new OfficialInfoModel[size];
        }
    };

    public OfficialInfoModel(OfficialAccountInfo accountInfo) {
        this.officialAccountInfo = accountInfo;
    }

    public OfficialInfoModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(officialId);
        dest.writeString(officialName);
        dest.writeString(officialSign);
        dest.writeInt(officialStatus);
        dest.writeString(officialHeadUrl);
        dest.writeParcelable(officialAccountInfo, flags);
    }

    public OfficialAccountInfo getOfficialAccountInfo() {
        return officialAccountInfo;
    }

    public void setOfficialAccountInfo(OfficialAccountInfo accountInfo) {
        this.officialAccountInfo = accountInfo;
    }

    public String getOfficialName() {
        return officialName = officialName();
    }

    public String getOfficialSign() {
        return officialSign = officialSign();
    }

    public int getOfficialStatus() {
        return officialStatus = officialStatus();
    }

    public String getOfficialHeadUrl() {
        return officialHeadUrl = officialHeadUrl();
    }

    /**
     * Fills the PERSONAL_CUSTOM_HEAD format with the entity's head id. This and the other derived
     * getters need a non-null OfficialAccountInfo.
     */
    public String officialHeadUrl() {
        return String.format(MTConf.PERSONAL_CUSTOM_HEAD, officialAccountInfo.getHeadId());
    }

    public String officialName() {
        return officialAccountInfo.getNickName();
    }

    public String officialSign() {
        return officialAccountInfo.getSignature();
    }

    /**
     * Integer.parseInt throws on a null or non-numeric status string.
     */
    public int officialStatus() {
        return Integer.parseInt(officialAccountInfo.getStatus());
    }


    /**
     * Reads the entity, not the officialId field, so an id restored from a Parcel is not used
     * here.
     */
    public String getOfficialId() {
        return officialAccountInfo.getOfficialAccountId();
    }

    public boolean isShowNotify() {
        return showNotify = showNotifyIcon();
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    /**
     * Looks up the stored account record for the current user and this id on every call and parses
     * its message setting as an integer.
     */
    public boolean showNotifyIcon() {
        int status = Integer.valueOf(DBHelper.getDefault().
                getOfficialAccountInfoService().
                getOfficialAccount(MTCoreData.getDefault().getUserid(), getOfficialId()).getMessageSetting());
        return showNotifyByParam(status);
    }

    /**
     * Only 1 turns the icon on; 0 and any other value leave it off.
     */
    private boolean showNotifyByParam(int status) {
        if (status == 0) { // 接收但不提醒
            return false;
        } else if (status == 1) { // 接受提醒
            return true;
        }
        return false;
    }
}
