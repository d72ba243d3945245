/*
 * Handles a notice that a file was added to a group. It converts the file info into a
 * GroupFileInfo row tagged with the current user and group id. The row is marked upload-complete
 * when the current user sent the file and not-downloaded otherwise, then saved, and a file-list
 * refresh event follows. Errors are only printed, and super.onMessage is not called.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.GroupFileInfo;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 文件增加通知
 */
public class NtyGroupFileAddProcessor extends AbstractMessageProcessor {

    private final L logger = new L(this.getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.GroupFileAddedNty groupFileAdded = Messages.GroupFileAddedNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), groupFileAdded);
            GroupFileInfo group;
            String groupId = groupFileAdded.getGroupId();
            String userId = getUserId();

            if (groupFileAdded.getGroupFileInfo() != null) {
                group = Pb2DbBean.toGroupFileDb(groupFileAdded.getGroupFileInfo());
                group.setUserId(userId);
                group.setGroupId(groupId);
                // Example: a file sent by the current user gets the UPLOAD_COMPLETE code as a
                // string; a file from anyone else starts at the NOT_DOWNLOAD code.
                if (group.getFromUserId().equals(userId)) {
                    group.setFileStatus(FileDowmloadCode.UPLOAD_COMPLETE.getCode() + "");
                } else {
                    group.setFileStatus(FileDowmloadCode.NOT_DOWNLOAD.getCode() + "");
                }

                //因为群组的群內文件是靠从数据库取的，所以改变到数据库同时UPDATE
                groupFileInfoDb().addOrUpdate(userId, groupId, group);
            }
            // Posted after the save, and also when the notice carries no file info.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_GROUPFILELIST)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
