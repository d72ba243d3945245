// Stand-in for Heytap (OPPO) push's HeytapPushManager (the SDK is not served): registration gives this install a
// register id (kept in preferences) and reports it to the callback.
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    /** Response code when register is called before init. */
    static final int CODE_NOT_INITIALIZED = -1;
    private static final String PREFS = "heytap_push_stub";
    private static final String KEY_REGISTER_ID = "register_id";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Context sContext;
    private static ICallBackResultService sCallback;

    /**
     * The debug flag is ignored here, whereas the SDK uses it to turn its logging on or off.
     */
    public static void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
    }

    /** Push works on the systems of OPPO and its sister brands only. */
    public static boolean isSupportPush() {
        String brand = Build.BRAND;
        return "oppo".equalsIgnoreCase(brand) || "oneplus".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(brand);
    }

    /**
     * context, appKey and appSecret are ignored: the register id is a random string made and kept
     * on the device, whereas the SDK gets it from the push service after checking the app's key
     * and secret.
     */
    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        sCallback = callback;
        if (sContext == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegister(CODE_NOT_INITIALIZED, null);
                }
            });
            return;
        }
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTER_ID, id).apply();
        }
        final String registerId = id;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(0, registerId);
            }
        });
    }

    public static void unRegister() {
        if (sContext != null) {
            sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_REGISTER_ID).apply();
        }
        final ICallBackResultService callback = sCallback;
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onUnRegister(0);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
