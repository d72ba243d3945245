/*
 * Saves a single schedule from the server and its participants. The response is converted to a
 * ScheduleInfo with a status string, a mapped remind code and day-level start and end text. Stored
 * participants missing from the server's progress list are deleted, then the schedule, its
 * show-date rows and the participants are upserted. A success notice with the schedule id is
 * posted last, after all database writes.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleShowDate;
import greendao.gen.ScheduleUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class RspGetScheduleProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol p) throws Throwable {
        try {

            Messages.ScheduleRsp scheduleRsp = Messages.ScheduleRsp.parseFrom(p.getBody());
            printReceived(p.getHead(), scheduleRsp);
            String userId = MTCoreData.getDefault().getUserid();
            // Lookup table for remind codes, built fresh for each response.
            Map<Integer, String> map = initializationData();

            if (GeneralUtils.isNull(scheduleRsp.getScheduleInfo())) {
                logger.error("schedule is null!!!!");
                return;
            }
            ScheduleInfo scheduleInfo = Pb2DbBean.toScheduleDb(scheduleRsp.getScheduleInfo());
            scheduleInfo.setStatus(scheduleRsp.getScheduleInfo().getStatus().getNumber() + "");
            // The remind type number is translated through the table. For example, 15 is stored as
            // "3", and a number not in the table stores null.
            scheduleInfo.setRemindType(map.get(scheduleRsp.getScheduleInfo().getRemindType().getNumber()));

            // Start and end millis are formatted as yyyy-MM-dd in the default time zone. These
            // strings are used later as the show dates.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
            String showStartTime = sdf.format(scheduleInfo.getStartTime());
            String showEndTime = sdf.format(scheduleInfo.getEndTime());

            scheduleInfo.setShowStartTime(showStartTime);
            scheduleInfo.setShowEndTime(showEndTime);

            List<Messages.ScheduleProgress> progressList = scheduleRsp.getScheduleInfo().getProgressList();
            String scheduleId = scheduleInfo.getSvrId();

            List<ScheduleUserInfo> scheduleUserList = DBHelper.getDefault().getScheduleUserInfoService().getAllUserByScheduleId(MTCoreData.getDefault().getUserid(), scheduleInfo.getSvrId());
            // Stale participants are pruned only when the database already has some for this
            // schedule. On first receipt, nothing is deleted.
            if (GeneralUtils.isNotNull(scheduleUserList) && scheduleUserList.size() > 0) {
                List<String> dbList = getChooseUserIds(scheduleUserList);
                List<String> serviceList = getNewChooseUserIds(progressList);
                List<String> removeUserId = diffSelectUser(dbList, serviceList);
                if (GeneralUtils.isNotNull(removeUserId) && removeUserId.size() > 0) {
                    for (String uid : removeUserId) {
                        DBHelper.getDefault().getScheduleUserInfoService().deleteSchduleUserInfo(userId, scheduleId, uid);
                    }
                }
            }
            process(scheduleInfo, progressList);
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleId, HandlerMsg.WHAT_GET_SCHEDULE_REQ_SUCCESS)));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }


    /**
     * Collects the participant ids from stored rows, keeping their order and any duplicates.
     */
    private List<String> getChooseUserIds(List<ScheduleUserInfo> scheduleList) {
        List<String> userList = new ArrayList<>();
        for (ScheduleUserInfo info : scheduleList) {
            userList.add(info.getFromUserid());
        }
        return userList;
    }

    /**
     * Collects the participant ids from the server progress list, in list order.
     */
    private List<String> getNewChooseUserIds(List<Messages.ScheduleProgress> progressList) {
        List<String> userList = new ArrayList<>();
        for (Messages.ScheduleProgress info : progressList) {
            userList.add(info.getUserId());
        }
        return userList;
    }


    /**
     * Returns the ids present in the database list but absent from the server list. For example, a
     * database list of [a, b, c] and a server list of [a, c] gives [b]. An empty result means
     * nothing to delete.
     */
    private List<String> diffSelectUser(List<String> dbList, List<String> serviceList) {
        List<String> removeUserId = new ArrayList<>();
        if (GeneralUtils.isNull(serviceList) && GeneralUtils.isNull(dbList)) {
            return removeUserId;
        }
        for (String userId : dbList) {
            if (!serviceList.contains(userId)) {
                removeUserId.add(userId);
            }
        }

        return removeUserId;
    }


    /**
     * Builds one participant row per progress entry, using the done flag as the status and the
     * current user as owner. The rows are saved together with the schedule.
     */
    private void process(ScheduleInfo info, List<Messages.ScheduleProgress> progressList) {
        List<ScheduleUserInfo> userList = new ArrayList<>();
        for (Messages.ScheduleProgress progress : progressList) {
            ScheduleUserInfo userInfo = new ScheduleUserInfo();
            userInfo.setFromUserid(progress.getUserId());
            userInfo.setStatus(progress.getDone());
            userInfo.setSvrId(info.getSvrId());
            userInfo.setUserId(MTCoreData.getDefault().getUserid());
            userList.add(userInfo);
        }
        saveDatabase(MTCoreData.getDefault().getUserid(), info, userList);
    }


    private void saveDatabase(String userId, ScheduleInfo scheduleInfo, List<ScheduleUserInfo> scheduleUserList) {

        // The schedule is upserted before its show dates and participants are written.
        DBHelper.getDefault().getScheduleInfoService().addOrUpdateSchdule(userId, scheduleInfo);
        // The status is parsed back from the string set in onMessage. For status 0 or 1, existing
        // show dates are deleted and rebuilt; any other status leaves them untouched.
        int status = Integer.valueOf(scheduleInfo.getStatus());
        if (status == 0 || status == 1) {
            DBHelper.getDefault().getScheduleShowDateService().deleteScheduleShowDateById(userId, scheduleInfo.getSvrId());
            dealWithShowDate(userId, scheduleInfo);
        }
        for (ScheduleUserInfo scheduleUserInfo : scheduleUserList) {
            DBHelper.getDefault().getScheduleUserInfoService().addOrUpdateSchduleUserInfo(userId, scheduleUserInfo);
        }

    }

    /**
     * A same-day schedule gets one row using the formatted start date. Otherwise, one row is
     * written per day offset from 0 through the value of daysBetween, inclusive. If daysBetween
     * returns 2, rows for offsets 0, 1 and 2 are written.
     */
    public void dealWithShowDate(String userId, ScheduleInfo scheduleInfo) {
        boolean sameDay = TimeHelperUtil.getIsSameDay(scheduleInfo.getStartTime(), scheduleInfo.getEndTime());
        if (sameDay) {
            ScheduleShowDate date = new ScheduleShowDate();
            date.setUserId(userId);
            date.setSvrId(scheduleInfo.getSvrId());
            date.setShowDate(scheduleInfo.getShowStartTime());
            DBHelper.getDefault().getScheduleShowDateService().addOrUpdateSchdule(userId, date);
        } else {
            int showDataSize = TimeHelperUtil.daysBetween(scheduleInfo.getStartTime(), scheduleInfo.getEndTime());
            String waitDay;
            ScheduleShowDate date;
            long time = scheduleInfo.getStartTime();
            for (int i = 0; i <= showDataSize; i++) {
                waitDay = TimeHelperUtil.addDay(time, i);
                date = new ScheduleShowDate();
                date.setUserId(userId);
                date.setSvrId(scheduleInfo.getSvrId());
                date.setShowDate(waitDay);
                DBHelper.getDefault().getScheduleShowDateService().addOrUpdateSchdule(userId, date);
            }

        }
    }

    /**
     * Maps remind-type numbers to stored codes: 0, 5, 10, 15, 30 and 60 become "0" to "5" in that
     * order.
     */
    private Map<Integer, String> initializationData() {
        Map<Integer, String> map = new HashMap<>();
        map.put(0, "0");
        map.put(5, "1");
        map.put(10, "2");
        map.put(15, "3");
        map.put(30, "4");
        map.put(60, "5");
        return map;
    }

}
