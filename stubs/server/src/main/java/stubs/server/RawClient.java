package stubs.server;

import com.google.protobuf.Message;
import com.prirator.tm.open.sdk.messages.protobuf.Head;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;

/** A second client on its own socket, for tests: signs in on a PC and takes pushes through Sync. */
public class RawClient implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    private String channel = "";
    private int cliSeqId = 0;
    private long seqId = 0;
    /** The frames a SyncRsp carried that no await has looked at yet. */
    private final Deque<Frame> pending = new ArrayDeque<>();

    public RawClient(int port, String userName) throws IOException {
        this(port, userName, Messages.Equipment.PC);
    }

    /** Signs in on a device of this kind (a phone signing in sends the user's other phone away). */
    public RawClient(int port, String userName, Messages.Equipment equipment) throws IOException {
        socket = new Socket(ImServer.HOST, port);
        in = new DataInputStream(socket.getInputStream());
        socket.setSoTimeout(20000);
        send("LoginReq", Messages.LoginReq.newBuilder().setUserName(userName)
                .setEquipment(equipment).setDeviceToken("raw-" + userName).build());
        Frame rsp = await("LoginRsp");
        if (Messages.LoginRsp.parseFrom(rsp.body).getCode() != 0) {
            throw new IOException(userName + " was refused");
        }
        channel = rsp.head.getChannelId();
    }

    public void send(String cmd, Message body) throws IOException {
        Head.TMHeadMessage head = Head.TMHeadMessage.newBuilder().setCmd(cmd).setCliSeqId(cliSeqId++)
                .setDomainName("talvino").setProtoVersion(1).setSeqId(seqId).setChannelId(channel).build();
        socket.getOutputStream().write(new Frame(head, body.toByteArray()).encode());
    }

    /** The next frame with this cmd, live or inside a SyncRsp. */
    public Frame await(String cmd) throws IOException {
        while (true) {
            Frame frame = pending.isEmpty() ? Frame.read(in) : pending.poll();
            if (frame == null) {
                throw new EOFException("closed while waiting for " + cmd);
            }
            if (frame.cmd().equals("SyncNotify")) {
                send("Sync", Messages.Sync.newBuilder().setSeqId(seqId).build());
            } else if (frame.cmd().equals("SyncRsp")) {
                Messages.SyncRsp rsp = Messages.SyncRsp.parseFrom(frame.body);
                seqId = rsp.getLastSeqId();
                for (Messages.SyncData data : rsp.getDataList()) {
                    pending.add(Frame.read(new DataInputStream(new ByteArrayInputStream(data.getData().toByteArray()))));
                }
            } else if (frame.cmd().equals(cmd)) {
                return frame;
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
