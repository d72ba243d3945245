// Stand-in for Meizu push's SubAliasStatus (the SDK is not served): the outcome of PushManager.subScribeAlias.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class SubAliasStatus implements Serializable {

    private final String pushId;
    private final String alias;

    public SubAliasStatus(String pushId, String alias) {
        this.pushId = pushId;
        this.alias = alias;
    }

    public String getPushId() {
        return pushId;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "SubAliasStatus{pushId='" + pushId + "', alias='" + alias + "'}";
    }
}
