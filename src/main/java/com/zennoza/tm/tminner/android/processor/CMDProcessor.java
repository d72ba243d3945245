/*
 * Contract every command processor meets: send a request, redo it by id, and handle receipts,
 * incoming messages and timeouts.
 */
package com.zennoza.tm.tminner.android.processor;

import com.zennoza.tm.tminner.network.codec.TMProtocol;

public interface CMDProcessor<PARAM, RETURN> {
    long DEFAULT_TIMEOUT = 30 * 1000;

    void redoRequest(String id, PARAM p);

    RETURN doRequest(PARAM p);

    boolean onReceipt(TMProtocol tmProtocol);

    void onMessage(TMProtocol tmProtocol) throws Throwable;

    void onTimeout(PARAM p);
}
