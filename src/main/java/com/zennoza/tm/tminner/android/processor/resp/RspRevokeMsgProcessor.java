/*
 * Applies the server's answer to the user's own revoke request. On result code 1 it finds the
 * message by its server message id in the table chosen by the response type (1 group, 0 person, 3
 * official account) and marks it SELF_REVOKE_MESSAGE. For group and person messages it also
 * refreshes the last-message row and cache and posts a view-model notice. It then posts revoke
 * success; any other code posts only revoke failure. There is no try/catch, so parse or database
 * errors propagate out of onMessage.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupMessageDB;
import greendao.gen.LastPersonMessage;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.PersonMessage;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 服务器撤销消息响应
 */
public class RspRevokeMsgProcessor extends AbstractMessageProcessor {

    @Override
    public void onMessage(TMProtocol msg) throws Throwable {
        Messages.RevokeMessageRsp rsp = Messages.RevokeMessageRsp.parseFrom(msg.getBody());
        printReceived(msg.getHead(), rsp);
        //移除超时check机制
        AsynTimeoutChecker.getDefault().removeContent("ReqRevokeMessageProcessor");
        // The timeout entry is already removed at this point, so it is cleared for both outcomes.
        // Only code 1 counts as success.
        if (rsp.getCode().getNumber() == 1) {
            //服务器返回
            int type = rsp.getType().getNumber();
            // Despite the variable name, this is the server message id, used with the current user
            // id as the lookup key in each table.
            String timeStamp = rsp.getSvrMsgId();
            // A type other than 1, 0 or 3 changes nothing locally but still reaches the success
            // notice below, as does a message not found locally.
            if (type == 1) {
                //群聊
                GroupMessageDB groupMessageDB = DBHelper.getDefault().getGroupMessageServic().findMessage(getUserId(), timeStamp);
                if (GeneralUtils.isNotNull(groupMessageDB)) {
                    //判断msgMeta是否为空
                    if (GeneralUtils.isNotNullOrEmpty(groupMessageDB.getMsgMeta())) {
                        // The stored meta is JSON. It is parsed, stamped with the current user as
                        // revoker and written back, but only when meta text is present.
                        MessageMeta meta = JSONObject.parseObject(groupMessageDB.getMsgMeta(), MessageMeta.class);
                        meta.getCustomMeta().setRevokeUserId(MTCoreData.getDefault().getUserid());
                        groupMessageDB.setMsgMeta(JSON.toJSONString(meta));
                    }
                    groupMessageDB.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value());
                    DBHelper.getDefault().getGroupMessageServic().addOrUpdateSend(groupMessageDB);
                    // The last-message row is rebuilt from the updated record, so the conversation
                    // list holds the revoked state instead of the old content.
                    lastGroupMessageDb().addOrUpdate(SDKUtils.copyFromGroupMessage(groupMessageDB));
                    MessageInfo tmpViewModel = Pb2DbBean.groupDBToMesssageVM(groupMessageDB);
                    MTDtManager.getDefault().setLastMsg(groupMessageDB.getGroupId(), tmpViewModel, 1);
                    // The model is stored in MTCoreData first and the same instance is read back
                    // for the notice, so listeners and later readers see one object.
                    MTCoreData.getDefault().setMessageModel(new MessageModel(tmpViewModel, 100 + 4, true));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));
                    // Audio messages get an extra WHAT_NOTIFY_REVOKE_MSG notice carrying the
                    // server message id.
                    if (tmpViewModel.getMsgMeta().isAudio()) {
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(tmpViewModel.getSvrMsgId(), HandlerMsg.WHAT_NOTIFY_REVOKE_MSG)));
                    }
                }
            } else if (type == 0) {
                //人及公众号信息
                PersonMessage personMessage = DBHelper.getDefault().getPersonMessagService().findMessage(getUserId(), timeStamp);
                if (GeneralUtils.isNotNull(personMessage)) {
                    personMessage.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value());
                    DBHelper.getDefault().getPersonMessagService().addOrUpdateSend(personMessage);
                    LastPersonMessage lastMessage = SDKUtils.copyFromPersonMessage(personMessage);
                    lastPersonMessageDb().addOrUpdate(lastMessage);
                    MessageInfo tmpViewModel = Pb2DbBean.friendDBToMesssageVM(personMessage);
                    // The person branch keys the last-message cache by the recipient's user id
                    // with flag 0, where the group branch uses the group id with flag 1.
                    MTDtManager.getDefault().setLastMsg(personMessage.getToUserId(), tmpViewModel, 0);
                    MTCoreData.getDefault().setMessageModel(new MessageModel(tmpViewModel, 100 + 4, true));
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, MTCoreData.getDefault().getMessageModel()));


                    // Audio gets the same extra notice as in the group branch. For a file message,
                    // the current user's file record is deleted by the first multimedia entry's
                    // file id and the server message id.
                    if (tmpViewModel.getMsgMeta().isAudio()) {

                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(tmpViewModel.getSvrMsgId(), HandlerMsg.WHAT_NOTIFY_REVOKE_MSG)));

                    } else if (tmpViewModel.getMsgMeta().isFile()) {
                        //文件名
                        DBHelper.getDefault().getFilesService().deleteOne(MTCoreData.getDefault().getUserid(), tmpViewModel.getMsgMeta().getCustomMeta().getMultiMedias().get(0).getFileId(), tmpViewModel.getSvrMsgId());
                    }
                }
            } else if (type == 3) {
                //公众号信息
                OfficialAccountMsg officialAccountMsg = DBHelper.getDefault().getOfficialAccountMsgService().findMessage(getUserId(), timeStamp);
                if (GeneralUtils.isNotNull(officialAccountMsg)) {
                    // Official account records store the type as a string. This branch only saves
                    // the record and posts no view-model notice.
                    officialAccountMsg.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value() + "");
                    DBHelper.getDefault().getOfficialAccountMsgService().addOrUpdate(officialAccountMsg);
                }
            }
            // 撤回成功
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_REVOKE_SUCCESS)));
        } else {
            // 撤回失败
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_REVOKE_FAIL)));
        }

    }


}
