package com.tencent.liteav.demo.trtc.tm.video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The multi-user room screen on the TRTC stand-in: the grid gives each user in the room a view
 * and frees it when the user leaves. The screen is abstract (the app supplies the chat and room
 * hooks), so the test supplies empty ones.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGridTest {

    public static class RoomActivity extends TMTRTCMoreVideoCallGridActivity {
        @Override public void joinRtcRoom(String roomId) { }
        @Override public void exitRtcroom(String roomId) { }
        @Override public void initChatMsgFragment() { }
        @Override public void showChatMsgDialog() { }
    }

    @Test
    public void gridShowsTheUsersInTheRoom() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(app, RoomActivity.class).putExtra("room_id", 8001)
                .putExtra("user_id", "alice").putExtra("host_user_id", "alice");
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        idle();
        GridViewPageLayout grid = room.get().findViewById(R.id.trtc_video_view_layout);
        assertNotNull("the local preview", grid.findCloudViewView("alice", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));

        TRTCCloud bob = TRTCCloud.sharedInstance(app).createSubCloud();
        bob.startLocalPreview(true, null);
        bob.startLocalAudio();
        bob.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, "bob", "sig", 8001, "", ""),
                TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        idle();
        assertNotNull(grid.findCloudViewView("bob", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));

        bob.exitRoom();
        idle();
        assertNull(grid.findCloudViewView("bob", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        room.pause().stop().destroy();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
