/*
 * A query parameter that OkHttpUtil appends to a GET URL, encoding the value there but not the
 * key.
 */
package com.prirator.android.lib.capability.request.http;

/**
 * Param
 * description: 请求参数, value为null时存为空字符串
 *
 */
public class Param {

  public String key;
  public String value;

  public Param(String k, String v) {
    key = k;
    value = v == null ? "" : v;
  }
}
