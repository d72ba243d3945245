/*
 * Sets up logback so the root logger also writes to a rolled file. If the active slf4j backend is
 * logback, it creates a rolling file appender with a daily time-based policy and a pattern
 * encoder. It starts each piece and then swaps it onto the root logger in place of any earlier
 * appender of the same name.
 */
package com.prirator.android.lib.capability.log;

import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

/**
 * Slf4jAndLogback
 * description: 配置logback,把日志按天滚动写入 logDir/fileName.log
 *
 */
public class Slf4jAndLogback {

  /**
   * initLogFramework
   * description: 给根日志添加一个名为fileName的按天滚动的文件输出,保留maxHistory天。
   * 同名输出再次初始化时被替换,不同名的输出并存
   *
   */
  public static void initLogFramework(String logDir, String fileName, Level level, int maxHistory, String pattern) {
    // If slf4j is bound to another backend this returns without configuring anything.
    if (!(LoggerFactory.getILoggerFactory() instanceof LoggerContext)) {
      return;
    }
    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
    // mkdirs result is ignored; a missing directory shows up only when the appender tries to open
    // the file.
    new File(logDir).mkdirs();

    RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
    appender.setContext(context);
    appender.setName(fileName);
    // The active file, e.g. logDir/app.log for fileName "app".
    appender.setFile(new File(logDir, fileName + ".log").getAbsolutePath());

    TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<>();
    policy.setContext(context);
    // The policy must know its appender before start, since it rolls that appender's file.
    policy.setParent(appender);
    // %d{yyyy-MM-dd} makes logback roll once a day, archiving e.g. app-2-digit-day names under
    // logDir.
    policy.setFileNamePattern(new File(logDir, fileName + "-%d{yyyy-MM-dd}.log").getAbsolutePath());
    policy.setMaxHistory(maxHistory);
    // Policy and encoder are started before the appender, which needs both ready when it starts.
    policy.start();

    PatternLayoutEncoder encoder = new PatternLayoutEncoder();
    encoder.setContext(context);
    encoder.setPattern(pattern);
    encoder.start();

    appender.setRollingPolicy(policy);
    appender.setEncoder(encoder);
    appender.start();

    Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
    // Appenders are matched by name, so re-running with the same fileName replaces the old file
    // output and stops it.
    Appender<ILoggingEvent> old = root.getAppender(fileName);
    if (old != null) {
      root.detachAppender(old);
      old.stop();
    }
    // The level is set on the root logger, so each call changes the threshold for every logger
    // that inherits it.
    root.setLevel(level);
    root.addAppender(appender);
  }
}
