// Server stand-in (stubs/server): one frame of the app's TCP protocol, as TcpService.encode writes it
// and NioTcpClient.decodeProtocol reads it: a marker byte 0, the head length and the body length as
// big-endian ints, the Head.TMHeadMessage bytes, then the body bytes.
package stubs.server;

import com.prirator.tm.open.sdk.messages.protobuf.Head;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Frame {
    /** The client refuses a frame longer than its 1 MiB read buffer. */
    public static final int MAX_FRAME = 1024 * 1024;

    public final Head.TMHeadMessage head;
    public final byte[] body;

    public Frame(Head.TMHeadMessage head, byte[] body) {
        this.head = head;
        this.body = body == null ? new byte[0] : body;
    }

    public String cmd() {
        return head.getCmd();
    }

    public byte[] encode() {
        byte[] h = head.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocate(9 + h.length + body.length);
        buffer.put((byte) 0);
        buffer.putInt(h.length);
        buffer.putInt(body.length);
        buffer.put(h);
        buffer.put(body);
        return buffer.array();
    }

    /** Reads one frame; returns null at a clean end of stream. */
    public static Frame read(DataInputStream in) throws IOException {
        int marker = in.read();
        if (marker < 0) {
            return null;
        }
        int headLen = in.readInt();
        int bodyLen = in.readInt();
        if (headLen < 0 || bodyLen < 0 || 9L + headLen + bodyLen > MAX_FRAME) {
            throw new IOException("invalid frame lengths head=" + headLen + " body=" + bodyLen);
        }
        byte[] h = new byte[headLen];
        byte[] b = new byte[bodyLen];
        try {
            in.readFully(h);
            in.readFully(b);
        } catch (EOFException e) {
            return null;
        }
        return new Frame(Head.TMHeadMessage.parseFrom(h), b);
    }
}
