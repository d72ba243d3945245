/*
 * Turns the server's reply to a menu click into a UI notice for the clicked account. The pending
 * OfficialMenuClickReq entry is removed before the try, so it is cleared even when the body fails
 * to parse. The deleted-account, changed-menu and success codes each post their own HandlerMsg
 * notice carrying the official id. Any other code posts nothing, and parse errors are only logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 公众号菜单点击返回的信息
 */
public class RspOfficialMenuClickProcessor extends AbstractProcessor {
    private final L logger = new L(this.getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        AsynTimeoutChecker.getDefault().removeContent("OfficialMenuClickReq");
        try {
            Messages.OfficialMenuClickRsp officialMenuClickRsp = Messages.OfficialMenuClickRsp.parseFrom(message
                    .getBody());
            printReceived(message.getHead(), officialMenuClickRsp);

            // The official id travels with each notice so listeners can tell which account the
            // reply concerns.
            String officialId=officialMenuClickRsp.getOfficialId();
            officialMenuClickRsp.getMenuId();
            switch (officialMenuClickRsp.getCode()){
                case OFFICIAL_ACCOUNT_DELETED:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(officialId, HandlerMsg.WHAT_OFFICIAL_DELETE)));
                    break;
                case OFFICIAL_MENU_CHANGED:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(officialId, HandlerMsg.WHAT_OFFICIAL_MENU_OUTDATE)));
                    break;
                case OFFICIAL_OPTION_SUCCESS:
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(officialId, HandlerMsg.WHAT_OFFICIAL_MEUN_CLICK_SUCCESS)));
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex);
        }
    }



}
