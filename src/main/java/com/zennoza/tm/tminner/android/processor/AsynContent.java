/*
 * Record of one pending asynchronous request: its cmd name, a countdown in seconds, the value that
 * countdown is reset to on retry, the retries left and the request parameter.
 */
package com.zennoza.tm.tminner.android.processor;

public class AsynContent<PARAM> {
    public AsynContent(String cmd, int defaultTimeout, int timeout, int retrys, PARAM parameter) {
        this.cmd = cmd;
        this.defaultTimeout = defaultTimeout;
        this.timeout = timeout;
        this.retrys = retrys;
        this.parameter = parameter;
    }

    /**
     * Keeps the field defaults: a 30 second countdown and reset value, and one attempt.
     */
    public AsynContent(String cmd, PARAM parameter) {
        this.cmd = cmd;
        this.parameter = parameter;
    }


    public int defaultTimeout = 30;

    /**
     * 超时[等待]时间  单位是秒
     */
    public int timeout = 30;

    public String cmd;

    public int retrys = 1;

    public PARAM parameter = null;
}
