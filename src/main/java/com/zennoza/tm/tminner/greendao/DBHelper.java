/*
 * Owns one shared greenDAO session and the table services built on it. getDefault lazily creates a
 * single helper under a class lock, opens a writable database whose file is chosen by SDK
 * configuration, then constructs the table services around the shared DaoSession. Getters hand
 * those services out, and five of them rebuild their service when it is null. On a failure while
 * opening or constructing, clearDatabaseInstance drops the static instance, so the next getDefault
 * call starts over with a new helper.
 */
package com.zennoza.tm.tminner.greendao;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.greendao.dbImpl.AccountService;
import com.zennoza.tm.tminner.greendao.dbImpl.ChatDraftMsgService;
import com.zennoza.tm.tminner.greendao.dbImpl.ConversationPendingService;
import com.zennoza.tm.tminner.greendao.dbImpl.ConversationService;
import com.zennoza.tm.tminner.greendao.dbImpl.DeviceMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.FileInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.FriendGroupService;
import com.zennoza.tm.tminner.greendao.dbImpl.FriendRelationshipService;
import com.zennoza.tm.tminner.greendao.dbImpl.FriendService;
import com.zennoza.tm.tminner.greendao.dbImpl.GroupDivideService;
import com.zennoza.tm.tminner.greendao.dbImpl.GroupFileInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.GroupMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.GroupService;
import com.zennoza.tm.tminner.greendao.dbImpl.LastGroupMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.LastPersonMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.LastTimestampService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficalSubMenuService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficialAccountInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficialAccountMsgService;
import com.zennoza.tm.tminner.greendao.dbImpl.OfficialMenuService;
import com.zennoza.tm.tminner.greendao.dbImpl.PersonMessageService;
import com.zennoza.tm.tminner.greendao.dbImpl.PersonalFileInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.ScheduleInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.ScheduleShowDateService;
import com.zennoza.tm.tminner.greendao.dbImpl.ScheduleUserInfoService;
import com.zennoza.tm.tminner.greendao.dbImpl.SettingsService;
import com.zennoza.tm.tminner.greendao.dbImpl.SystemNotifyService;
import com.zennoza.tm.tminner.greendao.dbImpl.TopListService;
import com.zennoza.tm.tminner.greendao.dbImpl.UploadFileService;
import com.zennoza.tm.tminner.greendao.dbImpl.UserRelationShipService;
import com.zennoza.tm.tminner.greendao.dbImpl.VerificationService;
import com.zennoza.tm.tminner.greendao.dbImpl.ViewReplyService;
import com.zennoza.tm.tminner.greendao.dbImpl.WidgetStatusService;
import com.zennoza.tm.tminner.greendao.dbInf.IAccountService;
import com.zennoza.tm.tminner.greendao.dbInf.IConversationService;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendGroupService;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendRelationshipService;
import com.zennoza.tm.tminner.greendao.dbInf.IFriendService;
import com.zennoza.tm.tminner.greendao.dbInf.IGroupDivideService;
import com.zennoza.tm.tminner.greendao.dbInf.IGroupService;
import com.zennoza.tm.tminner.greendao.dbInf.ILastGroupMessageService;
import com.zennoza.tm.tminner.greendao.dbInf.ILastPersonMessageService;
import com.zennoza.tm.tminner.greendao.dbInf.ILastTimestampService;
import com.zennoza.tm.tminner.greendao.dbInf.IOfficalSubMenuService;
import com.zennoza.tm.tminner.greendao.dbInf.ISettingService;
import com.zennoza.tm.tminner.greendao.dbInf.ISystemNotifyService;
import com.zennoza.tm.tminner.greendao.dbInf.IUserRelationShipService;
import com.zennoza.tm.tminner.greendao.dbInf.IVerificationService;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoMaster;
import greendao.gen.DaoSession;

public class DBHelper {

    private final L logger = new L(this.getClass().getSimpleName());

    /**
     * Volatile so a reference written under the lock, or cleared by clearDatabaseInstance outside
     * it, is seen at once by other threads.
     */
    private static volatile DBHelper defaultIns = null;

    /**
     * Returns the shared helper, creating and opening it on first use or after the instance has
     * been cleared.
     */
    public static DBHelper getDefault() {
        // Every call takes the class lock, not only the first, so concurrent first calls cannot
        // each build a helper.
        synchronized (DBHelper.class) {
            if (defaultIns == null) {
                System.out.println("DBHelper is null");
                DBHelper ins = new DBHelper();
                // Published before the database opens: if openDaoSession or openServices fails,
                // they call clearDatabaseInstance, which sets this back to null, so the call that
                // hit the failure returns null and the next call retries from scratch.
                defaultIns = ins;
                // The session must be opened first, because openServices passes daoSession to each
                // service constructor; if opening failed, daoSession is still null and the
                // services are built with null.
                ins.openDaoSession();
                // Runs even when openDaoSession failed, on the local helper rather than on the
                // cleared static reference.
                ins.openServices();
            }
        }

        // Read after the lock is released; it can be null when this call's own setup failed, or
        // when clearDatabaseInstance ran in between.
        return defaultIns;
    }

