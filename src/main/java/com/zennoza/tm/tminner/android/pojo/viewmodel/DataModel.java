package com.zennoza.tm.tminner.android.pojo.viewmodel;

/**
 * 完整列表的快照: 2000 好友分组, 2001 群分组, 2002 公众号
 */
public class DataModel implements AbstractModel {
    private int type;
    private Object message;

    public DataModel(int type, Object message) {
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
