package com.zennoza.tm.tminner.android.pojo.viewmodel;

import com.zennoza.tm.tminner.android.pojo.FileStatusInfo;
import com.zennoza.tm.tminner.android.pojo.UploadFileInfo;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import greendao.gen.Conversation;
import greendao.gen.Group;

import java.util.List;
import java.util.Map;

/**
 * SDK 发给 UI 的通知: type 是通知码, 其余字段按通知携带的数据填写.
 */
public class MessageModel implements AbstractModel {
    private int type;
    private String param;
    private MessageInfo message;
    private Map<String, List<MessageInfo>> map;
    private Map<String, Object> map_micKey;
    private String extra;
    private boolean notify;
    private boolean active;
    private int groupOptionCode;
    private long lastUnreadTimeStamp;
    private Conversation conversation;
    private ConversationInfoModel conversationInfoModel;
    private FileStatusInfo statusInfo;
    private UploadFileInfo uploadFileInfo;
    private Group group;
    private List<String> groupUserIds;
    private FriendModel friendModel;
    private TMValidateRule ruleBean;
    private Object obj;

    public MessageModel(int type) {
        this.type = type;
    }

    public MessageModel(String param, int type) {
        this.param = param;
        this.type = type;
    }

    public MessageModel(int groupOptionCode, int type) {
        this.groupOptionCode = groupOptionCode;
        this.type = type;
    }

    public MessageModel(boolean active, int type) {
        this.active = active;
        this.type = type;
    }

    public MessageModel(Map<String, List<MessageInfo>> map, int type) {
        this.map = map;
        this.type = type;
    }

    public MessageModel(FileStatusInfo statusInfo, int type) {
        this.statusInfo = statusInfo;
        this.type = type;
    }

    public MessageModel(UploadFileInfo uploadFileInfo, int type) {
        this.uploadFileInfo = uploadFileInfo;
        this.type = type;
    }

    /**
     * The payload goes to the field of its type; anything else is kept in obj.
     */
    @SuppressWarnings("unchecked")
    public MessageModel(int type, Object payload) {
        this.type = type;
        if (payload instanceof MessageInfo) {
            this.message = (MessageInfo) payload;
        } else if (payload instanceof Map) {
            this.map_micKey = (Map<String, Object>) payload;
        } else if (payload instanceof ConversationInfoModel) {
            this.conversationInfoModel = (ConversationInfoModel) payload;
        } else if (payload instanceof Conversation) {
            this.conversation = (Conversation) payload;
        } else if (payload instanceof FileStatusInfo) {
            this.statusInfo = (FileStatusInfo) payload;
        } else if (payload instanceof UploadFileInfo) {
            this.uploadFileInfo = (UploadFileInfo) payload;
        } else if (payload instanceof Group) {
            this.group = (Group) payload;
        } else if (payload instanceof List) {
            this.groupUserIds = (List<String>) payload;
        } else if (payload instanceof FriendModel) {
            this.friendModel = (FriendModel) payload;
        } else if (payload instanceof TMValidateRule) {
            this.ruleBean = (TMValidateRule) payload;
        } else if (payload instanceof Boolean) {
            this.active = (Boolean) payload;
        } else if (payload instanceof String) {
            this.param = (String) payload;
        } else {
            this.obj = payload;
        }
    }

    public MessageModel(MessageInfo message, int type, boolean notify) {
        this.message = message;
        this.type = type;
        this.notify = notify;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public MessageInfo getMessage() {
        return message;
    }

    public void setMessage(MessageInfo message) {
        this.message = message;
    }

    public Map<String, List<MessageInfo>> getMap() {
        return map;
    }

    public Map<String, Object> getMap_micKey() {
        return map_micKey;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isActive() {
        return active;
    }

    public int getGroupOptionCode() {
        return groupOptionCode;
    }

    public long getLastUnreadTimeStamp() {
        return lastUnreadTimeStamp;
    }

    public void setLastUnreadTimeStamp(long lastUnreadTimeStamp) {
        this.lastUnreadTimeStamp = lastUnreadTimeStamp;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public ConversationInfoModel getConversationInfoModel() {
        return conversationInfoModel;
    }

    public FileStatusInfo getStatusInfo() {
        return statusInfo;
    }

    public UploadFileInfo getUploadFileInfo() {
        return uploadFileInfo;
    }

    public Group getGroup() {
        return group;
    }

    public List<String> getGroupUserIds() {
        return groupUserIds;
    }

    public FriendModel getFriendModel() {
        return friendModel;
    }

    public TMValidateRule getRuleBean() {
        return ruleBean;
    }

    public Object getObj() {
        return obj;
    }
}
