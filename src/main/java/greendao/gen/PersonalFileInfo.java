/*
 * Holds the fields of one personal file record as a plain mutable object with a getter and setter
 * per field. It is filled field by field or all at once through the eight-argument constructor.
 */
package greendao.gen;

public class PersonalFileInfo {//客户端用于保存个人文件信息

    /**
     * Nullable Long key; it stays null unless it is set through a constructor or setId.
     */
    private Long id;
    private String userId;
    private String fromUserId;
    private String toUserId;
    private String svrMsgId;
    private String fileId;
    /**
     * Kept as a boxed Long, so unlike PersonMessage's timestamp it may be null, and its setter
     * accepts null without error.
     */
    private Long fileTime;
    private String index;

    public PersonalFileInfo()
    {
    }

    public PersonalFileInfo(Long id)
    {
        this.id = id;
    }

    /**
     * Assigns the arguments to the fields in declaration order, setting every field, including id,
     * in one call. Swapping the four String identifiers by mistake would not be caught at compile
     * time.
     */
    public PersonalFileInfo(Long id, String userId, String fromUserId, String toUserId, String svrMsgId, String fileId, Long fileTime, String index)
    {
        this.id = id;
        this.userId = userId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.svrMsgId = svrMsgId;
        this.fileId = fileId;
        this.fileTime = fileTime;
        this.index = index;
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

    public String getFromUserId()
    {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId)
    {
        this.fromUserId = fromUserId;
    }

    public String getToUserId()
    {
        return toUserId;
    }

    public void setToUserId(String toUserId)
    {
        this.toUserId = toUserId;
    }

    public String getSvrMsgId()
    {
        return svrMsgId;
    }

    public void setSvrMsgId(String svrMsgId)
    {
        this.svrMsgId = svrMsgId;
    }

    public String getFileId()
    {
        return fileId;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public Long getFileTime()
    {
        return fileTime;
    }

    public void setFileTime(Long fileTime)
    {
        this.fileTime = fileTime;
    }

    public String getIndex()
    {
        return index;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }
}
