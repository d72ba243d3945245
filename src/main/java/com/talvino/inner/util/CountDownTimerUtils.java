/*
 * Eager singleton subclass of WidgetTimerUtils. Because the constructor is private,
 * getCountDownTimer() always returns the same instance.
 */
package com.talvino.inner.util;

/**
 * VPN 网页页面的一次性密钥倒计时: 与桌面组件的倒计时用法相同, 但各自一个实例, 互不打断
 */
public class CountDownTimerUtils extends WidgetTimerUtils {

    private static final CountDownTimerUtils instance = new CountDownTimerUtils();

    private CountDownTimerUtils() {
    }

    public static CountDownTimerUtils getCountDownTimer() {
        return instance;
    }
}
