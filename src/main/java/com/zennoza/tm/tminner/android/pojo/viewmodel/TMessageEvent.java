package com.zennoza.tm.tminner.android.pojo.viewmodel;

/**
 * 连接和登录事件
 */
public class TMessageEvent implements AbstractModel {
    private int type;
    private Object message;

    public TMessageEvent(int type) {
        this.type = type;
    }

    public TMessageEvent(int type, Object message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public Object getMessage() {
        return message;
    }
}
