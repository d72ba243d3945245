/*
 * Holds a response code and the payload's raw JSON as two read-only strings.
 */
package com.prirator.android.lib.capability.request;

/**
 * BaseResp
 * description: 带返回码的http响应, value为业务数据的JSON
 *
 */
public class BaseResp {

  private String code;

  private String value;

  public String getCode() {
    return code;
  }

  public String getValue() {
    return value;
  }
}
