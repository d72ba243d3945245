/*
 * Keeps one client TCP link to a message server and frames the traffic on it. Outgoing protobuf
 * messages get a head from buildHead, are framed by encode as a 9-byte prefix plus head and body,
 * and go out through NioTcpClient. Incoming frames reach onReceived, where SyncNotify and SyncRsp
 * drive a loop of Sync requests until the fetched sequence id catches up with the notified one;
 * all other frames are pushed through an RxJava Flowable to CmdWorker on a computation thread. The
 * lifecycle callbacks for connection, error, network, screen and foreground changes decide when to
 * connect, when to retry after a timer, and whether to resume with a reconnect request, a
 * stored-account login or a token login.
 */
package com.zennoza.tm.tminner.network;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.zennoza.tm.tminner.MTInitHelper;
import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.AndroidPhone;
import com.zennoza.tm.tminner.android.pojo.req.LoginData;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.network.nio.INioListener;
import com.zennoza.tm.tminner.network.nio.NioTcpClient;
import com.zennoza.tm.tminner.network.nio.TimeOutListener;
import com.zennoza.tm.tminner.network.receiver.NetUtil;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.DeEnCode;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.zennoza.tm.tminner.util.TokenCallBack;
import com.zennoza.tm.tminner.utility.IDGenerator;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.google.protobuf.Message;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * tcp网络 通信service
 * 1 心跳
 * 2 接收 tcp 包监听
 * 3 往 tcp 发送包
 * 4 同步
 * 5 网络通知
 * <p/>
 */
public class TcpService implements INioListener, TimeOutListener {
    private static final int DEFAULT_PRELOAD = 9;
    private final L logger = new L(getClass().getSimpleName());
    /**
     * Set to true in onConnected and false in onDisconnected; here it is only logged.
     */
    public static boolean netAvaliable = true;
    /**
     * Emitter of the Flowable built in receiverRx. It is assigned when that subscription runs on a
     * computation thread, so it can still be null just after construction; every push checks for
     * null and cancellation and drops the frame if either applies.
     */
    private FlowableEmitter<TMProtocol> receiver = null;
    private NioTcpClient connector;
    /**
     * True while a Sync request is outstanding. A SyncNotify that arrives during that time only
     * raises syncNotifyId and does not start a second Sync.
     */
    public boolean syncing = false;
    /**
     * Highest sequence id announced by SyncNotify; it only grows until resetSync sets it back to
     * 0.
     */
    private long syncNotifyId = 0;
    /**
     * Last sequence id returned in a SyncRsp. It is sent in each Sync request and stamped into
     * every head as seqId.
     */
    private long syncRspId = 0;
    /**
     * Per-request counter, taken and incremented inside the synchronized buildHead; replies and
     * timeouts are matched through IDGenerator.getKeyUseCliSeqId of this value.
     */
    private int cliSeqid = 0;
    /**
     * Tracks the retry count and the current connect emitter. It is reset on success, on the
     * connect Observable's error or completion, and on any network change.
     */
    private ReconnectHolder holder = new ReconnectHolder();
    /**
     * Starts true, so the first screen-on or return-to-foreground event triggers connect;
     * onConnected sets it to false.
     */
    public boolean isonDisconnected = true;
    private boolean isScreenOn = true;
    private boolean isAppRunInBackground = false;
    private boolean isConnectting = false;//用来管理ip池的连接

    /**
     * Registers this object as the NIO client's listener and as the timeout listener of the shared
     * AsynTimeoutChecker, then starts the receive pipeline.
     */
    public TcpService() {
        if (connector == null) {
            connector = new NioTcpClient(this);
            AsynTimeoutChecker.getDefault().setTimeOutListener(this);
        }
        receiverRx();
    }

    private String channel;

    public void setChannel(final String channel) {
        this.channel = channel;
    }

    public void setConnectting(boolean isConnectting) {
        this.isConnectting = isConnectting;
    }

    public void setServersAddresses(String[] servers) {
        if (connector != null) {
            connector.setServerAddresses(servers);
        }
    }

