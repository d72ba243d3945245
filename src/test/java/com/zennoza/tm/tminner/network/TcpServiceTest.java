/*
 * Tests the TCP frame format end to end against a loopback ServerSocket opened fresh for each
 * test. A frame here is a zero byte, the head and body lengths as big-endian ints, then the head
 * and body bytes. Frames are encoded by TcpService.send and decoded by a bare NioTcpClient, and
 * some are built, split and read back by the helpers below. The clients report connects through
 * the main looper, so await idles the Robolectric main looper while it polls, and gives up after
 * ten seconds. Listener records decoded protocols and connect state for the polling test thread.
 */
package com.zennoza.tm.tminner.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.protobuf.ByteString;
import com.prirator.android.lib.FTManager;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.IBizNotice;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.network.nio.INioListener;
import com.zennoza.tm.tminner.network.nio.NioTcpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The frame codec: TcpService frames, NioTcpClient unframes, SyncRsp carries frames inside.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpServiceTest {

    /**
     * Bound to an ephemeral loopback port; address() turns it into the host:port string both
     * client kinds are given.
     */
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        // What TMApplication does first; the core's log folder is found through it.
        FTManager.initApplication(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, with a backlog of 5. The ten-second accept
        // timeout makes a client that never connects fail the test instead of hanging it.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * What TcpService.send writes to the socket, NioTcpClient reads back as the same cmd,
     * cliSeqId and body.
     */
    @Test
    public void frameFromTheEncoderComesBackThroughTheDecoder() throws Exception {
        // Uses the core's own TcpService, so the bytes checked are the real send path's output.
        final TcpService tcp = MTCoreService.getService().getTcpService();
        tcp.setServersAddresses(new String[]{address()});
        tcp.kickoutTcpConnect();
        Socket sending = server.accept();
        // accept returns once the TCP handshake is done, but isConnected can still be false until
        // the connect result is handled on the main looper.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tcp.isConnected();
            }
        });
        Messages.KeyboardInputMessage body = Messages.KeyboardInputMessage.newBuilder().setUserId("u1").build();
        // The cliSeqId that send puts into the head is kept so it can be compared after decoding.
        int cliSeqId = tcp.send("KeyboardInputMessage", body);
        // readFrame drops any frame with a different cmd, so only the KeyboardInputMessage frame
        // is captured.
        byte[] frame = readFrame(sending.getInputStream(), "KeyboardInputMessage");

        // A second, separate client acts as receiver, and the server echoes the captured bytes to
        // it, so the decoder sees exactly what the encoder wrote.
        Listener listener = connect();
        Socket receiving = server.accept();
        receiving.getOutputStream().write(frame);
        // If nothing is decoded, poll returns null after ten seconds and the first assertion fails
        // on it.
        TMProtocol protocol = listener.received.poll(10, TimeUnit.SECONDS);

        assertEquals("KeyboardInputMessage", protocol.getCmd());
        assertEquals(cliSeqId, protocol.getHead().getCliSeqId());
        assertArrayEquals(body.toByteArray(), protocol.getBody());
        tcp.close();
        sending.close();
        receiving.close();
    }

    /**
     * Each SyncData entry of a SyncRsp is a whole frame; each reaches its own processor, which
     * posts the typing notice (808) with the entry's user id.
     */
    @Test
    public void syncRspIsUnpackedAndEachEntryDispatched() throws Exception {
        final List<Object> params = new CopyOnWriteArrayList<>();
        // Keeps only typing notices (type 808) and records their param, which the test expects to
        // be the entry's user id. The list is copy-on-write because the bus adds to it on another
        // thread while await reads it.
        BizRxBus.getDefault().setSubscriber(new IBizNotice() {
            @Override
            public void onBizNotice(BizMtNotice notice) {
                MessageModel model = (MessageModel) notice.getModel();
                if (model.getType() == 808) {
                    params.add(model.getParam());
                }
            }
        });
        final TcpService tcp = MTCoreService.getService().getTcpService();
        // The service and the bus subscribe on background threads; a plain frame gets through
        // once both are up.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Every poll sends another "ready" frame, so "ready" can be recorded several
                // times; only the u1 and u2 counts are asserted later.
                tcp.onReceived(protocol(frame("ready")));
                return params.contains("ready");
            }
        });
        // Each SyncData carries a complete frame of its own, with the marker byte, lengths, head
        // and body.
        Messages.SyncRsp rsp = Messages.SyncRsp.newBuilder()
                .addData(Messages.SyncData.newBuilder().setData(ByteString.copyFrom(frame("u1"))))
                .addData(Messages.SyncData.newBuilder().setData(ByteString.copyFrom(frame("u2"))))
                .setLastSeqId(7)
                .build();

        // A SyncRsp is only taken in when no reconnect is still waiting for its own sync.
        MTCoreService.getService().setDoneSyncForReconnect(true);
        // Fed straight to onReceived with no socket: the head names SyncRsp and the body is the
        // serialized SyncRsp.
        tcp.onReceived(new TMProtocol(head("SyncRsp").toByteArray(), rsp.toByteArray()));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return params.contains("u1") && params.contains("u2");
            }
        });
        // A count of exactly one per user id checks that each entry is dispatched once and not
        // repeated.
        assertEquals(1, Collections.frequency(params, "u1"));
        assertEquals(1, Collections.frequency(params, "u2"));
    }

    /**
     * A negative head or body length, or a frame longer than the 1 MiB read buffer, ends the
     * read: nothing is delivered and the listener hears of the disconnect.
     */
    @Test
    public void negativeOrOversizedLengthIsRefused() throws Exception {
        // Each row is {head length, body length}: a negative head, a negative body, and 1,048,576
        // + 1 = 1,048,577 bytes, which is more than the 1 MiB buffer.
        int[][] lengths = {{-1, 4}, {8, -1}, {1024 * 1024, 1}};
        for (int[] length : lengths) {
            // A new client is needed for each case, because a refused read ends the connection.
            final Listener listener = connect();
            Socket peer = server.accept();
            // Only the 9-byte prefix is sent, with no payload, so the refusal has to come from the
            // lengths alone.
            peer.getOutputStream().write(ByteBuffer.allocate(9).put((byte) 0).putInt(length[0]).putInt(length[1]).array());
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return listener.disconnected;
                }
            });
            assertTrue(listener.received.isEmpty());
            peer.close();
        }
    }

    /**
     * The core sends from several threads at once (requests, Syncs, heartbeats): every frame
     * reaches the server whole.
     */
    @Test
    public void framesSentFromSeveralThreadsAtOnceAllArrive() throws Exception {
        // The client is used directly, so send writes the given bytes as they are, with no
        // TcpService framing added.
        final NioTcpClient client = new NioTcpClient(new Listener());
        client.setServerAddresses(new String[]{address()});
        client.startFirstBestServer();
        Socket peer = server.accept();
        // A read timeout makes readFrame fail instead of blocking forever if frames go missing.
        peer.setSoTimeout(10000);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.isConnected();
            }
        });
        final byte[] frame = frame("u1");
        // 8 threads × 500 sends = 4000 identical frames; bytes from two frames mixed together
        // would break the next length prefix or the byte comparison.
        Thread[] senders = new Thread[8];
        for (int i = 0; i < senders.length; i++) {
            senders[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int j = 0; j < 500; j++) {
                        client.send(frame);
                    }
                }
            });
            senders[i].start();
        }
        for (Thread sender : senders) {
            sender.join();
        }
        // Every frame has the cmd KeyboardInputMessage, so each readFrame call returns the next
        // frame in order.
        for (int i = 0; i < senders.length * 500; i++) {
            assertArrayEquals(frame, readFrame(peer.getInputStream(), "KeyboardInputMessage"));
        }
        client.close();
        peer.close();
    }

    private String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /**
     * A bare NioTcpClient connected to the test server; its listener records what it decodes.
     */
    private Listener connect() throws Exception {
        final Listener listener = new Listener();
        NioTcpClient client = new NioTcpClient(listener);
        client.setServerAddresses(new String[]{address()});
        client.startFirstBestServer();
        // Waits for onConnected, which reaches the listener only once the main looper has been
        // idled.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.connected;
            }
        });
        return listener;
    }

    /**
     * Every hand-built head uses cliSeqId 1; only the cmd varies.
     */
    private static Head.TMHeadMessage head(String cmd) {
        return Head.TMHeadMessage.newBuilder().setCmd(cmd).setCliSeqId(1).build();
    }

    /**
     * A whole KeyboardInputMessage frame: marker, head and body lengths, head, body.
     */
    private static byte[] frame(String userId) {
        byte[] head = head("KeyboardInputMessage").toByteArray();
        byte[] body = Messages.KeyboardInputMessage.newBuilder().setUserId(userId).build().toByteArray();
        // Size is the 9-byte prefix plus the head and body; for example, a 10-byte head and a
        // 4-byte body give 23 bytes.
        ByteBuffer frame = ByteBuffer.allocate(9 + head.length + body.length);
        frame.put((byte) 0).putInt(head.length).putInt(body.length).put(head).put(body);
        return frame.array();
    }

    private static TMProtocol protocol(byte[] frame) throws Exception {
        // The 8 bytes at offsets 1–8 hold the two lengths. Only the head length is read, because
        // the body is taken as the rest of the array.
        ByteBuffer buffer = ByteBuffer.wrap(frame, 1, 8);
        int headLen = buffer.getInt();
        return new TMProtocol(Arrays.copyOfRange(frame, 9, 9 + headLen), Arrays.copyOfRange(frame, 9 + headLen, frame.length));
    }

    /**
     * Reads whole frames off the stream until one with the given cmd, and returns its bytes.
     */
    private static byte[] readFrame(InputStream in, String cmd) throws Exception {
        DataInputStream data = new DataInputStream(in);
        while (true) {
            // Reads one frame per pass; EOF or the socket timeout ends the loop with an exception.
            byte[] prefix = new byte[9];
            data.readFully(prefix);
            ByteBuffer lengths = ByteBuffer.wrap(prefix, 1, 8);
            // The two getInt calls read the head length and then the body length, and their sum
            // sizes the rest of the frame.
            byte[] rest = new byte[lengths.getInt() + lengths.getInt()];
            data.readFully(rest);
            ByteBuffer frame = ByteBuffer.allocate(9 + rest.length).put(prefix).put(rest);
            int headLen = ByteBuffer.wrap(prefix, 1, 4).getInt();
            // Only the head is parsed, to compare its cmd. A frame that does not match is
            // discarded and the next one is read.
            if (Head.TMHeadMessage.parseFrom(Arrays.copyOf(rest, headLen)).getCmd().equals(cmd)) {
                return frame.array();
            }
        }
    }

    /**
     * Runs the main looper (connect results arrive there) until the condition holds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline: the condition gets about ten seconds, checked once before each
        // idle.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the tasks waiting on the paused main looper, and the 10 ms sleep gives the
            // client and bus threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Only onConnected, onDisconnected and onReceived record anything; the other callbacks do
     * nothing in these tests.
     */
    private static class Listener implements INioListener {
        final BlockingQueue<TMProtocol> received = new LinkedBlockingQueue<>();
        /**
         * Volatile because the client's threads set these flags while the test thread polls them.
         */
        volatile boolean connected;
        volatile boolean disconnected;

        @Override
        public void onConnected(SocketChannel channel) {
            connected = true;
        }

        @Override
        public void onDisconnected() {
            disconnected = true;
        }

        @Override
        public void onError() {
        }

        @Override
        public void onNetworkStatus(boolean isNetWorkConnect) {
        }

        @Override
        public void onScreenStatus(boolean isScreenOn) {
        }

        @Override
        public void onAppRunInBackground(boolean isAppRunInBackground) {
        }

        @Override
        public void onContinueConnect() {
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onReceived(TMProtocol protocol) {
            received.add(protocol);
        }
    }
}
