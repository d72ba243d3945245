// Stand-in for Xiaomi MiPush's MiPushClient (the SDK is not served): registration gives this install a device
// token (kept in preferences) and sends the command results to the app's PushMessageReceiver by broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "mipush_command";
    private static final String PREFS = "mipush_stub";
    private static final String KEY_TOKEN = "token";

    public interface UPSUnRegisterCallBack {
        void onResult(TokenResult result);
    }

    public static class TokenResult {
        private final long resultCode;
        private final String token;

        public TokenResult(long resultCode, String token) {
            this.resultCode = resultCode;
            this.token = token;
        }

        public long getResultCode() {
            return resultCode;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * appId and appKey are ignored and the token is a random UUID made on the device, where MiPush
     * registers the app with Xiaomi's servers to get its regId; the result code here is always 0.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, 0, Collections.singletonList(token)));
    }

    public static void unRegisterToken(Context context, final UPSUnRegisterCallBack callBack) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String token = prefs.getString(KEY_TOKEN, null);
        prefs.edit().remove(KEY_TOKEN).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(new TokenResult(0, token));
            }
        });
    }

    public static void setAlias(Context context, String alias, String category) {
        send(context, new MiPushCommandMessage(COMMAND_SET_ALIAS, 0, Arrays.asList(alias, category)));
    }

    private static void send(Context context, MiPushCommandMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
