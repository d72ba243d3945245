/*
 * Turns do-not-disturb on or off for one friend, driven by a map holding the friend's user id and
 * a Boolean setting. When connected and reconnected, it sends the request and stores the client id
 * in shared preferences. It also registers a timeout entry with AsynTimeoutChecker. When offline,
 * it posts the same notice code that onTimeout posts. Callers therefore see one code whether the
 * request was never sent or got no reply in time.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 设置好友免打扰
 */
public class ReqUpdateFriendNoDisturbProcessor extends AbstractMessageProcessor<Map<String, Object>, Void> {

    private L logger = new L(ReqUpdateFriendNoDisturbProcessor.class.getSimpleName());
    @Override
    public Void doRequest(Map<String, Object> param) {
        if (tcpService().isConnected() && MTCoreService.isReconnectSuccess()) {

            String friUid = (String) param.get("friUid");
            // The Boolean is unboxed in the if below, so a missing "noDisturbSetting" entry throws
            // NullPointerException.
            Boolean setting = (Boolean) param.get("noDisturbSetting");
            Messages.UpdateFriendNoDisturbReq.Builder builder = Messages.UpdateFriendNoDisturbReq.newBuilder();
            builder.setFriendUserId(friUid);
            // True sends the Enable constant numbered 1, and false sends the one numbered 0.
            if (setting) {
                builder.setNoDisturbSetting(Messages.Enable.valueOf(1));
            } else {
                builder.setNoDisturbSetting(Messages.Enable.valueOf(0));
            }

            String commandName = MTCmd.REQ_FRIEND_NO_DISTURB.getValue();
            int cliId = asynSend(commandName, builder.build());
            // The stored "UpdateFriendNoDisturbReqCliId" is overwritten on every send.
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "UpdateFriendNoDisturbReqCliId",
                    cliId);
            //增加异步任务,超时请求
            AsynContent content = new AsynContent(commandName, 5, 5, 1, param);
            AsynTimeoutChecker.getDefault().addAsynContent("UpdateFriendNoDisturbReq", content);

        } else {
            BizRxBus.getDefault().post(
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NO_DISTURB_TO_FOR_MIC_TIMEOUT)));
        }
        return super.doRequest(param);
    }
    @Override
    public void onTimeout(Map<String, Object> param) {
        super.onTimeout(param);
        // Posted after the base timeout handling. The code is the one the offline branch posts.
        BizRxBus.getDefault().post(
                new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NO_DISTURB_TO_FOR_MIC_TIMEOUT)));
    }
}
