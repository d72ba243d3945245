// Stand-in for Huawei AGConnect's AGConnectServicesConfig (the SDK is not served): reads the app's
// agconnect-services.json asset by slash-separated path, e.g. "client/app_id".
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private static final String FILE_NAME = "agconnect-services.json";

    private static AGConnectServicesConfig sInstance;

    private final JSONObject mConfig;

    private AGConnectServicesConfig(JSONObject config) {
        mConfig = config;
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (sInstance == null) {
            sInstance = new AGConnectServicesConfig(read(context));
        }
        return sInstance;
    }

    private static JSONObject read(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /** The string at path, or null when the file has none. */
    public String getString(String path) {
        JSONObject node = mConfig;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) {
                return null;
            }
        }
        return node.has(parts[parts.length - 1]) ? node.optString(parts[parts.length - 1]) : null;
    }
}
