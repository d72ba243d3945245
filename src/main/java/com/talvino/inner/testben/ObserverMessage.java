/*
 * Serializable event carrying one MessageInfo, a type of NEW or UPDATE, and optionally a chat id.
 */
package com.talvino.inner.testben;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import java.io.Serializable;

public class ObserverMessage implements Serializable{
    public static final int NEW = 0;
    public static final int UPDATE = 1;
    /**
     * Defaults to 0, which equals NEW, when the no-arg constructor is used.
     */
    private int mType;

    private MessageInfo msg;

    private String mChatId;

    public String getmChatId() {
        return mChatId;
    }

    public void setmChatId(String mChatId) {
        this.mChatId = mChatId;
    }

    public ObserverMessage(){}

    /**
     * Leaves mChatId null; the three-argument form also records the chat.
     */
    public ObserverMessage(int type, MessageInfo msg) {
        mType = type;
        this.msg = msg;
    }

    public ObserverMessage(int type, MessageInfo msg, String chatId) {
        mType = type;
        this.msg = msg;
        mChatId = chatId;
    }

    /**
     * 消息类型：NEW 新收消息，UPDATE 更新显示
     */
    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public MessageInfo getMsg() {
        return msg;
    }

    public void setMsg(MessageInfo msg) {
        this.msg = msg;
    }
}
