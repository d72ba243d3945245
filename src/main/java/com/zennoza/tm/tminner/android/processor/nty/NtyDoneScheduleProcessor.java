/*
 * Handles a notice that a schedule was marked done. It applies the same duplicate guard as the
 * cancel handler, keyed by "DoneScheduleReqCheckid": a notice whose client sequence id equals the
 * stored one is dropped. Otherwise any pending "DoneScheduleReqCheck" timeout entry is removed and
 * the new id is stored. The schedule user record is then marked completed through CmdWorker, and
 * WHAT_DONE_SCHEDULE_SUCCESS is posted only when the current user is the schedule's user and the
 * equipment number is 4. Errors are caught and logged, and super.onMessage runs unless the
 * duplicate return was taken.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.SharepreferenceUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Schedule completion notification
 */
public class NtyDoneScheduleProcessor extends AbstractMessageProcessor {
    private final L logger = new L(this.getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.DoneScheduleNty doneScheduleNty = Messages.DoneScheduleNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), doneScheduleNty);

            int checkId = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "DoneScheduleReqCheckid");
            // Returning here skips both the database update and super.onMessage.
            if (checkId == tMProtocol.getHead().getCliSeqId())
                return;

            if (GeneralUtils.isNotNull(AsynTimeoutChecker.getDefault().findContent("DoneScheduleReqCheck")))
                AsynTimeoutChecker.getDefault().removeContent("DoneScheduleReqCheck");

            // Recorded before processing, so a repeat of this id is dropped even if the update
            // below fails.
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "DoneScheduleReqCheckid", tMProtocol.getHead().getCliSeqId());

            String myId = MTCoreData.getDefault().getUserid(),
                    scheduleId = doneScheduleNty.getId(),
                    creatUserId = doneScheduleNty.getUserId();
            Messages.Equipment type = doneScheduleNty.getEquipment();
            // The notice's user id is passed as the done user, and completed is always true from
            // this handler.
            processData (myId, scheduleId, creatUserId, true);
            // Example: a notice naming another user, or equipment other than 4, posts nothing;
            // only the database update takes place.
            if (myId.equals(creatUserId) && type.getNumber() == 4){
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleId, HandlerMsg.WHAT_DONE_SCHEDULE_SUCCESS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        super.onMessage(tMProtocol);
    }


    /**
     * @param userId 操作的用户
     * @param scheduleId 日程id
     */
    private void processData (final String userId, final String scheduleId, final String doneUserId, final boolean completed) {
        // All four values are passed unchanged to updateScheduleUserInfo inside a Runnable handed
        // to CmdWorker.
        CmdWorker.runnable(() -> DBHelper.getDefault().getScheduleUserInfoService().updateScheduleUserInfo(userId, scheduleId, doneUserId, completed));
    }
}
