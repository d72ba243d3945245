// Stand-in for Meizu push's UnRegisterStatus (the SDK is not served): the outcome of PushManager.unRegister.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class UnRegisterStatus implements Serializable {

    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{isUnRegisterSuccess=" + unRegisterSuccess + "}";
    }
}
