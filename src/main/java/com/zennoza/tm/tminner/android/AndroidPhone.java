/*
 * Keeps one device record for the whole process: the context and version handed in by initDevice,
 * plus an install UUID that is created once and kept through SharepreferenceUtil. Brand and
 * description are read straight from android.os.Build on each call.
 */
package com.zennoza.tm.tminner.android;

import android.content.Context;
import android.os.Build;

import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.util.GeneralUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息: 品牌、型号、系统版本和持久化的设备 UUID.
 */
public class AndroidPhone {
    private static final String KEY_UUID = "mt_device_uuid";
    /**
     * volatile so that the double-checked lock in getInstance never hands out a half-built object.
     */
    private static volatile AndroidPhone instance;

    public enum MOBILE_BRAND {
        huawei,
        xiaomi,
        oppo,
        vivo,
        meizu,
        others
    }

    private Context context;
    private String version;
    private String uuid;

    private AndroidPhone() {
    }

    public static AndroidPhone getInstance() {
        if (instance == null) {
            synchronized (AndroidPhone.class) {
                if (instance == null) {
                    instance = new AndroidPhone();
                }
            }
        }
        return instance;
    }

    public void initDevice(Context context, String version, String channel) {
        // Keeping the application context stops the singleton from holding on to a shorter-lived
        // context, such as an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * 设备描述: 品牌 型号 Android 版本
     */
    public String info() {
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public MOBILE_BRAND getBrand() {
        String brand = GeneralUtils.isNullToEmpty(Build.BRAND).toLowerCase(Locale.ENGLISH);
        for (MOBILE_BRAND b : MOBILE_BRAND.values()) {
            if (brand.contains(b.name())) {
                return b;
            }
        }
        return MOBILE_BRAND.others;
    }

    /**
     * 设备 UUID, 首次生成后保存在 SharedPreferences 中.
     */
    public synchronized String getMyUUID() {
        // The cached field lets later calls skip storage. If it was filled while context was null,
        // it is never saved, even after initDevice, so initDevice must run first.
        if (uuid == null) {
            if (context != null) {
                uuid = SharepreferenceUtil.getString(context, KEY_UUID);
            }
            if (GeneralUtils.isNullOrEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                if (context != null) {
                    SharepreferenceUtil.putString(context, KEY_UUID, uuid);
                }
            }
        }
        return uuid;
    }
}
