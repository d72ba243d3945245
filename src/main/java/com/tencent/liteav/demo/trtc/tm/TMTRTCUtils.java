/*
 * Static helpers that start a call screen: one puts the token, room and user ids into an Intent
 * for a given activity class, and the other hands audio-call parameters to
 * TMTRTCAudioCallActivity.
 */
package com.tencent.liteav.demo.trtc.tm;

import android.content.Context;
import android.content.Intent;

import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;

public class TMTRTCUtils {
    
    public static void startJoinVideoRoom(Context context, int roomId, String trtcToken, String userId,String hostUserId, Class<?> startClazz) {
        Intent intent = new Intent(context, startClazz);
        intent.putExtra("trtc_token", trtcToken);
        intent.putExtra("room_id", roomId);
        intent.putExtra("user_id", userId);
        intent.putExtra("host_user_id",hostUserId);
        // NEW_TASK lets a non-activity Context start the screen. Extras not set here, such as role
        // or app_scene, take the receiving activity's defaults.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    

    
    
    public static void startJoinAudioRoomInternal(Context context,TMAudioParam audioParams) {
        // Delegates fully to the audio call activity's own starter.
        TMTRTCAudioCallActivity.startCallSomeone(context, audioParams);
    }
}
