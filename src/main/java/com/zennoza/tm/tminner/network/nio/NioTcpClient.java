/*
 * Keeps one TCP connection to a list of candidate servers using Java NIO. It tries the addresses
 * one at a time, writes outgoing byte arrays to the socket and splits incoming bytes into
 * TMProtocol packets for an INioListener. startFirstBestServer fills ipAdressQueue from servers
 * and hands the head to bestSingleServer, whose io-thread Single opens a non-blocking channel and
 * waits on a selector for the connect; each failure polls the next address until the queue runs
 * out. A successful connect stores the channel in validChannel and starts startReadFlowable, which
 * reads on an io thread and hands decoded packets to the listener on a computation thread, while
 * send() pushes arrays through a serialized emitter that writes them on an io thread.
 * validChannel, lastIdleTime and MTDtManager's needTcpSelect flag are shared across these threads,
 * and connect and DNS timings travel through SensorsDataUtil's static fields.
 */
package com.zennoza.tm.tminner.network.nio;

import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.network.receiver.NetUtil;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.DeEnCode;
import com.zennoza.tm.tminner.util.ExceptionHandler;
import com.zennoza.tm.tminner.util.HMException;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.google.protobuf.InvalidProtocolBufferException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one live channel in validChannel at a time; the constructor starts the write
 * pipeline, and setServerAddresses must come before startFirstBestServer, which iterates servers.
 */
public class NioTcpClient {

    /**
     * The connected channel, or null. It is set on the main thread after a connect succeeds and
     * cleared by the write error path, the read end-of-stream path and the read completion action.
     */
    private SocketChannel validChannel;
    private final L logger = new L(getClass().getSimpleName());
    private INioListener listener;
    public String[] servers = null;
    /**
     * Fixed header size in bytes: one marker byte plus two 4-byte lengths, 1 + 4 + 4 = 9.
     */
    private static final int INT_PRELOAD_LEN = 9;
    /**
     * Subscription of the connect attempt in progress; the connect body tests it to choose between
     * signalling the Single's error and calling the listener directly.
     */
    private Disposable observable;
    /**
     * Address of the current connect attempt, in host or host:port form; the error consumer
     * compares it with servers[0].
     */
    private String isConnectIpAdress;
    /**
     * Time in ms of the last queued write or the last onIdle call; the read loop fires onIdle once
     * 30 s have passed since it, and received data does not move it.
     */
    private long lastIdleTime = 0;
    /**
     * Candidate addresses left to try in the current round; startFirstBestServer refills it from
     * servers and each attempt consumes one.
     */
    Queue<String> ipAdressQueue = new LinkedList<>();
    private int tcpConnectTime = 0;

    /**
     * The write pipeline starts at once, but its emitter is assigned asynchronously on an io
     * thread, so a send right after construction can return false.
     */
    public NioTcpClient(INioListener l) {
        this.listener = l;
        sendFlowable();
    }

    public INioListener getListener() {
        return listener;
    }

    public void setListener(INioListener l) {
        this.listener = l;
    }

    /**
     * Must be set before startFirstBestServer, which iterates this array.
     */
    public void setServerAddresses(String[] hostAddr) {
        this.servers = hostAddr;
    }

    public boolean isConnected() {
        if (this.validChannel != null) {
            return this.validChannel.isConnected();
        }
        return false;
    }

