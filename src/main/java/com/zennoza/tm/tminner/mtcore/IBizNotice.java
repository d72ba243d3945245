/*
 * Callback that BizRxBus invokes on the main thread for each delivered notice.
 */
package com.zennoza.tm.tminner.mtcore;

public interface IBizNotice {
    void onBizNotice(BizMtNotice model);
}
