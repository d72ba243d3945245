/*
 * Holds the app version in one lazily created instance and derives two things from system build
 * data. One is the phone brand, found by matching names; the other is the User-Agent string sent
 * by OkHttpUtil.
 */
package com.prirator.android.lib.util.device;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Device
 * description: 设备信息:品牌、应用版本和请求用的User-Agent
 *
 */
public class Device {

  /** 手机品牌,取自Build.MANUFACTURER */
  public enum MOBILE_BRAND {
    xiaomi,
    huawei,
    oppo,
    vivo,
    meizu,
    samsung,
    other
  }

  private static volatile Device instance;

  private String appVersion;

  private Device() {
  }

  public static Device getInstance() {
    if (instance == null) {
      synchronized (Device.class) {
        if (instance == null) {
          instance = new Device();
        }
      }
    }
    return instance;
  }

  /**
   * initDevice
   * description: 记录应用版本号,用于User-Agent
   *
   */
  public void initDevice(Context context, String appVersion, String channel) {
    // Only the version is kept.
    this.appVersion = appVersion;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public MOBILE_BRAND getBrand() {
    // Locale.ROOT keeps lowercasing independent of the device language.
    String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    for (MOBILE_BRAND brand : MOBILE_BRAND.values()) {
      // First match in declaration order wins, e.g. "Xiaomi" gives xiaomi; a maker matching none
      // gives other.
      if (manufacturer.contains(brand.name())) {
        return brand;
      }
    }
    return MOBILE_BRAND.other;
  }

  /** 机型(UTF-8编码)_应用版本,如 Pixel+7_2.3.3.1 */
  public String getUserAgent() {
    try {
      return URLEncoder.encode(Build.MODEL, "utf-8") + "_" + appVersion;
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is required on every Java platform, so in practice this branch is not reached.
      return "MODE ERROR" + "_" + appVersion;
    }
  }
}
