/*
 * Receives business notices and posts each notice's model to MTRxBus.getDefault(), so bus
 * subscribers get it.
 */
package com.talvino.inner.sdkServices;

import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.IBizNotice;
import com.zennoza.tm.tminner.utility.MTRxBus;

public class MTBizNotice implements IBizNotice {
    @Override
    public void onBizNotice(BizMtNotice notice) {
        // Forward the notice's model to the bus.
        MTRxBus.getDefault().post(notice.getModel());
    }
}
