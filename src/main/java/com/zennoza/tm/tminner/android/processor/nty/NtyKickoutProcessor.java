/*
 * Logs the user out locally when the server sends a kick-out notice. It blanks the saved login
 * user id and marks the cached account's last action as out before saving it. It then tells
 * listeners about the kick-out, closes the TCP link and sets the service's kick-out and connection
 * flags. After that it posts lost-connect, kick-out and save-draft events and finally calls the
 * TCP service's kickout routine. An exception at any step is caught and logged, and the steps
 * after it are not run.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.KickoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.AccountLastAction;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMessageEvent;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 踢出用户通知
 */
public class NtyKickoutProcessor extends AbstractProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        try {
            //解析nty
            Messages.KickoutNty nty = Messages.KickoutNty.parseFrom(message.getBody());
            printReceived(message.getHead(), nty);

            //清除保存的登录用户
            SharedPreferences sharedPreferences = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser",Context.MODE_PRIVATE);
            //putString（）方法保存String对象
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userid", "");
            editor.commit();

            //1.更新AccountInfoModel
            Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
            // The self-info account object is changed in place, so the in-memory model and the
            // database row both end up with ACTION_OUT.
            account.setLastAction(AccountLastAction.ACTION_OUT.value());
            accountDb().addOrUpdate(account);

            KickoutModel kickoutModel = new KickoutModel(nty.getUserId(), nty.getEquipment().getNumber(), nty.getFromChannelId());
            TMessageEvent messageEvent = new TMessageEvent(HandlerMsg.WHAT_APP_KICK_OUT_NTY, kickoutModel);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageEvent));

            //2.关闭连接
            MTCoreService.getService().getTcpService().close();
            MTCoreService.getService().setKickOut(true);

            MTCoreService.setIsReconnectSuccess(false);
            MTCoreService.getService().getTcpService().setConnectting(false);
            logger.info("KickoutNty——LOST_CONNECT");
            //3.发送广播
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
            // A second KickoutModel is posted on its own, not wrapped in a BizMtNotice, so
            // subscribers to that type receive it directly; the equipment number is boxed here.
            BizRxBus.getDefault().post(new KickoutModel(nty.getUserId(), Integer.valueOf(nty.getEquipment().getNumber()),nty.getFromChannelId()));
            // Asks listeners to save any message drafts as the session ends.
            MessageModel messageModel4 = new MessageModel(HandlerMsg.WHAT_SAVE_DRAFT_MSG);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, messageModel4));
            logger.info("KickoutNty received");
            MTCoreService.getService().getTcpService().kickoutTcpConnect();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }
}
