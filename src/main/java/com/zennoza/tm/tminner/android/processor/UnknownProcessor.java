package com.zennoza.tm.tminner.android.processor;

/**
 * 未知类型消息处理器
 */
public class UnknownProcessor extends AbstractProcessor {
}
