/*
 * Applies a full schedule list from the server to local storage for the signed-in user. Each
 * schedule is converted to a ScheduleInfo entity with its status as a numeric string, its remind
 * type mapped to a code string, and its start and end formatted as yyyy-MM-dd display dates.
 * Participants stored locally but absent from the new progress list are deleted first. Then the
 * schedule, its per-day show-date rows and its current participants are upserted. After every
 * schedule is handled, a fetch checkpoint timestamp is handed to CmdWorker to save.
 */
package com.zennoza.tm.tminner.android.processor.resp;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.LastTimestamp;
import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleShowDate;
import greendao.gen.ScheduleUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RspAllSchedulesProcessor extends AbstractProcessor {

    private final L logger = new L(getClass().getSimpleName());

    @Override
    public void onMessage(TMProtocol message) throws Throwable {

        try {
            Messages.SchedulesRsp schedulesRsp = Messages.SchedulesRsp.parseFrom(message.getBody());
            printReceived(message.getHead(), schedulesRsp);

            String userId = MTCoreData.getDefault().getUserid();
            List<Messages.ScheduleInfo> schedules = schedulesRsp.getScheduleInfosList();

            Map<Integer, String> annotationsMap = initializationData();

            // A null list ends processing without updating the fetch checkpoint.
            if (GeneralUtils.isNull(schedules)) {
                logger.error("schedules is null!!!!");
                return;
            }

            for (Messages.ScheduleInfo schedule : schedules) {

                ScheduleInfo scheduleInfo = Pb2DbBean.toScheduleDb(schedule);

                scheduleInfo.setStatus(schedule.getStatus().getNumber() + "");
                // Remind minutes map to a code string; for example, 15 becomes "3". A number
                // outside 0, 5, 10, 15, 30 and 60 gets null from the map, and null is set as the
                // remind type.
                scheduleInfo.setRemindType(annotationsMap.get(schedule.getRemindType().getNumber()));

                // The pattern keeps only the calendar day, which is the same day string
                // dealWithShowDate stores for a single-day schedule.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

                String showStartTime = sdf.format(scheduleInfo.getStartTime());
                String showEndTime = sdf.format(scheduleInfo.getEndTime());

                scheduleInfo.setShowStartTime(showStartTime);
                scheduleInfo.setShowEndTime(showEndTime);

                List<Messages.ScheduleProgress> scheduleProgressList = schedule.getProgressList();

                String svrId = scheduleInfo.getSvrId();

                List<ScheduleUserInfo> scheduleUserInfos = DBHelper.getDefault().getScheduleUserInfoService().getAllUserByScheduleId(MTCoreData.getDefault().getUserid(), scheduleInfo.getSvrId());

                // Pruning applies only when participants are already stored for this schedule. For
                // a new schedule, every progress entry is simply added by process.
                if (GeneralUtils.isNotNull(scheduleUserInfos) && scheduleUserInfos.size() > 0) {

                    List<String> chooseUserIds = getChooseUserIds(scheduleUserInfos);
                    List<String> newUserIds = getNewChooseUserIds(scheduleProgressList);

                    // Example: stored users a, b, c and new progress users b, c, d give only a to
                    // delete; d is added afterwards by process.
                    List<String> needDeleteUserIds = diffSelectUser(chooseUserIds, newUserIds);

                    if (GeneralUtils.isNotNull(needDeleteUserIds) && needDeleteUserIds.size() > 0) {

                        for (String userFrom : needDeleteUserIds) {

                            DBHelper.getDefault().getScheduleUserInfoService().deleteSchduleUserInfo(userId, svrId, userFrom);
                        }
                    }

                }

                process(scheduleInfo, scheduleProgressList);
            }

            // The checkpoint is set five seconds before the current NTP time. It is reached only
            // if every schedule was handled without an exception.
            updateFetchScheduleTimestamp(NTPTime.now() - 5000L);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }


    }

    /**
     * Saves the checkpoint as a LastTimestamp row for the current user under a fixed type value,
     * on CmdWorker. A failure there is only logged and leaves the schedules already stored in
     * place.
     */
    private void updateFetchScheduleTimestamp(final long lastCheckTimestamp) {
        CmdWorker.runnable(new Runnable() {
            @Override
            public void run() {
                try {
                    LastTimestamp lastTimestampEntity = new LastTimestamp();
                    lastTimestampEntity.setContactId(getUserId());
                    lastTimestampEntity.setTimestamp(lastCheckTimestamp);
                    lastTimestampEntity.setUserId(getUserId());
                    lastTimestampEntity.setType(10103L);
                    lastTimestampDb().addOrUpdate(lastTimestampEntity);
                } catch (Throwable e) {
                    e.printStackTrace();
                    logger.error(e);
                }

            }
        });
    }


    private List<String> getChooseUserIds(List<ScheduleUserInfo> scheduleUserInfos) {

        List<String> chooseUserIds = new ArrayList<>();

        for (ScheduleUserInfo scheduleUserInfo : scheduleUserInfos) {

            chooseUserIds.add(scheduleUserInfo.getFromUserid());
        }

        return chooseUserIds;
    }

    private List<String> getNewChooseUserIds(List<Messages.ScheduleProgress> newSchedulePeopleInfos) {

        List<String> newUserIds = new ArrayList<>();

        for (Messages.ScheduleProgress schedulePeopleInfo : newSchedulePeopleInfos) {
            newUserIds.add(schedulePeopleInfo.getUserId());
        }

        return newUserIds;
    }


    /**
     * Returns each stored ID that is missing from the new list, in stored order. When both lists
     * are null, the result is empty.
     */
    private List<String> diffSelectUser(List<String> chooseUserIds, List<String> newIds) {

        List<String> diffUserId = new ArrayList<>();

        if (GeneralUtils.isNull(newIds) && GeneralUtils.isNull(chooseUserIds)) {
            return diffUserId;
        } else {

            for (String chooseUser : chooseUserIds) {

                if (!newIds.contains(chooseUser)) {

                    diffUserId.add(chooseUser);
                }
            }

            return diffUserId;
        }

    }


    /**
     * Builds one ScheduleUserInfo per progress entry, with the done flag as its status, then saves
     * them together with the schedule. An empty progress list saves the schedule with no
     * participant rows.
     */
    private void process(ScheduleInfo scheduleinfo, List<Messages.ScheduleProgress> scheduleProgressList) {

        List<ScheduleUserInfo> scheduleInfoUser = new ArrayList<>();

        for (Messages.ScheduleProgress schedule : scheduleProgressList) {

            ScheduleUserInfo scheduleUserInfo = new ScheduleUserInfo();
            scheduleUserInfo.setFromUserid(schedule.getUserId());
            scheduleUserInfo.setStatus(schedule.getDone());
            scheduleUserInfo.setSvrId(scheduleinfo.getSvrId());
            scheduleUserInfo.setUserId(MTCoreData.getDefault().getUserid());

            scheduleInfoUser.add(scheduleUserInfo);

        }

        String userId = MTCoreData.getDefault().getUserid();

        saveDatabase(userId, scheduleinfo, scheduleInfoUser);

    }


    private void saveDatabase(String userId, ScheduleInfo scheduleInfo, List<ScheduleUserInfo> scheduleInfoUser) {

        DBHelper.getDefault().getScheduleInfoService().addOrUpdateSchdule(userId, scheduleInfo);

        int status = Integer.valueOf(scheduleInfo.getStatus());

        // Show-date rows are rebuilt only for status 0 or 1. The schedule's existing rows are
        // deleted first, so dates from an earlier, different range do not remain. Any other status
        // leaves the existing show-date rows as they are.
        if (status == 0 || status == 1) {
            DBHelper.getDefault().getScheduleShowDateService().deleteScheduleShowDateById(userId, scheduleInfo.getSvrId());

            dealWithShowDate(userId, scheduleInfo);
        }


        for (ScheduleUserInfo scheduleUserInfo : scheduleInfoUser) {
            DBHelper.getDefault().getScheduleUserInfoService().addOrUpdateSchduleUserInfo(userId, scheduleUserInfo);
        }



    }

    /**
     * Writes one show-date row per calendar day the schedule covers. When start and end fall on
     * the same day, it writes a single row with the start date. Otherwise it writes daysBetween
     * plus one rows; for example, a daysBetween of 2 gives offsets 0, 1 and 2 from the start time.
     */
    public void dealWithShowDate(String userId, ScheduleInfo scheduleInfo) {
        boolean isSameDay = TimeHelperUtil.getIsSameDay(scheduleInfo.getStartTime(), scheduleInfo.getEndTime());

        if (isSameDay == true) {
            ScheduleShowDate scheduleShowDate = new ScheduleShowDate();
            scheduleShowDate.setUserId(userId);
            scheduleShowDate.setSvrId(scheduleInfo.getSvrId());
            scheduleShowDate.setShowDate(scheduleInfo.getShowStartTime());

            DBHelper.getDefault().getScheduleShowDateService().addOrUpdateSchdule(userId, scheduleShowDate);

        } else {
            int intervalDay = TimeHelperUtil.daysBetween(scheduleInfo.getStartTime(), scheduleInfo.getEndTime());
            long startTime = scheduleInfo.getStartTime();

            for (int i = 0; i <= intervalDay; i++) {

                String addDay = TimeHelperUtil.addDay(startTime, i);

                ScheduleShowDate scheduleShowDate = new ScheduleShowDate();
                scheduleShowDate.setUserId(userId);
                scheduleShowDate.setSvrId(scheduleInfo.getSvrId());
                scheduleShowDate.setShowDate(addDay);

                DBHelper.getDefault().getScheduleShowDateService().addOrUpdateSchdule(userId, scheduleShowDate);
            }
        }
    }

    /**
     * Maps remind minutes 0, 5, 10, 15, 30 and 60 to the codes "0" through "5", in that order.
     */
    private Map<Integer, String> initializationData() {
        Map<Integer, String> nameMap = new HashMap<>();
        nameMap.put(0, "0");
        nameMap.put(5, "1");
        nameMap.put(10, "2");
        nameMap.put(15, "3");
        nameMap.put(30, "4");
        nameMap.put(60, "5");

        return nameMap;
    }

}