    public boolean isConnected() {
        if (connector != null) {
            return connector.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Clears the sync state before closing, so the next connection syncs from sequence id 0;
     * vpnClose keeps it.
     */
    public void close() {
        resetSync();
        connector.close();
    }

    /**
     * 只关闭连接，不重置同步状态
     */
    public void vpnClose() {
        connector.close();
    }

    /**
     * BUFFER backpressure queues every pushed frame instead of dropping any. Each frame whose cmd
     * ends with "SysNty" first triggers a REQ_GET_SYS_NTY request, and then the frame itself goes
     * to CmdWorker.received.
     */
    private void receiverRx() {
        Flowable.create(new FlowableOnSubscribe<TMProtocol>() {
            @Override
            public void subscribe(FlowableEmitter<TMProtocol> emitter) throws Exception {
                receiver = emitter;
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<TMProtocol>() {
                    @Override
                    public void accept(TMProtocol protocol) throws Exception {
                        // The catch keeps one failing frame from ending the subscription; in
                        // RxJava an exception thrown from this consumer would cancel the stream,
                        // and later frames would be lost.
                        try {
                            if (protocol.getHead().getCmd().endsWith("SysNty")) {
                                CmdWorker.doRequest((AbstractProcessor) MTCmd.sendProcessor(MTCmd.REQ_GET_SYS_NTY).getProcessor(), 0l);
                            }
                            CmdWorker.received(protocol);
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Synchronized so that concurrent senders get distinct cliSeqId values. Because of the
     * post-increment, the first head carries 0 and the next one 1. The channel id is set only when
     * a non-empty channel was given.
     */
    private synchronized Head.TMHeadMessage buildHead(String cmd) {
        Head.TMHeadMessage.Builder builder = Head.TMHeadMessage.newBuilder();
        builder.setDomainName(SDKContants.getDomain());
        builder.setCmd(cmd);
        builder.setVersion("2.3.3.1");
        builder.setCliSeqId(cliSeqid++);
        builder.setProtoVersion(1);
        builder.setSeqId(syncRspId);
        builder.setProtoVersion(1);
        if (!StringUtils.isEmpty(channel)) {
            builder.setChannelId(channel);
        }
        return builder.build();
    }

    /**
     * After this, the next Sync asks from sequence id 0 and any earlier notify id is forgotten.
     */
    public void resetSync() {
        syncing = false;
        syncRspId = 0;
        syncNotifyId = 0;
    }

    /**
     * Clears only the flag and keeps both ids, so the next Sync continues from the last response.
     */
    public void resetSyncForRsp() {
        syncing = false;
    }

    /**
     * 开始一次连接，仅建立tcp到服务器，不会发送登录数据
     */
    public void connect() {
        // It returns at once while an attempt is flagged, either by isConnectting or by the
        // holder. The event posted depends on the retry count: LOST_CONNECT once a try has already
        // been counted, and CONNECT_START on the first try.
        logger.info("connect log connect:----connect----isConnectting" + isConnectting);
        if (isConnectting) {
            return;
        }
        if (holder.isOnConnect()) {
            logger.info("connect log connect :reconnect on processing");
            return;
        }

        if (connector == null || !connector.isConnected()) {
            if (holder.getTryTimes() >= 1) {
                logger.info("connect log connect :直接未连接——LOST_CONNECT");
                BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
            } else {
                logger.info("connect log connect :当前正在转圈连接网络");
                BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_START));
            }
        }

        logger.e("connect log connect:----start connect----isConnectting"+isConnectting);
        // Cancels any pending retry timer and the previous attempt's Observable before creating a
        // new one.
        destroyTimer();
        destroyDispose();
        observable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> subscriber) throws Exception {
                // This body runs on an io thread; the emitter is stored in the holder so that
                // onContinueConnect can clear it.
                NetworkEvent networkEvent = NetUtil.getNetworkState(MTSDKCore.getDefault().getAppContext());
                holder.setEmitter(subscriber);
                if (connector != null) {
                    logger.info("connect log connect 1:reconnect start tryTimse = " + holder.getTryTimes() + " netAvaliable:" + netAvaliable + " networkState:" + networkEvent.getEventType().name() + " connected: " + connector.isConnected());
                    if (!connector.isConnected()) {
                        // Retry cap. With the screen off the attempt stops once the count exceeds
                        // 10, otherwise once it exceeds 15. The holder is then reset, so the next
                        // external trigger starts counting from zero. For example, the sixteenth
                        // counted try with the screen on returns here without contacting a server.
                        if (!isScreenOn && holder.getTryTimes() > 10) {
                            holder.reset();
                            logger.info("connect log connect 3:holder.getTryTimes() " + holder.getTryTimes());
                            return;
                        } else if (holder.getTryTimes() > 15) {
                            holder.reset();
                            logger.info("connect log connect 5:holder.getTryTimes() " + holder.getTryTimes());
                            return;
                        } else {
                            logger.info("connect log connect 7:----connect1----isConnectting" + isConnectting);
                            // isConnectting stays true until onDisconnected or onError clears it,
                            // or setConnectting changes it; until then, further connect calls
                            // return early.
                            if (!isConnectting) {
                                isConnectting = true;
                                logger.info("connect log connect 8:----connect2----isConnectting" + isConnectting);
                                connector.startFirstBestServer();
                            }
                        }
                    } else {
                        // Already connected: the error ends this Observable, and the error
                        // consumer below resets the holder.
                        subscriber.onError(new Throwable("connect log connect 2:Completed"));
                    }

                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        logger.info("connect log connect 9:reconnect onNext");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.info("connect log connect 10:reconnect onError  :" + throwable.getMessage());
                        holder.reset();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        logger.info("connect log connect 11:reconnect onCompleted");
                        holder.reset();
                    }
                });
    }

    /**
     * 用本地保存的账号和密码重新登录
     */
    private void reReLogin() {
        // Runs on CmdWorker. If the stored self info or its account is missing, the method logs
        // and sends nothing.
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                UserInfoModel model = MTCoreData.getDefault().getSelfInfo();
                if (GeneralUtils.isNull(model) || GeneralUtils.isNull(model.getAccount())) {
                    logger.error("connect log reReLogin:why self info empty");
                    return;
                }
                String userid = model.getAccount().getUserName();
                String pwd = AccountUtlis.decryptPwd(model.getAccount().getPassword());
                LoginData loginData;
                // On API levels below 23, when the device info contains the brand marker checked
                // here, that marker is replaced with "others" in the info sent; the other login
                // fields are the same in both branches.
                if (Build.VERSION.SDK_INT < 23 && AndroidPhone.getInstance().info().contains("huawei")) {
                    loginData = new LoginData(userid, pwd, Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), AndroidPhone.getInstance().info().replace("huawei", "others"), AndroidPhone.getInstance().getMyUUID());
                } else {
                    loginData = new LoginData(userid, pwd, Messages.Status.ONLINE.name(), Messages.Role.PARENT_MOBILE.name(), AndroidPhone.getInstance().info(), AndroidPhone.getInstance().getMyUUID());
                }
                logger.info("ReqLoginProcessor reReLogin");
                MTCmd.sendProcessor(MTCmd.REQ_LOGIN).getProcessor().doRequest(loginData);
            }
        });

    }

    @Override
    public void onConnected(SocketChannel channel) {
        destroyDispose();
        BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_MOBILE));
        logger.info("connect log connect:----onConnected----isConnectting" + isConnectting);

