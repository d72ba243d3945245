// Stand-in for Vivo push's PushClient (the SDK is not served): turning push on gives this install a reg id (kept in
// preferences), reports success to the listener and sends the reg id to the app's OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {

    public static final String EXTRA_REG_ID = "vivo_push_reg_id";
    static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    /** State reported when push is used before initialize(). */
    static final int STATE_NOT_INITIALIZED = 101;
    private static final String PREFS = "vivo_push_stub";
    private static final String KEY_REG_ID = "reg_id";

    private static PushClient sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mInitialized;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public void initialize() {
        mInitialized = true;
    }

    /** Push works on vivo's own systems only. */
    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "iqoo".equalsIgnoreCase(Build.BRAND);
    }

    public String getRegId() {
        return prefs().getString(KEY_REG_ID, null);
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!mInitialized) {
            report(listener, STATE_NOT_INITIALIZED);
            return;
        }
        String regId = getRegId();
        if (regId == null) {
            // The reg id is a random UUID made on the device and kept until turnOffPush, where the
            // vivo SDK gets it from vivo's push servers.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_REG_ID, regId).apply();
        }
        report(listener, 0);
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_REG_ID, regId);
        mContext.sendBroadcast(intent);
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().remove(KEY_REG_ID).apply();
        report(listener, 0);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        // The alias is ignored and never sent anywhere, unlike the vivo SDK, which binds it to the
        // reg id on vivo's servers.
        report(listener, mInitialized && getRegId() != null ? 0 : STATE_NOT_INITIALIZED);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void report(final IPushActionListener listener, final int state) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }
}
