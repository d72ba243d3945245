/*
 * Drives three room screens through Robolectric with the main looper paused, so every step that
 * needs posted work to run calls idle(). Each test opens a screen as alice and brings in bob with
 * bobEnters(). It then checks the views keyed by user id, or what bob's TRTCCloudListener hears,
 * and destroys the screen at the end. Each test uses its own room number, 8001 to 8004.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.TMTRTCMoreVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.TMTRTCVideoGridLayoutManager;
import com.tencent.liteav.demo.trtc.tm.TMTestActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The multi-user room screens on the TRTC stand-in: each gives every user in the room a view and
 * frees it when the user leaves. The screens are abstract (the app supplies the chat and room
 * hooks), so the test supplies its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGridTest {

    /**
     * Every hook is empty, so all the test sees is what the grid screen does by itself.
     */
    public static class RoomActivity extends TMTRTCMoreVideoCallGridActivity {
        @Override public void joinRtcRoom(String roomId) { }
        @Override public void exitRtcroom(String roomId) { }
        @Override public void initChatMsgFragment() { }
        @Override public void showChatMsgDialog() { }
    }

    /** The video room screen; its hooks record when the app would join the room and open its chat. */
    public static class VideoRoomActivity extends TMTRTCMoreVideoCallActivity {
        /**
         * Hook calls in the order they happen. After setup the list holds exactly one entry, so
         * initChatMsgFragment and exitRtcroom must record nothing. The int extra 8002 arrives at
         * joinRtcRoom as the string "8002".
         */
        final List<String> mHooks = new ArrayList<>();
        @Override public void joinRtcRoom(String roomId) { mHooks.add("join " + roomId); }
        @Override public void exitRtcroom(String roomId) { }
        @Override public void initChatMsgFragment() { }
        @Override public void showChatMsgDialog() { mHooks.add("chat"); }
    }

    /** The room screen built on TMRtcCloudManager. */
    public static class CloudRoomActivity extends TMTestActivity {
        @Override public void joinRtcRoom(String roomId) { }
        @Override public void exitRtcroom(String roomId) { }
        @Override public void initChatMsgFragment() { }
        @Override public void showChatMsgDialog() { }
    }

    @Test
    public void videoRoomShowsTheUsersAndBackLeavesIt() {
        final List<String> bobHears = new ArrayList<>();
        Intent intent = new Intent(app(), VideoRoomActivity.class).putExtra("room_id", 8002)
                .putExtra("user_id", "alice").putExtra("trtc_token", "sig");
        ActivityController<VideoRoomActivity> room = Robolectric.buildActivity(VideoRoomActivity.class, intent).setup();
        // Runs the looper work the screen posted while starting, before its views are looked up.
        idle();
        assertEquals(Arrays.asList("join 8002"), room.get().mHooks);
        TMTRTCVideoGridLayoutManager videos = room.get().findViewById(R.id.trtc_video_view_layout);
        // The screen keys its own camera view by its user id and the big stream type.
        assertNotNull("the local preview", videos.findCloudViewView("alice", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));

        // The listener is set only after bob has entered, so the entry callbacks that bobEnters
        // already delivered never reach bobHears.
        TRTCCloud bob = bobEnters(8002);
        bob.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                bobHears.add("leave " + userId);
            }
        });
        assertNotNull(videos.findCloudViewView("bob", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        // The log button calls showChatMsgDialog, which lands at index 1, right after the join
        // entry.
        room.get().findViewById(R.id.trtc_iv_log).performClick();
        assertEquals("chat", room.get().mHooks.get(1));

        room.get().findViewById(R.id.tm_back_iv).performClick();
        assertTrue(room.get().isFinishing());
        // The back click only marks the screen finishing. Destroying it and running the looper is
        // what lets bob hear alice leave, as the next assertion checks.
        room.pause().stop().destroy();
        idle();
        assertTrue(bobHears.contains("leave alice"));
        // Takes bob's sub-cloud out of the room so that it does not linger in the shared
        // TRTCCloud.
        bob.exitRoom();
    }

    @Test
    public void mutingTheMicKeepsTheVideoOn() {
        final List<String> bobHears = new ArrayList<>();
        Intent intent = new Intent(app(), VideoRoomActivity.class).putExtra("room_id", 8004)
                .putExtra("user_id", "alice").putExtra("trtc_token", "sig");
        ActivityController<VideoRoomActivity> room = Robolectric.buildActivity(VideoRoomActivity.class, intent).setup();
        idle();
        TRTCCloud bob = bobEnters(8004);
        bob.setListener(new TRTCCloudListener() {
            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                bobHears.add("audio " + userId);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                bobHears.add("video " + userId);
            }
        });
        // The listener was set after bob entered, so the only events recorded come from this
        // click. The list must end up as just alice's audio change, with no video change.
        room.get().findViewById(R.id.trtc_iv_mic).performClick();
        idle();
        assertEquals(Arrays.asList("audio alice"), bobHears);
        room.pause().stop().destroy();
        idle();
        bob.exitRoom();
    }

    @Test
    public void cloudRoomShowsTheUsersInTheRoom() {
        // This screen gets no trtc_token extra, unlike the video room.
        Intent intent = new Intent(app(), CloudRoomActivity.class).putExtra("room_id", 8003)
                .putExtra("user_id", "alice");
        ActivityController<CloudRoomActivity> room = Robolectric.buildActivity(CloudRoomActivity.class, intent).setup();
        idle();
        final TMTRTCVideoGridLayoutManager videos = room.get().findViewById(R.id.trtc_video_view_layout);
        showsBobWhileHeIsIn(room, 8003, userId -> videos.findCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
    }

    /** The room's views: the local preview, bob's while he is in the room; then the screen closes. */
    private static void showsBobWhileHeIsIn(ActivityController<?> room, int roomId, Function<String, View> view) {
        assertNotNull("the local preview", view.apply("alice"));
        TRTCCloud bob = bobEnters(roomId);
        assertNotNull(view.apply("bob"));
        bob.exitRoom();
        // Lets alice's screen handle bob's exit before the check that his view is gone.
        idle();
        assertNull(view.apply("bob"));
        room.pause().stop().destroy();
        idle();
    }

    private static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera and microphone on the shadow application before any screen is built from
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return app;
    }

    /** bob, a second client in the same room, with his camera on. */
    private static TRTCCloud bobEnters(int roomId) {
        // A second client in the same process, made from the shared instance.
        TRTCCloud bob = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()).createSubCloud();
        // Camera and microphone both go on, so alice's screen has a stream from bob to show.
        bob.startLocalPreview(true, null);
        bob.startLocalAudio();
        bob.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, "bob", "sig", roomId, "", ""),
                TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Runs the main looper so alice's screen handles bob's entry and lays out his view before
        // he is returned.
        idle();
        return bob;
    }

    @Test
    public void gridShowsTheUsersInTheRoom() {
        Intent intent = new Intent(app(), RoomActivity.class).putExtra("room_id", 8001)
                .putExtra("user_id", "alice").putExtra("host_user_id", "alice");
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        idle();
        // In this screen the same view id holds a GridViewPageLayout, while the other screens use
        // TMTRTCVideoGridLayoutManager.
        final GridViewPageLayout grid = room.get().findViewById(R.id.trtc_video_view_layout);
        showsBobWhileHeIsIn(room, 8001, userId -> grid.findCloudViewView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs every task due in that time.
        // Tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
