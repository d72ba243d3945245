/*
 * Runs seven one-to-one call scenarios in a fixed order inside a single test, with the app signed
 * in as alice and bob and carol driven as RawClient sockets that send RtcReq and RtcOverReq
 * frames. Each scenario opens its own clients, builds the audio or video call screen from the
 * intent the app started, clicks its buttons and advances the harness clock. It then checks the
 * RTC status in the frames the other client hears and closes the screen through destroy(). mScreen
 * holds the one open call-screen controller, and mBobHears collects bob's media events from a TRTC
 * sub-cloud in the same room.
 */
package com.talvino.inner.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alibaba.fastjson.JSONObject;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.AppHarness;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.tm.call.audiocall.TMTRTCAudioCallActivity;
import com.tencent.liteav.demo.trtc.tm.call.videocall.TMTRTCVideoCallActivity;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import stubs.server.Frame;
import stubs.server.RawClient;

/**
 * One-to-one calls through the app's own code: the app is alice (10001), signed in against the
 * server stand-in; bob (10002) and carol (10003) are clients on their own sockets, bob's media side
 * a second client of the TRTC stand-in in the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSignallingTest {
    /**
     * User ids are kept as strings, the form the protocol's builders take.
     */
    private static final String ALICE = "10001";
    private static final String BOB = "10002";
    private static final String CAROL = "10003";

    /**
     * Bob's TRTC listener appends to this list and nothing clears it, so a contains() check also
     * matches events from earlier scenarios.
     */
    private final List<String> mBobHears = new ArrayList<>();
    /**
     * The controller of the call screen that callScreen() built last; destroy() tears down only
     * this controller.
     */
    private ActivityController<? extends Activity> mScreen;

    @ClassRule @Rule public static final TestRule SERVER = AppHarness.SERVER;

    /**
     * The calls run one after another in one test, each ending before the next starts: a class's
     * later tests run in a fresh application whose RxBusManager, which hears incoming calls, only
     * the launcher starts (TMApplication.initPermissionData).
     */
    @Test
    public void oneToOneCalls() throws Exception {
        // main is kept for the last scenario, which restarts it after the app has been away.
        MainActivity main = AppHarness.session("alice", () -> true);
        aliceCallsBobWhoAnswersThenAliceHangsUp();
        aRejectedCallEndsOnBothSides();
        aSecondCallIsBusyAndAnUnansweredCallEnds();
        bobCallsAliceWhoAnswersThenBobHangsUp();
        aVideoCallOpensTheVideoScreenAndEndsWhenTheCallerCancels();
        aliceCallsBobByVideoFromTheChatThenCancels();
        // Runs last because it pauses and stops every resumed screen and leaves the process
        // reported as foreground again only at its end.
        aCallWhileTheAppIsAwayOpensWhenItComesBack(main);
    }

    /**
     * bob calls while alice's app is away: a notification tells her, and the call screen opens for
     * her to answer when she comes back to the app.
     */
    private void aCallWhileTheAppIsAwayOpensWhenItComesBack(MainActivity main) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        // Every resumed screen is paused first, then every paused screen is stopped, which is the
        // order Android leaves them in.
        for (Activity screen : screens.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(screen);
        }
        for (Activity screen : screens.getActivitiesInStage(Stage.PAUSED)) {
            instrumentation.callActivityOnStop(screen);
        }
        // Besides the screens' stages, the ActivityManager's process list is also set to report
        // this process as cached.
        foreground(false);

        RawClient bob = AppHarness.other("bob");
        bob.send("RtcReq", invite("5007", ALICE));
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.waitFor(() -> {
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                // The wait ends only on a notification whose content text is exactly the expected
                // invite text naming Bobby.
                if ("Bobby:邀请你进行语音通话".equals(shadowOf(notification).getContentText().toString())) {
                    return true;
                }
            }
            return false;
        });

        // The foreground is reported first, then main is restarted and started, and only after
        // that is the call screen's intent looked for.
        foreground(true);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        TMTRTCAudioCallActivity screen = callScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_wait_lin_answer).getVisibility());
        screen.findViewById(R.id.tm_audio_btn_hang_up_wait).performClick();
        AppHarness.advance(1500);
        assertEquals(RtcState.Refuse.value(), status(hears(bob, "MessageSync")));
        destroy(screen);
        bob.close();
    }

    /** Whether the app's process is in the foreground, as the system reports it. */
    private static void foreground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        // A single RunningAppProcessInfo for the app's package with pid 1 replaces the shadow's
        // process list, and its importance is FOREGROUND or CACHED.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void aliceCallsBobWhoAnswersThenAliceHangsUp() throws Exception {
        RawClient bob = AppHarness.other("bob");
        // alice starts the call from her chat with bob, so bob receives the invite as an RtcSysNty
        // that carries the room id.
        TMTRTCAudioCallActivity screen = callFromChat(BOB);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_wait_lin_call).getVisibility());
        Messages.RtcSysNty invite = Messages.RtcSysNty.parseFrom(hears(bob, "RtcSysNty").body);
        assertEquals(ALICE, invite.getFromUserId());
        assertEquals(Messages.RtcType.AUDIO, invite.getRtcType());

        // Bob enters the room named in the invite, parsed to an int because TRTCParams takes a
        // numeric room id.
        TRTCCloud bobMedia = bobEnters(Integer.parseInt(invite.getRoomId()));
        assertTrue(mBobHears.contains("enter " + ALICE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_call_view).getVisibility());

        screen.findViewById(R.id.tm_btn_hang_up_call).performClick();
        AppHarness.advance(1500);
        assertTrue(screen.isFinishing());
        // When the caller hangs up, bob receives a Message whose RTC status is Handup.
        assertEquals(RtcState.Handup.value(), status(hears(bob, "Message")));
        destroy(screen);
        // The leave event for alice is only checked after destroy() has paused, stopped and
        // destroyed her screen.
        assertTrue(mBobHears.contains("leave " + ALICE));
        bobMedia.exitRoom();
        bob.close();
    }

    private void bobCallsAliceWhoAnswersThenBobHangsUp() throws Exception {
        RawClient bob = AppHarness.other("bob");
        bob.send("RtcReq", invite("5001", ALICE));

        TMTRTCAudioCallActivity screen = callScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_wait_lin_answer).getVisibility());
        assertEquals("Bobby", ((TextView) screen.findViewById(R.id.tm_name)).getText().toString());

        // Bob is already in room 5001 before alice answers, so the enter event for alice is
        // recorded when she answers.
        TRTCCloud bobMedia = bobEnters(5001);
        screen.findViewById(R.id.tm_audio_btn_answer_wait).performClick();
        AppHarness.advance(0);
        assertTrue(mBobHears.contains("enter " + ALICE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_call_view).getVisibility());

        // Bob's hang-up is sent as an RtcOverReq from BOB to ALICE with Handup status, and
        // closesWith then waits for the screen's tip.
        bob.send("RtcOverReq", over("5001", BOB, ALICE, RtcState.Handup.value()));
        closesWith(screen, "对方已挂断，通话结束");
        bobMedia.exitRoom();
        bob.close();
    }

    private void aRejectedCallEndsOnBothSides() throws Exception {
        RawClient bob = AppHarness.other("bob");
        RawClient carol = AppHarness.other("carol");

        // alice calls, carol rejects: alice's screen tells her so and closes
        TMTRTCAudioCallActivity screen = callFromChat(CAROL);
        // The room id of alice's call is read from carol's invite, so carol's refusal names the
        // same room.
        String roomId = Messages.RtcSysNty.parseFrom(hears(carol, "RtcSysNty").body).getRoomId();
        carol.send("RtcOverReq", over(roomId, ALICE, CAROL, RtcState.Refuse.value()));
        closesWith(screen, "对方拒绝了你的语音通话请求");

        // bob calls, alice rejects: bob hears it
        bob.send("RtcReq", invite("5003", ALICE));
        TMTRTCAudioCallActivity incoming = callScreen();
        incoming.findViewById(R.id.tm_audio_btn_hang_up_wait).performClick();
        AppHarness.advance(1500);
        assertTrue(incoming.isFinishing());
        assertEquals(RtcState.Refuse.value(), status(hears(bob, "MessageSync")));
        destroy(incoming);
        bob.close();
        carol.close();
    }

    private void aSecondCallIsBusyAndAnUnansweredCallEnds() throws Exception {
        RawClient bob = AppHarness.other("bob");
        RawClient carol = AppHarness.other("carol");
        bob.send("RtcReq", invite("5004", ALICE));
        TMTRTCAudioCallActivity screen = callScreen();

        // while bob's call rings, carol's call is answered busy
        carol.send("RtcReq", invite("5006", ALICE));
        assertEquals(RtcState.Busy.value(), status(hears(carol, "MessageSync")));
        assertFalse(screen.isFinishing());

        // alice doesn't answer: after a minute the call ends, and bob hears it
        AppHarness.advance(60000);
        closesWith(screen, "对方已挂断，通话结束");
        assertEquals(RtcState.Cancel.value(), status(hears(bob, "MessageSync")));
        bob.close();
        carol.close();
    }

    private void aVideoCallOpensTheVideoScreenAndEndsWhenTheCallerCancels() throws Exception {
        RawClient bob = AppHarness.other("bob");
        // The audio invite is rebuilt with the VIDEO type, so the screen expected here is
        // TMTRTCVideoCallActivity.
        bob.send("RtcReq", invite("5005", ALICE).toBuilder().setRtcType(Messages.RtcType.VIDEO).build());

        TMTRTCVideoCallActivity screen = callScreen(TMTRTCVideoCallActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_wait_answer_lin).getVisibility());

        // over() always builds an AUDIO request, so its type is overwritten with VIDEO to match
        // this call.
        bob.send("RtcOverReq", over("5005", BOB, ALICE, RtcState.Cancel.value()).toBuilder()
                .setRtcType(Messages.RtcType.VIDEO).build());
        closesWith(screen, "对方已挂断，通话结束");
        bob.close();
    }

    private void aliceCallsBobByVideoFromTheChatThenCancels() throws Exception {
        RawClient bob = AppHarness.other("bob");
        // Type 1 picks the video item from the chat's call menu.
        TMTRTCVideoCallActivity screen = callFromChat(BOB, 1, TMTRTCVideoCallActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_wait_call_lin).getVisibility());
        Messages.RtcSysNty invite = Messages.RtcSysNty.parseFrom(hears(bob, "RtcSysNty").body);
        assertEquals(Messages.RtcType.VIDEO, invite.getRtcType());

        screen.findViewById(R.id.video_wait_cancel).performClick();
        AppHarness.advance(1500);
        assertTrue(screen.isFinishing());
        assertEquals(RtcState.Cancel.value(), status(hears(bob, "Message")));
        destroy(screen);
        bob.close();
    }

    /** The call screen the app opens, brought up as Android would. */
    private TMTRTCAudioCallActivity callScreen() throws Exception {
        return callScreen(TMTRTCAudioCallActivity.class);
    }

    /**
     * Drains every activity intent the application has started and keeps the last one naming the
     * given type, skipping other screens started earlier. The screen is then built from that
     * intent with setup() and kept in mScreen for destroy().
     */
    private <T extends Activity> T callScreen(Class<T> type) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        AppHarness.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
        mScreen = screen;
        AppHarness.advance(0);
        return screen.get();
    }

    private TMTRTCAudioCallActivity callFromChat(String userId) throws Exception {
        return callFromChat(userId, 0, TMTRTCAudioCallActivity.class);
    }

    /**
     * alice calls from her chat with this user: the call button in the title bar, then the call
     * type from its menu (0 audio, 1 video); the chat's presenter asks for a room. She leaves the
     * chat once the call screen is up.
     */
    private <T extends Activity> T callFromChat(String userId, int type, Class<T> screenType) throws Exception {
        // Opens the chat as ChatListActivity with chat type 0 and the user's id; the call button
        // in its title bar must be visible before it is clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)
                .putExtra("chat_type_key", 0).putExtra("chat_id_key", userId).putExtra("flag", "test");
        ActivityController<ChatListActivity> chat = Robolectric.buildActivity(ChatListActivity.class, intent).setup();
        AppHarness.advance(0);
        View button = chat.get().findViewById(com.talvino.inner.R.id.iv_sec_right);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppHarness.advance(0);
        // The latest dialog is the call menu: type 0 clicks its audio item, and any other value
        // clicks its video item.
        ShadowDialog.getLatestDialog().findViewById(type == 0 ? com.talvino.inner.R.id.tv_chat_audio_menu_audio
                : com.talvino.inner.R.id.tv_chat_audio_menu_video).performClick();
        T screen = callScreen(screenType);
        // The chat controller is taken down only after the call screen is up, so mScreen remains
        // the only screen the scenario has to close.
        chat.pause().stop().destroy();
        return screen;
    }

    /**
     * Builds an AUDIO invite for one target user; callers change the type through toBuilder() for
     * video.
     */
    private static Messages.RtcReq invite(String roomId, String userId) {
        return Messages.RtcReq.newBuilder().setRoomId(roomId).addTargetUserIds(userId)
                .setRtcType(Messages.RtcType.AUDIO).build();
    }

    /** The call screen shows this notice, then finishes and is closed. */
    private void closesWith(Activity screen, String notice) throws Exception {
        // The tip must equal the notice first; after one more second of harness time the screen
        // must already be finishing.
        AppHarness.waitFor(() -> notice.equals(tip(screen)));
        AppHarness.advance(1000);
        assertTrue(screen.isFinishing());
        destroy(screen);
    }

    /** Closes the call screen as Android does once it has finished. */
    private void destroy(Activity screen) {
        // Compares references, so destroy() accepts only the screen that callScreen() built last.
        assertTrue(screen == mScreen.get());
        mScreen.pause().stop().destroy();
        AppHarness.advance(0);
    }

    private TRTCCloud bobEnters(int roomId) {
        // A sub-cloud of the shared TRTCCloud gives bob a media client separate from the app's own
        // instance.
        TRTCCloud media = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()).createSubCloud();
        media.setListener(new TRTCCloudListener() {
            @Override
            public void onRemoteUserEnterRoom(String userId) {
                mBobHears.add("enter " + userId);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                mBobHears.add("leave " + userId);
            }
        });
        media.startLocalAudio();
        // Bob enters with app id 1400000001, user BOB, sig "sig", the call's room id and empty
        // strings for the remaining fields, in the audio-call scene.
        media.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, BOB, "sig", roomId, "", ""),
                TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL);
        AppHarness.advance(0);
        return media;
    }

    /** The end of a call as the other client reports it: its meta is the app's own RTC media. */
    private static Messages.RtcOverReq over(String roomId, String from, String to, int status) {
        MessageInfo info = new MessageInfo();
        // resetRtcMedia fills the MessageInfo's meta with the status, the room id and the sender,
        // and that meta, serialised to JSON, becomes the request's meta.
        info.resetRtcMedia(status, roomId, 0, from);
        return Messages.RtcOverReq.newBuilder().setRoomId(roomId).setFromUserId(from).setTargetUserId(to)
                .setMeta(JSONObject.toJSONString(info.getMsgMeta())).setRtcType(Messages.RtcType.AUDIO).build();
    }

    /** The next frame of this cmd the client receives; the app runs meanwhile. */
    private static Frame hears(RawClient client, String cmd) throws Exception {
        // client.await runs on its own thread, so the harness keeps the app running until that
        // frame arrives; frame.get() then returns the frame or rethrows what await threw.
        FutureTask<Frame> frame = new FutureTask<>(() -> client.await(cmd));
        new Thread(frame).start();
        AppHarness.waitFor(frame::isDone);
        return frame.get();
    }

    /** The RTC status of a call record a client receives: as its receiver, or as its sender's other device. */
    private static int status(Frame frame) throws Exception {
        // A Message frame is parsed directly; any other cmd is read as a MessageSync, and its
        // source message is used instead.
        Messages.Message msg = frame.cmd().equals("Message") ? Messages.Message.parseFrom(frame.body)
                : Messages.MessageSync.parseFrom(frame.body).getSource();
        // The status is the rtcInfo inside the customMeta of the message's JSON meta.
        return JSONObject.parseObject(msg.getMsgMeta(), MessageMeta.class).getCustomMeta().getRtcInfo().getStatus();
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tm_tip)).getText().toString();
    }
}
