/*
 * Holds one lazily created OkHttpClient for the whole app, plus a per-page record of request URLs.
 * OkHttpUtil adds to that record and checks whether a page's entry still exists before it delivers
 * a result.
 */
package com.prirator.android.lib.capability.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttpClientHelper
 * description: 共用的OkHttpClient,并记录每个页面发出的请求url
 *
 */
public class OkHttpClientHelper {

  private static volatile OkHttpClientHelper instance;

  private final OkHttpClient okHttpClient;

  /** 页面名称 -> 该页面发出的请求url */
  private final Map<String, List<String>> requestMap = new ConcurrentHashMap<>();

  private OkHttpClientHelper() {
    // Connect, write and read each time out after 30 seconds.
    okHttpClient =
        new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
  }

  public static OkHttpClientHelper getInstance() {
    if (instance == null) {
      synchronized (OkHttpClientHelper.class) {
        if (instance == null) {
          instance = new OkHttpClientHelper();
        }
      }
    }
    return instance;
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  /**
   * synchronized so two threads adding the first URL of the same page cannot each create and store
   * a separate list.
   */
  public synchronized void addRequest(String activityName, String url) {
    List<String> urls = requestMap.get(activityName);
    if (urls == null) {
      urls = new ArrayList<>();
      requestMap.put(activityName, urls);
    }
    urls.add(url);
  }

  /**
   * The live map is returned, so removing a page's key here makes OkHttpUtil drop the page's
   * pending callbacks.
   */
  public Map<String, List<String>> getRequestMap() {
    return requestMap;
  }
}
