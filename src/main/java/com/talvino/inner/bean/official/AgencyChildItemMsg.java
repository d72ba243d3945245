/*
 * Mutable holder for one sub-item's message text; msg stays null until set.
 */
package com.talvino.inner.bean.official;

/**
 * 待办消息中的一条子项（JSON items 数组的元素）
 */
public class AgencyChildItemMsg {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
