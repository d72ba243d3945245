// Stand-in for Xiaomi MiPush's PushMessageReceiver (the SDK is not served): the app's receiver of push events; the
// stand-in sends it the results of MiPushClient's commands (action com.xiaomi.mipush.RECEIVE_MESSAGE).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Only command results taken from the intent extra reach callbacks here; the real MiPush
     * receiver also delivers pushed messages to the pass-through and notification callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND);
        if (message == null) {
            return;
        }
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        }
        onCommandResult(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
