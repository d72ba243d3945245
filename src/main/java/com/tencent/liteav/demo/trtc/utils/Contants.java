/*
 * Holds the call-status values, Intent extra keys and action strings shared by the call screen and
 * the floating window, so both sides match on the same values.
 */
package com.tencent.liteav.demo.trtc.utils;

/**
 * 通话界面与悬浮窗之间传递的常量
 */
public class Contants {

    /** 呼叫中，对方还未进入房间 */
    public static final int AUDIO_CALLING = 0;
    /** 通话中 */
    public static final int AUDIO_COMMUNICATE = 1;

    /**
     * Intent extra keys: sender and receiver must use these same constants for a value to be
     * found.
     */
    public static final String EXTRA_AUDIO_PARAM = "extra_audio_param";
    public static final String EXTRA_TIME_COUNT = "extra_time_count";
    public static final String EXTRA_USERID = "extra_userid";
    public static final String EXTRA_USERID_AVATOR = "extra_userid_avator";
    public static final String EXTRA_AUDIO_STATUS = "extra_audio_status";
    public static final String EXTRA_ANSWER = "extra_answer";

    /**
     * Action strings for showing, dismissing and updating the time or view of the floating window;
     * delivery depends on these exact strings.
     */
    public static final String ACTION_SHOW_FLOATING = "com.tencent.liteav.demo.trtc.action.SHOW_FLOATING";
    public static final String ACTION_DISMISS_FLOATING = "com.tencent.liteav.demo.trtc.action.DISMISS_FLOATING";
    public static final String ACTION_UPDATE_TIME_FLOATING = "com.tencent.liteav.demo.trtc.action.UPDATE_TIME_FLOATING";
    public static final String ACTION_UPDATE_VIEW_FLOATING = "com.tencent.liteav.demo.trtc.action.UPDATE_VIEW_FLOATING";
}
