/*
 * Simulates sending a message to an official account entirely on the device. The outgoing message
 * is stored and shown at once, and after a 600 ms delay it is marked as delivered and a paired
 * reply is stored and shown as if it had arrived. doRequest takes a map holding both messages,
 * keeps it in an instance field, and only acts on contact type 3. The delayed step reads the sent
 * message and the reply, then pushes each change through the database helpers, the MTDtManager
 * last-message cache, the shared MTCoreData message model and BizRxBus notices.
 */
package com.zennoza.tm.tminner.android.processor.req;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.OfficialAccountMsg;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 本地发送订阅号消息并模拟收到回执
 *
 */
public class ReqSendLocalMessageProcessor extends AbstractMessageProcessor<Map<String, MessageInfo>, Void> {

    private final L logger = new L(getClass().getSimpleName());
    /**
     * Map from the most recent doRequest call. sendLocalOfficailMessage reads the "receiveMessage"
     * entry from it, so it must be assigned before that call, which doRequest does first.
     */
    private Map<String, MessageInfo> req;

    @Override
    public Void doRequest(Map<String, MessageInfo> req) {
        try {
            this.req = req;
            // Null or empty input skips all local work but still goes through the base request
            // handling.
            if (req == null || req.isEmpty()) return super.doRequest(req);
            MessageInfo sendInfo = req.get("sendMessage");
            int con = sendInfo.getContactType();
            // Only contact type 3 gets the local send and the simulated reply. Other types fall
            // straight through to super.doRequest.
            if (con == 3) {
                sendLocalOfficailMessage(sendInfo);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed so the base request handling below still runs.
            // One example is a missing "sendMessage" entry, which throws at getContactType.
            e.printStackTrace();
        }
        return super.doRequest(req);
    }

    private void sendLocalOfficailMessage(MessageInfo sendInfo) {
        OfficialAccountMsg officialMsg = Pb2DbBean.messageVmToOfficialDb(getUserId(), sendInfo);
        // Order is conversation, then last-message cache, then the database row, and finally the
        // delayed receipt is scheduled with the reply taken from the stored map.
        updateConversation(sendInfo, false);
        MTDtManager.getDefault().setLastMsg(sendInfo.getOfficialAccountId(), sendInfo, 3);
        officialMsgDb().addOrUpdate(officialMsg);
        LocalMessageReceipt(sendInfo,req.get("receiveMessage"));
    }

    /**
     * Schedules the fake delivery of req and the arrival of receive for 600 ms later. RxJava's
     * delay emits on its computation scheduler by default, so onNext runs off the calling thread.
     */
    private void LocalMessageReceipt(MessageInfo req, final MessageInfo receive) {
        //延时600毫秒后处理发送回执和收到的消息
        Observable observable = Observable.just(receive)
                .delay(600, TimeUnit.MILLISECONDS);
        Observer<MessageInfo> observer = new Observer<MessageInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            //改变发送状态，更新view
            @Override
            public void onNext(MessageInfo messageInfo) {
                // Marks the sent message as delivered (status 1) and publishes it through the
                // shared MTCoreData model for listeners on BizRxBus.
                req.setSendStatus(1);
                MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_OFFICIAL_MSG, req));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                MessageInfo messageInfo1 = req;
                if (messageInfo1 != null) {
                    messageInfo1.setSendStatus(1);
                    MTCoreData.getDefault().setMessageModel(new MessageModel(HandlerMsg.WHAT_UPDATE_OFFICIAL_MSG, req));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    int contactType = req.getContactType();
                    //3 官方号
                    if (contactType == 3) {
                        // paraseMsgToDb also refreshes the conversation and the last-message cache
                        // before the row is saved with status "1".
                        OfficialAccountMsg officialAccountMsg = paraseMsgToDb(req);
                        officialAccountMsg.setStatus("1");
                        officialMsgDb().addOrUpdate(officialAccountMsg);
                        logger.debug("Official_time:" + officialAccountMsg.getTimestamp() + ";Official_msg：" + officialAccountMsg.getMsg());
                        // The per-account last timestamp, stored under the 10102L key, is not
                        // advanced while a login is in progress.
                        if (!MTDtManager.getDefault().isInLogining()) {
                            lastTimestampDb().addOrUpdate(getUserId(), req.getOfficialAccountId(), 10102L,
                                    req.getTimestamp());
                        }
                        MTDtManager.getDefault().updateLastMsg(req.getOfficialAccountId(), req, 3);
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(req.getOfficialAccountId(), HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_OFFICIAL)));

                    }
                }

                // The reply is stamped with server time at the moment of delivery, replacing any
                // timestamp it already carried.
                receive.setTimestamp(getServerTimeStamp());
                OfficialAccountMsg officialMsg = Pb2DbBean.messageVmToOfficialDb(getUserId(), receive);
                officialMsg.setStatus("1");
                ConversationInfoModel conversation = updateConversation(receive, false);
                MTDtManager.getDefault().setLastMsg(receive.getOfficialAccountId(), receive, 3);
                MTCoreData.getDefault().setMessageModel(new MessageModel(receive, HandlerMsg.WHAT_RECEIVE_OFFICIAL_MSG, true));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                officialMsgDb().addOrUpdate(officialMsg);

                // Login state is read once here and used for the timestamp write at the end.
                boolean isInLogining = MTDtManager.getDefault().isInLogining();
                //会话窗口未打开且已登录时发送会话列表通知
                if (GeneralUtils.isNotNull(conversation) && !conversation.isWindowOpend() && MTDtManager.getDefault().getLoginStatus() > 0) {
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_CHATLIST_COUNT)));
                }

                if (!isInLogining) {
                    lastTimestampDb().addOrUpdate(getUserId(), officialMsg.getOfficialAccountId(), 10102L,
                            receive.getTimestamp());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        observable.subscribe(observer);

    }


    /**
     * Returns NTP-corrected time. If the NTP call throws, it falls back to the device clock.
     */
    public static long getServerTimeStamp() {
        long time;
        try {
            time = NTPTime.sendMsgNtpTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Converts the view model to an OfficialAccountMsg row without saving it. As a side effect it
     * updates the conversation and the last-message cache for the official account.
     */
    public OfficialAccountMsg paraseMsgToDb(MessageInfo message) {
        OfficialAccountMsg officialMsg = Pb2DbBean.messageVmToOfficialDb(getUserId(), message);
        updateConversation(message, false);
        MTDtManager.getDefault().setLastMsg(message.getOfficialAccountId(), message, 3);
        return officialMsg;
    }

}
