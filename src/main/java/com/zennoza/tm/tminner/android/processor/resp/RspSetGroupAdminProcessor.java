/*
 * Handles the result of granting or removing group admin rights. It writes the new user type for
 * the listed members into the group table under the current user and always posts a group-info
 * update. It adds one notice when the current user is among those members, and a success notice
 * when the reply answers a request this client sent. Parse errors are not caught here.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 设置用户为管理员响应
 */
public class RspSetGroupAdminProcessor extends AbstractMessageProcessor {


    @Override
    public void onMessage(TMProtocol msg) throws Throwable {


        Messages.SetGroupAdminRsp rsp = Messages.SetGroupAdminRsp.parseFrom(msg.getBody());
        printReceived(msg.getHead(), rsp);

        //如果被授予管理员的账号包括了自己 广播
        List<String> userids = rsp.getUserIdsList();

        String userId = MTCoreData.getDefault().getUserid();

        //更新数据库
        Messages.UserType userType = rsp.getEnable() == Messages.Enable.ENABLE ? Messages.UserType.ADMIN : Messages.UserType.NORMAL;
        // ENABLE maps to ADMIN and any other value to NORMAL. The same type is applied to every
        // listed user id.
        groupDb().updateGroupUserUserType(userId, rsp.getGroupId(), rsp.getUserIdsList(), userType);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_UPDATE_GROUP_INFO)));
        if (GeneralUtils.isNotNull(userids) && userids.contains(userId)) {
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_RESET_GROUP_ADMIN)));
        }

        // 本端发起的设置请求
        if (SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "SetGroupAdminReqCliId") == msg.getHead().getCliSeqId()) {
            // A reply counts as this client's own request only when its client sequence id equals
            // the one saved under "SetGroupAdminReqCliId". For example, saved 17 with reply 17
            // posts success, while reply 18 does not.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(rsp.getGroupId(), HandlerMsg.WHAT_ADD_GROUP_ADMIN_SUCCESS)));
        }
    }
}
