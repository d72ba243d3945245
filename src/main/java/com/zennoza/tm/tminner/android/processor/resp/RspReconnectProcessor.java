/*
 * Handles the server's reply to a reconnect attempt. onMessage posts the current network state and
 * parses the reply. When the reply's user id matches the cached self info, it copies the code,
 * message and platform data into it. It then sets the TCP channel from the header and passes the
 * code to processCode. processCode branches on the code: success, kick-out, relogin, logic-online
 * overdue, or too-quick. Each branch sets the MTCoreService sync state and posts the matching
 * BizRxBus events. A code matching none of these is only logged.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.KickoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.DeviceType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.CodeDefine;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMessageEvent;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.network.receiver.NetUtil;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;

import java.util.concurrent.TimeUnit;

/**
 * <p>Title: 推送重连</p>
 */
public class RspReconnectProcessor extends AbstractProcessor

{
    private final L logger = new L(getClass().getSimpleName());

    /**
     * Receipt handling is the base class's, unchanged.
     */
    @Override
    public boolean onReceipt(TMProtocol tmProtocol) {
        return super.onReceipt(tmProtocol);
    }

    @Override
    public void onMessage(TMProtocol tmProtocol) throws Throwable {
        try {
            // The network state is posted before the body is parsed, so listeners receive it even
            // when parsing then fails.
            NetworkEvent networkEvent = NetUtil.getNetworkState(MTSDKCore.getDefault().getAppContext());
            BizRxBus.getDefault().post(networkEvent);
            Messages.ReconnectRsp rspMsg = Messages.ReconnectRsp.parseFrom(tmProtocol.getBody());

            printReceived(tmProtocol.getHead(), rspMsg);
            // 收到重连rsp后，缓存自己的返回码和平台数据
            UserInfoModel vm = MTCoreData.getDefault().getSelfInfo();
            // The code, message and platform data are copied only for a reply about the cached
            // self account. A different user id leaves the cached values as they were.
            if (vm.getAccount().getUserId().equals(rspMsg.getUserId())) {
                vm.setCode(rspMsg.getCode());
                vm.setCodeInfo(rspMsg.getMessage());
                vm.setPlantData(rspMsg.getPlantData());
            }
            // setSelfInfo is called whether or not the ids matched, re-storing the same instance.
            MTCoreData.getDefault().setSelfInfo(vm);
            // The channel id from the header is set on the TCP service before any code is handled,
            // for every code.
            MTCoreService.getService().getTcpService().setChannel(tmProtocol.getHead().getChannelId());
            // 处理ReconCode
            processCode(rspMsg, tmProtocol.getHead().getChannelId());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * 处理重连返回码
     */
    private void processCode(Messages.ReconnectRsp rspMsg, String channelId) {
        // Each known code ends its branch with a return, so at most one branch runs.
        int code = rspMsg.getCode();
        logger.info("processCode code:" + code + " information:" + CodeDefine.parseCodeInfomation(code));
        if (code == CodeDefine.RECON_SUCCESS.getCode()) {
            // 重连成功
            // 更新主界面状态
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(3005)));
            // 重置同步新
            MTCoreService.getService().setDoneSyncForReconnect(true);
            // The success branch marks reconnect sync done and reconnect successful, then resets
            // the connection's sync state through resetSyncForRsp rather than resetSync.
            MTCoreService.setIsReconnectSuccess(true);
            // 重置长链的同步信息
            MTCoreService.getService().getTcpService().resetSyncForRsp();
            NetworkEvent networkEvent = NetUtil.getNetworkState(MTSDKCore.getDefault().getAppContext());
            logger.info("network connected: " + networkEvent.getEventType().name());
            // 触发网络连接
             BizRxBus.getDefault().post(networkEvent);

            // 取一次系统通知
            MTCmd.sendProcessor(MTCmd.REQ_GET_SYS_NTY).getProcessor().doRequest(0l);
            // 重连成功后需要重新拉取各通道最近聊天记录时间
            MTCmd.sendProcessor(MTCmd.REQ_GETLASTCHATTIME).getProcessor().doRequest(getUserId());
            // After reconnecting, the system notices are fetched from 0. The last chat times are
            // requested for both the normal and the official channels of the current user.
            MTCmd.sendProcessor(MTCmd.REQ_GET_OFFICIAL_LASTCHATTIME).getProcessor().doRequest(getUserId());
            // 更新登入状态
            MTDtManager.getDefault().setLoginStatus(2);
            // Login status is set to 2 before CONNECT_FETCH_END is posted, so listeners of that
            // event see the updated status.
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.CONNECT_FETCH_END));
            // 存个库
            UserInfoModel vm = MTCoreData.getDefault().getSelfInfo();
            // The channel id is stored on the account row only when the reply is for the cached
            // self account.
            if (vm.getAccount().getUserId().equals(rspMsg.getUserId())) {
                Account entity = vm.getAccount();
                entity.setChannelId(channelId);
                DBHelper.getDefault().getAccountService().addOrUpdate(entity);
                logger.info("processCode channelId2:" + channelId);
            }
            // 发送sensorsdata log日志---重连效率
            SensorsDataUtil.connectEfficiency();
            // The success branch ends by sending a reconnect-efficiency event through
            // SensorsDataUtil.
            return;
        }
        // On a kick-out, sync is marked done and reset. A KickoutModel is then posted both
        // directly and wrapped in event 3006, followed by MessageModel 1025.
        if (code == CodeDefine.RECON_ERROR_CODE_KINCKOUT.getCode()) {
            // kick out
            MTCoreService.getService().setDoneSyncForReconnect(true);
            MTCoreService.getService().getTcpService().resetSync();
            int device;
            // The device comes from the reply's equipment enum number. The MOBILE_IOS value is
            // used only if the isNotNull check fails.
            if (GeneralUtils.isNotNull(rspMsg.getEquipment())) {
                device = rspMsg.getEquipment().getNumber();
            } else {
                device = DeviceType.MOBILE_IOS.getValue();
            }

            BizRxBus.getDefault().post(new KickoutModel(rspMsg.getUserId(), device, channelId));
            BizRxBus.getDefault().post(
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(3006,
                            new KickoutModel(rspMsg.getUserId(), device, channelId))));
            BizRxBus.getDefault().post(
                    new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(1025)));
            return;
        }
        // Relogin marks sync done, resets it and restarts NTP time sync. It does not set the
        // reconnect-success flag.
        if (code == CodeDefine.RECON_ERROR_CODE_RELOGIN.getCode()) {
            MTCoreService.getService().setDoneSyncForReconnect(true);
            // 将该次同步信息置为-1
            MTCoreService.getService().getTcpService().resetSync();
            NTPTime.reStartSyncNtp();
            return;
        }
        // Handled like relogin, but without restarting NTP sync.
        if (code == CodeDefine.RECON_ERROR_CODE_OVERDUN_LOGICONLINE.getCode()) {
            MTCoreService.getService().setDoneSyncForReconnect(true);
            // 将该次同步信息置为-1
            MTCoreService.getService().getTcpService().resetSync();
            return;
        }
        // Too-quick posts LOST_CONNECT and marks reconnect unsuccessful. It then schedules one new
        // reconnect request after 5 seconds on CmdWorker rather than retrying at once.
        if (code == CodeDefine.RECON_ERROR_CODE_TOOQUICK.getCode()) {
            BizRxBus.getDefault().post(new NetworkEvent(NetworkEvent.EVENTTYPE.LOST_CONNECT));
            MTCoreService.getService().setDoneSyncForReconnect(true);
            MTCoreService.setIsReconnectSuccess(false);
            // 重连太快，暂停5秒在发起
            logger.info("当前重连太快，暂停5秒 ");
            // The delayed task sends REQ_RECONNECT with a null argument. A reply with the same
            // code schedules another attempt 5 seconds later.
            CmdWorker.runnableAfter(new Runnable() {
                @Override
                public void run() {
                    MTCmd.sendProcessor(MTCmd.REQ_RECONNECT).getProcessor().doRequest(null);
                }
            }, 5, TimeUnit.SECONDS);
            return;
        }
    }
}
