/*
 * Holds integer codes naming kinds of timeout; only join-group is defined.
 */
package com.zennoza.tm.tminner.configure;

public class TimeOutCode {
    
    /**
     * 加入群超时
     */
    public static final int JOINGROUPTIMEOUT = 0x01;

}
