/*
 * Drives MTSDKCore through the app's real start path against ImServer on loopback, with RawClient
 * acting as a second user's client. State is shared across tests: the static server, the core's
 * single process-wide instance, MTRxBus, the DBHelper database and MTCoreData. Each test calls
 * startCore or signedIn, which build on what earlier tests left, so the name-ordered methods
 * depend on each other. The core works on other threads, so results are polled with waitFor, and
 * bus notices are caught by TestObservers subscribed before each action.
 */
package com.zennoza.tm.tminner.mtcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.prirator.android.lib.FTManager;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.tm_mid_transform_lib.MidConfig;
import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.ScheduleTypeEnum;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.SDKInitResult;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleInfoModel;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.utility.NTPTime;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import greendao.gen.PersonMessage;
import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleUserInfo;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.functions.Function;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.ImServer;
import stubs.server.RawClient;
import stubs.server.Store;

/**
 * The messaging core against the server stand-in on loopback, started as the app starts it:
 * MTSDKCore.startSDK binds MTSDKService, which connects to the servers the settings asset names.
 * The core is one per process, so the tests run in the app's order: start, a refused login, a
 * login, then messages, schedules, a call room and file previews.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MTSDKCoreTest {
    /**
     * Replaced by loadSettings when the core already holds another port, so the tests reach the
     * server only through this field.
     */
    private static ImServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The core delivers its notices on the main thread. Robolectric drops what is queued on the
        // main looper between tests, which would leave the core's bus waiting for a lost delivery,
        // so here the main thread's work goes to one thread of its own that lives through the class
        // (this class runs in its own sandbox: its looper mode is its own).
        RxAndroidPlugins.setMainThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                // Schedulers.single is one shared thread, so notices are delivered in the order
                // they were posted.
                return Schedulers.single();
            }
        });
        // The first argument is the TCP port; 0 lets the server take a free one, which
        // loadSettings then writes into the settings.
        server = ImServer.start(0, 0, "");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Restores the default main-thread scheduler after the class.
        RxAndroidPlugins.reset();
    }

    /**
     * What APPConfiguration.init does: the settings asset goes into system properties; the server
     * stand-in runs on free ports, so its ports replace the asset's.
     */
    private static void loadSettings(Application app) throws Exception {
        // Every asset entry becomes a system property first, so the three loopback values set
        // after the loop override the asset's.
        Properties properties = new Properties();
        try (InputStream in = app.getAssets().open("mt-sdk-publish.conf")) {
            properties.load(in);
        }
        // Keys and values are copied as strings, unchanged.
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            System.setProperty(e.getKey().toString(), e.getValue().toString());
        }
        System.setProperty("mt.servers", ImServer.HOST + ":" + server.getTcpPort());
        System.setProperty("mt.http.server", "http://" + ImServer.HOST + ":" + server.getHttpPort());
        System.setProperty("mt.ntp.port", String.valueOf(server.getNtpPort()));
        // MTConf reads the servers once per process: a core started earlier keeps its address
        String address = MTConf.MT_SERVERS[0];
        int port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
        // If a core from an earlier start read HOST:40123 and the server now listens elsewhere,
        // the server is restarted on 40123 so the running core can still reach it.
        if (port != server.getTcpPort()) {
            server.stop();
            server = ImServer.start(port, 0, "");
        }
    }

    /**
     * Polls every 20 ms for up to 20 seconds; an exception thrown by the condition ends the wait
     * at once and fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The app's start (as TMApplication does it): base library, settings, the mid layer, then startSDK binding MTSDKService. */
    private static TestObserver<SDKInitResult> startCore() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        FTManager.initApplication(app);
        loadSettings(app);
        MidConfig.getInstance();
        // Subscribed before startSDK, so an init result posted during start is not missed.
        final TestObserver<SDKInitResult> init = MTRxBus.getDefault().tObservable(SDKInitResult.class).test();
        // The service setup and startSDK run on the main thread as in the app; runOnMainSync
        // returns only after they finish.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(new Runnable() {
            @Override
            public void run() {
                // Robolectric does not start a bound service itself; registering this service's
                // binder for its component lets the core's bindService connect to it.
                MTSDKService service = Robolectric.setupService(MTSDKService.class);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MTSDKService.class),
                        service.onBind(new Intent(app, MTSDKService.class)));
                assertTrue(MTSDKCore.getDefault().startSDK(app, options()));
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done only when an init result has arrived and the core's TCP link to the server
                // is up.
                return init.valueCount() > 0 && MTCoreService.getService().getTcpService().isConnected();
            }
        });
        return init;
    }

    /** The modules TMApplication.options turns on: all of them. */
    private static SDKConfig options() {
        SDKConfig options = new SDKConfig();
        options.isStartOfficialModule = true;
        options.isStartGroupModule = true;
        options.isStartDeviceModule = true;
        options.isStartOtherModule = true;
        return options;
    }

    private static UserInfoModel login(String userName) throws Exception {
        // Subscribed before asyncLogin; returns the first UserInfoModel posted, success or
        // failure, and the callers check its code.
        final TestObserver<UserInfoModel> result = MTRxBus.getDefault().tObservable(UserInfoModel.class).test();
        assertTrue(MTSDKCore.getDefault().asyncLogin(userName, "secret"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.valueCount() > 0;
            }
        });
        return result.values().get(0);
    }

    /**
     * Logs in as alice only when the core holds no self info, so a session from an earlier test is
     * reused.
     */
    private static void signedIn() throws Exception {
        startCore();
        if (MTCoreData.getDefault().getSelfInfo() == null) {
            login("alice");
        }
    }

    /** alice sends bob this text through the core. */
    private static MessageInfo sendToBob(String text) throws Exception {
        // 10001 is alice's id, as the login test checks, and 10002 is the friend whose remark is
        // Bobby.
        final MessageInfo info = new MessageInfo();
        info.setMsgType(MTMessageType.TEXT);
        info.setFromUserId("10001");
        info.setToUserId("10002");
        info.setContactType(0);
        info.setMessage(text);
        info.setTimestamp(NTPTime.now());
        info.setResend(false);
        // awaitSent reads getSvrMsgId inside its poll on every check, so the id may still be
        // filled in after this returns.
        MTSDKCore.getDefault().asyncSendMessage(info);
        return info;
    }

    /** Waits until alice's copy of this message is marked sent. */
    private static void awaitSent(final MessageInfo info) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up under alice's id; the poll goes on until the row exists and its send
                // status is true.
                PersonMessage sent = DBHelper.getDefault().getPersonMessagService().findMessage("10001", info.getSvrMsgId());
                return sent != null && Boolean.TRUE.equals(sent.getSendStatus());
            }
        });
    }

    /** The first notice of this type the core posted since the observer subscribed. */
    private static MessageModel awaitNotice(final TestObserver<MessageModel> notices, final int type) throws Exception {
        // A one-element array, because the anonymous Callable can't assign to a local variable of
        // this method.
        final MessageModel[] found = new MessageModel[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Copies the values before iterating, because the observer can receive more
                // notices on the bus thread while this loop runs.
                for (MessageModel model : new ArrayList<>(notices.values())) {
                    if (model.getType() == type) {
                        found[0] = model;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The server's schedule with this title, or null. */
    private static Store.Schedule serverSchedule(String title) {
        // Iterates while holding the store's monitor and matches by title, so every test gives its
        // schedule a distinct title.
        synchronized (server.getStore()) {
            for (Store.Schedule schedule : server.getStore().schedules.values()) {
                if (schedule.title.equals(title)) {
                    return schedule;
                }
            }
        }
        return null;
    }

    private static ScheduleInfo savedSchedule(String id) {
        return DBHelper.getDefault().getScheduleInfoService().getSchedule("10001", id);
    }

    /** The fields CreateScheduleActivity and UpdateScheduleActivity fill, the start an hour ahead. */
    private static ScheduleInfoModel scheduleModel(String title, String remindType, List<String> users) {
        // The start is one hour ahead and the end 30 minutes after it (3600000 and 1800000 ms).
        long start = System.currentTimeMillis() + 3600000L;
        ScheduleInfoModel model = new ScheduleInfoModel();
        model.setContent("Go through the open issues");
        model.setTitle(title);
        model.setStartDate(start);
        model.setEndDate(start + 1800000L);
        model.setRemindType(remindType);
        model.setSelectIds(users);
        // showTime is the start's date in yyyy-MM-dd.
        model.setShowTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(start));
        return model;
    }

    /** CreateScheduleActivity.doComplete with bob picked (the screen adds the signed-in user last). */
    private static Store.Schedule createSchedule(final String title) throws Exception {
        // A mutable list with alice, 10001, last; the server's record is then expected to list
        // only 10002.
        List<String> users = new ArrayList<>(Arrays.asList("10002", "10001"));
        // Pb2DbBean turns the screen model into the stored bean, and the user list is passed next
        // to it; remind type 3 is stored by the server as 15, as the create test checks.
        MTSDKCore.getDefault().asyncCreateScheduleReq(Pb2DbBean.toScheduleInfoDb(scheduleModel(title, "3", users)), users);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Schedule schedule = serverSchedule(title);
                // Waits for both the server's record and alice's local copy under the id the
                // server assigned.
                return schedule != null && savedSchedule(schedule.id) != null;
            }
        });
        return serverSchedule(title);
    }

    /** Bob, on another client, plans a schedule with alice; it reaches alice's core. */
    private static Store.Schedule scheduleFromBob(RawClient bob, final String title) throws Exception {
        long start = System.currentTimeMillis() + 3600000L;
        // bob creates the schedule with alice as its only user and no reminder.
        bob.send("CreateScheduleReq", Messages.CreateScheduleReq.newBuilder().setTitle(title).setContent("")
                .setStartTime(start).setEndTime(start + 1800000L).setRemindType(Messages.ScheduleRemindType.REMIND_NONE)
                .addUserIds("10001").build());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Schedule schedule = serverSchedule(title);
                return schedule != null && savedSchedule(schedule.id) != null;
            }
        });
        return serverSchedule(title);
    }

    private static Response get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
    }

    @Test
    public void a_startSdkPostsInitResultAndConnects() throws Exception {
        // The first test to run, so this is the start that actually connects the core.
        TestObserver<SDKInitResult> init = startCore();

        assertTrue(init.values().get(0).isSuccess());
    }

    @Test
    public void b_unknownUserGetsTheLoginFailure() throws Exception {
        startCore();

        // Runs before any successful login; the failed attempt still posts a UserInfoModel,
        // carrying code 30001.
        UserInfoModel result = login("nobody");

        assertEquals(30001, result.getCode());
    }

    @Test
    public void c_passwordLoginSavesAccountAndFriends() throws Exception {
        startCore();

        // signedIn is not used here because this test makes the first successful login itself.
        UserInfoModel result = login("alice");

        assertEquals(0, result.getCode());
        assertEquals("10001", result.getAccount().getUserId());
        assertEquals("alice", DBHelper.getDefault().getAccountService().getAccount("10001").getUserName());
        // Friends are saved after the login reply, so they are polled for; 10003 is a second
        // friend.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBHelper.getDefault().getFriendDb().getFriend("10001", "10002") != null
                        && DBHelper.getDefault().getFriendDb().getFriend("10001", "10003") != null;
            }
        });
        assertEquals("Bobby", DBHelper.getDefault().getFriendDb().getFriend("10001", "10002").getRemark());
    }

    @Test
    public void d_messageReachesTheOtherClientAndTheSenderGetsItsReceipt() throws Exception {
        signedIn();
        // try-with-resources closes bob's client when the test ends.
        try (RawClient bob = raw("bob")) {
            final MessageInfo info = sendToBob("hello bob");

            // The frame body parses as a Messages.Message carrying alice's text and her user id.
            Messages.Message received = Messages.Message.parseFrom(bob.await("Message").body);
            assertEquals("hello bob", received.getMsg());
            assertEquals("10001", received.getUserId());
            // After bob has received it, alice's own copy still has to be marked sent.
            awaitSent(info);
        }
    }

    @Test
    public void e_receivedMessageListsItsConversationWhichOpensAsTheWindowOpens() throws Exception {
        signedIn();
        try (RawClient bob = raw("bob")) {
            // bob addresses alice by 10001; the conversation then shows up under bob's id 10002
            // with contact type 0.
            bob.send("Message", Messages.Message.newBuilder().setUserId("10001").setMsg("hi alice")
                    .setMsgType(Messages.MessageType.TEXT).setTimestamp(NTPTime.now()).build());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    ConversationInfoModel model = MTCoreData.getDefault().getAllConversationInfoModel().findConversation(0, "10002");
                    return model != null && model.getMessage() != null && "hi alice".equals(model.getMessage().getMessage());
                }
            });
        }

        // Called after bob's client has closed; only the local conversation needs to exist.
        assertTrue(MTSDKCore.getDefault().conversationOpenOrClosed(0, "10002", true));

        assertTrue(MTCoreData.getDefault().getAllConversationInfoModel().findConversation(0, "10002").isWindowOpend());
    }

    /**
     * The chat screen's revoke (ChatUtils.asyncRevokeMsg): the other side gets the message again
     * marked revoked, and the sender's own copy turns into the revoke notice.
     */
    @Test
    public void f_revokedMessageBecomesTheNoticeOnBothSides() throws Exception {
        signedIn();
        try (RawClient bob = raw("bob")) {
            final MessageInfo info = sendToBob("take it back");
            assertEquals("take it back", Messages.Message.parseFrom(bob.await("Message").body).getMsg());
            awaitSent(info);

            // The revoke names the server message id, contact type 0 and the original timestamp.
            MTSDKCore.getDefault().asyncRevokeMsgReq(info.getSvrMsgId(), 0, info.getTimestamp());

            // bob gets a second Message frame with the same server id and the revoke flag set.
            Messages.Message revoked = Messages.Message.parseFrom(bob.await("Message").body);
            assertEquals(info.getSvrMsgId(), revoked.getSvrMsgId());
            assertTrue(revoked.getRevoke());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    PersonMessage own = DBHelper.getDefault().getPersonMessagService().findMessage("10001", info.getSvrMsgId());
                    // Comparing from the Integer side means a null message type counts as not
                    // changed yet.
                    return Integer.valueOf(MTMessageType.SELF_REVOKE_MESSAGE.value()).equals(own.getMsgType());
                }
            });
        }
    }

    /** The schedule CreateScheduleActivity fills is stored on the server and comes back created (1001). */
    @Test
    public void g_createdScheduleIsStoredOnTheServerAndComesBack() throws Exception {
        signedIn();
        // Subscribed before the create, so the creation notice is among the values.
        TestObserver<MessageModel> notices = MTRxBus.getDefault().tObservable(MessageModel.class).test();

        Store.Schedule stored = createSchedule("Release review");

        // The server keeps only bob as a participant and stores remind type 15 for the 3 the
        // screen sent.
        assertEquals(Arrays.asList("10002"), stored.users);
        assertEquals(15, stored.remindType);
        // Only the arrival of the 1001 notice is checked, not its content.
        awaitNotice(notices, 1001);
        assertEquals("Release review", savedSchedule(stored.id).getTitle());
        assertEquals("3", savedSchedule(stored.id).getRemindType());
        // Alice's local participant rows for this schedule number one.
        assertEquals(1, DBHelper.getDefault().getScheduleUserInfoService().getAllUserByScheduleId("10001", stored.id).size());
    }

    /** UpdateScheduleActivity: a new title and bob taken off; his participant row goes too. */
    @Test
    public void h_updatedScheduleReplacesTitleAndParticipants() throws Exception {
        signedIn();
        final Store.Schedule stored = createSchedule("Budget");
        List<String> users = new ArrayList<>(Arrays.asList("10001"));
        // Same id and current status as the saved copy, with a new title, remind type 0 and alice
        // as the only user.
        ScheduleInfoModel model = scheduleModel("Budget, second round", "0", users);
        model.setSchedule_id(stored.id);
        model.setScheduleStatus(savedSchedule(stored.id).getStatus());

        MTSDKCore.getDefault().asyncUpdateScheduleReq(Pb2DbBean.toScheduleInfoDb(model), users);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Budget, second round".equals(savedSchedule(stored.id).getTitle());
            }
        });
        // stored is the server's own record, read live, so its emptied users list shows the
        // update.
        assertTrue(stored.users.isEmpty());
        assertTrue(DBHelper.getDefault().getScheduleUserInfoService().getAllUserByScheduleId("10001", stored.id).isEmpty());
    }

    /** The creator cancels (ScheduleDetailActivity): the server and the local copy mark it cancelled. */
    @Test
    public void i_cancelledScheduleIsMarkedOnBothSides() throws Exception {
        signedIn();
        final Store.Schedule stored = createSchedule("Offsite");
        // Subscribed after the creation, so only notices from the cancel are seen.
        TestObserver<MessageModel> notices = MTRxBus.getDefault().tObservable(MessageModel.class).test();

        MTSDKCore.getDefault().asyncCancelScheduleReq(stored.id);

        // The notice's param carries the schedule id.
        assertEquals(stored.id, awaitNotice(notices, 1013).getParam());
        assertEquals(Messages.ScheduleStatus.SCHEDULE_CANCEL.getNumber(), stored.status);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(savedSchedule(stored.id).getStatus());
            }
        });
    }

    /** A participant completes a schedule another user made (1010); being the only one, it is done. */
    @Test
    public void j_participantCompletesASchedule() throws Exception {
        signedIn();
        try (RawClient bob = raw("bob")) {
            final Store.Schedule stored = scheduleFromBob(bob, "Write the notes");
            TestObserver<MessageModel> notices = MTRxBus.getDefault().tObservable(MessageModel.class).test();

            MTSDKCore.getDefault().asyncCompleteScheduleReq(stored.id);

            assertEquals(stored.id, awaitNotice(notices, 1010).getParam());
            // The server's record now holds the finished status.
            assertEquals(Messages.ScheduleStatus.SCHEDULE_FINISH.getNumber(), stored.status);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Alice's participant row for herself on this schedule, with its status set to
                    // true.
                    ScheduleUserInfo row = DBHelper.getDefault().getScheduleUserInfoService().getScheduleUserInfo("10001", "10001", stored.id);
                    return row != null && Boolean.TRUE.equals(row.getStatus());
                }
            });
        }
    }

    /** A participant deletes a schedule for itself (1004): the creator keeps it, without the participant. */
    @Test
    public void k_participantDeletesASchedule() throws Exception {
        signedIn();
        try (RawClient bob = raw("bob")) {
            final Store.Schedule stored = scheduleFromBob(bob, "Old plan");
            TestObserver<MessageModel> notices = MTRxBus.getDefault().tObservable(MessageModel.class).test();

            MTSDKCore.getDefault().asyncDeleteScheduleReq(stored.id);

            assertEquals(stored.id, awaitNotice(notices, 1004).getParam());
            // The schedule stays on the server, and alice is no longer among its users.
            assertTrue(server.getStore().schedules.containsKey(stored.id));
            assertTrue(stored.users.isEmpty());
            assertEquals(String.valueOf(ScheduleTypeEnum.TypeDelete.value()), savedSchedule(stored.id).getStatus());
        }
    }

    /** A call: when the callee enters the room, the caller hears who waits there (3028). */
    @Test
    public void l_enteringTheCallRoomTellsTheCallerWhoWaits() throws Exception {
        signedIn();
        TestObserver<MessageModel> notices = MTRxBus.getDefault().tObservable(MessageModel.class).test();
        try (RawClient bob = raw("bob")) {
            // Alice asks for an audio call with bob in room-7, and bob's client receives an
            // RtcSysNty naming that room.
            MTSDKCore.getDefault().asynRtcReqWithRoomId("room-7", "10002", Messages.RtcType.AUDIO.getNumber());
            assertEquals("room-7", Messages.RtcSysNty.parseFrom(bob.await("RtcSysNty").body).getRoomId());

            // bob enters the room, which sends alice the waiting notice.
            bob.send("RtcRoomReq", Messages.RtcRoomReq.newBuilder().setRoomId("room-7").build());

            // The notice's map holds the room, the waiting user's id, the nickname the server has
            // for bob, and the waiting status.
            Map<String, Object> waiting = awaitNotice(notices, 3028).getMap_micKey();
            assertEquals("room-7", waiting.get("expoId"));
            assertEquals("10002", waiting.get("fromDomainUserId"));
            assertEquals("Bob Li", waiting.get("nickname"));
            assertEquals(Messages.RoomWaitingStatus.WAITING.getNumber(), waiting.get("status"));
        }
    }

    /** A second client: signs in on a PC on its own socket. */
    private static RawClient raw(String userName) throws Exception {
        // Uses getTcpPort at call time, so it follows a restart made in loadSettings; closing the
        // client disconnects it.
        return new RawClient(server.getTcpPort(), userName);
    }
}
