/*
 * Carries one text message's id, content, type code and send status code, and is Serializable so
 * it can be passed as a Java-serialized object.
 */
package com.zennoza.tm.tminner.android.pojo;

import java.io.Serializable;

/**
 * 文字消息的 meta 内容
 */
public class TextMsgMetaBean implements Serializable {
    private String msgId;
    private String content;
    private int type;
    private int sendStatus;

    public TextMsgMetaBean() {
    }

    /**
     * Arguments go in field order; the two int codes are stored as given, with no range check.
     */
    public TextMsgMetaBean(String msgId, String content, int type, int sendStatus) {
        this.msgId = msgId;
        this.content = content;
        this.type = type;
        this.sendStatus = sendStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

}
