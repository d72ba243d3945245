package greendao.gen;

import org.greenrobot.greendao.annotation.*;

/**
 * Entity mapped to table "LAST_GROUP_MESSAGE". Kept here instead of generated because callers read
 * msgType as an Integer, as with PersonMessage; the column stays NOT NULL and the field an int.
 */
@Entity(indexes = {
    @Index(value = "userId, groupId")
})
public class LastGroupMessage {

    @Id
    private Long id;

    @NotNull
    private String userId;
    private String msg;
    private String msgMeta;
    private int msgType;

    @NotNull
    private String groupUserId;

    @NotNull
    private String groupId;
    private long timestamp;

    @NotNull
    private String svrMsgId;
    private Boolean sync;
    private Boolean resend;
    private String fromUserName;
    private String groupName;
    private String inviterId;
    private Boolean readyToPush;
    private Boolean mediaPlayed;
    private Boolean sendStatus;
    private String mediaUrl;

    @Generated
    public LastGroupMessage() {
    }

    public LastGroupMessage(Long id) {
        this.id = id;
    }

    @Generated
    public LastGroupMessage(Long id, String userId, String msg, String msgMeta, int msgType, String groupUserId, String groupId, long timestamp, String svrMsgId, Boolean sync, Boolean resend, String fromUserName, String groupName, String inviterId, Boolean readyToPush, Boolean mediaPlayed, Boolean sendStatus, String mediaUrl) {
        this.id = id;
        this.userId = userId;
        this.msg = msg;
        this.msgMeta = msgMeta;
        this.msgType = msgType;
        this.groupUserId = groupUserId;
        this.groupId = groupId;
        this.timestamp = timestamp;
        this.svrMsgId = svrMsgId;
        this.sync = sync;
        this.resend = resend;
        this.fromUserName = fromUserName;
        this.groupName = groupName;
        this.inviterId = inviterId;
        this.readyToPush = readyToPush;
        this.mediaPlayed = mediaPlayed;
        this.sendStatus = sendStatus;
        this.mediaUrl = mediaUrl;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgMeta() {
        return msgMeta;
    }

    public void setMsgMeta(String msgMeta) {
        this.msgMeta = msgMeta;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    @NotNull
    public String getGroupUserId() {
        return groupUserId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGroupUserId(@NotNull String groupUserId) {
        this.groupUserId = groupUserId;
    }

    @NotNull
    public String getGroupId() {
        return groupId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setGroupId(@NotNull String groupId) {
        this.groupId = groupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @NotNull
    public String getSvrMsgId() {
        return svrMsgId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSvrMsgId(@NotNull String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public Boolean getResend() {
        return resend;
    }

    public void setResend(Boolean resend) {
        this.resend = resend;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getInviterId() {
        return inviterId;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    public Boolean getReadyToPush() {
        return readyToPush;
    }

    public void setReadyToPush(Boolean readyToPush) {
        this.readyToPush = readyToPush;
    }

    public Boolean getMediaPlayed() {
        return mediaPlayed;
    }

    public void setMediaPlayed(Boolean mediaPlayed) {
        this.mediaPlayed = mediaPlayed;
    }

    public Boolean getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Boolean sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

}
