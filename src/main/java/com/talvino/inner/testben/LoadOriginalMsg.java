/*
 * Serializable request that pairs a load type with a server message id; LOAD_ORIGINAL_FILE is the
 * only type defined here.
 */
package com.talvino.inner.testben;

import java.io.Serializable;

/**
 * 加载原始文件，原图,原视频等
 */
public class LoadOriginalMsg implements Serializable {

    /**
     * 加载原始文件
     * */
    public static final int LOAD_ORIGINAL_FILE = 1;

    /**
     * Holds a type constant such as LOAD_ORIGINAL_FILE; it is 0 after the no-arg constructor,
     * which matches no defined type.
     */
    private int mType;

    private String serverMsgId;

    public LoadOriginalMsg() {
    }

    public LoadOriginalMsg(int type, String serverMsgId) {
        mType = type;
        this.serverMsgId = serverMsgId;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getServerMsgId() {
        return serverMsgId;
    }

    public void setServerMsgId(String serverMsgId) {
        this.serverMsgId = serverMsgId;
    }
}
