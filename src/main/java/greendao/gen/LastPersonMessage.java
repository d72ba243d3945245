package greendao.gen;

import org.greenrobot.greendao.annotation.*;

/**
 * Entity mapped to table "LAST_PERSON_MESSAGE". Kept here instead of generated because callers read
 * msgType as an Integer, as with PersonMessage; the column stays NOT NULL and the field an int.
 */
@Entity(indexes = {
    @Index(value = "userId, friendUid, toUserId")
})
public class LastPersonMessage {

    @Id
    private Long id;

    @NotNull
    private String userId;
    private String msg;
    private String msgMeta;
    private int msgType;

    @NotNull
    private String friendUid;
    private long timestamp;

    @NotNull
    private String svrMsgId;
    private String fromSvrMsgId;
    private Boolean sync;
    private Boolean resend;

    @NotNull
    private String toUserId;
    private String fromUserName;
    private String fromEquipment;
    private Integer extra;
    private Integer osType;
    private Boolean readyToPush;
    private Boolean mediaPlayed;
    private Boolean sendStatus;
    private String mediaUrl;

    @Generated
    public LastPersonMessage() {
    }

    public LastPersonMessage(Long id) {
        this.id = id;
    }

    @Generated
    public LastPersonMessage(Long id, String userId, String msg, String msgMeta, int msgType, String friendUid, long timestamp, String svrMsgId, String fromSvrMsgId, Boolean sync, Boolean resend, String toUserId, String fromUserName, String fromEquipment, Integer extra, Integer osType, Boolean readyToPush, Boolean mediaPlayed, Boolean sendStatus, String mediaUrl) {
        this.id = id;
        this.userId = userId;
        this.msg = msg;
        this.msgMeta = msgMeta;
        this.msgType = msgType;
        this.friendUid = friendUid;
        this.timestamp = timestamp;
        this.svrMsgId = svrMsgId;
        this.fromSvrMsgId = fromSvrMsgId;
        this.sync = sync;
        this.resend = resend;
        this.toUserId = toUserId;
        this.fromUserName = fromUserName;
        this.fromEquipment = fromEquipment;
        this.extra = extra;
        this.osType = osType;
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
    public String getFriendUid() {
        return friendUid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setFriendUid(@NotNull String friendUid) {
        this.friendUid = friendUid;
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

    public String getFromSvrMsgId() {
        return fromSvrMsgId;
    }

    public void setFromSvrMsgId(String fromSvrMsgId) {
        this.fromSvrMsgId = fromSvrMsgId;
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

    @NotNull
    public String getToUserId() {
        return toUserId;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setToUserId(@NotNull String toUserId) {
        this.toUserId = toUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromEquipment() {
        return fromEquipment;
    }

    public void setFromEquipment(String fromEquipment) {
        this.fromEquipment = fromEquipment;
    }

    public Integer getExtra() {
        return extra;
    }

    public void setExtra(Integer extra) {
        this.extra = extra;
    }

    public Integer getOsType() {
        return osType;
    }

    public void setOsType(Integer osType) {
        this.osType = osType;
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
