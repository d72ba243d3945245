/*
 * Holds one person-to-person message row as a plain mutable object. Each column of the
 * PERSON_MESSAGE table maps to one field, read and written only through its getter and setter
 * pair. PersonMessageDao builds instances from a cursor through the twenty-argument constructor or
 * the setters. It reads them back through the getters when binding an insert or update. Most
 * fields are reference types, so a missing column value can stay null. msgType and timestamp are
 * primitives, so they start at 0 and never read back as null.
 */
package greendao.gen;

public class PersonMessage {

    /**
     * Row key. It stays null until the object is inserted, after which PersonMessageDao writes the
     * database-assigned row id back through setId.
     */
    private Long id;
    private String userId;
    private String msg;
    private String msgMeta;
    /**
     * Primitive int, although its accessors use Integer. A new object starts at 0, and getMsgType
     * boxes the value, so it never returns null. setMsgType unboxes its argument, so passing null
     * throws NullPointerException.
     */
    private int msgType;
    private String friendUid;
    /**
     * Primitive long with Long accessors, so the msgType rules hold here too. It defaults to 0 and
     * the getter never returns null. A null argument to the setter or the full constructor throws
     * NullPointerException on unboxing.
     */
    private long timestamp;
    private String svrMsgId;
    private String fromSvrMsgId;
    /**
     * The Boolean flags are tri-state: null, true or false. The DAO stores them as NULL, 1 or 0 in
     * INTEGER columns.
     */
    private Boolean sync;
    private Boolean resend;
    private String toUserId;
    private String fromUserName;
    private String fromEquipment;
    private Integer extra;
    private Integer osType;
    private Boolean readyToPush;
    private Boolean mediaPlayed;
    private Boolean sendStatus;
    private String mediaUrl;

    public PersonMessage()
    {
    }

    public PersonMessage(Long id)
    {
        this.id = id;
    }

    /**
     * Sets only id and svrMsgId. Every other reference field stays null, and msgType and timestamp
     * stay 0.
     */
    public PersonMessage(Long id, String svrMsgId)
    {
        this.id = id;
        this.svrMsgId = svrMsgId;
    }

    /**
     * Argument order matches the column order 0 to 19 that PersonMessageDao.readEntity passes.
     * msgType and timestamp must not be null here, because they are unboxed into primitive fields.
     */
    public PersonMessage(Long id, String userId, String msg, String msgMeta, Integer msgType,
                         String friendUid, Long timestamp, String svrMsgId, String fromSvrMsgId,
                         Boolean sync, Boolean resend, String toUserId, String fromUserName,
                         String fromEquipment, Integer extra, Integer osType, Boolean readyToPush,
                         Boolean mediaPlayed, Boolean sendStatus, String mediaUrl)
    {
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

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getMsgMeta()
    {
        return msgMeta;
    }

    public void setMsgMeta(String msgMeta)
    {
        this.msgMeta = msgMeta;
    }

    public Integer getMsgType()
    {
        return msgType;
    }

    public void setMsgType(Integer msgType)
    {
        this.msgType = msgType;
    }

    public String getFriendUid()
    {
        return friendUid;
    }

    public void setFriendUid(String friendUid)
    {
        this.friendUid = friendUid;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getSvrMsgId()
    {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId)
    {
        this.svrMsgId = svrMsgId;
    }

    public String getFromSvrMsgId()
    {
        return fromSvrMsgId;
    }

    public void setFromSvrMsgId(String fromSvrMsgId)
    {
        this.fromSvrMsgId = fromSvrMsgId;
    }

    public Boolean getSync()
    {
        return sync;
    }

    public void setSync(Boolean sync)
    {
        this.sync = sync;
    }

    public Boolean getResend()
    {
        return resend;
    }

    public void setResend(Boolean resend)
    {
        this.resend = resend;
    }

    public String getToUserId()
    {
        return toUserId;
    }

    public void setToUserId(String toUserId)
    {
        this.toUserId = toUserId;
    }

    public String getFromUserName()
    {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName)
    {
        this.fromUserName = fromUserName;
    }

    public String getFromEquipment()
    {
        return fromEquipment;
    }

    public void setFromEquipment(String fromEquipment)
    {
        this.fromEquipment = fromEquipment;
    }

    public Integer getExtra()
    {
        return extra;
    }

    public void setExtra(Integer extra)
    {
        this.extra = extra;
    }

    public Integer getOsType()
    {
        return osType;
    }

    public void setOsType(Integer osType)
    {
        this.osType = osType;
    }

    public Boolean getReadyToPush()
    {
        return readyToPush;
    }

    public void setReadyToPush(Boolean readyToPush)
    {
        this.readyToPush = readyToPush;
    }

    public Boolean getMediaPlayed()
    {
        return mediaPlayed;
    }

    public void setMediaPlayed(Boolean mediaPlayed)
    {
        this.mediaPlayed = mediaPlayed;
    }

    public Boolean getSendStatus()
    {
        return sendStatus;
    }

    public void setSendStatus(Boolean sendStatus)
    {
        this.sendStatus = sendStatus;
    }

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
    }
}
