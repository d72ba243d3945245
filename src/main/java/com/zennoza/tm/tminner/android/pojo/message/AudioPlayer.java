package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 语音消息播放状态
 */
public class AudioPlayer {
    private String msgId;
    private int played;

    public AudioPlayer(String msgId, int played) {
        this.msgId = msgId;
        this.played = played;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

}
