/*
 * Serializable message pairing an int code, meant to be one of the four UPDATE_* constants, with a
 * FriendInfoVM. Both are set together by the two-argument constructor or separately through the
 * setters.
 */
package com.talvino.inner.bean.event;

import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;

import java.io.Serializable;

/**
 * 好友事件控制类
 */
public class FriendOperationEvent implements Serializable {

    public static final int UPDATE_REMARK = 1;
    public static final int UPDATE_HEAD = 2;
    public static final int UPDATE_STATUS = 3;
    public static final int UPDATE_INFO = 4;

    /**
     * Static accessor that returns UPDATE_REMARK without depending on any instance.
     */
    public static int getUpdateRemark() {
        return UPDATE_REMARK;
    }

    private int eventCode;
    private FriendInfoVM friendInfoVM;

    /**
     * Leaves eventCode at 0, which matches no UPDATE_* constant, and friendInfoVM null until the
     * setters run.
     */
    public FriendOperationEvent() {
    }

    public FriendOperationEvent(int eventCode, FriendInfoVM friendInfoVM) {
        this.eventCode = eventCode;
        this.friendInfoVM = friendInfoVM;
    }


    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }


    public FriendInfoVM getFriendInfoVM() {
        return friendInfoVM;
    }

    public void setFriendInfoVM(FriendInfoVM friendInfoVM) {
        this.friendInfoVM = friendInfoVM;
    }

}
