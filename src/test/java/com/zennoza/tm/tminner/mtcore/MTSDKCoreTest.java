package com.zennoza.tm.tminner.mtcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.protobuf.Message;
import com.prirator.android.lib.FTManager;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.tm_mid_transform_lib.MidConfig;
import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.configure.MTConf;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.SDKInitResult;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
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

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import greendao.gen.PersonMessage;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.functions.Function;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import stubs.server.Frame;
import stubs.server.ImServer;

/**
 * The messaging core against the server stand-in on loopback, started as the app starts it:
 * MTSDKCore.startSDK binds MTSDKService, which connects to the servers the settings asset names.
 * The core is one per process, so the tests run in the app's order: start, a refused login, a
 * login, then a message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MTSDKCoreTest {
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
                return Schedulers.single();
            }
        });
        server = ImServer.start(0, 0, "");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        RxAndroidPlugins.reset();
    }

    /**
     * What APPConfiguration.init does: the settings asset goes into system properties; the server
     * stand-in runs on free ports, so its ports replace the asset's.
     */
    private static void loadSettings(Application app) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = app.getAssets().open("mt-sdk-publish.conf")) {
            properties.load(in);
        }
        for (Map.Entry<Object, Object> e : properties.entrySet()) {
            System.setProperty(e.getKey().toString(), e.getValue().toString());
        }
        System.setProperty("mt.servers", ImServer.HOST + ":" + server.getTcpPort());
        System.setProperty("mt.http.server", "http://" + ImServer.HOST + ":" + server.getHttpPort());
        System.setProperty("mt.ntp.port", String.valueOf(server.getNtpPort()));
        // MTConf reads the servers once per process: a core started earlier keeps its address
        String address = MTConf.MT_SERVERS[0];
        int port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
        if (port != server.getTcpPort()) {
            server.stop();
            server = ImServer.start(port, 0, "");
        }
    }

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
        final TestObserver<SDKInitResult> init = MTRxBus.getDefault().tObservable(SDKInitResult.class).test();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(new Runnable() {
            @Override
            public void run() {
                MTSDKService service = Robolectric.setupService(MTSDKService.class);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MTSDKService.class),
                        service.onBind(new Intent(app, MTSDKService.class)));
                assertTrue(MTSDKCore.getDefault().startSDK(app, new SDKConfig()));
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return init.valueCount() > 0 && MTCoreService.getService().getTcpService().isConnected();
            }
        });
        return init;
    }

    private static UserInfoModel login(String userName) throws Exception {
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

    @Test
    public void a_startSdkPostsInitResultAndConnects() throws Exception {
        TestObserver<SDKInitResult> init = startCore();

        assertTrue(init.values().get(0).isSuccess());
    }

    @Test
    public void b_unknownUserGetsTheLoginFailure() throws Exception {
        startCore();

        UserInfoModel result = login("nobody");

        assertEquals(30001, result.getCode());
    }

    @Test
    public void c_passwordLoginSavesAccountAndFriends() throws Exception {
        startCore();

        UserInfoModel result = login("alice");

        assertEquals(0, result.getCode());
        assertEquals("10001", result.getAccount().getUserId());
        assertEquals("alice", DBHelper.getDefault().getAccountService().getAccount("10001").getUserName());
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
        startCore();
        if (MTCoreData.getDefault().getSelfInfo() == null) {
            login("alice");
        }
        try (RawClient bob = new RawClient("bob")) {
            final MessageInfo info = new MessageInfo();
            info.setMsgType(MTMessageType.TEXT);
            info.setFromUserId("10001");
            info.setToUserId("10002");
            info.setContactType(0);
            info.setMessage("hello bob");
            info.setTimestamp(NTPTime.now());
            info.setResend(false);
            MTSDKCore.getDefault().asyncSendMessage(info);

            Messages.Message received = Messages.Message.parseFrom(bob.await("Message").body);
            assertEquals("hello bob", received.getMsg());
            assertEquals("10001", received.getUserId());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    PersonMessage sent = DBHelper.getDefault().getPersonMessagService().findMessage("10001", info.getSvrMsgId());
                    return sent != null && Boolean.TRUE.equals(sent.getSendStatus());
                }
            });
        }
    }

    @Test
    public void e_receivedMessageListsItsConversationWhichOpensAsTheWindowOpens() throws Exception {
        startCore();
        if (MTCoreData.getDefault().getSelfInfo() == null) {
            login("alice");
        }
        try (RawClient bob = new RawClient("bob")) {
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

        assertTrue(MTSDKCore.getDefault().conversationOpenOrClosed(0, "10002", true));

        assertTrue(MTCoreData.getDefault().getAllConversationInfoModel().findConversation(0, "10002").isWindowOpend());
    }

    /**
     * The chat screen's revoke (ChatUtils.asyncRevokeMsg): the other side gets the message again
     * marked revoked, and the sender's own copy turns into the revoke notice.
     */
    @Test
    public void f_revokedMessageBecomesTheNoticeOnBothSides() throws Exception {
        startCore();
        if (MTCoreData.getDefault().getSelfInfo() == null) {
            login("alice");
        }
        try (RawClient bob = new RawClient("bob")) {
            final MessageInfo info = new MessageInfo();
            info.setMsgType(MTMessageType.TEXT);
            info.setFromUserId("10001");
            info.setToUserId("10002");
            info.setContactType(0);
            info.setMessage("take it back");
            info.setTimestamp(NTPTime.now());
            info.setResend(false);
            MTSDKCore.getDefault().asyncSendMessage(info);
            assertEquals("take it back", Messages.Message.parseFrom(bob.await("Message").body).getMsg());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    PersonMessage sent = DBHelper.getDefault().getPersonMessagService().findMessage("10001", info.getSvrMsgId());
                    return sent != null && Boolean.TRUE.equals(sent.getSendStatus());
                }
            });

            MTSDKCore.getDefault().asyncRevokeMsgReq(info.getSvrMsgId(), 0, info.getTimestamp());

            Messages.Message revoked = Messages.Message.parseFrom(bob.await("Message").body);
            assertEquals(info.getSvrMsgId(), revoked.getSvrMsgId());
            assertTrue(revoked.getRevoke());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    PersonMessage own = DBHelper.getDefault().getPersonMessagService().findMessage("10001", info.getSvrMsgId());
                    return Integer.valueOf(MTMessageType.SELF_REVOKE_MESSAGE.value()).equals(own.getMsgType());
                }
            });
        }
    }

    /** A second client on its own socket: signs in on a PC and takes pushes through Sync. */
    private static class RawClient implements AutoCloseable {
        private final Socket socket = new Socket(ImServer.HOST, server.getTcpPort());
        private final DataInputStream in = new DataInputStream(socket.getInputStream());
        private String channel = "";
        private int cliSeqId = 0;
        private long seqId = 0;

        RawClient(String userName) throws Exception {
            socket.setSoTimeout(20000);
            send("LoginReq", Messages.LoginReq.newBuilder().setUserName(userName)
                    .setEquipment(Messages.Equipment.PC).setDeviceToken("raw-" + userName).build());
            Frame rsp = await("LoginRsp");
            assertEquals(0, Messages.LoginRsp.parseFrom(rsp.body).getCode());
            channel = rsp.head.getChannelId();
        }

        void send(String cmd, Message body) throws Exception {
            Head.TMHeadMessage head = Head.TMHeadMessage.newBuilder().setCmd(cmd).setCliSeqId(cliSeqId++)
                    .setDomainName("talvino").setProtoVersion(1).setSeqId(seqId).setChannelId(channel).build();
            socket.getOutputStream().write(new Frame(head, body.toByteArray()).encode());
        }

        /** The next frame with this cmd, live or inside a SyncRsp. */
        Frame await(String cmd) throws Exception {
            while (true) {
                Frame frame = Frame.read(in);
                assertNotNull(frame);
                if (frame.cmd().equals("SyncNotify")) {
                    send("Sync", Messages.Sync.newBuilder().setSeqId(seqId).build());
                } else if (frame.cmd().equals("SyncRsp")) {
                    Messages.SyncRsp rsp = Messages.SyncRsp.parseFrom(frame.body);
                    seqId = rsp.getLastSeqId();
                    for (Messages.SyncData data : rsp.getDataList()) {
                        Frame pushed = Frame.read(new DataInputStream(new ByteArrayInputStream(data.getData().toByteArray())));
                        if (pushed.cmd().equals(cmd)) {
                            return pushed;
                        }
                    }
                } else if (frame.cmd().equals(cmd)) {
                    return frame;
                }
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
