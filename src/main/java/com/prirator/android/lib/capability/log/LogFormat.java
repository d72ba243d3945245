/*
 * Builds tagged log lines from a module and an operation.
 */
package com.prirator.android.lib.capability.log;

/**
 * LogFormat
 * description: 日志格式,按模块和操作标记一条日志,如 [NET][HTTP_REQUEST] url:...
 *
 */
public class LogFormat {

  /** 日志所属模块 */
  public enum LogModule {
    LOGIN,
    NET,
    SERVICE
  }

  /** 日志对应的操作 */
  public enum Operation {
    RE_LOGIN,
    HTTP_REQUEST,
    INIT_APP
  }

  /**
   * For example, format(NET, HTTP_REQUEST, "url:x") gives "[NET][HTTP_REQUEST] url:x";
   * package-private, so it is reached through L.
   */
  static String format(LogModule module, Operation operation, String msg) {
    return "[" + module + "][" + operation + "] " + msg;
  }
}
