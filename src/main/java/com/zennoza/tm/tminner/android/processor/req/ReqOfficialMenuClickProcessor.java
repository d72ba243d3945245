/*
 * Reports a tap on an official account menu item. It sends OfficialMenuClickReq with the official
 * and menu ids, then registers an AsynContent with AsynTimeoutChecker under
 * "OfficialMenuClickReq". onReceipt only defers to the base class. onTimeout calls the base class,
 * then posts a BizMtNotice with the official id and WHAT_OFFICIAL_MENU_CLICK_TIMEOUT.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.req.OfficialMenuClickReqData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Description: 点击某个订阅号的菜单项
 */
public class ReqOfficialMenuClickProcessor extends AbstractProcessor<OfficialMenuClickReqData, Void> {

    /**
     * 发送请求
     *
     * @param objReq
     * @return
     */
    @Override
    public Void doRequest(OfficialMenuClickReqData objReq) {

        Messages.OfficialMenuClickReq.Builder builder = Messages.OfficialMenuClickReq.newBuilder();
        // objReq must be non-null; both ids are copied straight from it.
        builder.setOfficialId(objReq.getOfficialId());
        builder.setMenuId(objReq.getMenuId());

        asynSend(MTCmd.REQ_OFFICIAL_MENU_CLICK.getValue(), builder.build());

        // The context is registered separately after sending, under a fixed key rather than
        // through the three-argument asynSend; objReq travels in it and comes back as onTimeout's
        // argument.
        AsynContent asynContent = new AsynContent<>(MTCmd.REQ_OFFICIAL_MENU_CLICK.getValue(), 30, 10, 1, objReq);
        AsynTimeoutChecker.getDefault().addAsynContent("OfficialMenuClickReq", asynContent);
        return super.doRequest(objReq);
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        return super.onReceipt(protocol);
    }

    /**
     * 超时回调
     *
     * @param objReq
     */
    @Override
    public void onTimeout(OfficialMenuClickReqData objReq) {
        // Base timeout handling runs first, then the notice is posted with the official id taken
        // from the stored request.
        super.onTimeout(objReq);

        BizMtNotice bizMtNotice = new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(objReq.getOfficialId(),
                HandlerMsg.WHAT_OFFICIAL_MENU_CLICK_TIMEOUT));

        BizRxBus.getDefault().post(bizMtNotice);
    }
}
