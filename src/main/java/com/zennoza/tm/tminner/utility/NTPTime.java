/*
 * Keeps one shared millisecond offset between the NTP server's clock and this device. startSyncNtp
 * does a single UDP exchange and stores that offset, and now and sendMsgNtpTime add it to the
 * local clock. Until a sync succeeds the offset stays 0, so callers get plain local time.
 * reStartSyncNtp runs the blocking exchange on a new thread.
 */
package com.zennoza.tm.tminner.utility;

import com.zennoza.tm.tminner.configure.MTConf;
import com.prirator.android.lib.capability.log.L;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 与 NTP 服务器 (MTConf.NTP_TIME_SERVER_HOST/PORT) 同步的时钟.
 * 未同步成功时使用本机时间.
 */
public class NTPTime {
    private static final L logger = new L(NTPTime.class.getSimpleName());
    private static final int NTP_PACKET_SIZE = 48;
    private static final int TIMEOUT = 3000;
    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    /**
     * The field is volatile so that an offset written by a sync on a background thread becomes
     * visible to now on other threads.
     */
    private static volatile long offset = 0;

    /**
     * 服务器时间 (毫秒)
     */
    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * 发送消息时使用的时间戳
     */
    public static long sendMsgNtpTime() {
        return now();
    }

    public static void reStartSyncNtp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSyncNtp();
            }
        }).start();
    }

    /**
     * 向 NTP 服务器请求一次时间并记录与本机的差值, 失败时保持原差值.
     */
    public static void startSyncNtp() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            InetAddress address = InetAddress.getByName(MTConf.NTP_TIME_SERVER_HOST);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // LI = 0, VN = 3, Mode = 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            // Our send time goes into the transmit field at byte 40. The server echoes it back in
            // the originate field at byte 24, which is read after the same buffer has been reused
            // for the reply.
            writeTimeStamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, MTConf.NTP_TIME_SERVER_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            long originateTime = readTimeStamp(buffer, 24);
            long receiveTime = readTimeStamp(buffer, 32);
            long transmitTime = readTimeStamp(buffer, 40);
            // This is the NTP offset built from four times. Example: sent at 1000, server received
            // at 1600, server sent at 1610, reply arrived here at 1020. That gives ((600)+(590))/2
            // = 595 ms to add to local time.
            offset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            logger.info("ntp sync offset:" + offset);
        } catch (Exception e) {
            // A receive timeout after TIMEOUT ms, or any other error, leaves the previous offset
            // in place.
            logger.warn("ntp sync failed:" + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((long) (buffer[offset + 1] & 0xff) << 16)
                | ((long) (buffer[offset + 2] & 0xff) << 8) | (long) (buffer[offset + 3] & 0xff);
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // Here offset is a byte index into the buffer, not the clock offset. The fraction counts
        // 1/2^32 s units, so 0x80000000 yields 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }
        // Leftover milliseconds become a 32-bit fraction: 250 ms gives 0x40000000. Both the
        // seconds and the fraction are written big-endian.
        long fraction = milliseconds * 0x100000000L / 1000L;
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
