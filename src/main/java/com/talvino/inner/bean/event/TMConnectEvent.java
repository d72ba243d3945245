/*
 * Serializable message holding a connected flag and a long endTime, both set by the constructor
 * and exposed only through the two getters.
 */
package com.talvino.inner.bean.event;

import java.io.Serializable;

/**
 * 连接状态的event
 */

public class TMConnectEvent implements Serializable {
    long endTime = 0;
    boolean connected=false;
    public TMConnectEvent(boolean bool,long endTime) {
        this.connected=bool;
       this.endTime=endTime;
    }


    public long endTime() {
       return endTime;
    }
    public boolean isConnected() {
        return connected;
    }
}
