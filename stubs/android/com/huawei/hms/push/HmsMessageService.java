// Stand-in for Huawei HMS's HmsMessageService (the SDK is not served): the app's push service; tokens come back
// from HmsInstanceId.getToken and no messages are pushed, so its callbacks are not called here.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntentMessage(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntentMessage(Intent intent) {
        if (intent != null) {
            doMsgReceived(intent);
        }
    }

    protected void doMsgReceived(Intent intent) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onMessageDelivered(String msgId, Exception exception) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onTokenError(Exception exception) {
    }

    public void onTokenError(Exception exception, Bundle bundle) {
    }
}
