/*
 * Logs an exception with its full stack trace through the L logger, under a prefix that tells
 * general empty-data failures from chat-list ones.
 */
package com.zennoza.tm.tminner.util;

import com.prirator.android.lib.capability.log.L;

/**
 * 记录数据为空的异常
 */
public class ExceptionHandler {
    private static final L logger = new L(ExceptionHandler.class.getSimpleName());

    public static void dealWithByDataEmpty(Exception e) {
        logger.error("data empty: " + android.util.Log.getStackTraceString(e));
    }

    public static void dealWithChatlistByDataEmpty(Exception e) {
        logger.error("chat list data empty: " + android.util.Log.getStackTraceString(e));
    }
}
