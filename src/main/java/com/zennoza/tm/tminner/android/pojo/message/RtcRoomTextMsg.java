/*
 * Wraps one in-call chat line as a bean; content is null until set.
 */
package com.zennoza.tm.tminner.android.pojo.message;

/**
 * 音视频聊天室中的文字消息 (JSON)
 */
public class RtcRoomTextMsg {
    private String content;

    public RtcRoomTextMsg() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
