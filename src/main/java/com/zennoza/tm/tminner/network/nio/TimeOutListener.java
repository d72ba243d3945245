package com.zennoza.tm.tminner.network.nio;

/**
 * Told by AsynTimeoutChecker when a Sync request got no SyncRsp in time.
 */
public interface TimeOutListener {

    /**
     * @param syncId the seqId the timed-out Sync asked from
     */
    void doSyncTimeOut(long syncId);
}