    /**
     * Single session shared by every service below; it stays null until openDaoSession succeeds.
     */
    private DaoSession daoSession = null;
    private IAccountService accountService = null;
    private ISettingService settingService = null;
    private ILastTimestampService lastTimestampService = null;
    private IFriendGroupService friendGroupDB = null;
    private IFriendRelationshipService friendRelationshipDB = null;
    private IGroupDivideService groupDivideService = null;
    private IGroupService groupService = null;
    private IFriendService friendDb = null;
    private IConversationService conversationService = null;
    private PersonMessageService personServiceDb = null;
    private GroupMessageService groupMessageService = null;
    private IVerificationService iVerificationService = null;
    private VerificationService verificationDb = null;
    private GroupFileInfoService groupFileInfoDb = null;
    private FileInfoService fileInfoDb = null;
    private IOfficalSubMenuService officalSubMenuService = null;
    private OfficialAccountInfoService officialAccountInfoService = null;
    private OfficialAccountMsgService officialAccountMsgService = null;
    private OfficialMenuService officialMenuService = null;
    private ScheduleInfoService scheduleInfoService = null;
    private ScheduleUserInfoService scheduleUserInfoService = null;
    private ScheduleShowDateService scheduleShowDateService = null;
    private ChatDraftMsgService chatDraftMsgService = null;
    private DeviceMessageService deviceMessageService = null;
    private UploadFileService uploadFileService = null;
    private ILastPersonMessageService lastPersonMessageService = null;
    private ILastGroupMessageService lastGroupMessageService = null;
    private WidgetStatusService widgetStatusService = null;
    private IUserRelationShipService userRelationShipService = null;
    private PersonalFileInfoService personalFileInfoService = null;
    private ConversationPendingService conversationPendingService;
    private ViewReplyService viewReplyService = null;
    private TopListService topListService = null;

    /**
     * Picks the database file from configuration in priority order: the internal-version flag uses
     * GDOpenHelper with DB_NAME, otherwise the international flag uses MicSdkOpenHelper with
     * MIC_DB_NAME_FOR_EN, and otherwise MicSdkOpenHelper with MIC_DB_NAME_FOR_CN. For example,
     * with isInternalVersion true the international flag is never checked. The result is always
     * true, so failure shows only as a null daoSession and a cleared instance.
     */
    private boolean openDaoSession() {

        try {
            // 普通版本
            if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
                GDOpenHelper wpDBDemo = new GDOpenHelper(MTSDKCore.getDefault()
                        .getAppContext(),
                        DBHelper.DB_NAME, null);

                if (GeneralUtils.isNull(wpDBDemo)) {
                    logger.info("GDOpenHelper is null");
                }

                // getWritableDatabase opens the file here, so a database error is raised now and
                // handled by the catch below rather than on the first query; the session is
                // assigned only as the last step.
                DaoMaster daoMaster = new DaoMaster(wpDBDemo.getWritableDatabase());
                daoSession = daoMaster.newSession();
            }
            // 国际版本
            else if (MTRuntime.isEnableInterNational()) {
                MicSdkOpenHelper wpDBDemo = new MicSdkOpenHelper(MTSDKCore
                        .getDefault().getAppContext(),
                        DBHelper.MIC_DB_NAME_FOR_EN, null);
                if (GeneralUtils.isNull(wpDBDemo)) {
                    logger.info("GDOpenHelper is null");
                }

                DaoMaster daoMaster = new DaoMaster(
                        wpDBDemo.getWritableDatabase());
                daoSession = daoMaster.newSession();
            }
            // MIC版本
            else {
                MicSdkOpenHelper wpDBDemo = new MicSdkOpenHelper(MTSDKCore
                        .getDefault().getAppContext(),
                        DBHelper.MIC_DB_NAME_FOR_CN, null);
                if (GeneralUtils.isNull(wpDBDemo)) {
                    logger.info("GDOpenHelper is null");
                }

                DaoMaster daoMaster = new DaoMaster(
                        wpDBDemo.getWritableDatabase());
                daoSession = daoMaster.newSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearDatabaseInstance();
        }
        return true;
    }

