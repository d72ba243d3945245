/*
 * Converts between JSON and objects with one shared Gson instance, catching parse errors only in
 * the single-object string form.
 */
package com.prirator.android.lib.capability.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * GsonHelper
 * description: JSON与对象互相转换
 *
 */
public class GsonHelper {

  /**
   * Gson instances are thread-safe, so one is shared by all calls.
   */
  private static final Gson GSON = new Gson();

  /** JSON字符串转为对象,解析失败返回null */
  public static <T> T toType(String json, Class<T> clazz) {
    try {
      // fromJson returns null for null or empty input; malformed JSON throws JsonSyntaxException,
      // a JsonParseException, and also ends as null.
      return GSON.fromJson(json, clazz);
    } catch (JsonParseException e) {
      return null;
    }
  }

  /** 对象 (如已解析的 meta) 经其JSON转为指定类型 */
  public static <T> T toType(Object obj, Class<T> clazz) {
    // Re-serialises and parses again, e.g. turning a Map read from JSON into an instance of clazz.
    return toType(toJson(obj), clazz);
  }

  public static String toJson(Object obj) {
    return GSON.toJson(obj);
  }

  /** JSON数组转为列表,为null时返回空列表 */
  public static <T> List<T> toArray(String json, Class<T> clazz) {
    // getParameterized builds the List<clazz> type at runtime; parse errors here are not caught
    // and reach the caller.
    List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    return list == null ? new ArrayList<T>() : list;
  }
}
