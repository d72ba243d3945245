// Stand-in for Meizu push's MzPushMessageReceiver (the SDK is not served): the app's receiver of push events; the
// stand-in's PushManager sends it registration, unregistration and alias results
// (action com.meizu.flyme.push.intent.MESSAGE).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only registration, unregistration and alias results ever reach a subclass here, while
        // Meizu's receiver also delivers push-switch and tag results and notification clicks and
        // arrivals, which never fire in this stub.
        Object status = intent.getSerializableExtra(PushManager.EXTRA_STATUS);
        if (status instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) status);
        } else if (status instanceof UnRegisterStatus) {
            onUnRegisterStatus(context, (UnRegisterStatus) status);
        } else if (status instanceof SubAliasStatus) {
            onSubAliasStatus(context, (SubAliasStatus) status);
        }
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }
}