        if (MTCoreService.getService().isKickOut()) {
            logger.info("connect log onConnected 1:在连接成功的时候，如果当前是被踢状态，则上层app要显示未连接——LOST_CONNECT");
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
        }

        if (GeneralUtils.isNotNull(channel)) {
            try {
                SocketAddress localSocketAddress = channel.socket().getLocalSocketAddress();
                SocketAddress remoteSocketAddress = channel.socket().getRemoteSocketAddress();
                String local = "null";
                String remote = "null";
                if (localSocketAddress != null) {
                    local = localSocketAddress.toString();
                }
                if (remoteSocketAddress != null) {
                    remote = remoteSocketAddress.toString();
                }
                logger.info("connect log onConnected 2:reconnect mt server completed local : " + local + "remote:" + remote + " netAvaliable :" + netAvaliable);
            } catch (Exception e) {
                logger.error(e);
            }
        } else {
            logger.info("connect log onConnected 3:reconnect mt server completed server is null  netAvaliable :" + netAvaliable);
        }
        logger.info("connect log onConnected 4:reconnect isInLoging :" + MTDtManager.getDefault().isInLogining());
        logger.info("connect log onConnected 5:reconnect isKickOut :" + MTCoreService.getService().isKickOut());
        if (!MTCoreService.getService().isKickOut()) {
            if (!MTDtManager.getDefault().isInLogining()) {
                logger.info("connect log onConnected 6:reconnect test REQ_RECONNECT :" );
                if (MTDtManager.getDefault().isLoginWithToken()) {//sdk parent ,if true token login
                    // The timeout checker and the sync state are reset before the token login, so
                    // the new session starts syncing from sequence id 0.
                    AsynTimeoutChecker.getDefault().reset();
                    resetSync();
                    SDKConfig config = MTDtManager.getDefault().getSdkConfig();
                    if (config != null && config.notifyReconnctListener != null) {
                        config.notifyReconnctListener.onNotifySdkToken(new TokenCallBack() {
                            @Override
                            public void getTokenInfo(String token) {
                                MTSDKCore.getDefault().asyncLoginWithToken(token);
                            }
                        });
                    }
                } else {
                    MTCmd.sendProcessor(MTCmd.REQ_RECONNECT).getProcessor().doRequest(null);
                }
            } else {
                MTCoreService.getService();
                if (!MTCoreService.isReconnectSuccess()) {
                    logger.info("connect log onConnected 7:reconnect test Logining :");
                    AsynTimeoutChecker.getDefault().reset();
                    resetSync();
                    //token 登录方式下，重连后同样用 token 重新登录
                    if (MTDtManager.getDefault().isLoginWithToken()) {//sdk parent ,if true token login
                        SDKConfig config = MTDtManager.getDefault().getSdkConfig();
                        if (config != null && config.notifyReconnctListener != null) {
                            config.notifyReconnctListener.onNotifySdkToken(new TokenCallBack() {
                                @Override
                                public void getTokenInfo(String token) {
                                    MTSDKCore.getDefault().asyncLoginWithToken(token);
                                }
                            });
                        }
                    } else {
                        reReLogin();
                    }
                }
            }
        }
        // The holder reset makes the retry count start over for the next disconnect.
        netAvaliable = true;
        isonDisconnected = false;
        holder.reset();
    }

    @Override
    public void onDisconnected() {
        logger.info("connect log connect:----onDisconnected----isConnectting" + isConnectting);
        MTCoreService.setIsReconnectSuccess(false);

        logger.info("connect log onDisconnected 1:reconnect onDisconnected" + isonDisconnected);
        logger.info("connect log onDisconnected 2:isScreenOn 是否是亮屏: " + isScreenOn);
        isConnectting = false;
        isonDisconnected = true;
        logger.info("connect log onDisconnected 3:——LOST_CONNECT");
        BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
        netAvaliable = false;
        if (syncing) {
            syncing = false;
        }
        if (isScreenOn) {
            connect();
        }
    }

    @Override
    public void onError() {
        logger.info("connect log connect:----onError----isConnectting" + isConnectting);
        logger.info("connect log onError 1:reconnect 连接网络失败" + isConnected());
        if (!isConnected()) {
            logger.info("connect log onError 2:onError——LOST_CONNECT");
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
        }
        isConnectting = false;
        isonDisconnected = true;
    }

    @Override
    public void onNetworkStatus(boolean isNetWorkConnect) {

        logger.info("connect log connect:----onNetworkStatus----isConnectting" + isConnectting + "----" + "reconnect onNetworkStatus" + isNetWorkConnect);
        logger.info("connect log onNetworkStatus 1:MTInitHelper.getDefault().isFirstLoad() : " + MTInitHelper.getDefault().isFirstLoad());
        holder.reset();
        if (!isNetWorkConnect) {
            destroyDispose();
        }
        if (isNetWorkConnect && MTInitHelper.getDefault().isFirstLoad()) {
            connect();
        }
    }

    @Override
    public void onScreenStatus(boolean isScreenOn) {
        logger.info("connect log connect:----onScreenStatus----isConnectting" + isConnectting + "----" + "isonDisconnected 当前网络是否断开 :" + isonDisconnected);
        this.isScreenOn = isScreenOn;

        logger.error("connect log onScreenStatus 1:syncing 当前是不是syncing : " + syncing);
        MTCoreService.getService();
        // Once a reconnect has succeeded, a leftover syncing flag is cleared so the next
        // SyncNotify is acted on.
        if (MTCoreService.isReconnectSuccess() && syncing) {
            syncing = false;
        }
        if (isonDisconnected) {
            logger.info("connect log onScreenStatus 2:----isScreenOn" + isScreenOn + "----isAppRunInBackground" + isAppRunInBackground);
            // It connects only when all three hold: the link is down, the screen is on and the app
            // is in the foreground.
            if (this.isScreenOn && !isAppRunInBackground) {
                connect();
            }
        }
    }

    @Override
    public void onAppRunInBackground(boolean isAppRunInBackground) {
        logger.info("connect log connect:----onAppRunInBackground----isConnectting" + isConnectting);
        this.isAppRunInBackground = isAppRunInBackground;
        if (this.isAppRunInBackground) {//isAppRunInBackground == true 的时候是app 从前台退到后台，什么都不做
            logger.info("connect log onAppRunInBackground 1:----app 从前台退到后台，什么都不做 isAppRunInBackground" + this.isAppRunInBackground);
            return;
        }
        logger.info("connect log onAppRunInBackground 2:----isonDisconnected" + isonDisconnected);
        logger.info("connect log onAppRunInBackground 3:----app又返回到前台 isAppRunInBackground" + this.isAppRunInBackground);
        // Back in the foreground: a dropped link is reconnected, and a live link is probed with
        // onCheckNetWork.
        if (isonDisconnected) {
            connect();
        } else {
            onCheckNetWork();
        }

    }

    @Override
    public void onContinueConnect() {
        logger.info("connect log onContinueConnect 1: 当前网络是否断开 :" + isonDisconnected);
        destroyTimer();
        if (isonDisconnected) {
            holder.setEmitter(null);
            holder.increaseTryTimes();
            delayNextConnect();
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_TCP_DISCONNECT_FOR_MIC)));
        }
    }

    @Override
    public void onIdle() {
        logger.info("Idle , send heartbeat");
        ByteBuffer buffer = encode(buildHead("HeartBeat"), null);
        if (connector != null && connector.isConnected()) {
            connector.send(buffer);
        }
    }

    /**
     * Sets isCheckConnect, requests the user info and starts a 3-second timer. If the flag is
     * still true when the timer fires, the connection status is reset through
     * reSetConnectStatus(false).
     */
    public void onCheckNetWork() {
        logger.info("connect onCheckNetWork 2");
            MTCoreData.getDefault().isCheckConnect = true;
            MTCmd.sendProcessor(MTCmd.REQ_CHECK_USER_INFO).getProcessor().doRequest(MTCoreData.getDefault().getUserid());
            startCheckConnect();
    }

    private Timer checkTimer;

    /**
     * Also called by the check timer's own task after it has run, so a later check starts with a
     * fresh Timer.
     */
    public void destroyCheckTimer() {
        try {
            if (checkTimer != null) {
                logger.info("connect onCheckNetWork destroyCheckTimer");
                checkTimer.cancel();
                checkTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startCheckConnect() {

        try {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    logger.info("connect onCheckNetWork startCheckConnect 2");
                    if (MTCoreData.getDefault().isCheckConnect) {
                        logger.info("connect onCheckNetWork startCheckConnect 2");
                        MTSDKCore.getDefault().reSetConnectStatus(false);
                    }
                    destroyCheckTimer();
                }
            }, 3000);
        } catch (Exception e) {

        }

    }


    /**
     * Reads the layout that encode writes: one leading byte that is skipped, a 4-byte head length,
     * a 4-byte body length (big-endian), then the head and the body. For example, a 20-byte head
     * with a 100-byte body needs 129 bytes. A short buffer or a negative length throws, which is
     * caught, and null is returned.
     */
    private TMProtocol decode2TmProtocol(ByteBuffer buffer) {
        try {
            buffer.get();
            int headLen = buffer.getInt();
            int bodyLen = buffer.getInt();
            byte[] head = new byte[headLen];
            buffer.get(head);
            byte[] body = new byte[bodyLen];
            buffer.get(body);
            return new TMProtocol(head, body);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Skipped while MTCoreService reports that the reconnect sync is not done. The request carries
     * syncRspId, and because it goes through send(String, Message) it also gets a timeout entry.
     */
    protected void doSync() {
        if (!MTCoreService.getService().isDoneSyncForReconnect()) {
            logger.info("doSync:当前正在重连");
            return;
        }
        Messages.Sync sync = Messages.Sync.newBuilder().setSeqId(syncRspId).build();
        send("Sync", sync);
        syncing = true;
    }

    /**
     * Each SyncData entry is a complete frame. It is decoded and pushed into the receive pipeline
     * like a live frame, and entries that fail to decode are skipped. If the new last id is still
     * below syncNotifyId, another Sync follows. For example, with notify id 50, a response ending
     * at 30 syncs again from 30, and one ending at 50 clears syncing.
     */
    private void processSyncRsp(TMProtocol protocol) {
        if (!MTCoreService.getService().isDoneSyncForReconnect()) {
            logger.debug("processSyncRsp:当前正在重连");
            return;
        }
        try {
            Messages.SyncRsp data = Messages.SyncRsp.parseFrom(protocol.getBody());
            for (Messages.SyncData d : data.getDataList()) {
                TMProtocol protocol1 = decode2TmProtocol(d.getData().asReadOnlyByteBuffer());
                if (protocol1 != null && receiver != null && !receiver.isCancelled()) {
                    Head.TMHeadMessage recvHead = protocol1.getHead();
                    logger.debug("recvHead:" + recvHead.toString());
                    receiver.onNext(protocol1);
                }
            }
            syncRspId = data.getLastSeqId();
            logger.info("syncRspId:" + syncRspId + " syncNotifyId:" + syncNotifyId);
            if (syncRspId < syncNotifyId) {
                doSync();
            } else {
                synchronized (TMProtocol.class) {
                    syncing = false;
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
            logger.error(tr);
        }
    }

    @Override
    public void onReceived(TMProtocol protocol) {
        Head.TMHeadMessage recvHead = protocol.getHead();
        String cmd = recvHead.getCmd();
        if (GeneralUtils.isNullOrEmpty(cmd)) {
            return;
        }
        if (cmd.equals("SyncNotify")) {
            logger.info("[received SyncNotify]:" + "\t Head:" + protocol.getHead());
            if (recvHead.getSeqId() > syncNotifyId) {
                syncNotifyId = recvHead.getSeqId();
            }
            logger.debug("SyncNotify:" + recvHead.getSeqId() + "\tsyning：" + syncing);
            //判断是否在sync, 如果在, 则只更新notifyid, 等sync完成后, 继续sync
            if (syncing) {
                logger.info("in syning , ignore syncNotify");
                return;
            }
            syncing = true;
            doSync();
            logger.debug("doSync:" + recvHead.getSeqId() + "\tsyning：" + syncing);
        } else if (cmd.equals("SyncRsp")) {
            logger.info("[received SyncRsp]:" + "\t Head:" + protocol.getHead());

            AsynContent asyncContent = AsynTimeoutChecker.getDefault().findContent(IDGenerator.getKeyUseCliSeqId(protocol.getHead().getCliSeqId()));
            if (asyncContent != null) {
                logger.info("TimeoutCheckerSync  removeContent:" + protocol.getHead().getCliSeqId() + " :dddddddd: " + asyncContent.parameter);
                AsynTimeoutChecker.getDefault().removeContent(IDGenerator.getKeyUseCliSeqId(protocol.getHead().getCliSeqId()));
            }
            processSyncRsp(protocol);
        } else {
            if (receiver != null && !receiver.isCancelled()) {
                receiver.onNext(protocol);
            }
        }
    }

    /**
     * Writes a zero byte, the head length, the body length, the head and then the body; a null
     * body counts as length 0. For example, a 25-byte head with a 40-byte body gives a 74-byte
     * buffer, flipped so it reads from position 0.
     */
    private ByteBuffer encode(Head.TMHeadMessage head, byte[] body) {
        int bodyLen = 0;
        if (body != null) {
            bodyLen = body.length;
        }
        ByteBuffer headBuffer = ByteBuffer.allocate(9);
        headBuffer.put((byte) 0);
        headBuffer.putInt(head.toByteArray().length);
        headBuffer.putInt(bodyLen);
        ((Buffer) headBuffer).flip();

        ByteBuffer buffer = ByteBuffer.allocate(9 + head.toByteArray().length + bodyLen);
        buffer.put(headBuffer);
        buffer.put(head.toByteArray());
        if (body != null) {
            buffer.put(body);
        }
        ((Buffer) buffer).flip();
        return buffer;
    }

    //直接写bytes数据
    public boolean send(String cmd, byte[] body) {
        Head.TMHeadMessage head = buildHead(cmd);
        ByteBuffer buffer = encode(head, body);
        if (connector != null && connector.isConnected()) {
            logger.info("[send] head:" + head.toString());
            return connector.send(buffer);
        }
        return false;
    }

    /**
     * A null content returns -1 before any head is built. The timeout entry is registered before
     * the send, so it exists even when the send fails. The return is the cliSeqId on success and
     * -1 otherwise.
     */
    public int send(String cmd, final Message body, AsynContent content) {
        if (GeneralUtils.isNull(content)) {
            return -1;
        }
        Head.TMHeadMessage head = buildHead(cmd);
        ByteBuffer buffer = encode(head, deEncodeMessageBody(body));
        AsynTimeoutChecker.getDefault().addAsynContent(IDGenerator.getKeyUseCliSeqId(head.getCliSeqId()), content);
        if (connector != null && connector.isConnected()) {
            logger.info("[send] head:" + head.toString() + "\n" + body.toString());
            if (connector.send(buffer)) return head.getCliSeqId();
        }
        return -1;
    }

    /**
     * It returns the cliSeqId on success and -1 when the client is missing, disconnected or the
     * send fails.
     */
    public int send(String cmd, final Message body) {
        Head.TMHeadMessage head = buildHead(cmd);
        // For these commands the cliSeqId is saved in shared preferences under a fixed key per
        // command, before the send, so that a quick reply finds it (the transfer, admin
        // and group info processors also save it after the send).
        if (cmd.equals("InviteUserJoinGroupReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "JoinGroupCliId", head.getCliSeqId());
        } else if (cmd.equals("DeleteGroupUserReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "DeleteGroupUserCliId", head.getCliSeqId());
        } else if (cmd.equals("UpdateGroupRemarkReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "UpdateGroupRemarkReqCliId", head.getCliSeqId());
        } else if (cmd.equals("TransferGroupReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "TransferGroupReqCliId", head.getCliSeqId());
        } else if (cmd.equals("ResetGroupAdminReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "SetGroupAdminReqCliId", head.getCliSeqId());
        } else if (cmd.equals("UpdateGroupInfoReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "ReqUpdateGroupInfoCliId", head.getCliSeqId());
        }
        // A Sync request gets a timeout entry holding the syncRspId it asked from; doSyncTimeOut
        // compares that value with the current one.
        if (cmd.equals("Sync")) {
            logger.info("TimeoutCheckerSync: addAsynContent dddddddd" + head.getCliSeqId());
            AsynContent<Long> content = new AsynContent<>(cmd, 10, 10, 1, Long.valueOf(syncRspId));
            AsynTimeoutChecker.getDefault().addAsynContent(IDGenerator.getKeyUseCliSeqId(head.getCliSeqId()), content);
        }
        ByteBuffer buffer = encode(head, deEncodeMessageBody(body));

        byte[] sendBody = buffer.array();
        JSONArray.toJSONString(sendBody);

        logger.info("[send] head:" + head.toString() + "\n" + body.toString());
        if (connector == null) {
            logger.info("send: connector 为null");
        }
        if (connector != null && connector.isConnected()) {
            if (connector.send(buffer)) return head.getCliSeqId();
        }
        return -1;
    }

    /**
     * Same path as send(String, Message), except that only UpdateUserSettingReq stores its
     * cliSeqId, under "UpdateUserSetting".
     */
    public int sendReplay(String cmd, final Message body) {
        Head.TMHeadMessage head = buildHead(cmd);
        if (cmd.equals("UpdateUserSettingReq")) {
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "UpdateUserSetting", head.getCliSeqId());
        }
        if (cmd.equals("Sync")) {
            logger.info("TimeoutCheckerSync: addAsynContent dddddddd" + head.getCliSeqId());
            AsynContent<Long> content = new AsynContent<>(cmd, 10, 10, 1, Long.valueOf(syncRspId));
            AsynTimeoutChecker.getDefault().addAsynContent(IDGenerator.getKeyUseCliSeqId(head.getCliSeqId()), content);
        }
        ByteBuffer buffer = encode(head, deEncodeMessageBody(body));

        byte[] sendBody = buffer.array();
        JSONArray.toJSONString(sendBody);

        logger.info("[send] head:" + head.toString() + "\n" + body.toString());
        if (connector == null) {
            logger.info("send: connector 为null");
        }
        if (connector != null && connector.isConnected()) {
            if (connector.send(buffer)) return head.getCliSeqId();
        }
        return -1;
    }

    /**
     * Shares connect's early returns but skips the Observable, the retry counting and the
     * LOST_CONNECT event; it starts the client directly without setting isConnectting.
     */
    public void kickoutTcpConnect() {

        logger.info("connect log kickoutTcpConnect:----connect----isConnectting" + isConnectting);
        if (isConnectting) {
            return;
        }
        if (holder.isOnConnect()) {
            logger.info("connect log kickoutTcpConnect :reconnect on processing");
            return;
        }

        if (connector == null || !connector.isConnected()) {
            logger.info("connect log kickoutTcpConnect :当前正在转圈连接网络");
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_START));
        }
        if (connector != null) {
            logger.info("connect log kickoutTcpConnect:reconnect start  netAvaliable:" + netAvaliable + " connected: " + connector.isConnected());
            if (!connector.isConnected()) {
                connector.startFirstBestServer();

            }
        }
    }

    /**
     * Subscription of the current connect attempt. It is disposed when a new attempt starts, on
     * connection and when the network is lost.
     */
    private Disposable observable;

    public void destroyDispose() {
        if (observable != null) {
            logger.e("connect log destroyDispose");
            observable.dispose();
            observable = null;
        }
    }

    /**
     * Retry timer created by delayNextConnect and cancelled through destroyTimer.
     */
    private Timer timer;

    public void destroyTimer() {
        try {
            if (timer != null) {
                logger.e("connect log destroyDisposeTime");
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The retry delay is 10 seconds, or 15 seconds when the client has exactly one server address.
     * connect then runs on the Timer's own thread.
     */
    public void delayNextConnect() {
        long delay = 1000 * 10;
        if (connector.servers.length == 1) {
            delay = 1000 * 15;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.info("connect log onContinueConnect 2");
                connect();
            }
        }, delay);
    }

    @Override
    public void doSyncTimeOut(long syncId) {
        logger.info("TimeoutCheckerSync: doSyncTimeOut syncId:" + syncId + "-------syncRspId:" + syncRspId);
        if (syncing) {
            syncing = false;
        }
        if (syncRspId == syncId) {
            doSync();
        }
    }

    /**
     * Internal builds send the raw protobuf bytes; all other builds pass them through
     * DeEnCode.encode. The SDK config must be set before any message send.
     */
    public byte[] deEncodeMessageBody(final Message body) {
        if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
            return body.toByteArray();
        }
        return DeEnCode.encode(body.toByteArray());
    }
}
