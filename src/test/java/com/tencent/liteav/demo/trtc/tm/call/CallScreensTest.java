/*
 * Runs the one-to-one audio and video call activities under Robolectric against a TRTCCloud in the
 * same process. The screen under test uses the shared TRTCCloud, while mPeer, a sub-cloud made
 * from it, plays the other party by entering the same room id. That way each side sees the other
 * arrive and leave. RecordingDelegate, set on both the audio and the video manager, writes what
 * the screen reports into mEvents, and mPeer's listener writes what the other side sees into
 * mPeerEvents. Timers are driven by idle, which moves the main-looper clock forward, and the
 * floating-window tests also start the floating service and check its window.
 */
package com.tencent.liteav.demo.trtc.tm.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TrtcAudioManager;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.tm.call.service.BaseFloatingService;
import com.tencent.liteav.demo.trtc.tm.call.service.VideoFloatingService;
import com.tencent.liteav.demo.trtc.tm.call.service.VoiceFloatingService;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMRtcVideoEventDelegate;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoFloatLayoutManager;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TrtcVideoManager;
import com.tencent.liteav.demo.trtc.utils.Contants;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The one-to-one call screens on the TRTC stand-in: this side is the screen, the other party a
 * second client in the same process (TRTCCloud.createSubCloud) entering the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /**
     * Holds screen-side events as the delegates report them. Tests mostly check the last entry.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Holds room entries and exits as the other party sees them, as enter or leave followed by a
     * user id.
     */
    private final List<String> mPeerEvents = new ArrayList<>();
    private Application mApp;
    private TRTCCloud mPeer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Grants microphone and camera permissions up front so the call screens already have them
        // when they start.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        TrtcAudioManager.getINSTANCE().setTmRtcAudioEventDelegate(new RecordingDelegate());
        TrtcVideoManager.getINSTANCE().setTmRtcVideoEventDelegate(new RecordingDelegate());
        // A sub-cloud of the shared instance, so the two parties are separate clients in one
        // process.
        mPeer = TRTCCloud.sharedInstance(mApp).createSubCloud();
        mPeer.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserEnterRoom(String userId) {
                mPeerEvents.add("enter " + userId);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                mPeerEvents.add("leave " + userId);
            }
        });
    }

    @After
    public void tearDown() {
        // Both sides leave the room and queued callbacks run, so the next test starts with an
        // empty room.
        mPeer.exitRoom();
        TRTCCloud.sharedInstance(mApp).exitRoom();
        idle(0);
    }

    @Test
    public void callerIsAnsweredThenHangsUp() {
        // Room 7001 with answer false, so the screen is alice calling bob.
        ActivityController<TMTRTCAudioCallActivity> caller = startAudio("7001", false);
        Activity screen = caller.get();
        idle(0);
        // Before anyone answers, the waiting layout is shown and the delegate has already seen the
        // room entry.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_wait_lin_call).getVisibility());
        assertTrue(mEvents.contains("enterRoom"));

        // bob entering the room counts as the answer. The call view replaces the waiting layout
        // and each side sees the other.
        peerEnters(7001, "bob");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_call_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.audio_wait_lin_call).getVisibility());
        assertTrue(mEvents.contains("remoteEnter bob"));
        assertTrue(mPeerEvents.contains("enter alice"));

        screen.findViewById(R.id.tm_btn_hang_up_call).performClick();
        // The hang-up tip appears at once, but handUp reaches the delegate and the activity
        // finishes only after the 1.5 s idle.
        assertEquals(mApp.getString(R.string.calling_hang_up), tip(screen));
        idle(1500);
        // The event ends with the call's length in seconds, which the test doesn't fix, hence
        // startsWith.
        assertTrue(mEvents.toString(), mEvents.get(mEvents.size() - 1).startsWith("handUp bob "));
        assertTrue(screen.isFinishing());

        // The peer sees alice leave only after the activity is destroyed through this lifecycle.
        caller.pause().stop().destroy();
        idle(0);
        assertTrue(mPeerEvents.contains("leave alice"));
    }

    @Test
    public void calleeAnswersAndTheCallEndsWhenTheCallerLeaves() {
        // alice waits in room 7002 before bob's screen starts, as if she had placed the call.
        peerEnters(7002, "alice");
        ActivityController<TMTRTCAudioCallActivity> callee = startAudio("7002", true);
        Activity screen = callee.get();
        idle(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_wait_lin_answer).getVisibility());
        assertEquals(mApp.getString(R.string.calling_invite_audio_call), tip(screen));
        // The answer layout and invite tip show while bob is not yet in the room.
        assertFalse("the callee joins only when it answers", mPeerEvents.contains("enter bob"));

        // Answering enters the room, which the peer reports as bob entering.
        screen.findViewById(R.id.tm_audio_btn_answer_wait).performClick();
        idle(0);
        assertTrue(mPeerEvents.contains("enter bob"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_call_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.audio_wait_lin_answer).getVisibility());

        // The caller leaving ends the call. After 3 s the tip reads the other-side hang-up string
        // and the delegate's last event is remoteLeave alice with the seconds. One second later
        // the screen finishes.
        mPeer.exitRoom();
        idle(3000);
        assertEquals(mApp.getString(R.string.calling_hang_up_other), tip(screen));
        assertTrue(mEvents.toString(), mEvents.get(mEvents.size() - 1).startsWith("remoteLeave alice "));
        idle(1000);
        assertTrue(screen.isFinishing());
        callee.pause().stop().destroy();
    }

    @Test
    public void refusedCallCloses() {
        peerEnters(7003, "alice");
        ActivityController<TMTRTCAudioCallActivity> callee = startAudio("7003", true);
        Activity screen = callee.get();
        idle(0);
        // Refusing from the waiting layout shows the refuse tip and reports refuse after 1.5 s.
        // The screen then finishes without ever entering the room.
        screen.findViewById(R.id.tm_audio_btn_hang_up_wait).performClick();
        assertEquals(mApp.getString(R.string.calling_refuse), tip(screen));
        idle(1500);
        assertEquals("refuse", mEvents.get(mEvents.size() - 1));
        assertTrue(screen.isFinishing());
        assertFalse(mPeerEvents.contains("enter bob"));
        callee.pause().stop().destroy();

        // the caller's side: the refusal arrives as a room exit with its notice
        ActivityController<TMTRTCAudioCallActivity> caller = startAudio("7004", false);
        idle(0);
        // The refusal comes through the audio manager's chat listener as a room exit. Its notice
        // text becomes the tip unchanged, and the screen finishes a second later.
        TrtcAudioManager.getINSTANCE().getChatAudioListener().onAudioRoomExit("对方拒绝了你的语音通话请求");
        assertEquals("对方拒绝了你的语音通话请求", tip(caller.get()));
        idle(1000);
        assertTrue(caller.get().isFinishing());
        caller.pause().stop().destroy();
    }

    @Test
    public void unansweredCallIsCancelledAfterAMinute() {
        ActivityController<TMTRTCAudioCallActivity> caller = startAudio("7005", false);
        // No one answers room 7005. A first tip shows at 15 s. At 60 s in all, the tip changes,
        // the delegate gets cancel, and a second later the screen finishes.
        idle(15000);
        assertEquals("对方手机可能不在身边，建议稍后再试", tip(caller.get()));
        idle(45000);
        assertEquals("通话已取消", tip(caller.get()));
        assertEquals("cancel", mEvents.get(mEvents.size() - 1));
        idle(1000);
        assertTrue(caller.get().isFinishing());
        caller.pause().stop().destroy();
    }

    @Test
    public void videoCallShowsThePeersVideoAndHangsUp() {
        // The video screen reads the same extra_audio_param key and the same TMAudioParam as the
        // audio screen.
        Intent intent = new Intent(mApp, TMTRTCVideoCallActivity.class)
                .putExtra("extra_audio_param", param("7006", false));
        ActivityController<TMTRTCVideoCallActivity> caller =
                Robolectric.buildActivity(TMTRTCVideoCallActivity.class, intent).setup();
        Activity screen = caller.get();
        idle(0);
        assertTrue(mEvents.contains("enterRoom"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_wait_call_lin).getVisibility());

        // The peer starts its camera preview before entering, so it publishes a video stream the
        // screen can render.
        mPeer.startLocalPreview(true, null);
        peerEnters(7006, "bob");
        TMTRTCVideoFloatLayoutManager videos = screen.findViewById(R.id.trtc_video_view_layout);
        // findCloudViewView looks up a render view by user id and stream type: one for bob's
        // remote video and one for alice's own preview.
        assertNotNull("a view renders bob's video", videos.findCloudViewView("bob", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        assertNotNull("and one the local preview", videos.findCloudViewView("alice", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_call_view).getVisibility());

        // Hang-up works as in the audio case: handUp bob after 1.5 s, then finish, then alice
        // leaves once the activity is destroyed.
        screen.findViewById(R.id.tm_video_btn_hang_up_call).performClick();
        idle(1500);
        assertTrue(mEvents.toString(), mEvents.get(mEvents.size() - 1).startsWith("handUp bob "));
        assertTrue(screen.isFinishing());
        caller.pause().stop().destroy();
        idle(0);
        assertTrue(mPeerEvents.contains("leave alice"));
    }

    @Test
    public void connectedCallMovesToTheFloatingWindowAndBack() {
        // Grants the overlay permission so the screen may start its floating-window service.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<TMTRTCAudioCallActivity> caller = startAudio("7007", false);
        Activity screen = caller.get();
        idle(0);
        peerEnters(7007, "bob");

        // Clears earlier starts so getNextStartedService returns the one the tap on tm_line1
        // starts.
        shadowOf(screen).clearStartedServices();
        screen.findViewById(R.id.tm_line1).performClick();
        floatsAndLeadsBack(shadowOf(screen).getNextStartedService(), VoiceFloatingService.class, TMTRTCAudioCallActivity.class);
        caller.pause().stop().destroy();
    }

    @Test
    public void backKeyMovesTheCallToTheFloatingWindowWithoutEndingIt() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<TMTRTCAudioCallActivity> caller = startAudio("7009", false);
        Activity screen = caller.get();
        idle(0);
        peerEnters(7009, "bob");

        shadowOf(screen).clearStartedServices();
        // Sends a full down and up of the back key, as the system delivers it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        // Back doesn't end a connected call: the screen stays open and the voice floating service
        // is started.
        assertFalse("the call goes on", screen.isFinishing());
        assertEquals(VoiceFloatingService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        caller.pause().stop().destroy();
    }

    @Test
    public void connectedVideoCallMovesToTheFloatingWindowAndBack() {
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(mApp, TMTRTCVideoCallActivity.class)
                .putExtra("extra_audio_param", param("7008", false));
        ActivityController<TMTRTCVideoCallActivity> caller =
                Robolectric.buildActivity(TMTRTCVideoCallActivity.class, intent).setup();
        Activity screen = caller.get();
        idle(0);
        mPeer.startLocalPreview(true, null);
        peerEnters(7008, "bob");

        shadowOf(screen).clearStartedServices();
        screen.findViewById(R.id.tm_line1).performClick();
        // Gives the video screen 300 ms of main-looper time before the started service is read.
        idle(300);
        floatsAndLeadsBack(shadowOf(screen).getNextStartedService(), VideoFloatingService.class, TMTRTCVideoCallActivity.class);
        caller.pause().stop().destroy();
    }

    /**
     * The service the call screen started (the call connected with bob) shows its floating window,
     * which follows the call time and, tapped, goes and leads back to the call screen.
     */
    private void floatsAndLeadsBack(Intent started, Class<? extends BaseFloatingService> type, Class<?> callScreen) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The intent marks the call as connected (AUDIO_COMMUNICATE) and names bob. -1 is the
        // default if the extra is missing, which would fail the check.
        assertEquals(Contants.AUDIO_COMMUNICATE, started.getIntExtra(Contants.EXTRA_AUDIO_STATUS, -1));
        assertEquals("bob", started.getStringExtra(Contants.EXTRA_USERID));

        // Builds and starts the service from the screen's intent, with start id 1.
        BaseFloatingService service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        // The last view added to the window manager is taken as the floating window the service
        // just added.
        View floating = windows.get(windows.size() - 1);
        // A time update of 65 seconds is broadcast locally. The window shows it through
        // calling_called_time_format as 1 minute 5 seconds.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(
                new Intent(Contants.ACTION_UPDATE_TIME_FLOATING).putExtra(Contants.EXTRA_TIME_COUNT, 65));
        idle(0);
        assertTrue(texts(floating).contains(mApp.getString(R.string.calling_called_time_format, 1, 5)));

        // Tapping the window removes it and starts the call screen from the service.
        floating.performClick();
        assertFalse(windowManager.getViews().contains(floating));
        assertEquals(callScreen.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        // onDestroy is called by hand, since the controller here never ends the service.
        service.onDestroy();
    }

    /**
     * Collects the text of every TextView under view, depth first. Other leaf views contribute
     * nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private ActivityController<TMTRTCAudioCallActivity> startAudio(String roomId, boolean answer) {
        Intent intent = new Intent(mApp, TMTRTCAudioCallActivity.class)
                .putExtra("extra_audio_param", param(roomId, answer));
        return Robolectric.buildActivity(TMTRTCAudioCallActivity.class, intent).setup();
    }

    /** alice calls bob: the screen is alice's when it calls, bob's when it answers. */
    private static TMAudioParam param(String roomId, boolean answer) {
        // answer true makes the screen bob's, answering alice, and false makes it alice's, calling
        // bob. Each side gets its own signature string.
        return answer ? new TMAudioParam("alice", "Alice", "", roomId, "sig-b", true, "bob")
                : new TMAudioParam("bob", "Bob", "", roomId, "sig-a", false, "alice");
    }

    private void peerEnters(int roomId, String userId) {
        // Starts the peer's microphone before entering, so it joins the room with an audio stream.
        mPeer.startLocalAudio();
        // Enters roomId as userId in the audio-call scene. The idle after it delivers the enter
        // callbacks to both sides.
        mPeer.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, userId, "sig", roomId, "", ""),
                TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        idle(0);
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tm_tip)).getText().toString();
    }

    private static void idle(long ms) {
        // idleFor moves the clock ms forward, running tasks that fall due. idle then runs whatever
        // those tasks posted for the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the screen's events to its audio and video delegates. */
    private class RecordingDelegate implements TMRtcVideoEventDelegate {
        @Override public void onEnterRoom() { mEvents.add("enterRoom"); }
        @Override public void onExitRoom() { mEvents.add("exitRoom"); }
        /**
         * Connection and network-quality events are not recorded.
         */
        @Override public void onConnectionLost(boolean isSupplier) { }
        @Override public void onSelfNetworkBadQuality() { }
        @Override public void onOtherNetworkBadQuality() { }
        @Override public void onStartActivity(Activity activity) { }
        @Override public void onRemoveActivity(Activity activity) { }
        @Override public void onRemoteUserEnterRoom(String userId) { mEvents.add("remoteEnter " + userId); }
        /**
         * The seconds are appended after the user id, so tests match only the prefix.
         */
        @Override public void onRemoteUserLeaveRoom(String userId, int seconds) { mEvents.add("remoteLeave " + userId + " " + seconds); }
        @Override public void onHandUp(String userId, int seconds) { mEvents.add("handUp " + userId + " " + seconds); }
        @Override public void onRefuse() { mEvents.add("refuse"); }
        @Override public void onCancel() { mEvents.add("cancel"); }
        @Override public void onError() { mEvents.add("error"); }
    }
}
