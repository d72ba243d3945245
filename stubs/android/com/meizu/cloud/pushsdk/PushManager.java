// Stand-in for Meizu push's PushManager (the SDK is not served): registration gives this install a push id (kept in
// preferences) and sends the results to the app's MzPushMessageReceiver by broadcast.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {

    static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    static final String EXTRA_STATUS = "mz_push_status";
    private static final String PREFS = "meizu_push_stub";
    private static final String KEY_PUSH_ID = "push_id";

    public static void register(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pushId = prefs.getString(KEY_PUSH_ID, null);
        if (pushId == null) {
            // The push id is a random one made on the device, while Meizu's push service issues it
            // from its server; appId and appKey, which identify the app there, are ignored here.
            pushId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_PUSH_ID, pushId).apply();
        }
        send(context, new RegisterStatus(pushId));
    }

    public static void unRegister(Context context, String appId, String appKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_PUSH_ID).apply();
        send(context, new UnRegisterStatus(true));
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        send(context, new SubAliasStatus(pushId, alias));
    }

    private static void send(Context context, Serializable status) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }
}
