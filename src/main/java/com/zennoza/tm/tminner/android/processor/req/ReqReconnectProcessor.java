/*
 * Rebuilds the session after a dropped connection. It clears pending request ids, then sends a
 * reconnect request built from the stored account. It resets the login status, marks reconnect
 * sync as not done, and posts a reconnect-begin event. Each timeout dispatches a fresh reconnect
 * through CmdWorker, so attempts repeat until a receipt arrives.
 */
package com.zennoza.tm.tminner.android.processor.req;

import android.os.Build;

import com.zennoza.tm.tminner.android.AndroidPhone;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMessageEvent;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTCoreService;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.AccountUtlis;
import com.zennoza.tm.tminner.util.RSAUtil;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ReqReconnectProcessor extends AbstractProcessor<Void,Void> {

    private final L logger = new L(getClass().getSimpleName());
    @Override
    public Void doRequest(Void content) {
        try {
            // 清除所有待处理的请求 id
            SDKUtils.removeAllReqId();

            UserInfoModel selfInfo = MTCoreData.getDefault().getSelfInfo();
            // A missing self info or account ends the call quietly, without sending and without
            // super.doRequest.
            if(null == selfInfo) {
                return null;
            }
            Messages.ReconnectReq.Builder builder = Messages.ReconnectReq.newBuilder();
            Account account = selfInfo.getAccount();
            if(null == account) {
                return null;
            }
            builder.setUserId(account.getUserId());
            builder.setUserName(account.getUserName());
            builder.setToken(account.getLastToken());
            // The stored password is first decrypted with AccountUtlis, then re-encrypted with the
            // RSA public key, so the request never carries the locally stored form.
            String encryptPwd = RSAUtil.encrypt(AccountUtlis.decryptPwd(account.getPassword()), RSAUtil.PublicKey_RSA);
            builder.setUserPassword(encryptPwd);
            builder.setEquipment(Messages.Equipment.MOBILE_ANDROID);
            AndroidPhone myPhone = AndroidPhone.getInstance();
            // Android 6.0 以下的华为手机上报为 others
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && myPhone.info().contains("huawei")) {
                builder.setEquipmentInfo(myPhone.info().replace("huawei", "others"));
            } else {
                builder.setEquipmentInfo(myPhone.info());
            }

            builder.setStatus(Messages.Status.ONLINE);
            builder.setChannelId(account.getChannelId());
            builder.setDeviceUUID(myPhone.getMyUUID());

            String mtCmd = MTCmd.REQ_RECONNECT.getValue();
            asynSend(mtCmd,
                    builder.build(),
                    new AsynContent(mtCmd, null));

            // 重置登陆状态
            MTDtManager.getDefault().setLoginStatus(0);

            MTCoreService.getService().setDoneSyncForReconnect(false);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new TMessageEvent(HandlerMsg.WHAT_APP_RECONNECT_BEGIN)));
            return super.doRequest(content);
        } catch (Exception e) {
            logger.error(e.getMessage());
            return null;
        }
    }

    @Override
    public boolean onReceipt(TMProtocol protocol) {
        logger.info("reconnect receipt");
        // The receipt is only logged, and true is returned in every case.
        return true;
    }

    @Override
    public void onTimeout(Void content) {
        logger.debug("reconnect timeout,resent reconnect request");
        // The retry passes null content, which matches the Void input of doRequest.
        CmdWorker.doRequest((AbstractProcessor)MTCmd.sendProcessor(MTCmd.REQ_RECONNECT).getProcessor(),null);
    }
}
