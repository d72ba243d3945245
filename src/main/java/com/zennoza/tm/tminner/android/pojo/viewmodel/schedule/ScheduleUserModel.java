/*
 * Serializable holder that pairs a schedule server id with a from-user id and a boolean status;
 * the fields stay null or false until their setters run, and no method checks or derives them.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.schedule;

import java.io.Serializable;

public class ScheduleUserModel implements Serializable {
    private String schedule_svrId;
    private String fromUserId;
    private boolean status;

    public String getSchedule_svrId() {
        return schedule_svrId;
    }

    public void setSchedule_svrId(String schedule_svrId) {
        this.schedule_svrId = schedule_svrId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
