// Server stand-in (stubs/server): one client TCP connection. A thread reads frames and hands them
// to the server; writes are serialized so frames from several threads never interleave.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class Connection implements Runnable {
    private final ImServer server;
    private final Socket socket;
    private final OutputStream out;
    private volatile boolean closed;

    public Connection(ImServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        socket.setTcpNoDelay(true);
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            Frame frame;
            while (!closed && (frame = Frame.read(in)) != null) {
                server.handle(this, frame);
            }
        } catch (IOException e) {
            if (!closed) {
                server.log("connection " + socket.getRemoteSocketAddress() + " ended: " + e.getMessage());
            }
        } finally {
            close();
            server.disconnected(this);
        }
    }

    public boolean send(byte[] frame) {
        if (closed) {
            return false;
        }
        try {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already gone
        }
    }

    @Override
    public String toString() {
        return String.valueOf(socket.getRemoteSocketAddress());
    }
}
