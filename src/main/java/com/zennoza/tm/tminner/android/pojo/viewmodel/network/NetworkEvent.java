/*
 * Carries one connection-state value as an AbstractModel; the EVENTTYPE constants name stages from
 * starting a connection, through a Wi-Fi or mobile link and a fetch that begins, times out or
 * ends, to losing the connection.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.network;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

public class NetworkEvent implements AbstractModel {
    EVENTTYPE eventType;


    public enum EVENTTYPE {
        CONNECT_START,
        CONNECTED_WIFI,
        CONNECT_MOBILE,
        CONNECT_FETCH_BEGIN,
        CONNECT_FETCH_TIMEOUT,
        CONNECT_FETCH_END,
        LOST_CONNECT,
    }

    public NetworkEvent(EVENTTYPE eventType) {
        this.eventType = eventType;
    }

    public EVENTTYPE getEventType() {
        return eventType;
    }

    public void setEventType(EVENTTYPE eventType) {
        this.eventType = eventType;
    }
}
