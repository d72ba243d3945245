package com.zennoza.tm.tminner.android.pojo.viewmodel;

/**
 * 加好友验证规则
 */
public class TMValidateRule implements AbstractModel {
    private String friendUserId;
    private int friendRule;

    public TMValidateRule() {
    }

    public String getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId) {
        this.friendUserId = friendUserId;
    }

    public int getFriendRule() {
        return friendRule;
    }

    public void setFriendRule(int friendRule) {
        this.friendRule = friendRule;
    }

}