    /**
     * Builds the table services eagerly around the shared session, so most getters can return
     * their field without checking it. The assignments run in order; if one constructor throws,
     * the fields after it stay null and the instance is cleared, and only the five getters that
     * rebuild on null can recover their service on this helper.
     */
    private void openServices() {
        // 所有的Service必须初始化一次，因为不一定能每次都首先去获取一下请求的那个DaoService
        try {
            accountService = new AccountService(daoSession);
            // SettingService
            settingService = new SettingsService(daoSession);
            // LastTimestampService
            lastTimestampService = new LastTimestampService(daoSession);
            // FriendGroupService
            friendGroupDB = new FriendGroupService(daoSession);
            // FriendRelationshipService
            friendRelationshipDB = new FriendRelationshipService(daoSession);
            // FriendService
            friendDb = new FriendService(daoSession);
            // GroupDivideService
            groupDivideService = new GroupDivideService(daoSession);
            // GroupService
            groupService = new GroupService(daoSession);
            // SystemNotifyService
            systemNotifyService = new SystemNotifyService(daoSession);
            // ConversationService
            conversationService = new ConversationService(daoSession);
            // PersonMessageService
            personServiceDb = new PersonMessageService(daoSession);
            // GroupMessageService
            groupMessageService = new GroupMessageService(daoSession);
            // VerificationService
            verificationDb = new VerificationService(daoSession);
            // GroupFileInfoService
            groupFileInfoDb = new GroupFileInfoService(daoSession);
            // FileInfoService
            fileInfoDb = new FileInfoService(daoSession);
            // OfficalSubMenuService
            officalSubMenuService = new OfficalSubMenuService(daoSession);
            // OfficialAccountInfoService
            officialAccountInfoService = new OfficialAccountInfoService(daoSession);
            // OfficialAccountMsgService
            officialAccountMsgService = new OfficialAccountMsgService(daoSession);
            // OfficialMenuService
            officialMenuService = new OfficialMenuService(daoSession);
            // ScheduleInfoService
            scheduleInfoService = new ScheduleInfoService(daoSession);
            // ScheduleUserInfoService
            scheduleUserInfoService = new ScheduleUserInfoService(daoSession);
            // ScheduleShowDateService
            scheduleShowDateService = new ScheduleShowDateService(daoSession);

            chatDraftMsgService = new ChatDraftMsgService(daoSession);

            deviceMessageService = new DeviceMessageService(daoSession);

            uploadFileService = new UploadFileService(daoSession);

            lastPersonMessageService = new LastPersonMessageService(daoSession);
            lastGroupMessageService = new LastGroupMessageService(daoSession);
            personalFileInfoService = new PersonalFileInfoService(daoSession);
            //Widget最新状态
            widgetStatusService = new WidgetStatusService(daoSession);
            //用户关系表
            userRelationShipService = new UserRelationShipService(daoSession);
            //待处理群提醒表
            conversationPendingService = new ConversationPendingService(daoSession);
            //查看回复表
            viewReplyService = new ViewReplyService(daoSession);
            //置顶列表
            topListService = new TopListService(daoSession);
        } catch (Exception e) {
            logger.error(e.getMessage());
            clearDatabaseInstance();
        }
    }

    /**
     * Builds the account service on demand if openServices left it null, using the current
     * daoSession, which is null if opening failed. If the constructor throws, the shared instance
     * is cleared and null is returned.
     */
    public IAccountService getAccountService() {

        if (GeneralUtils.isNull(accountService)) {

            try {
                accountService = new AccountService(daoSession);
                logger.info("accountService is null");
            } catch (Exception e) {
                e.printStackTrace();
                clearDatabaseInstance();
            }
        }

        return accountService;
    }

    /**
     * Returns the field exactly as openServices left it, with no rebuild, so it is null if
     * construction stopped before it; the other getters without a null check behave the same way.
     */
    public ISettingService getSettingService() {
        return settingService;
    }

    public ILastTimestampService getLastTimestampService() {
        return this.lastTimestampService;
    }

    public IFriendGroupService getFriendGroupDB() {
        return this.friendGroupDB;
    }

    public IFriendRelationshipService getFriendRelationshipDB() {
        return this.friendRelationshipDB;
    }

    /**
     * Uses the same on-demand rebuild and failure handling as getAccountService, for the friend
     * service.
     */
    public IFriendService getFriendDb() {

        if (GeneralUtils.isNull(friendDb)) {

            try {
                friendDb = new FriendService(daoSession);
                logger.info("friendDb is null");
            } catch (Exception e) {
                e.printStackTrace();
                clearDatabaseInstance();
            }
        }

        return friendDb;
    }

    public IGroupDivideService getGroupDivideService() {
        return this.groupDivideService;
    }

