/*
 * Null and emptiness checks for objects, strings, collections, maps and Long values.
 */
package com.prirator.android.lib.util;

import java.util.Collection;
import java.util.Map;

/**
 * GeneralUtils
 * description: 空值判断工具类
 *
 */
public class GeneralUtils {

  public static boolean isNull(Object obj) {
    return obj == null;
  }

  public static boolean isNotNull(Object obj) {
    return obj != null;
  }

  /** 字符串为null或长度为0 */
  public static boolean isNullOrEmpty(CharSequence str) {
    // Only length 0 counts as empty; " " is not empty.
    return str == null || str.length() == 0;
  }

  public static boolean isNullOrEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isNullOrEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  public static boolean isNotNullOrEmpty(CharSequence str) {
    // The negated forms share the same rule, so null gives false.
    return !isNullOrEmpty(str);
  }

  public static boolean isNotNullOrEmpty(Collection<?> collection) {
    return !isNullOrEmpty(collection);
  }

  public static boolean isNotNullOrEmpty(Map<?, ?> map) {
    return !isNullOrEmpty(map);
  }

  /** 数值为null或0 */
  public static boolean isNullOrZero(Long value) {
    // null is checked first, so the unboxing comparison never sees null.
    return value == null || value == 0L;
  }

  /** null转为空字符串 */
  public static String isNullToEmpty(String str) {
    // Returns the input unchanged when it is not null.
    return str == null ? "" : str;
  }
}
