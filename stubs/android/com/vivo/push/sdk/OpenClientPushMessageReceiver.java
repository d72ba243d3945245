// Stand-in for Vivo push's OpenClientPushMessageReceiver (the SDK is not served): the app's receiver of push
// events; the stand-in's PushClient sends it the reg id (action com.vivo.pushclient.action.RECEIVE).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(PushClient.EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
