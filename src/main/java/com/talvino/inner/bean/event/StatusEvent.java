/*
 * Implements AbstractModel and holds one EVENTTYPE value, given to the constructor and replaceable
 * through setEventType.
 */
package com.talvino.inner.bean.event;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;

public class StatusEvent implements AbstractModel {

    public enum EVENTTYPE {
        CONNECT_START,
        CONNECTED_WIFI,
        CONNECT_MOBILE,
        CONNECT_FETCH_BEGIN,
        CONNECT_FETCH_END,
        CONNECT_FETCH_TIMEOUT,
        LOST_CONNECT
    }

    /**
     * Package-private, so classes in the same package can read or write it without the accessors.
     */
    EVENTTYPE eventType;

    public StatusEvent(EVENTTYPE eventType) {
        this.eventType = eventType;
    }

    public EVENTTYPE getEventType() {
        return eventType;
    }

    public void setEventType(EVENTTYPE eventType) {
        this.eventType = eventType;
    }

}
