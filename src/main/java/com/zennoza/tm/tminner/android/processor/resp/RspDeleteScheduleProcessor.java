/*
 * Processes the server's reply to deleting a schedule. It parses the body, cancels the pending
 * "deleteScheduleReqCheck" timeout entry, and branches on the numeric result. On success it marks
 * the schedule with the delete type, removes its show dates and posts a refresh. Replies whose
 * equipment number is 4 also get an operation-specific success or failure notice.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.pojo.ScheduleTypeEnum;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspDeleteScheduleProcessor extends AbstractProcessor {

    @Override
    public void onMessage(TMProtocol message) throws Throwable {
        Messages.DeleteScheduleRsp set = Messages.DeleteScheduleRsp.parseFrom(message.getBody());
        printReceived(message.getHead(), set);
        // The timeout entry is cancelled before the result is checked, so it is cleared for
        // success, failure and any other result.
        AsynTimeoutChecker.getDefault().removeContent("deleteScheduleReqCheck");
        String scheduleId = set.getId();
        Messages.Equipment equipment = set.getEquipment();
        int value = set.getResult().getNumber();
        // A result of 0 is handled as success and 1 as failure. Any other value does nothing
        // beyond cancelling the timeout.
        if (value == 0) {
            processData(scheduleId, String.valueOf(ScheduleTypeEnum.TypeDelete.value()));
            // The operation notice carrying the schedule id is posted only for equipment number 4.
            // The refresh below is posted for every success.
            if (equipment.getNumber() == 4) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleId, HandlerMsg.WHAT_DELETE_SCHEDULE_OPERATE_SUCCESS)));
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SCHEDULE_REFRESH)));
        } else if (value == 1) {
            if (equipment.getNumber() == 4) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleId, HandlerMsg.WHAT_DELETE_SCHEDULE_OPERAE_FAIL)));
            }
        }
    }

    private void processData(String scheduleId, String type) {
        // The schedule row is kept and updated with the delete type rather than removed. Its
        // show-date rows are deleted outright.
        DBHelper.getDefault().getScheduleInfoService().UpdateSchedule(MTCoreData.getDefault().getUserid(), scheduleId, type);
        DBHelper.getDefault().getScheduleShowDateService().deleteScheduleShowDateById(MTCoreData.getDefault().getUserid(), scheduleId);
    }
}
