package com.zennoza.tm.tminner.util;

/**
 * 数据为空等异常情况, 交给 ExceptionHandler 记录
 */
public class HMException extends Exception {

    public HMException() {
        super("data is empty");
    }
}
