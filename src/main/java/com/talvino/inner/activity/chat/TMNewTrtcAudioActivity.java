/*
 * Audio call screen that inherits all its behavior from TMTRTCAudioCallActivity.
 */
package com.talvino.inner.activity.chat;

import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;

public class TMNewTrtcAudioActivity extends TMTRTCAudioCallActivity {

}
