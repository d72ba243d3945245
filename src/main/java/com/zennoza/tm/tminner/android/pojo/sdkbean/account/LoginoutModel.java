package com.zennoza.tm.tminner.android.pojo.sdkbean.account;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

/**
 * 退出登录结果
 */
public class LoginoutModel implements AbstractModel {
    private int code;
    private String userId;

    public LoginoutModel(int code, String userId) {
        this.code = code;
        this.userId = userId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
