// Server stand-in (stubs/server): answers the app's SNTP time requests (NTPTime) on 127.0.0.1 with
// this machine's clock: mode 4, the request's transmit time as the originate time, then the
// receive and transmit times.
package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpResponder implements Runnable {
    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    private final DatagramSocket socket;

    public NtpResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ImServer.HOST), port));
        Thread t = new Thread(this, "im-server-ntp");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // LI 0, version 3, mode 4 (server)
                reply[1] = 1;    // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8);
                writeTime(reply, 32, received);
                writeTime(reply, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad packet: go on until closed
            }
        }
    }

    private static void writeTime(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
