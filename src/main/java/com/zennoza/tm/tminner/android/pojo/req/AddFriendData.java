/*
 * Request bean for adding a friend: the target user's id and an ext string, both null until set.
 */
package com.zennoza.tm.tminner.android.pojo.req;

/**
 * 加好友请求参数
 */
public class AddFriendData {
    private String targetFriendUserId;
    private String ext;

    public AddFriendData() {
    }

    public String getTargetFriendUserId() {
        return targetFriendUserId;
    }

    public void setTargetFriendUserId(String targetFriendUserId) {
        this.targetFriendUserId = targetFriendUserId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

}