    /**
     * Closes and drops the channel without notifying the listener; if close throws, the field
     * keeps its old value.
     */
    public void close() {
        try {
            if (validChannel != null) {
                validChannel.close();
                validChannel = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialized emitter that feeds the write consumer; null until the write pipeline's
     * subscription has run.
     */
    FlowableEmitter<byte[]> sendEmitter = null;

    /**
     * Builds the one write pipeline used for the client's lifetime; arrays are written one at a
     * time on an io worker in the order they reach the emitter.
     */
    private void sendFlowable() {
        // The emitter exists only after the io-thread subscription runs. Until then send() returns
        // false and the data is dropped. Requests, Syncs and heartbeats are sent from several
        // threads, so the emitter is serialized.
        Flowable.create(new FlowableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(FlowableEmitter<byte[]> e) throws Exception {
                sendEmitter = e.serialize();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] data) {
                // Each write attempt, even one dropped below, counts as activity and postpones the
                // read loop's onIdle.
                lastIdleTime = System.currentTimeMillis();
                // Read once into a local so that validChannel being cleared by another thread
                // cannot switch channels in the middle of a write.
                final SocketChannel channel = validChannel;
                if (channel == null) {
                    logger.info("sendFlowable 2——validChannel为null ");
                    return;
                }
                //网络不给过来的时候，怎么处理呢？


                if (!channel.isConnected()) {
                    logger.info("sendFlowable 3 ——validChannel is contected false ");
                }

                if (data.length > 0 && channel != null && channel.isConnected()) {
                    try {
                        ByteBuffer out = ByteBuffer.wrap(data);
                        // The channel is non-blocking, so a single write may take only part of the
                        // buffer; the loop repeats until every byte has gone.
                        while (out.hasRemaining()) {
                            channel.write(out);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        logger.info("sendFlowable 5 send error" + e.getMessage());
                        // The listener hears onDisconnected before the channel is closed, and both
                        // happen only when a listener is set; without one, the failed channel
                        // stays in validChannel.
                        if (GeneralUtils.isNotNull(listener)) {
                            logger.info("sendFlowable 6 connect log listener:reconnect onDisconnected");
                            listener.onDisconnected();
                            try {
                                validChannel.close();
                                validChannel = null;
                            } catch (Exception ex) {
                                logger.error(ex);
                            }
                        }
                    }
                } else {
                    logger.info("connect log sendFlowable 7:tcp channel unavailable");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Write IOExceptions are handled above; this runs only when the pipeline itself
                // terminates with an error.
                if (validChannel == null) {
                    logger.info("connect log sendFlowable 8:send failed ——validChannel为null ");
                }

                logger.info("connect log sendFlowable 9:send failed  check network ");
            }
        });
    }

    /**
     * True means the data was queued, not written; a missing channel or a failed write shows up
     * only later on the io thread.
     */
    public boolean send(byte[] data) {
        if (this.sendEmitter != null) {
            this.sendEmitter.onNext(data);
            return true;
        }
        return false;
    }

    /**
     * Queues the buffer's whole backing array, ignoring position and limit; a buffer without an
     * accessible array throws.
     */
    public boolean send(ByteBuffer buffer) {
        if (this.sendEmitter != null) {
            this.sendEmitter.onNext(buffer.array());
            return true;
        }
        return false;
    }

    /**
     * Reads one packet from the buffer's position, which must be in read mode. It returns null and
     * restores the position when the packet is not yet complete; on success or on a decode failure
     * the position ends past the packet.
     */
    private TMProtocol decodeProtocol(ByteBuffer buffer) {
        int remain = buffer.remaining();
        // Example: 5 bytes available is below 9, so nothing is consumed and null is returned.
        if (remain < INT_PRELOAD_LEN) {
            return null;
        }

        // one marker byte, then header length and body length
        int index = buffer.position();
        // The marker byte is skipped unchecked, and the two lengths are read in the buffer's
        // default big-endian order.
        buffer.get();
        int hLen = buffer.getInt();
        int bLen = buffer.getInt();
        // Summed as a long so that two large ints cannot wrap to a small value. Example: hLen 20
        // and bLen 100 give 129; with 60 bytes remaining the position is reset and null is
        // returned, so the caller waits for more data.
        long packetLen = (long) hLen + bLen + INT_PRELOAD_LEN;
        // A negative length or a packet larger than the whole buffer could never complete, so it
        // throws rather than waits; the exception leaves decode and ends the read session through
        // its catch.
        if (hLen < 0 || bLen < 0 || packetLen > buffer.capacity()) {
            (buffer).position(index);
            throw new IllegalStateException(String.format("invalid packet length, hlength=%d,blength=%d", hLen, bLen));
        }
        if (remain < packetLen) {
            (buffer).position(index);
            return null;
        }
        try {
            byte[] headerBuffer = new byte[hLen];
            buffer.get(headerBuffer);
            byte[] bodyBuffer = new byte[bLen];
            buffer.get(bodyBuffer);
            return getTmProtocol(headerBuffer, bodyBuffer);
        } catch (InvalidProtocolBufferException e) {
            // The position is already past the bad packet here, so decode sees progress and moves
            // on to the next one.
            String logInfo = String.format("decode failed, hlength=%d,blength=%d,error:%s", hLen, bLen, e.getMessage());
            logger.error(logInfo);

        } catch (Exception e) {
            // Any other failure is reported through ExceptionHandler as a new HMException and also
            // returns null with the packet already consumed.
            try {
                throw new HMException();
            } catch (HMException e1) {
                e1.printStackTrace();
                ExceptionHandler.dealWithByDataEmpty(e1);
                logger.error(e);
            }
        }
        return null;
    }

    /**
     * The body goes through DeEnCode.decode unless the SDK config marks an internal version, in
     * which case it is used as received.
     */
    private TMProtocol getTmProtocol(byte[] headerBuffer, byte[] bodyBuffer) throws InvalidProtocolBufferException {
        if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
            return new TMProtocol(headerBuffer, bodyBuffer);
        } else {
            return new TMProtocol(headerBuffer, DeEnCode.decode(bodyBuffer));
        }
    }

    /**
     * Emits every complete packet in the buffer, skipping one that fails to decode, and stops at
     * the first incomplete packet, leaving its bytes at the buffer's position.
     */
    private void decode(ByteBuffer buffer, FlowableEmitter<TMProtocol> e) {
        boolean flag = true;
        while (flag) {
            flag = false;
            // Comparing the position before and after the attempt separates a skipped bad packet
            // (position moved, loop continues) from an incomplete one (position unchanged, loop
            // stops).
            int before = buffer.position();
            TMProtocol protocol = decodeProtocol(buffer);
            if (protocol != null) {
                flag = true;
                e.onNext(protocol);
            } else if (buffer.position() != before) {
                flag = true;
            }
        }
    }

    /**
     * Reads from whatever validChannel holds when the subscription runs, so it must be called
     * after the channel is stored. Packets are emitted on an io thread and delivered to the
     * listener on a computation thread.
     */
    private void startReadFlowable() {

        Flowable.create(new FlowableOnSubscribe<TMProtocol>() {

            @Override
            public void subscribe(final FlowableEmitter<TMProtocol> e) throws Exception {

                // A fresh selector for this read session; the connect selector was closed after
                // the connect succeeded.
                final Selector selector = Selector.open();
                try {
                    //nio流读取
                    ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
                    // 1 MiB holds any single packet, since decodeProtocol rejects a longer one, so
                    // a partial packet kept at the front always has room to complete.
                    buffer.clear();
                    final SocketChannel readChannel = validChannel;
                    readChannel.register(selector, SelectionKey.OP_READ);
                    // Starts the idle clock at connect time.
                    lastIdleTime = System.currentTimeMillis();
                    // The loop runs until the channel is closed. A 30-second select with no
                    // readable data returns 0, and the idle check below then fires onIdle.
                    while (readChannel.isOpen()) {
                        // The return value is ignored; the selected-key set below decides whether
                        // anything is read.
                        selector.select(30 * 1000);
                        long currentTime = System.currentTimeMillis();
                        // Example: last write at 100 000 ms and now 131 000 ms gives 31 000 ≥ 30
                        // 000, so onIdle fires and the clock restarts at 131 000.
                        if (currentTime - lastIdleTime >= 30 * 1000) {
                            logger.info("connect log startReadFlowable onIdle 2");
                            lastIdleTime = currentTime;
                            listener.onIdle();
                        }
                        Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
                        while (iter.hasNext()) {
                            SelectionKey key = iter.next();
                            // Keys must be removed by hand, or the same key would be handled again
                            // after the next select.
                            iter.remove();
                            if (key.isValid() && key.isReadable()) {
                                SocketChannel channel = (SocketChannel) key.channel();
                                /*
                            If some bytes were read, return the number of bytes read.
                            If the target channel has reached end-of-stream,
                            return -1
                             * */
                                int len = channel.read(buffer);
                                // Before the flip the buffer is in write mode, with any leftover
                                // partial packet ahead of the new bytes; the flip exposes leftover
                                // plus new data from index 0.
                                buffer.flip();
                                // End of stream means the peer closed. When the reconnect status
                                // reports success the channel stays set, so the completion action
                                // closes it and calls onDisconnected; otherwise it is nulled first
                                // and the completion action calls onError.
                                if (len == -1) {
                                    //网络断链
                                    logger.info("connect log startReadFlowable 1:network error");
                                    if (!e.isCancelled()) {
                                        if (MTCoreService.isReconnectSuccess()) {
                                            logger.info("connect log startReadFlowable 2:network error");
                                            e.onComplete();
                                        } else {
                                            logger.info("connect log startReadFlowable 3:network error");
                                            validChannel = null;
                                            e.onComplete();
                                        }
                                        selector.close();
                                        return;
                                    }
                                }
                                decode(buffer, e);
                                // Three cases restore write mode after decoding: every byte used,
                                // so clear; packets consumed with a tail left, so copy the tail to
                                // index 0; nothing consumed, so reopen the buffer after the
                                // existing bytes.
                                if (!buffer.hasRemaining()) {
                                    buffer.clear();
                                } else {
                                    if (buffer.position() != 0) {
                                        byte[] data = new byte[buffer.remaining()];
                                        buffer.get(data);
                                        buffer.clear();
                                        // Example: 200 bytes read and one 129-byte packet decoded
                                        // leave 71; those 71 move to index 0 and the next read
                                        // appends at position 71.
                                        buffer.put(data);
                                    } else {
                                        // keep the partial packet and read the rest behind it
                                        buffer.position(buffer.limit());
                                        buffer.limit(buffer.capacity());
                                    }
                                }
                            }
                        }
                    }
                    // Leaving the loop because the channel closed only closes the selector and
                    // emits no completion, so the completion action below does not run.
                    selector.close();

                } catch (Exception ex) {
                    // Any read, register or decode failure, including a bad packet length, ends
                    // the session through onComplete, so it reaches the completion action and not
                    // the error consumer.
                    if (selector.isOpen()) {
                        selector.close();
                    }
                    ex.printStackTrace();
                    logger.error(ex);
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Consumer<TMProtocol>() {
            @Override
            public void accept(TMProtocol tmProtocol) throws Exception {
                // Runs on a computation thread, not on the io thread that read the data.
                if (listener != null) {
                    listener.onReceived(tmProtocol);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.error("connect log startReadFlowable 2:read socket failed ,maybe error in network ,error:" + throwable.getMessage());
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // A null channel at completion means it was dropped before, for example by the
                // end-of-stream path, so the listener gets onError rather than onDisconnected.
                if (validChannel == null) {
                    logger.info("connect log startReadFlowable 3:completed ,error: validChannel 为null");
                    if (listener != null) {
                        logger.info("connect log startReadFlowable 4:reconnect onError");
                        listener.onError();

                    }
                    return;
                }

                try {
                    // Otherwise the channel is closed and cleared here before the listener hears
                    // onDisconnected.
                    if (validChannel != null && validChannel.isOpen()) {
                        validChannel.close();
                        validChannel = null;
                    }
                    if (listener != null) {
                        logger.info("connect log startReadFlowable 5:reconnect onDisconnected");
                        listener.onDisconnected();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }

    /**
     * Starts a non-blocking connect to one host or host:port and registers it for OP_CONNECT on
     * the given selector. It returns a list holding that one channel, or an empty list when
     * resolving or opening fails; a null address or a non-numeric port throws from outside the try
     * instead.
     */
    private ArrayList<SocketChannel> buildChannel(Selector selector, String ipAdress) {

        // Connect timing is recorded only when the network is reported available. Otherwise the
        // start flag is cleared, so sendSensorsData reports nothing for this attempt.
        if (MTSDKCore.getDefault().getAppContext() != null) {
            // efficiencyTime counts attempts made while the network is available and drops back to
            // 0 when an attempt finds it unavailable.
            if (NetUtil.isNetAvailable(MTSDKCore.getDefault().getAppContext())) {
                SensorsDataUtil.isSelectIPAddress = true;
                SensorsDataUtil.ipAdress = ipAdress;
                SensorsDataUtil.tCPConnectTime_start = TimeHelperUtil.getCurMillis();
                SensorsDataUtil.efficiencyTime++;
                logger.info("sendSensorsData tCPConnectTime_start:" + SensorsDataUtil.tCPConnectTime_start);
            } else {
                SensorsDataUtil.isSelectIPAddress = false;
                SensorsDataUtil.efficiencyTime = 0;
            }
            System.out.println("connectEfficiency" + SensorsDataUtil.efficiencyTime);
        }

        ArrayList<SocketChannel> sockets = new ArrayList<>();
        // A value such as h:8080 gives host h and port 8080, one with no colon uses port 80, and
        // any parts after a second colon are ignored.
        String[] HostAndPort = ipAdress.split(":");
        String hostAddress = HostAndPort[0];
        String port = "80";
        if (HostAndPort.length >= 2) {
            port = HostAndPort[1];
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric port; being outside the
        // try, it reaches the catch in bestSingleServer.
        Integer intPort = Integer.valueOf(port);

        SocketChannel channel = null;
        try {

            // The DNS timer starts only when the connect timer above started for this attempt.
            if (SensorsDataUtil.isSelectIPAddress) {
                SensorsDataUtil.dnsLookUpDelayWhenLogin_start = TimeHelperUtil.getCurMillis();
                logger.info("sendSensorsData dnsLookUpDelayWhenLogin_start:" + SensorsDataUtil.dnsLookUpDelayWhenLogin_start);
                logger.info("connect log buildChannel 0: dnsLookUpDelayWhenLogin_start");
            } else {
                SensorsDataUtil.dnsLookUpDelayWhenLogin_start = 0;
                logger.info("connect log buildChannel 0: dnsLookUpDelayWhenLogin_start = 0");
            }

            // This constructor resolves the host name. An unresolved address leaves getAddress
            // null, skips the DNS report and makes connect throw, which yields an empty list.
            InetSocketAddress socketAddr = new InetSocketAddress(hostAddress, intPort);
            if (socketAddr.getAddress() != null) {
                socketAddr.getAddress();
                // A second lookup, used only for the logged address and the name sent with the DNS
                // timing.
                InetAddress remoteIA = InetAddress.getByName(hostAddress);
                String hstAddr = remoteIA == null ? "null" : remoteIA.getHostAddress();
                String hstName = remoteIA == null ? "null" : remoteIA.getHostName();
                logger.info("connect log buildChannel 0: InetAddress : " + hstAddr + "remote:" + hstName);
                sendDNSSensorsEnd(hstAddr, hstName);
            }

            channel = SocketChannel.open();
            channel.socket().setKeepAlive(true);
            channel.socket().setTcpNoDelay(true);
            // Non-blocking, so connect returns at once and completion is detected through
            // OP_CONNECT and finishConnect in bestSingleServer.
            channel.configureBlocking(false);
            channel.connect(socketAddr);
            channel.socket().setReuseAddress(true);
            channel.socket().setSoTimeout(15 * 1000);
            channel.register(selector, SelectionKey.OP_CONNECT);
            sockets.add(channel);
            logger.info("connect log buildChannel 1:alist" + sockets.size());
        } catch (Exception e) {
            // Clearing the flag stops sendSensorsData from reporting this attempt.
            SensorsDataUtil.isSelectIPAddress = false;
            closeQuietly(channel);
            logger.info("connect log buildChannel 2:Exception" + e.getMessage());
            e.printStackTrace();
        }
        return sockets;
    }

    private void closeQuietly(SocketChannel c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ex) {
            logger.error(ex);
        }
    }

    /**
     * Disposing stops delivery to the consumers, while a connect body that is already running
     * keeps going; because the field is then null, that body takes its direct-listener branch if
     * it fails.
     */
    public void disposeBestServer() {
        if (observable != null) {
            logger.info("connect log disposeBestServer");
            observable.dispose();
            observable = null;
        }
    }

    /**
     * Starts a fresh round over every configured address in order; each later failure moves to the
     * next queued address through the error consumer of bestSingleServer.
     */
    public void startFirstBestServer() {
        ipAdressQueue.clear();
        for (String adress : servers) {
            ipAdressQueue.add(adress);
        }
        logger.info("connect log bestServer:startFirstBestServer ;size:" + ipAdressQueue.size());
        String ipAdress = findIpAdress();
        logger.info("connect log bestServer:startFirstBestServer: " + ipAdress);
        bestSingleServer(ipAdress);
    }

    /**
     * Does nothing when the queue is empty; otherwise it marks the TCP service as connecting and
     * tries the next address.
     */
    public void startNextBestServer() {
        if (isExitsIpAdress()) {
            String ipAdress = findIpAdress();
            logger.info("connect log bestServer:startNextBestServer:" + ipAdress);
            MTCoreService.getService().getTcpService().setConnectting(true);
            bestSingleServer(ipAdress);
        }
    }

    /**
     * Replaces any pending attempt with one connect to ipAdress; the work runs on an io thread and
     * the result is delivered on the main thread.
     */
    public void bestSingleServer(String ipAdress) {
        this.disposeBestServer();
        isConnectIpAdress = ipAdress;
        observable = Single.create(new SingleOnSubscribe<SocketChannel>() {
            @Override
            public void subscribe(SingleEmitter<SocketChannel> e) throws Exception {
                logger.info("connect log bestSingleServer 1:" + MTDtManager.getDefault().isNeedTcpSelect());
                // needTcpSelect, held by MTDtManager, acts as an in-progress flag: while it is
                // set, or while already connected, this attempt returns without emitting, so
                // neither consumer runs.
                if (MTDtManager.getDefault().isNeedTcpSelect()) {
                    logger.info("connect log bestSingleServer 2: isNeedTcpSelect" + MTDtManager.getDefault().isNeedTcpSelect());
                    return;
                }
                if (isConnected()) {
                    logger.info("connect log bestSingleServer 3 isConnected:" + isConnected());
                    return;
                }

                // Each failure branch below clears the flag again, and the success consumer clears
                // it after a connect.
                MTDtManager.getDefault().setNeedTcpSelect(true);
                logger.info("connect log bestSingleServer 4:address" + isConnectIpAdress);
                Selector selector = Selector.open();
                try {
                    List<SocketChannel> alist = buildChannel(selector, isConnectIpAdress);
                    int size = alist.size();
                    int failedSockets = 0;
                    boolean selectorContinue = true;
                    // An empty list means buildChannel could not resolve the address or open the
                    // channel.
                    if (size <= 0) {
                        logger.error("connect log bestSingleServer 5:ipAddress failedSockets" + failedSockets);
                        MTDtManager.getDefault().setNeedTcpSelect(false);
                        // observable is assigned only after subscribe() returns on the calling
                        // thread, and disposeBestServer nulls it, so it can be null here; then the
                        // listener is told directly, skipping the error consumer and its move to
                        // the next address.
                        if (observable != null && !observable.isDisposed()) {
                            e.onError(new Throwable("connect log bestSingleServer 6:no network or no server address"));
                        } else {
                            logger.error("connect log bestSingleServer 67: observable 为 null: ");
                            if (listener != null) {
                                sendSensorsData(false);
                                listener.onError();
                                listener.onContinueConnect();
                            }
                        }
                        selector.close();
                        selectorContinue = false;
                    }

                    while (selectorContinue) {
                        // Each 15-second select with no ready key counts as one failed socket;
                        // with buildChannel's single channel the size is 1, so the first empty
                        // select ends the attempt.
                        int num = selector.select(15 * 1000);
                        if (num == 0) {
                            ++failedSockets;
                            if (failedSockets == alist.size()) {
                                MTDtManager.getDefault().setNeedTcpSelect(false);
                                logger.info("connect log bestSingleServer 711:best failedSockets 2: " + failedSockets);
                                if (observable != null && !observable.isDisposed()) {
                                    e.onError(new Throwable("ALL SOCKET FAILED"));
                                } else {
                                    logger.info("connect log bestSingleServer 722: observable 为 null: ");
                                    if (listener != null) {
                                        sendSensorsData(false);
                                        listener.onError();
                                        listener.onContinueConnect();
                                    }
                                }
                                for (SocketChannel c : alist) {
                                    closeQuietly(c);
                                }
                                selector.close();
                                return;
                            }
                        }

                        logger.info("connect log bestSingleServer 7:selector select return value " + num);

                        Set<SelectionKey> selectedKeys = selector.selectedKeys();
                        Iterator<SelectionKey> ite = selector.selectedKeys().iterator();
                        while (ite.hasNext()) {
                            SelectionKey key = ite.next();
                            ite.remove();
                            if (key.isValid() && key.isConnectable()) {
                                SocketChannel channel = (SocketChannel) key.channel();
                                // 判断此通道上是否正在进行连接操作
                                logger.info("connect log bestSingleServer 8:best SocketChannel 0 : " + channel.toString());
                                try {
                                    // False means the connect is still pending, so the key stays
                                    // registered and the loop selects again.
                                    if (channel.finishConnect()) {
                                        {
                                            // Closes every other channel the attempt opened; with
                                            // one channel per attempt, the list already holds only
                                            // the winner.
                                            Iterator<SocketChannel> aite = alist.iterator();
                                            while (aite.hasNext()) {
                                                SocketChannel channeli = aite.next();
                                                logger.info("connect log bestSingleServer 9:best SocketChannel 1 : " + channeli.toString());
                                                if (!channeli.equals(channel)) {
                                                    logger.info("connect log bestSingleServer 10:best SocketChannel 2: " + channeli.toString());
                                                    channeli.close();
                                                    aite.remove();
                                                }
                                            }
                                        }
                                        logger.info("connect log bestSingleServer 11:best SocketChannel onSuccess : ");
                                        // Timing is reported before the Single succeeds; the key
                                        // is then cancelled and the selector closed, dropping this
                                        // registration before startReadFlowable registers the
                                        // channel with its own selector.
                                        sendSensorsData(true);
                                        e.onSuccess(channel);
                                        key.cancel();
                                        selectorContinue = false;
                                        selector.close();
                                        break;
                                    }

                                } catch (IOException ex) {
                                    // A refused or failed connect surfaces here from
                                    // finishConnect.
                                    logger.info("connect log bestSingleServer 12:best failedSockets 1 : " + ex.getMessage());
                                    closeQuietly(channel);
                                    MTDtManager.getDefault().setNeedTcpSelect(false);
                                    failedSockets++;
                                    // While other channels remain, only this key is dropped and
                                    // selecting continues; once all have failed, the attempt ends
                                    // as it does on a timeout.
                                    if (failedSockets != alist.size()) {
                                        key.cancel();
                                    } else {
                                        logger.info("connect log bestSingleServer 13:best failedSockets 2: " + failedSockets);
                                        if (observable != null && !observable.isDisposed()) {
                                            e.onError(new Throwable("ALL SOCKET FAILED"));
                                        } else {
                                            logger.info("connect log bestSingleServer 15: observable 为 null: ");
                                            if (listener != null) {
                                                sendSensorsData(false);
                                                listener.onError();
                                                listener.onContinueConnect();
                                            }
                                        }
                                        selector.close();
                                        selectorContinue = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exx) {
                    // Covers a null address, a bad port and selector errors, and ends the attempt
                    // like the other failures.
                    logger.info("connect log bestSingleServer 14:best exception : " + exx.getMessage());
                    exx.printStackTrace();
                    logger.info("connect log bestSingleServer 20:best");
                    MTDtManager.getDefault().setNeedTcpSelect(false);
                    if (observable != null && !observable.isDisposed()) {
                        e.onError(new Throwable("ALL SOCKET FAILED"));
                    } else {
                        logger.info("connect log bestSingleServer 21: observable 为 null: ");
                        if (listener != null) {
                            sendSensorsData(false);
                            listener.onError();
                            listener.onContinueConnect();
                        }
                    }
                    selector.close();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SocketChannel>() {

            @Override
            public void accept(SocketChannel channel) throws Exception {

                logger.info("connect log bestSingleServer 15:onSuccess" + channel.toString());
                // Runs on the main thread; the channel must be stored before startReadFlowable,
                // which reads validChannel when its subscription runs.
                validChannel = channel;
                startReadFlowable();
                MTDtManager.getDefault().setNeedTcpSelect(false);
                logger.info("connect log bestSingleServer 16 isNeedTcpSelect:" + MTDtManager.getDefault().isNeedTcpSelect());
                if (listener != null && validChannel != null) {
                    // onConnected is called only when the socket still reports connected; reading
                    // has already started either way.
                    if (validChannel.socket().isConnected()) {
                        listener.onConnected(validChannel);
                    }
                }


            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

                // Reached only through e.onError, which the connect body uses only while
                // observable is live.
                MTDtManager.getDefault().setNeedTcpSelect(false);
                logger.info("connect log bestSingleServer 17 isNeedTcpSelect  连接失败一次:" + MTDtManager.getDefault().isNeedTcpSelect());
                // With no addresses left the round is over, and the listener receives onError
                // followed by onContinueConnect.
                if (!isExitsIpAdress()) {

                    logger.info("connect log bestSingleServer 18:timeout 没有一个可以用的连接");
                    logger.info("connect log throwable isExitsIpAdress:false");
                    if (listener != null) {
                        sendSensorsData(false);
                        listener.onError();
                        //正常空队列用完以后轮巡
                        listener.onContinueConnect();
                        return;
                    }
                } else {
                    logger.info("connect log throwable isExitsIpAdress:true");

                    // A failure of servers[0] is also posted on the bus as LOST_CONNECT before the
                    // next address is tried.
                    if (isConnectIpAdress.equals(servers[0])) {
                        BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
                    }
                    startNextBestServer();
                }
            }
        });
    }


    /**
     * Takes the next address off the queue, or null when it is empty.
     */
    public String findIpAdress() {
        return ipAdressQueue.poll();

    }

    /**
     * True while untried addresses remain in this round.
     */
    public boolean isExitsIpAdress() {

        logger.info("connect log throwable ipAdressQueue:" + ipAdressQueue.size());
        if (ipAdressQueue != null && ipAdressQueue.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reports at most one TCPConnectTime event per attempt: it needs a started timer and an
     * attempt made while the network was available, and it clears the start time once the event is
     * sent.
     */
    private void sendSensorsData(boolean isTcpConnect) {
        if (SensorsDataUtil.tCPConnectTime_start == 0) {
            return;
        }

        if (!SensorsDataUtil.isSelectIPAddress) {
            return;
        }

        SensorsDataUtil.tCPConnectTime_end = TimeHelperUtil.getCurMillis();
        logger.info("sendSensorsData tCPConnectTime_end:" + SensorsDataUtil.tCPConnectTime_end);
        try {
            // Example: start 1 000 and end 1 350 give 350 ms, which is reported with the success
            // or failure label and the server; an elapsed time of 0 or of at least 10 000 ms is
            // dropped and the start time is kept.
            double tCPConnectTime_result = (SensorsDataUtil.tCPConnectTime_end - SensorsDataUtil.tCPConnectTime_start);
            if (tCPConnectTime_result > 0 && tCPConnectTime_result < 10 * 1000) {

                SensorsDataUtil.tCPConnectTime_start = 0;
                JSONObject tcpConnectTimeObj = new JSONObject();
                tcpConnectTimeObj.put("TCPConnectTime", tCPConnectTime_result);
                String endStats = isTcpConnect ? "成功" : "失败";
                tcpConnectTimeObj.put("result", endStats);
                tcpConnectTimeObj.put("server", SensorsDataUtil.ipAdress);
                tcpConnectTimeObj.put("report_time", TimeHelperUtil.getCurMillis());
                SensorsDataUtil.strack(SensorsEventName.TCPConnectTime.eventName, tcpConnectTimeObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the lookup time measured from buildChannel's DNS start, together with the resolved
     * address and host name; a start of 0, which buildChannel sets when the connect timer did not
     * start, reports nothing.
     */
    private void sendDNSSensorsEnd(String ipv4, String sourceHost) {
        if (SensorsDataUtil.dnsLookUpDelayWhenLogin_start == 0) {
            return;
        }

        SensorsDataUtil.dnsLookUpDelayWhenLogin_end = TimeHelperUtil.getCurMillis();
        logger.info("sendSensorsData dnsLookUpDelayWhenLogin_end:" + SensorsDataUtil.dnsLookUpDelayWhenLogin_end);
        try {
            // Same window, above 0 and below 10 000 ms, as the connect timing; only a reported
            // value clears the start time.
            double dNSLookUpDelay_result = (SensorsDataUtil.dnsLookUpDelayWhenLogin_end - SensorsDataUtil.dnsLookUpDelayWhenLogin_start);
            if (dNSLookUpDelay_result > 0 && dNSLookUpDelay_result < 10 * 1000) {
                SensorsDataUtil.dnsLookUpDelayWhenLogin_start = 0;
                JSONObject dnsLookUpDelayObj = new JSONObject();
                dnsLookUpDelayObj.put("sourceHost", sourceHost);
                dnsLookUpDelayObj.put("ipv4", ipv4);
                dnsLookUpDelayObj.put("DNSLookUpDelay", dNSLookUpDelay_result);
                dnsLookUpDelayObj.put("report_time", TimeHelperUtil.getCurMillis());
                SensorsDataUtil.strack(SensorsEventName.DNSLookUpDelayWhenLogin.eventName, dnsLookUpDelayObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
