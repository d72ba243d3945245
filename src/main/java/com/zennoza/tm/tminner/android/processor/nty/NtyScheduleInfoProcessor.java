/*
 * Applies a schedule create-or-update notification to the local database and announces it on the
 * event bus. onMessage parses the message and converts the schedule with Pb2DbBean. It fills in
 * the status, the remind code and day-formatted show dates, then deletes stored participants that
 * the new progress list no longer contains. process turns the progress list into participant rows,
 * and saveDatabase writes the schedule, rebuilds its show-date rows through dealWithShowDate and
 * upserts the participants. Afterwards success events are posted and, outside login, the creation
 * time is recorded and a refresh is requested.
 */
package com.zennoza.tm.tminner.android.processor.nty;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.resp.AbstractMessageProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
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

/**
 * 描述：创建/更新日程 ;
 */
public class NtyScheduleInfoProcessor extends AbstractMessageProcessor {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Any Exception below is logged and swallowed, so writes already made stay in place and the
     * remaining steps are skipped. The participant cleanup must run before process(), because it
     * compares the rows stored before this message with the new list.
     */
    @Override
    public void onMessage(TMProtocol request) throws Throwable {
        try {

            // The pending timeout entry is dropped before parsing, so it is cleared even when the
            // body fails to parse or the schedule check returns early.
            AsynTimeoutChecker.getDefault().removeContent("CreateScheduleReq");

            Messages.ScheduleInfoNty scheduleInfoNty = Messages.ScheduleInfoNty.parseFrom(request.getBody());
            printReceived(request.getHead(), scheduleInfoNty);

            String userId = MTCoreData.getDefault().getUserid();
            Map<Integer,String> remindTypes= initializationData();
            // Without a schedule nothing is written or posted.
            if (GeneralUtils.isNull(scheduleInfoNty.getScheduleInfo())){
                logger.error("schedule is null!!!!");
                return;
            }
            ScheduleInfo dbSchedule = Pb2DbBean.toScheduleDb(scheduleInfoNty.getScheduleInfo());

            //日程状态
            dbSchedule.setStatus("" + scheduleInfoNty.getScheduleInfo().getStatus().getNumber());

            //期望提醒时间
            dbSchedule.setRemindType(remindTypes.get(scheduleInfoNty.getScheduleInfo().getRemindType().getNumber()));

            //处理显示用的开始结束时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // Both times are formatted as year-month-day strings in the device time zone;
            // dealWithShowDate reuses showStartTime for one-day schedules.
            String showStartTime = sdf.format(dbSchedule.getStartTime());
            String showEndTime = sdf.format(dbSchedule.getEndTime());
            dbSchedule.setShowStartTime(showStartTime);
            dbSchedule.setShowEndTime(showEndTime);

            //新的被指定的人
            List<Messages.ScheduleProgress> targetUserList = scheduleInfoNty.getScheduleInfo().getProgressList();

            String scheduleServerId = dbSchedule.getSvrId();

            //原来老的被指定的人,做多退少补
            List<ScheduleUserInfo> oldUser = DBHelper.getDefault().getScheduleUserInfoService().getAllUserByScheduleId(MTCoreData.getDefault().getUserid(), dbSchedule.getSvrId());
            // The diff runs only when participant rows already exist for this schedule.
            // Participants present in both lists are not deleted; addOrUpdateSchduleUserInfo
            // overwrites them later.
            if (GeneralUtils.isNotNull(oldUser)) {
                if (oldUser.size() > 0) {
                    List<String> oldUserIds = getChooseUserIds(oldUser);
                    List<String> newUserIds = getNewChooseUserIds(targetUserList);
                    // For example, stored participants a, b, c and a new list of b, d give back a
                    // and c, which are deleted here; d is added by process().
                    List<String> backUserIds = diffSelectUser(oldUserIds, newUserIds);
                    if (GeneralUtils.isNotNull(backUserIds)) {
                        if (backUserIds.size() > 0) {
                            for (String backUserId : backUserIds) {
                                DBHelper.getDefault().getScheduleUserInfoService().deleteSchduleUserInfo(userId, scheduleServerId, backUserId);
                            }
                        }
                    }

                }
            }
            // Saving happens before any event is posted, so listeners reading the database find
            // the new schedule and participants.
            process(dbSchedule, targetUserList);
            Messages.Equipment equipment = scheduleInfoNty.getEquipment();
            String scheduleCreator = scheduleInfoNty.getScheduleInfo().getCreator();
            // Equipment number 4 together with the current user as creator posts both the create
            // and update success events; every other case posts only the notification event with
            // the schedule's server id.
            if (equipment.getNumber() == 4 && scheduleCreator.equals(userId)) {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_CREATE_SCHEDULE_SUCCESS)));
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_UPDATE_SCHEDULE_SUCCESS)));
            } else {
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(scheduleServerId, HandlerMsg.WHAT_UPDATE_SCHEDULE_SUCCESS_NTY)));
            }

            // During login the timestamp write and refresh event are skipped; the schedule rows
            // above are still saved.
            boolean isInLogining = MTDtManager.getDefault().isInLogining();
            logger.debug("isInLogining :" + isInLogining);
            if (!isInLogining) {
                // Stores the schedule's creation time under key 10103 for the current user.
                lastTimestampDb().addOrUpdate(getUserId(), getUserId(), 10103L, dbSchedule.getCreateTime().longValue());
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_SCHEDULE_REFRESH)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

    /**
     * 从用户结构中抽取出用户id
     *
     * @param users 用户数据库结构
     * @return 用户的id列表
     */
    private List<String> getChooseUserIds(List<ScheduleUserInfo> users) {
        List<String> userIds = new ArrayList<String>();
        for (ScheduleUserInfo userInfo : users) {
            userIds.add(userInfo.getFromUserid());
        }
        return userIds;
    }

    /**
     * 从日程进度结构中抽取出用户id
     *
     * @param users 日程进度结构
     * @return 用户的id列表
     */
    private List<String> getNewChooseUserIds(List<Messages.ScheduleProgress> users) {
        List<String> userIds = new ArrayList<String>();
        for (Messages.ScheduleProgress userInfo : users) {
            userIds.add(userInfo.getUserId());
        }
        return userIds;
    }


    /**
     * 新老人员之间的差集
     *
     * @param oldSelectUsers 老的被指定的用户
     * @param newSelectUsers 新的被指定的用户
     * @return 差集列表
     */
    private List<String> diffSelectUser(List<String> oldSelectUsers, List<String> newSelectUsers) {
        // Keeps old-list order; ids found only in the new list are ignored, since process() adds
        // them.
        List<String> backIds = new ArrayList<String>();
        if (GeneralUtils.isNull(newSelectUsers) && GeneralUtils.isNull(oldSelectUsers)) {
            return backIds;
        }
        for (String id : oldSelectUsers) {
            if (!newSelectUsers.contains(id)) {
                backIds.add(id);
            }
        }

        return backIds;

    }


    /**
     * 处理被指派的数据,持久化数据库
     *
     * @param dbSchedule 日程结构
     * @param users      被指派的用户
     */
    private void process(ScheduleInfo dbSchedule, List<Messages.ScheduleProgress> users) {
        // Each row gets the participant id, the entry's done flag as status, the schedule server
        // id, and the current account as owner.
        List<ScheduleUserInfo> targetUsers = new ArrayList<ScheduleUserInfo>();
        for (Messages.ScheduleProgress pbUser : users) {
            ScheduleUserInfo dbUser = new ScheduleUserInfo();
            dbUser.setFromUserid(pbUser.getUserId());
            dbUser.setStatus(pbUser.getDone());
            dbUser.setSvrId(dbSchedule.getSvrId());  //svrId:日程服务器id
            dbUser.setUserId(MTCoreData.getDefault().getUserid());
            targetUsers.add(dbUser);
        }
        //save schedule info and show info ;
        saveDatabase(MTCoreData.getDefault().getUserid(), dbSchedule, targetUsers);
    }

    /**
     * 保存数据库
     *
     * @param userId  当前用户ID
     * @param dbSchedule 日程
     * @param users      被指派的用户
     */
    private void saveDatabase(String userId, ScheduleInfo dbSchedule, List<ScheduleUserInfo> users) {
        //日程
        DBHelper.getDefault().getScheduleInfoService().addOrUpdateSchdule(userId, dbSchedule);

        //新建或修改的日程：重建显示日期
        int status = Integer.valueOf(dbSchedule.getStatus());
        // The status string came from an enum number in onMessage, so it parses. Show dates are
        // deleted and rebuilt only for status 0 or 1; other statuses keep the existing rows.
        // Deleting first stops stale days remaining when a schedule gets shorter.
        if (status == 0 || status == 1 ) {
            DBHelper.getDefault().getScheduleShowDateService().deleteScheduleShowDateById(userId, dbSchedule.getSvrId());
            dealWithShowDate(userId, dbSchedule);
        }

        //日程参与者
        for (ScheduleUserInfo user : users) {
            // Removed participants were already deleted in onMessage, so only current ones are
            // upserted here.
            DBHelper.getDefault().getScheduleUserInfoService().addOrUpdateSchduleUserInfo(userId, user);
        }
    }

    /**
     * 描述：处理日程的显示时间
     */
    public void dealWithShowDate(String userId, ScheduleInfo schedule) {
        // One row per calendar day the schedule covers, each keyed by user id and server id; a
        // one-day schedule gets a single row.
        if (TimeHelperUtil.getIsSameDay(schedule.getStartTime(),schedule.getEndTime())) {
            ScheduleShowDate scheduleShowDate = new ScheduleShowDate();
            scheduleShowDate.setUserId(userId);
            scheduleShowDate.setSvrId(schedule.getSvrId());
            scheduleShowDate.setShowDate(schedule.getShowStartTime());
            DBHelper.getDefault().getScheduleShowDateService().addOrUpdateSchdule(userId, scheduleShowDate);
        } else {
            int days = TimeHelperUtil.daysBetween(schedule.getStartTime(),schedule.getEndTime());
            long startTime = schedule.getStartTime();
            // The loop includes both ends: if daysBetween returns 2, rows for offsets 0, 1 and 2
            // are written, three in all.
            for (int i = 0; i <= days; i++) {
                String addDay = TimeHelperUtil.addDay(startTime, i);
                ScheduleShowDate scheduleShowDate = new ScheduleShowDate();
                scheduleShowDate.setUserId(userId);
                scheduleShowDate.setSvrId(schedule.getSvrId());
                scheduleShowDate.setShowDate(addDay);
                DBHelper.getDefault().getScheduleShowDateService().addOrUpdateSchdule(userId, scheduleShowDate);
            }
        }
    }

    /**
     * Keys are the remind enum numbers, values the stored codes; for example 15 yields "3". A
     * number that is not a key gives null, and that null becomes the remind type.
     */
    private Map<Integer,String> initializationData(){
        Map<Integer,String > remindTypes = new HashMap<Integer,String>();
        remindTypes.put(0,"0");//不提醒
        remindTypes.put(5,"1");//5分钟
        remindTypes.put(10,"2");//10分钟
        remindTypes.put(15,"3");//15分钟
        remindTypes.put(30,"4");//30分钟
        remindTypes.put(60,"5");//1小时
        return remindTypes;
    }
}
