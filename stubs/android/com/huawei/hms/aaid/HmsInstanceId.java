// Stand-in for Huawei HMS's HmsInstanceId (the SDK is not served): gives this install a push token (kept in
// preferences) for an app id.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {

    private static final String PREFS = "hms_push_stub";

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The token of appId for scope, made on first use; null without an app id. */
    public String getToken(String appId, String scope) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = appId + "/" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    public void deleteToken(String appId, String scope) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(appId + "/" + scope).apply();
    }
}