    public IGroupService getGroupService() {
        return this.groupService;
    }

    /**
     * Declared apart from the other fields but assigned in openServices like them, so it is null
     * if construction stopped before it.
     */
    private ISystemNotifyService systemNotifyService;

    public ISystemNotifyService getSystemNotifyService() {
        return this.systemNotifyService;
    }

    public IConversationService getConversationService() {
        return this.conversationService;
    }

    public PersonMessageService getPersonMessagService() {
        return this.personServiceDb;
    }

    public GroupMessageService getGroupMessageServic() {
        return this.groupMessageService;
    }

    public VerificationService getVerificationService() {
        return this.verificationDb;
    }

    /**
     * Uses the same on-demand rebuild as getAccountService, for group file records.
     */
    public GroupFileInfoService getGroupFilesService() {

        if (GeneralUtils.isNull(groupFileInfoDb)) {
            try {
                groupFileInfoDb = new GroupFileInfoService(daoSession);
                logger.info("groupFileInfoDb is null");
            } catch (Exception e) {
                e.printStackTrace();
                clearDatabaseInstance();
            }
        }

        return this.groupFileInfoDb;
    }

    /**
     * Uses the same on-demand rebuild as getAccountService, for file records.
     */
    public FileInfoService getFilesService() {

        if (GeneralUtils.isNull(fileInfoDb)) {
            try {
                fileInfoDb = new FileInfoService(daoSession);
                logger.info("fileInfoDb is null");
            } catch (Exception e) {
                e.printStackTrace();
                clearDatabaseInstance();
            }
        }

        return this.fileInfoDb;
    }

    public IOfficalSubMenuService getSubMenuService() {
        return this.officalSubMenuService;
    }

    public OfficialAccountInfoService getOfficialAccountInfoService() {
        return this.officialAccountInfoService;
    }

    public OfficialAccountMsgService getOfficialAccountMsgService() {
        return this.officialAccountMsgService;
    }

    public OfficialMenuService getOfficialMenuService() {
        return this.officialMenuService;
    }

    public ScheduleInfoService getScheduleInfoService() {
        return this.scheduleInfoService;
    }

    public ScheduleUserInfoService getScheduleUserInfoService() {
        return this.scheduleUserInfoService;
    }

    public ScheduleShowDateService getScheduleShowDateService() {
        return this.scheduleShowDateService;
    }

    public ChatDraftMsgService getChatDraftMsgService() {
        return this.chatDraftMsgService;
    }

    public DeviceMessageService getDeviceMessageService() {
        return this.deviceMessageService;
    }

    public UploadFileService getUploadFileService() {
        return this.uploadFileService;
    }

    public ILastPersonMessageService getLastPersonMessageService() {
        return this.lastPersonMessageService;
    }

    public ILastGroupMessageService getLastGroupMessageService() {
        return this.lastGroupMessageService;
    }

    /**
     * Uses the same on-demand rebuild as getAccountService, for personal file records.
     */
    public PersonalFileInfoService getPersonalFileInfoService() {
        if (GeneralUtils.isNull(personalFileInfoService)) {
            try {
                personalFileInfoService = new PersonalFileInfoService(daoSession);
                logger.info("personalFileInfoService is null");
            } catch (Exception e) {
                e.printStackTrace();
                clearDatabaseInstance();
            }
        }
        return this.personalFileInfoService;
    }

    public WidgetStatusService getWidgetStatusService() {
        return this.widgetStatusService;
    }

    public IUserRelationShipService getUserRelationShipService() {
        return this.userRelationShipService;
    }

    public ConversationPendingService getConversationPendingService() {
        return this.conversationPendingService;
    }

    public ViewReplyService getViewReplyService() {
        return viewReplyService;
    }

    /**
     * Replaces the view-reply service on this helper only; a helper created after
     * clearDatabaseInstance builds its own again in openServices.
     */
    public void setViewReplyService(ViewReplyService viewReplyService) {
        this.viewReplyService = viewReplyService;
    }

    public TopListService getTopListService() {
        return topListService;
    }

    /**
     * DB is invalid
     */
    public void clearDatabaseInstance() {
        // Clearing an instance that is already null changes nothing, so repeated failures in one
        // setup are harmless.
        if (defaultIns != null) {
            defaultIns = null;
        }
    }

    /**
     * Database file for the internal version. The EN and CN files below are chosen by the
     * international flag, so a change in configuration opens a different file, and rows stored in
     * the other files are not read.
     */
    private static final String DB_NAME = "tminner.db";

    private static final String MIC_DB_NAME_FOR_EN = "mic_en_tm_inner.db";

    private static final String MIC_DB_NAME_FOR_CN = "new_mic_cn_tm_inner.db";
}
