/*
 * Immutable pair of a list position and the message to redraw there, both fixed at construction
 * and read through getters.
 */
package com.talvino.inner.testben;

import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

/**
 * 列表中要刷新的一条消息及其位置
 */
public class UpdateMsgViewBean {
    private int index;
    private MessageInfo msg;

    public UpdateMsgViewBean(int index, MessageInfo msg) {
        this.index = index;
        this.msg = msg;
    }

    public int getIndex() {
        return index;
    }

    public MessageInfo getMsg() {
        return msg;
    }
}
