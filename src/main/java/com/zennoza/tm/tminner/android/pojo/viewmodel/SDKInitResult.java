package com.zennoza.tm.tminner.android.pojo.viewmodel;

/**
 * SDK 服务绑定 (true) 或断开 (false)
 */
public class SDKInitResult implements AbstractModel {
    private boolean success;

    public SDKInitResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
