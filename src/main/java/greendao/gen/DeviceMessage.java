/*
 * Holds one device message as a plain mutable bean with no logic. The no-argument and id-only
 * constructors leave the content unset, the full constructor fills every field in declaration
 * order, and each field has a matching getter and setter. DaoSession registers this class with
 * deviceMessageDao, the DAO that moves these objects to and from the database.
 */
package greendao.gen;

public class DeviceMessage {

    /**
     * Boxed so it can be null. The no-argument constructor leaves it null, as it does every other
     * boxed field.
     */
    private Long id;
    /** 用户ID */
    private String userId;
    /** 聊天类型 */
    private int chatType;
    /** 消息内容 */
    private String msg;
    /** 元数据 */
    private String meta;
    /** 消息ID */
    private String svrMsgId;
    /** 消息类型 */
    private Integer msgType;
    /** 消息时间戳   */
    private Long timestamp;
    /** 消息来源设备 */
    private Integer fromEquipment;
    /** 消息目标设备 */
    private Integer toequipment;
    /** 重发标识 */
    private Boolean resend;
    /** 发送状态 */
    private Boolean sendStatus;
    /** 是否播放过 */
    private Boolean play;
    /** 是否未读 */
    private Boolean inUnread;
    /** 消息本地路径  */
    private String localFile;

    public DeviceMessage() {
    }

    /**
     * Sets only id. chatType stays 0 and every other field stays null, so the object names a row
     * but carries no content.
     */
    public DeviceMessage(Long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given, with no checks. Null is accepted for every parameter except
     * chatType, which is a primitive int. The parameter order mirrors the field order and must
     * stay in step with any caller that passes values by position.
     */
    public DeviceMessage(Long id, String userId, int chatType, String msg, String meta, String svrMsgId, Integer msgType, Long timestamp, Integer fromEquipment, Integer toequipment, Boolean resend, Boolean sendStatus, Boolean play, Boolean inUnread, String localFile) {
        this.id = id;
        this.userId = userId;
        this.chatType = chatType;
        this.msg = msg;
        this.meta = meta;
        this.svrMsgId = svrMsgId;
        this.msgType = msgType;
        this.timestamp = timestamp;
        this.fromEquipment = fromEquipment;
        this.toequipment = toequipment;
        this.resend = resend;
        this.sendStatus = sendStatus;
        this.play = play;
        this.inUnread = inUnread;
        this.localFile = localFile;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns a primitive, so an unset chat type reads as 0 rather than null.
     */
    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getSvrMsgId() {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId) {
        this.svrMsgId = svrMsgId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getFromEquipment() {
        return fromEquipment;
    }

    public void setFromEquipment(Integer fromEquipment) {
        this.fromEquipment = fromEquipment;
    }

    public Integer getToequipment() {
        return toequipment;
    }

    public void setToequipment(Integer toequipment) {
        this.toequipment = toequipment;
    }

    /**
     * The Boolean getters from here down return null when the flag was never set. Unboxing that
     * result into a boolean throws NullPointerException, so callers need a null check first.
     */
    public Boolean getResend() {
        return resend;
    }

    public void setResend(Boolean resend) {
        this.resend = resend;
    }

    public Boolean getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Boolean sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Boolean getPlay() {
        return play;
    }

    public void setPlay(Boolean play) {
        this.play = play;
    }

    public Boolean getInUnread() {
        return inUnread;
    }

    public void setInUnread(Boolean inUnread) {
        this.inUnread = inUnread;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

}
