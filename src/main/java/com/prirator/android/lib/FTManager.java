/*
 * Keeps one static Application reference, which initApplication sets, so code without its own
 * Context can still reach one.
 */
package com.prirator.android.lib;

import android.app.Application;

public class FTManager {

  /**
   * Null until initApplication runs, and readers use it without checking.
   */
  public static Application application;

  /**
   * initApplication
   * description: 初始框架
   *
   */
  public static void initApplication(Application wApplication) {
    application = wApplication;
  }
}
