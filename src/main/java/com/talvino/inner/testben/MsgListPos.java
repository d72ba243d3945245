/*
 * Serializable event carrying a list of MessageInfo, a position code for where the list belongs,
 * and optionally the chat it belongs to. The position code is one of POS_FIRST, POS_LAST or
 * NEW_LIST.
 */
package com.talvino.inner.testben;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import java.io.Serializable;
import java.util.List;

public class MsgListPos implements Serializable {

    /**
     * 第一个消息
     * */

    public static final int POS_FIRST = 0;

    /**
     * 最后一个消息
     * */
    public static final int POS_LAST = 1;


    /**
     * 新的消息列表
     * */
    public static final int NEW_LIST = 2;

    /**
     * 消息在列表中的位置，
     * */
    private int pos;

    /**
     * Holds the list reference passed in; the constructors and setter do not copy it.
     */
    private List<MessageInfo> msgList;

    private String mChatId;

    public String getmChatId() {
        return mChatId;
    }

    public void setmChatId(String mChatId) {
        this.mChatId = mChatId;
    }

    public MsgListPos() {
    }

    /**
     * Leaves mChatId null; use the three-argument form when receivers need the chat id.
     */
    public MsgListPos(int pos, List<MessageInfo> msgList) {
        this.pos = pos;
        this.msgList = msgList;
    }

    public MsgListPos(int pos, List<MessageInfo> msgList,String chatId) {
        this.pos = pos;
        this.msgList = msgList;
        mChatId = chatId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public List<MessageInfo> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MessageInfo> msgList) {
        this.msgList = msgList;
    }
}
