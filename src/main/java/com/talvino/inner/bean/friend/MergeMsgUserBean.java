/*
 * Mutable holder pairing a sender's display name with avatar data, an int head type and a string
 * head id, through plain accessors; it is not Serializable.
 */
package com.talvino.inner.bean.friend;

/**
 * 合并转发记录中一条消息的发送者: 名称和头像
 */
public class MergeMsgUserBean {
    private String name;
    private int headType;
    private String headId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }
}
