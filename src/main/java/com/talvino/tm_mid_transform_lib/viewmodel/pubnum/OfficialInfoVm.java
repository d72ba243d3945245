/*
 * Wraps one OfficialAccountInfo as a data-binding view model. The bindable getters read name,
 * signature, status, id and head URL live from that record, and each caches its result in a field.
 * isShowNotify looks up the stored account for the current user and reads its message setting,
 * while notifyShowIcon tells bound views to re-read that flag. Parcel support writes the cached
 * fields and the account info in a fixed order that the Parcel constructor reads back in the same
 * order.
 */
package com.talvino.tm_mid_transform_lib.viewmodel.pubnum;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.tm_mid_transform_lib.BR;

import greendao.gen.OfficialAccountInfo;

public  class OfficialInfoVm extends BaseObservable implements Parcelable {

    private String officialId;
    private String officialName;
    private String officialSign;
    private int officialStatus;
    private String officialHeadUrl;


    private boolean showNotify;

    /**
     * Every derived getter and getOfficialId reads through this record, so it must be set before
     * any of them is called.
     */
    private OfficialAccountInfo officialAccountInfo;

    public OfficialInfoVm(OfficialAccountInfo account) {
        this.officialAccountInfo = account;
        // BR._all tells listeners that every bindable property may have changed.
        notifyPropertyChanged(BR._all);
    }

    public OfficialInfoVm() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor. showNotify is not
        // written, so it comes back false.
        dest.writeString(this.officialId);
        dest.writeString(this.officialName);
        dest.writeString(this.officialSign);
        dest.writeInt(this.officialStatus);
        dest.writeString(this.officialHeadUrl);
        dest.writeParcelable(this.officialAccountInfo, flags);
    }

    protected OfficialInfoVm(Parcel in) {
        this.officialId = in.readString();
        this.officialName = in.readString();
        this.officialSign = in.readString();
        this.officialStatus = in.readInt();
        this.officialHeadUrl = in.readString();
        this.officialAccountInfo = in.readParcelable(OfficialAccountInfo.class.getClassLoader());
    }

    public static final Creator<OfficialInfoVm> CREATOR = new Creator<OfficialInfoVm>() {
        @Override
        public OfficialInfoVm createFromParcel(Parcel source) {
            return new OfficialInfoVm(source);
        }

        @Override
        public OfficialInfoVm[] newArray(int size) {
            return new OfficialInfoVm[size];
        }
    };

    @Bindable
    public OfficialAccountInfo getOfficialAccountInfo() {
        return officialAccountInfo;
    }

    public void setOfficialAccountInfo(OfficialAccountInfo officialAccountInfo) {
        this.officialAccountInfo = officialAccountInfo;
    }

    @Bindable
    public String getOfficialName() {
        // The assignment caches the value just read, so writeToParcel sends whatever was read most
        // recently.
        return officialName=officialName();
    }

    @Bindable
    public String getOfficialSign() {
        return officialSign=officialSign();
    }

    @Bindable
    public int getOfficialStatus(){
        return officialStatus=officialStatus();
    }

    @Bindable
    public String getOfficialHeadUrl() {
        return officialHeadUrl=officialHeadUrl();
    }


    public String officialHeadUrl(){
        // The account's head id is substituted into the MTConf.PERSONAL_CUSTOM_HEAD format string.
        return String.format(MTConf.PERSONAL_CUSTOM_HEAD,officialAccountInfo.getHeadId());
    }

    public String officialName(){
        return officialAccountInfo.getNickName();
    }
    public String officialSign(){
        return officialAccountInfo.getSignature();
    }
    public int officialStatus(){
        // The status is stored as text and parsed as a decimal int.
        return Integer.parseInt(officialAccountInfo.getStatus());
    }

    public String getOfficialId() {
        return officialAccountInfo.getOfficialAccountId();
    }


    @Bindable
    public boolean isShowNotify() {
        return this.showNotify=showNotifyIcon();
    }

    public void setShowNotify(boolean showNotify){
        this.showNotify=showNotify;
    }


    public boolean showNotifyIcon(){
        // This reads the stored account for the current user, not this instance's record, so the
        // flag follows the saved message setting.
        OfficialAccountInfo account = MTCoreData.getDefault().findOfficialAccount(MTCoreData.getDefault().getUserid(), getOfficialId());
        return showNotifyByParam(Integer.valueOf(account.getMessageSetting()));
    }


    public void notifyShowIcon(){
        // Only showNotify is re-read, and isShowNotify then repeats the lookup.
        notifyPropertyChanged(BR.showNotify);
    }


    /**
     * A setting of 1 shows the icon; 0 or any other value, for example 2, hides it.
     */
    private boolean showNotifyByParam(int param){
        if (param == 0){
            return false;
        } else if (param==1){
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
