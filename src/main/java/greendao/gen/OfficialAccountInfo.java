package greendao.gen;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.*;

/**
 * Entity mapped to table "OFFICIAL_ACCOUNT_INFO". Kept here instead of generated because the
 * official-account models write it into a Parcel; the fields are those DBGenerator declares.
 */
@Entity
public class OfficialAccountInfo implements Parcelable {

    @Id
    private Long id;

    @NotNull
    private String userId;

    @NotNull
    private String officialAccountId;
    private String nickName;
    private String headId;
    private String messageSetting;
    private String signature;
    private String status;
    private Long timestamp;
    private String showType;
    private String focused;
    private Boolean robotSwitch;
    private String quickReplies;

    @Generated
    public OfficialAccountInfo() {
    }

    public OfficialAccountInfo(Long id) {
        this.id = id;
    }

    @Generated
    public OfficialAccountInfo(Long id, String userId, String officialAccountId, String nickName, String headId, String messageSetting, String signature, String status, Long timestamp, String showType, String focused, Boolean robotSwitch, String quickReplies) {
        this.id = id;
        this.userId = userId;
        this.officialAccountId = officialAccountId;
        this.nickName = nickName;
        this.headId = headId;
        this.messageSetting = messageSetting;
        this.signature = signature;
        this.status = status;
        this.timestamp = timestamp;
        this.showType = showType;
        this.focused = focused;
        this.robotSwitch = robotSwitch;
        this.quickReplies = quickReplies;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @NotNull
    public String getUserId() {
        return userId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUserId(@NotNull String userId) {
        this.userId = userId;
    }

    @NotNull
    public String getOfficialAccountId() {
        return officialAccountId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setOfficialAccountId(@NotNull String officialAccountId) {
        this.officialAccountId = officialAccountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getMessageSetting() {
        return messageSetting;
    }

    public void setMessageSetting(String messageSetting) {
        this.messageSetting = messageSetting;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getFocused() {
        return focused;
    }

    public void setFocused(String focused) {
        this.focused = focused;
    }

    public Boolean getRobotSwitch() {
        return robotSwitch;
    }

    public void setRobotSwitch(Boolean robotSwitch) {
        this.robotSwitch = robotSwitch;
    }

    public String getQuickReplies() {
        return quickReplies;
    }

    public void setQuickReplies(String quickReplies) {
        this.quickReplies = quickReplies;
    }

    protected OfficialAccountInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        userId = in.readString();
        officialAccountId = in.readString();
        nickName = in.readString();
        headId = in.readString();
        messageSetting = in.readString();
        signature = in.readString();
        status = in.readString();
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
        showType = in.readString();
        focused = in.readString();
        robotSwitch = (Boolean) in.readValue(Boolean.class.getClassLoader());
        quickReplies = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(userId);
        dest.writeString(officialAccountId);
        dest.writeString(nickName);
        dest.writeString(headId);
        dest.writeString(messageSetting);
        dest.writeString(signature);
        dest.writeString(status);
        dest.writeValue(timestamp);
        dest.writeString(showType);
        dest.writeString(focused);
        dest.writeValue(robotSwitch);
        dest.writeString(quickReplies);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfficialAccountInfo> CREATOR = new Creator<OfficialAccountInfo>() {
        @Override
        public OfficialAccountInfo createFromParcel(Parcel in) {
            return new OfficialAccountInfo(in);
        }

        @Override
        public OfficialAccountInfo[] newArray(int size) {
            return new OfficialAccountInfo[size];
        }
    };

}
