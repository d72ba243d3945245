/*
 * Reports whether the device has a connected network and whether a URL answers a blocking GET.
 */
package com.prirator.android.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirator.android.lib.capability.request.OkHttpClientHelper;

import okhttp3.Request;
import okhttp3.Response;

/**
 * NetworkUtil
 * description: 网络状态工具类
 *
 */
public class NetworkUtil {

  /** 当前是否有已连接的网络 */
  public static boolean isNetworkConnected(Context context) {
    if (context == null) {
      return false;
    }
    // getSystemService can return null, hence the check below.
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager == null) {
      return false;
    }
    NetworkInfo info = manager.getActiveNetworkInfo();
    // getActiveNetworkInfo is null when there is no default network.
    return info != null && info.isConnected();
  }

  /** 同步GET请求url,返回是否成功(2xx),用于检测网络是否可用 */
  public static boolean syncGet(String url) {
    Request request = new Request.Builder().get().url(url).build();
    // Blocks the calling thread; on Android a network call on the main thread throws, so call this
    // from a worker.
    try (Response response =
        OkHttpClientHelper.getInstance().getOkHttpClient().newCall(request).execute()) {
      return response.isSuccessful();
    } catch (Exception e) {
      // Any failure inside the try, such as a timeout or refused connection, reads as not
      // reachable.
      return false;
    }
  }
}
