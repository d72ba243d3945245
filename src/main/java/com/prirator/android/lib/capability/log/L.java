/*
 * Wraps one tag as both an slf4j logger and a logcat tag. On each call the static isWriteLog flag
 * decides which one receives the message. The short forms i, e and d pass straight to info, error
 * and debug, and the module/operation forms format the text through LogFormat first.
 */
package com.prirator.android.lib.capability.log;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * L
 * description: 日志类。isWriteLog为true时经slf4j写入logback(日志文件与logcat),
 * 为false时只输出到logcat
 *
 */
public class L {

  /** 是否写日志文件 */
  public static boolean isWriteLog = true;

  /**
   * Used only on the logcat path.
   */
  private final String tag;
  private final Logger logger;

  public L(String tag) {
    this.tag = tag;
    this.logger = LoggerFactory.getLogger(tag);
  }

  public L(Class<?> clazz) {
    // The slf4j logger takes the fully qualified class name while logcat gets the simple name.
    this.tag = clazz.getSimpleName();
    this.logger = LoggerFactory.getLogger(clazz);
  }

  public void info(Object msg) {
    if (isWriteLog) {
      // String.valueOf turns a null message into "null" rather than throwing.
      logger.info(String.valueOf(msg));
    } else {
      Log.i(tag, String.valueOf(msg));
    }
  }

  public void i(Object msg) {
    info(msg);
  }

  public void i(LogFormat.LogModule module, LogFormat.Operation operation, String msg) {
    info(LogFormat.format(module, operation, msg));
  }

  public void error(Object msg) {
    // For a Throwable the stack trace is passed along with its text on either path.
    if (msg instanceof Throwable) {
      Throwable t = (Throwable) msg;
      if (isWriteLog) {
        logger.error(String.valueOf(t), t);
      } else {
        Log.e(tag, String.valueOf(t), t);
      }
    } else if (isWriteLog) {
      logger.error(String.valueOf(msg));
    } else {
      Log.e(tag, String.valueOf(msg));
    }
  }

  public void e(Object msg) {
    error(msg);
  }

  public void e(LogFormat.LogModule module, LogFormat.Operation operation, String msg) {
    error(LogFormat.format(module, operation, msg));
  }

  public void debug(Object msg) {
    if (isWriteLog) {
      logger.debug(String.valueOf(msg));
    } else {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public void d(Object msg) {
    debug(msg);
  }

  public void warn(Object msg) {
    if (isWriteLog) {
      logger.warn(String.valueOf(msg));
    } else {
      Log.w(tag, String.valueOf(msg));
    }
  }
}
