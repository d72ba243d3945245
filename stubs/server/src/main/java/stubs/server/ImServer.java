// Server stand-in (stubs/server): a small working replacement for the IM server the app talks to.
// It listens on 127.0.0.1 for the app's framed TCP protocol (Frame) and serves the app's HTTP
// endpoints (HttpEndpoints); state is kept in memory (Store), seeded from a data file (Seed).
// It also answers SNTP time requests (NtpResponder). Settings: system properties server.tcpPort,
// server.httpPort, server.ntpPort (0 = any free port; the defaults are the ports the app's settings
// asset names), server.seed (a file path; empty = the seed.txt on the class path) and
// server.verbose (log every request).
// Start: ImServer.main, or ImServer.start from a test.
package stubs.server;

import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
    public static final int DEFAULT_TCP_PORT = 9100;
    public static final int DEFAULT_HTTP_PORT = 9180;
    public static final int DEFAULT_NTP_PORT = 9123;
    public static final String HOST = "127.0.0.1";
    /**
     * cliSeqIds of frames no request asked for count down from here: the client's own ids start at
     * 0, and a few notifications are dropped when their cliSeqId repeats.
     */
    private static final java.util.concurrent.atomic.AtomicInteger PUSH_SEQ = new java.util.concurrent.atomic.AtomicInteger(-1000);

    static int pushSeq() {
        return PUSH_SEQ.decrementAndGet();
    }

    /** One request: the frame, its connection and the device it signed in as (null before). */
    public static class Req {
        public final ImServer server;
        public final Connection connection;
        public final Frame frame;
        public Device device;
        boolean ack = true;

        Req(ImServer server, Connection connection, Frame frame, Device device) {
            this.server = server;
            this.connection = connection;
            this.frame = frame;
            this.device = device;
        }

        public <T> T body(Parser<T> parser) throws IOException {
            return parser.parseFrom(frame.body);
        }

        public int cliSeqId() {
            return frame.head.getCliSeqId();
        }

        /** The signed-in user, or "" before login. */
        public String userId() {
            return device == null ? "" : device.userId;
        }

        public Store store() {
            return server.store;
        }

        /** Replies on this connection with the request's cliSeqId. */
        public void reply(String cmd, Message body) {
            connection.send(server.frame(cmd, body, cliSeqId(), 0,
                    device == null ? "" : device.channelId, frame.head.getDomainName()));
        }

        /** Sends no ReceptNty for this request (it was refused). */
        public void noAck() {
            ack = false;
        }
    }

    public interface Handler {
        void handle(Req req) throws Exception;
    }

    final Store store;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    /** channelId to device. */
    final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** channelId of a device that was kicked out to the equipment number that kicked it. */
    final Map<String, Integer> kicked = new ConcurrentHashMap<>();
    private final List<Connection> connections = new ArrayList<>();
    private ServerSocket serverSocket;
    private HttpEndpoints http;
    private NtpResponder ntp;
    private volatile boolean stopped;
    String domain = "talvino";
    /** Logs every request (setting server.verbose). */
    boolean verbose = Boolean.getBoolean("server.verbose");

    public ImServer(Store store) {
        this.store = store;
        AccountHandlers.register(this);
        FriendHandlers.register(this);
        MessageHandlers.register(this);
        GroupHandlers.register(this);
        MiscHandlers.register(this);
    }

    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer(Seed.load(System.getProperty("server.seed", "")));
        server.listen(Integer.getInteger("server.tcpPort", DEFAULT_TCP_PORT),
                Integer.getInteger("server.httpPort", DEFAULT_HTTP_PORT),
                Integer.getInteger("server.ntpPort", DEFAULT_NTP_PORT));
        server.log("IM server stand-in on " + HOST + ":" + server.getTcpPort()
                + ", HTTP on http://" + HOST + ":" + server.getHttpPort() + ", SNTP on UDP " + server.getNtpPort());
        Thread.currentThread().join();
    }

    /** Loads the seed and starts the listeners; a port of 0 takes any free port (SNTP always does). */
    public static ImServer start(int tcpPort, int httpPort, String seedPath) throws IOException {
        ImServer server = new ImServer(Seed.load(seedPath));
        server.listen(tcpPort, httpPort, 0);
        return server;
    }

    public void listen(int tcpPort, int httpPort, int ntpPort) throws IOException {
        ntp = new NtpResponder(ntpPort);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), tcpPort));
        http = new HttpEndpoints(this, httpPort);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "im-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getTcpPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http.port();
    }

    public int getNtpPort() {
        return ntp.port();
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop();
        ntp.stop();
        synchronized (connections) {
            for (Connection c : connections) {
                c.close();
            }
            connections.clear();
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                Connection c = new Connection(this, socket);
                synchronized (connections) {
                    connections.add(c);
                }
                Thread t = new Thread(c, "im-server-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!stopped) {
                    log("accept failed: " + e.getMessage());
                }
            }
        }
    }

    void on(String cmd, Handler handler) {
        handlers.put(cmd, handler);
    }

    void handle(Connection c, Frame f) {
        String cmd = f.cmd();
        if ("HeartBeat".equals(cmd)) {
            return;
        }
        if (!f.head.getDomainName().isEmpty()) {
            domain = f.head.getDomainName();
        }
        Device device = devices.get(f.head.getChannelId());
        if (device != null && device.connection != c) {
            // a frame with another connection's channel: only the reconnect may take it over
            device = "ReconnectReq".equals(cmd) ? device : null;
        }
        if ("Sync".equals(cmd)) {
            sync(c, f, device);
            return;
        }
        Req req = new Req(this, c, f, device);
        Handler h = handlers.get(cmd);
        if (verbose) {
            log("<- " + cmd + " #" + f.head.getCliSeqId() + (device == null ? "" : " from " + device.userId));
        }
        try {
            synchronized (store) {
                if (h == null) {
                    log("no handler for " + cmd);
                } else {
                    h.handle(req);
                }
            }
        } catch (Exception e) {
            log("error in " + cmd + ": " + e);
            e.printStackTrace();
            req.ack = false;
        }
        if (req.ack && !cmd.equals("LoginReq")) {
            c.send(frame("ReceptNty", Messages.ReceptNty.getDefaultInstance(), f.head.getCliSeqId(), 0,
                    req.device == null ? "" : req.device.channelId, f.head.getDomainName()));
        }
    }

    void disconnected(Connection c) {
        synchronized (connections) {
            connections.remove(c);
        }
        for (Device d : devices.values()) {
            if (d.connection == c) {
                d.connection = null;
                log("device " + d.userId + "/" + d.channelId + " went offline");
                synchronized (store) {
                    AccountHandlers.setStatus(this, d, -1);
                }
                pcActive(d, false);
            }
        }
    }

    /** Sync{seqId}: the queued frames after seqId, as SyncData entries. */
    private void sync(Connection c, Frame f, Device device) {
        long from = 0;
        try {
            from = Messages.Sync.parseFrom(f.body).getSeqId();
        } catch (IOException e) {
            log("bad Sync body: " + e.getMessage());
        }
        Messages.SyncRsp.Builder rsp = Messages.SyncRsp.newBuilder();
        long[] last = {from};
        if (device != null) {
            for (byte[] entry : device.after(from, last)) {
                rsp.addData(Messages.SyncData.newBuilder().setData(com.google.protobuf.ByteString.copyFrom(entry)));
            }
        }
        rsp.setLastSeqId(last[0]);
        c.send(frame("SyncRsp", rsp.build(), f.head.getCliSeqId(), last[0],
                device == null ? "" : device.channelId, f.head.getDomainName()));
    }

    byte[] frame(String cmd, Message body, int cliSeqId, long seqId, String channelId, String domainName) {
        return frame(cmd, null, cliSeqId, seqId, channelId, domainName, body == null ? null : body.toByteArray());
    }

    byte[] frame(String cmd, Message unused, int cliSeqId, long seqId, String channelId, String domainName, byte[] body) {
        Head.TMHeadMessage.Builder head = Head.TMHeadMessage.newBuilder()
                .setCmd(cmd)
                .setCliSeqId(cliSeqId)
                .setSeqId(seqId)
                .setProtoVersion(1)
                .setVersion("2.3.3.1")
                .setDomainName(domainName == null || domainName.isEmpty() ? domain : domainName);
        if (channelId != null && !channelId.isEmpty()) {
            head.setChannelId(channelId);
        }
        return new Frame(head.build(), body).encode();
    }

    // ---------------------------------------------------------------- devices and pushes

    List<Device> devicesOf(String userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.userId.equals(userId)) {
                list.add(d);
            }
        }
        return list;
    }

    boolean isOnline(String userId) {
        for (Device d : devicesOf(userId)) {
            if (d.online()) {
                return true;
            }
        }
        return false;
    }

    Device newDevice(String userId, String uuid, int equipment, boolean tokenLogin) {
        Device d = new Device(userId, uuid, equipment, UUID.randomUUID().toString().replace("-", ""), tokenLogin);
        devices.put(d.channelId, d);
        return d;
    }

    void removeDevice(Device d) {
        devices.remove(d.channelId);
    }

    /**
     * Server push: queues the frame for every device of the user (but the one given) and tells the
     * connected ones with a SyncNotify; they fetch it with Sync.
     */
    void push(String userId, String cmd, Message body, Device except) {
        for (Device d : devicesOf(userId)) {
            if (d == except) {
                continue;
            }
            long seq = d.enqueue(frame(cmd, body, pushSeq(), 0, d.channelId, domain));
            Connection c = d.connection;
            if (c != null) {
                c.send(frame("SyncNotify", null, pushSeq(), seq, d.channelId, domain));
            }
        }
    }

    void push(String userId, String cmd, Message body) {
        push(userId, cmd, body, null);
    }

    /** Sends straight to the user's connected devices (nothing kept for the others). */
    void sendNow(String userId, String cmd, Message body, Device except) {
        for (Device d : devicesOf(userId)) {
            Connection c = d.connection;
            if (d != except && c != null) {
                c.send(frame(cmd, body, pushSeq(), 0, d.channelId, domain));
            }
        }
    }

    /** A system notification: kept for GetSysNtyReq, announced with NewSysNty. */
    void sysNty(String userId, String cmd, Message body, long timestamp) {
        Store.SysNty n = new Store.SysNty();
        n.id = store.newId("sys");
        n.owner = userId;
        n.cmd = cmd;
        n.body = body.toByteArray();
        n.timestamp = timestamp;
        store.sysNties.add(n);
        sendNow(userId, "NewSysNty", Messages.NewSysNty.newBuilder().setTimestamp(timestamp).build(), null);
    }

    /** A PC signing in or out: the user's other devices hear of it (ActiveStatusChangeNty). */
    void pcActive(Device d, boolean active) {
        if (d.equipment == Messages.Equipment.PC.getNumber()) {
            sendNow(d.userId, "ActiveStatusChangeNty", Messages.ActiveStatusChangeNty.newBuilder().setIsActive(active).build(), d);
        }
    }

    /** Asks the user's devices to upload their logs (PullLogSysNty); returns the log id. */
    public String pullLog(String userId) {
        synchronized (store) {
            String logId = store.newId("log");
            sysNty(userId, "PullLogSysNty", Messages.PullLogSysNty.newBuilder().setLogId(logId).build(), now());
            return logId;
        }
    }

    /** The download address of a custom head image. */
    String headUrl(String headId) {
        return http.baseUrl() + "/tm/image/comDownload?fileId=" + headId + "&domain=" + domain;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    void log(String text) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [im-server] " + text);
    }
}
