/*
 * Names the voice message to play by its id, with its chat type code; only the two-argument
 * constructor exists, so both values are set at creation.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 语音消息播放: 消息 ID 和会话类型
 */
public class AudioPlayer {
    private String msgId;
    private int chatType;

    public AudioPlayer(String msgId, int chatType) {
        this.msgId = msgId;
        this.chatType = chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

}
