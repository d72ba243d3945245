/*
 * A top-level item bean with the same text, meta, URL and type fields as AgencyChildItemMsg, plus
 * a group identity, a string msgType and a list of child items.
 */
package com.zennoza.tm.tminner.android.pojo.officialAccount;

import java.util.List;

/**
 * 公众号待办消息的一项 (JSON)
 */
public class AgencyItemMsg {
    private String groupIdentity;
    private String msg;
    private String meta;
    private String url;
    /**
     * An int type and a string msgType sit side by side; nothing here keeps them consistent, and
     * an absent type reads as 0.
     */
    private int type;
    private String msgType;
    /**
     * Null, not empty, when never set, so check it before iterating.
     */
    private List<AgencyChildItemMsg> items;

    public AgencyItemMsg() {
    }

    public String getGroupIdentity() {
        return groupIdentity;
    }

    public void setGroupIdentity(String groupIdentity) {
        this.groupIdentity = groupIdentity;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public List<AgencyChildItemMsg> getItems() {
        return items;
    }

    public void setItems(List<AgencyChildItemMsg> items) {
        this.items = items;
    }

}
