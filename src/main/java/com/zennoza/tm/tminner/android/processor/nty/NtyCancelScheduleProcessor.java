/*
 * Handles a notice that a schedule was canceled. It parses the protobuf body and drops the notice
 * if its client sequence id equals the one stored from the last handled cancel notice. Otherwise
 * it clears any pending cancel-request timeout entry and records the new sequence id. It then
 * hands the local database change to CmdWorker and posts bus events, where the choice of success
 * event depends on the schedule's user and the equipment number. Errors are caught and logged, and
 * super.onMessage runs afterwards unless the duplicate return was taken.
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
 * Schedule canceled notification
 */
public class NtyCancelScheduleProcessor extends AbstractMessageProcessor {
    private final L logger = new L(this.getClass().getSimpleName());
    @Override
    public void onMessage(TMProtocol tMProtocol) throws Throwable {
        try {
            Messages.ScheduleCanceledNty scheduleCanceledNty = Messages.ScheduleCanceledNty.parseFrom(tMProtocol.getBody());
            printReceived(tMProtocol.getHead(), scheduleCanceledNty);

            //反重复处理
            int checkId = SharepreferenceUtil.getInt(MTSDKCore.getDefault().getAppContext(), "CancelScheduleReqCheckid");
            // A matching sequence id means this notice was already handled, so the method returns
            // before any database work or events; this early return also skips super.onMessage.
            if (checkId == tMProtocol.getHead().getCliSeqId())
                return;

            // The timeout entry is removed only when one is present, so a notice that no local
            // request is waiting on passes through unchanged.
            if (GeneralUtils.isNotNull(AsynTimeoutChecker.getDefault().findContent("CancelScheduleReqCheck")))
                AsynTimeoutChecker.getDefault().removeContent("CancelScheduleReqCheck");

            // The id is stored before the data is processed, so a later notice with the same id is
            // dropped even if a step below throws.
            SharepreferenceUtil.putInt(MTSDKCore.getDefault().getAppContext(), "CancelScheduleReqCheckid", tMProtocol.getHead().getCliSeqId());
            String id = MTCoreData.getDefault().getUserid(),
                    scheduleid = scheduleCanceledNty.getId(),
                    creatUserId = scheduleCanceledNty.getUserId();
            Messages.Equipment type = scheduleCanceledNty.getEquipment();
            // The change value is passed as the string "3"; the update runs inside a Runnable
            // handed to CmdWorker, so its timing relative to the events below depends on
            // CmdWorker.
            processData(id, scheduleid, String.valueOf(3));
            // Both conditions must hold. Example: equipment number 4 with the current user as the
            // schedule's user posts WHAT_CANCEl_SCHEDULE_SUCCESS; equipment 4 from another user,
            // or any other equipment, posts WHAT_CANCEl_SCHEDULE_SUCCESS_NTY.
            if (type.getNumber() == 4 && creatUserId.equals(id))
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleid, HandlerMsg.WHAT_CANCEl_SCHEDULE_SUCCESS)));
            else
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleid, HandlerMsg.WHAT_CANCEl_SCHEDULE_SUCCESS_NTY)));

            // The list refresh is posted after either success event.
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SCHEDULE_REFRESH)));

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        // Reached after normal handling and after a caught error alike.
        super.onMessage(tMProtocol);
    }

    /**
     * Update data
     */
    private void processData (final String userId, final String scheduleId, final String ChangeValue) {
        // Both steps run in this order inside one Runnable: first the schedule row is updated for
        // the user, then that schedule's show-date entries are deleted.
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                DBHelper.getDefault().getScheduleInfoService().UpdateSchedule(userId, scheduleId, ChangeValue);
                DBHelper.getDefault().getScheduleShowDateService().deleteScheduleShowDateById(userId, scheduleId);
            }
        });
    }
}
