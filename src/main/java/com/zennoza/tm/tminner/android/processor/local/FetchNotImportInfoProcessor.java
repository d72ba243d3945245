/*
 * Issues the batch of follow-up requests for the current user. Official-account menus and the
 * schedule tip are requested on the calling thread. Group files, schedules, the upload-file
 * refresh and the message fetch for each group and official account are queued on CmdWorker. The
 * message fetch records each requested id in SDKUtils, under type 1 for groups and type 3 for
 * official accounts, so an id that is already registered is not fetched twice. The ids it starts
 * are collected in a ConversationFetchList. If any fetch started, that list is registered with
 * AsynTimeoutChecker under KEY_FETCH for a later check; otherwise the login status is set to 2 at
 * once.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.SDKConfig;
import com.zennoza.tm.tminner.android.pojo.message.ConversationFetchList;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.android.processor.AsynContent;
import com.zennoza.tm.tminner.android.processor.AsynTimeoutChecker;
import com.zennoza.tm.tminner.android.processor.CmdWorker;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Group;
import greendao.gen.GroupDivide;
import greendao.gen.OfficialAccountInfo;

import java.util.List;

public class FetchNotImportInfoProcessor extends AbstractProcessor<Void, Void> {

    private final L logger = new L(getClass().getSimpleName());

    /**
     * Key under which the fetch monitor is stored in AsynTimeoutChecker; a second registration
     * with the same key refers to the same entry.
     */
    public static final String KEY_FETCH = "fetchMessage";

    /**
     * 二次提取信息的间隔时间
     */
    final int TIME_OUT_SECONDS = 30;

    /**
     * Order matters only for the synchronous part: menus and the schedule tip are sent before the
     * four async jobs are queued. The result comes from the base class.
     */
    @Override
    public Void doRequest(Void value) {
        // 公众号
        List<String> officialAccoutIds = DBHelper.getDefault().getOfficialAccountInfoService().getOfficialAccoutIds(getUserId());
        // One REQ_OFFICIAL_MENUS request is sent per stored official-account id; an empty list
        // sends none.
        for (String officialAccoutId : officialAccoutIds) {
            MTCmd.sendProcessor(MTCmd.REQ_OFFICIAL_MENUS).getProcessor().doRequest(officialAccoutId);
        }
        // The schedule-tip processor is given an empty string rather than a user id.
        MTCmd.sendProcessor(MTCmd.REQ_FETCH_MESSAGE_SCHEDULE_TIP).getProcessor().doRequest("");
        fetchInfoNotImport();
        requestGroupfile();

        // 获取课程表
        requestSchedule();
        requestUpdateUploadFile();
        return super.doRequest(value);
    }


    private void requestDeptInfo() {
        GroupDivide groupDivide = DBHelper.getDefault().getGroupDivideService().getDefaultGroupDivide(getUserId(), 4);
        if (groupDivide != null) {
            List<Group> groups = DBHelper.getDefault().getGroupService().getAllDeptGroupByGroupDivideId(getUserId(), groupDivide.getGroupDivideId());
            if (groups != null && groups.size() > 0) {
                for (Group group : groups) {
                    MTCmd.sendProcessor(MTCmd.REQ_GroupInfo).getProcessor().doRequest(group.getGroupId());
                    MTCmd.sendProcessor(MTCmd.REQ_GroUserInfoWithZeroTime).getProcessor().doRequest(group.getGroupId());
                }
            }
        }
    }

    // 放到异步线程
    public void requestGroupfile() {

        // Runs on a CmdWorker thread and sends one REQ_GROUP_FILES request per enabled group of
        // the user.
        CmdWorker.runnable(new Runnable() {
            public void run() {
                List<Group> groups = DBHelper.getDefault().getGroupService().getEnableAll(getUserId());
                for (Group group : groups) {
                    MTCmd.sendProcessor(MTCmd.REQ_GROUP_FILES).getProcessor().doRequest(group.getGroupId());
                }
            }
        });
    }


    // 放到异步线程
    public void requestSchedule() {

        // Queued separately, so the schedule request does not wait for the group-file loop.
        CmdWorker.runnable(new Runnable() {
            public void run() {
                MTCmd.sendProcessor(MTCmd.REQ_SCHEDULES).getProcessor().doRequest(getUserId());
            }
        });
    }


    // 放到异步线程
    public void requestUpdateUploadFile() {

        // Asks the local upload-file processor to refresh for this user on a worker thread.
        CmdWorker.runnable(new Runnable() {
            public void run() {
                MTCmd.sendProcessor(MTCmd.LOCAL_REFRESH_UPLOAD_FILE).getProcessor().doRequest(getUserId());
            }
        });
    }


    private void fetchInfoNotImport() {

        CmdWorker.runnable(new Runnable() {
            public void run() {
                List<Group> enableAll = DBHelper.getDefault().getGroupService().getEnableAll(getUserId());

                logger.debug("fetchInfoNotImport for  list_group  size:" + enableAll.size());

                // All four flags start as finished, so if no fetch is started below, the final
                // check takes the branch that sets the login status directly. The friend flag is
                // never cleared in this method.
                ConversationFetchList conversationFetchList = new ConversationFetchList();
                conversationFetchList.setFriendFinished(true);
                conversationFetchList.setGroupFinished(true);
                conversationFetchList.setOfficialFinished(true);
                conversationFetchList.setSecondTry(true);
                SDKConfig sdkConfig = MTDtManager.getDefault().getSdkConfig();
                if (sdkConfig.isStartGroupModule) {
                    if (GeneralUtils.isNotNull(enableAll) && enableAll.size() > 0) {
                        for (Group g : enableAll) {
                            String gid = g.getGroupId();
                            // Group member info is requested for every enabled group, even when
                            // the message fetch for that group is skipped.
                            MTCmd.sendProcessor(MTCmd.REQ_GroupUserInfo).getProcessor().doRequest(gid);
                            logger.debug("fetchInfoNotImport for  groupid:" + gid);
                            // Example: enabled groups A and B, with A already registered under
                            // type 1. Only B gets REQ_FETCHMESSAGES, B is registered and started,
                            // and the group flag becomes false.
                            if (!SDKUtils.containReqId(gid, 1)) {
                                MTCmd.sendProcessor(MTCmd.REQ_FETCHMESSAGES).getProcessor().doRequest(gid);
                                //放入请求队列
                                SDKUtils.putReqId(gid, 1);
                                conversationFetchList.startGroupFetch(gid);
                                conversationFetchList.setGroupFinished(false);
                            }
                        }
                    }
                }

                if (sdkConfig.isStartOfficialModule) {
                    List<OfficialAccountInfo> allOfficialAccountInfos = MTCoreData.getDefault().getAllOfficialAccountInfos(getUserId());
                    if (GeneralUtils.isNotNull(allOfficialAccountInfos) && allOfficialAccountInfos.size() > 0) {
                        for (OfficialAccountInfo ofAccountInfo : allOfficialAccountInfos) {
                            // Null entries in the official-account list are skipped.
                            if (!GeneralUtils.isNotNull(ofAccountInfo)) continue;
                            String officialAccountId = ofAccountInfo.getOfficialAccountId();
                            logger.debug("fetchInfoNotImport for  officialId:" + officialAccountId);
                            // Type 3 is the registry slot for official accounts. Official ids are
                            // recorded through startGroupFetch as well, so the monitor sees one
                            // combined list.
                            if (!SDKUtils.containReqId(officialAccountId, 3)) {
                                //拉取公众号最新消息
                                MTCmd.sendProcessor(MTCmd.REQ_FETCH_OFFICIAL_ACCOUNT).getProcessor().doRequest(officialAccountId);
                                SDKUtils.putReqId(officialAccountId, 3);
                                conversationFetchList.startGroupFetch(officialAccountId);
                                conversationFetchList.setOfficialFinished(false);
                            }
                        }

                    }
                }
                // A monitor is scheduled as soon as any flag is false, meaning at least one group
                // or official fetch was started in this run.
                if (!(conversationFetchList.isFriendFinished() && conversationFetchList.isGroupFinished() && conversationFetchList.getOfficialFinished())) {
                    logger.debug("start secondary fetch leave message");
                    // TIME_OUT_SECONDS is passed for both timing arguments, and the fetch list is
                    // attached so the LOCAL_FETCHMESSAGEMONITOR command can inspect which fetches
                    // are still open.
                    AsynContent asynContent = new AsynContent(MTCmd.LOCAL_FETCHMESSAGEMONITOR.getValue(), TIME_OUT_SECONDS,
                            TIME_OUT_SECONDS, 1, conversationFetchList);
                    AsynTimeoutChecker.getDefault().addAsynContent(KEY_FETCH, asynContent);
                } else {
                    // Nothing new was requested, so the login status moves to 2 without a monitor.
                    MTDtManager.getDefault().setLoginStatus(2);
                }
            }
        });
    }
}
