/*
 * Lazily created singleton that owns the TCP service and the connection-state flags that callers
 * read and set around kick-out and reconnect. The first getService call builds a TcpService and
 * starts a background NTP time sync. Later calls return the same instance through double-checked
 * locking on the volatile field.
 */
package com.zennoza.tm.tminner.mtcore;

import com.zennoza.tm.tminner.network.TcpService;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;

public class MTCoreService {
    private static volatile MTCoreService service;
    private final L logger = new L(getClass().getSimpleName());
    /**
     * Starts true, so isDoneSyncForReconnect reports true until some caller sets it false.
     */
    private boolean isDoneSyncForReconnect = true;
    private TcpService tcpService;
    private  boolean isKickOut  = false;
    public boolean isKickOut() {
        return isKickOut;
    }

    public void setKickOut(boolean kickOut) {
        isKickOut = kickOut;
    }

    /**
     * Static, unlike the other flags, so it is shared at class level and can be read without an
     * instance.
     */
    private static boolean isReconnectSuccess = false;
    public static boolean isReconnectSuccess() {
        return isReconnectSuccess;
    }

    public static void setIsReconnectSuccess(boolean isReconnectSuccess) {
        MTCoreService.isReconnectSuccess = isReconnectSuccess;
    }

    public boolean isDoneSyncForReconnect() {
        return isDoneSyncForReconnect;
    }

    public void setDoneSyncForReconnect(boolean doneSyncForReconnect) {
        isDoneSyncForReconnect = doneSyncForReconnect;
    }

    public TcpService getTcpService() {
        return tcpService;
    }

    public void setTcpService(TcpService tcpService) {
        this.tcpService = tcpService;
    }

    private MTCoreService(){
        tcpService = new TcpService();
        // Runs on its own thread so getService returns without waiting for the sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 在子线程中同步 NTP 时间
                NTPTime.startSyncNtp();
            }
        }).start();
    }

    public static MTCoreService getService() {
        if (service == null) {
            synchronized (MTCoreService.class) {
                if (service == null) {
                    service = new MTCoreService();
                }
            }
        }
        return service;
    }
}
