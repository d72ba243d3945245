/*
 * Resolves the app's working directory and makes sure a directory path exists.
 */
package com.prirator.android.lib.capability.cache;

import android.content.Context;

import com.prirator.android.lib.FTManager;

import java.io.File;

/**
 * FileUtil
 * description: 文件路径工具类
 *
 */
public class FileUtil {

  /**
   * 应用工作目录:外部存储的应用目录,不可用时为内部files目录。
   * context为null时使用FTManager.application
   */
  public static String getAppWorkPath(Context context) {
    if (context == null) {
      context = FTManager.application;
    }
    // getExternalFilesDir returns null when external storage is unavailable, which is why there is
    // a fallback.
    File dir = context.getExternalFilesDir(null);
    if (dir == null) {
      dir = context.getFilesDir();
    }
    return dir.getAbsolutePath();
  }

  /** 创建目录(含上级目录),返回传入的路径 */
  public static String createNewFile(String path) {
    File file = new File(path);
    if (!file.exists()) {
      // The result of mkdirs is not checked; the path is returned whether or not creation worked.
      file.mkdirs();
    }
    return path;
  }
}
