/*
 * Builds one greenDAO session over a single Database. For each entity DAO it clones the shared
 * DaoConfig from the map passed in, gives the clone an identity scope of the requested type,
 * constructs the DAO on that clone with this session, and registers the DAO under its entity
 * class. After construction every config and DAO field is final, so the set of DAOs is fixed for
 * the session's life and the getters return the same instances each time. clear() empties the
 * identity scope of every config, dropping cached entities without touching the database.
 */
package greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session object handed to every DAO it creates, so those DAOs share one Database and one set of
 * per-session configs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's config. Each copy holds that DAO's identity scope, which is
     * why clear() walks these fields rather than the DAOs.
     */
    private final DaoConfig accountDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig lastTimestampDaoConfig;
    private final DaoConfig friendGroupDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig friendRelationshipDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupUserDaoConfig;
    private final DaoConfig groupSettingDaoConfig;
    private final DaoConfig systemNotifyDaoConfig;
    private final DaoConfig groupDivideDaoConfig;
    private final DaoConfig personMessageDaoConfig;
    private final DaoConfig groupMessageDBDaoConfig;
    private final DaoConfig verificationDaoConfig;
    private final DaoConfig fileInfoDaoConfig;
    private final DaoConfig groupFileInfoDaoConfig;
    private final DaoConfig officialAccountInfoDaoConfig;
    private final DaoConfig officialAccountMsgDaoConfig;
    private final DaoConfig officialMenuDaoConfig;
    private final DaoConfig officialAccountSubMenuDaoConfig;
    private final DaoConfig scheduleInfoDaoConfig;
    private final DaoConfig scheduleUserInfoDaoConfig;
    private final DaoConfig scheduleShowDateDaoConfig;
    private final DaoConfig chatDraftMsgDaoConfig;
    private final DaoConfig deviceMessageDaoConfig;
    private final DaoConfig uploadFileDaoConfig;
    private final DaoConfig lastGroupMessageDaoConfig;
    private final DaoConfig lastPersonMessageDaoConfig;
    private final DaoConfig personalFileInfoDaoConfig;
    private final DaoConfig widgetStatusDaoConfig;
    private final DaoConfig userRelationShipDaoConfig;
    private final DaoConfig conversationPendingDaoConfig;
    private final DaoConfig viewReplyDaoConfig;
    private final DaoConfig topListDaoConfig;

    /**
     * One DAO per entity table, each built on the matching config field above and bound to this
     * session. They are created once in the constructor and never replaced.
     */
    private final AccountDao accountDao;
    private final SettingsDao settingsDao;
    private final LastTimestampDao lastTimestampDao;
    private final FriendGroupDao friendGroupDao;
    private final FriendDao friendDao;
    private final FriendRelationshipDao friendRelationshipDao;
    private final ConversationDao conversationDao;
    private final GroupDao groupDao;
    private final GroupUserDao groupUserDao;
    private final GroupSettingDao groupSettingDao;
    private final SystemNotifyDao systemNotifyDao;
    private final GroupDivideDao groupDivideDao;
    private final PersonMessageDao personMessageDao;
    private final GroupMessageDBDao groupMessageDBDao;
    private final VerificationDao verificationDao;
    private final FileInfoDao fileInfoDao;
    private final GroupFileInfoDao groupFileInfoDao;
    private final OfficialAccountInfoDao officialAccountInfoDao;
    private final OfficialAccountMsgDao officialAccountMsgDao;
    private final OfficialMenuDao officialMenuDao;
    private final OfficialAccountSubMenuDao officialAccountSubMenuDao;
    private final ScheduleInfoDao scheduleInfoDao;
    private final ScheduleUserInfoDao scheduleUserInfoDao;
    private final ScheduleShowDateDao scheduleShowDateDao;
    private final ChatDraftMsgDao chatDraftMsgDao;
    private final DeviceMessageDao deviceMessageDao;
    private final UploadFileDao uploadFileDao;
    private final LastGroupMessageDao lastGroupMessageDao;
    private final LastPersonMessageDao lastPersonMessageDao;
    private final PersonalFileInfoDao personalFileInfoDao;
    private final WidgetStatusDao widgetStatusDao;
    private final UserRelationShipDao userRelationShipDao;
    private final ConversationPendingDao conversationPendingDao;
    private final ViewReplyDao viewReplyDao;
    private final TopListDao topListDao;

    /**
     * The map must contain an entry for every DAO class named below. A missing key makes get
     * return null, and the clone call on that result throws NullPointerException, so a new entity
     * has to be added both to the map and to this constructor. The type argument decides caching
     * for all DAOs alike: IdentityScopeType.None leaves them without a cache, while Session gives
     * each config its own scope that hands back the same object for the same key within this
     * session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps db for session-wide work such as transactions. Java requires this
        // call to run first, before any field here is assigned or any DAO is built on this
        // session.
        super(db);

        // Cloning before initIdentityScope attaches the scope to this session's copy only. Another
        // session built from the same map therefore starts with its own empty scope instead of
        // sharing cached entities. Every pair of lines down to topListDaoConfig follows the same
        // two steps.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        lastTimestampDaoConfig = daoConfigMap.get(LastTimestampDao.class).clone();
        lastTimestampDaoConfig.initIdentityScope(type);

        friendGroupDaoConfig = daoConfigMap.get(FriendGroupDao.class).clone();
        friendGroupDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        friendRelationshipDaoConfig = daoConfigMap.get(FriendRelationshipDao.class).clone();
        friendRelationshipDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupUserDaoConfig = daoConfigMap.get(GroupUserDao.class).clone();
        groupUserDaoConfig.initIdentityScope(type);

        groupSettingDaoConfig = daoConfigMap.get(GroupSettingDao.class).clone();
        groupSettingDaoConfig.initIdentityScope(type);

        systemNotifyDaoConfig = daoConfigMap.get(SystemNotifyDao.class).clone();
        systemNotifyDaoConfig.initIdentityScope(type);

        groupDivideDaoConfig = daoConfigMap.get(GroupDivideDao.class).clone();
        groupDivideDaoConfig.initIdentityScope(type);

        personMessageDaoConfig = daoConfigMap.get(PersonMessageDao.class).clone();
        personMessageDaoConfig.initIdentityScope(type);

        groupMessageDBDaoConfig = daoConfigMap.get(GroupMessageDBDao.class).clone();
        groupMessageDBDaoConfig.initIdentityScope(type);

        verificationDaoConfig = daoConfigMap.get(VerificationDao.class).clone();
        verificationDaoConfig.initIdentityScope(type);

        fileInfoDaoConfig = daoConfigMap.get(FileInfoDao.class).clone();
        fileInfoDaoConfig.initIdentityScope(type);

        groupFileInfoDaoConfig = daoConfigMap.get(GroupFileInfoDao.class).clone();
        groupFileInfoDaoConfig.initIdentityScope(type);

        officialAccountInfoDaoConfig = daoConfigMap.get(OfficialAccountInfoDao.class).clone();
        officialAccountInfoDaoConfig.initIdentityScope(type);

        officialAccountMsgDaoConfig = daoConfigMap.get(OfficialAccountMsgDao.class).clone();
        officialAccountMsgDaoConfig.initIdentityScope(type);

        officialMenuDaoConfig = daoConfigMap.get(OfficialMenuDao.class).clone();
        officialMenuDaoConfig.initIdentityScope(type);

        officialAccountSubMenuDaoConfig = daoConfigMap.get(OfficialAccountSubMenuDao.class).clone();
        officialAccountSubMenuDaoConfig.initIdentityScope(type);

        scheduleInfoDaoConfig = daoConfigMap.get(ScheduleInfoDao.class).clone();
        scheduleInfoDaoConfig.initIdentityScope(type);

        scheduleUserInfoDaoConfig = daoConfigMap.get(ScheduleUserInfoDao.class).clone();
        scheduleUserInfoDaoConfig.initIdentityScope(type);

        scheduleShowDateDaoConfig = daoConfigMap.get(ScheduleShowDateDao.class).clone();
        scheduleShowDateDaoConfig.initIdentityScope(type);

        chatDraftMsgDaoConfig = daoConfigMap.get(ChatDraftMsgDao.class).clone();
        chatDraftMsgDaoConfig.initIdentityScope(type);

        deviceMessageDaoConfig = daoConfigMap.get(DeviceMessageDao.class).clone();
        deviceMessageDaoConfig.initIdentityScope(type);

        uploadFileDaoConfig = daoConfigMap.get(UploadFileDao.class).clone();
        uploadFileDaoConfig.initIdentityScope(type);

        lastGroupMessageDaoConfig = daoConfigMap.get(LastGroupMessageDao.class).clone();
        lastGroupMessageDaoConfig.initIdentityScope(type);

        lastPersonMessageDaoConfig = daoConfigMap.get(LastPersonMessageDao.class).clone();
        lastPersonMessageDaoConfig.initIdentityScope(type);

        personalFileInfoDaoConfig = daoConfigMap.get(PersonalFileInfoDao.class).clone();
        personalFileInfoDaoConfig.initIdentityScope(type);

        widgetStatusDaoConfig = daoConfigMap.get(WidgetStatusDao.class).clone();
        widgetStatusDaoConfig.initIdentityScope(type);

        userRelationShipDaoConfig = daoConfigMap.get(UserRelationShipDao.class).clone();
        userRelationShipDaoConfig.initIdentityScope(type);

        conversationPendingDaoConfig = daoConfigMap.get(ConversationPendingDao.class).clone();
        conversationPendingDaoConfig.initIdentityScope(type);

        viewReplyDaoConfig = daoConfigMap.get(ViewReplyDao.class).clone();
        viewReplyDaoConfig.initIdentityScope(type);

        topListDaoConfig = daoConfigMap.get(TopListDao.class).clone();
        topListDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope set. Each DAO is handed a
        // config whose scope is already in place, so it caches according to the type passed to
        // this constructor.
        accountDao = new AccountDao(accountDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        lastTimestampDao = new LastTimestampDao(lastTimestampDaoConfig, this);
        friendGroupDao = new FriendGroupDao(friendGroupDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        friendRelationshipDao = new FriendRelationshipDao(friendRelationshipDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupUserDao = new GroupUserDao(groupUserDaoConfig, this);
        groupSettingDao = new GroupSettingDao(groupSettingDaoConfig, this);
        systemNotifyDao = new SystemNotifyDao(systemNotifyDaoConfig, this);
        groupDivideDao = new GroupDivideDao(groupDivideDaoConfig, this);
        personMessageDao = new PersonMessageDao(personMessageDaoConfig, this);
        groupMessageDBDao = new GroupMessageDBDao(groupMessageDBDaoConfig, this);
        verificationDao = new VerificationDao(verificationDaoConfig, this);
        fileInfoDao = new FileInfoDao(fileInfoDaoConfig, this);
        groupFileInfoDao = new GroupFileInfoDao(groupFileInfoDaoConfig, this);
        officialAccountInfoDao = new OfficialAccountInfoDao(officialAccountInfoDaoConfig, this);
        officialAccountMsgDao = new OfficialAccountMsgDao(officialAccountMsgDaoConfig, this);
        officialMenuDao = new OfficialMenuDao(officialMenuDaoConfig, this);
        officialAccountSubMenuDao = new OfficialAccountSubMenuDao(officialAccountSubMenuDaoConfig, this);
        scheduleInfoDao = new ScheduleInfoDao(scheduleInfoDaoConfig, this);
        scheduleUserInfoDao = new ScheduleUserInfoDao(scheduleUserInfoDaoConfig, this);
        scheduleShowDateDao = new ScheduleShowDateDao(scheduleShowDateDaoConfig, this);
        chatDraftMsgDao = new ChatDraftMsgDao(chatDraftMsgDaoConfig, this);
        deviceMessageDao = new DeviceMessageDao(deviceMessageDaoConfig, this);
        uploadFileDao = new UploadFileDao(uploadFileDaoConfig, this);
        lastGroupMessageDao = new LastGroupMessageDao(lastGroupMessageDaoConfig, this);
        lastPersonMessageDao = new LastPersonMessageDao(lastPersonMessageDaoConfig, this);
        personalFileInfoDao = new PersonalFileInfoDao(personalFileInfoDaoConfig, this);
        widgetStatusDao = new WidgetStatusDao(widgetStatusDaoConfig, this);
        userRelationShipDao = new UserRelationShipDao(userRelationShipDaoConfig, this);
        conversationPendingDao = new ConversationPendingDao(conversationPendingDaoConfig, this);
        viewReplyDao = new ViewReplyDao(viewReplyDaoConfig, this);
        // By this point every final field has been assigned, which the compiler checks. The
        // constructor therefore either finishes with no DAO field left null or throws before any
        // DAO is usable.
        topListDao = new TopListDao(topListDaoConfig, this);

        // Registration maps each entity class to its DAO. Entity-level calls inherited from
        // AbstractDaoSession, such as insert, update or delete on an entity object, look up the
        // DAO from the object's class, so an entity left unregistered could only be reached
        // through its getter here.
        registerDao(Account.class, accountDao);
        registerDao(Settings.class, settingsDao);
        registerDao(LastTimestamp.class, lastTimestampDao);
        registerDao(FriendGroup.class, friendGroupDao);
        registerDao(Friend.class, friendDao);
        registerDao(FriendRelationship.class, friendRelationshipDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupUser.class, groupUserDao);
        registerDao(GroupSetting.class, groupSettingDao);
        registerDao(SystemNotify.class, systemNotifyDao);
        registerDao(GroupDivide.class, groupDivideDao);
        registerDao(PersonMessage.class, personMessageDao);
        registerDao(GroupMessageDB.class, groupMessageDBDao);
        registerDao(Verification.class, verificationDao);
        registerDao(FileInfo.class, fileInfoDao);
        registerDao(GroupFileInfo.class, groupFileInfoDao);
        registerDao(OfficialAccountInfo.class, officialAccountInfoDao);
        registerDao(OfficialAccountMsg.class, officialAccountMsgDao);
        registerDao(OfficialMenu.class, officialMenuDao);
        registerDao(OfficialAccountSubMenu.class, officialAccountSubMenuDao);
        registerDao(ScheduleInfo.class, scheduleInfoDao);
        registerDao(ScheduleUserInfo.class, scheduleUserInfoDao);
        registerDao(ScheduleShowDate.class, scheduleShowDateDao);
        registerDao(ChatDraftMsg.class, chatDraftMsgDao);
        // DeviceMessage objects are routed to deviceMessageDao, the DAO built above on
        // deviceMessageDaoConfig.
        registerDao(DeviceMessage.class, deviceMessageDao);
        registerDao(UploadFile.class, uploadFileDao);
        registerDao(LastGroupMessage.class, lastGroupMessageDao);
        registerDao(LastPersonMessage.class, lastPersonMessageDao);
        registerDao(PersonalFileInfo.class, personalFileInfoDao);
        registerDao(WidgetStatus.class, widgetStatusDao);
        registerDao(UserRelationShip.class, userRelationShipDao);
        registerDao(ConversationPending.class, conversationPendingDao);
        registerDao(ViewReply.class, viewReplyDao);
        // Each entity class is registered exactly once here, and the order of registration has no
        // effect on lookups.
        registerDao(TopList.class, topListDao);
    }
    
    /**
     * Empties the identity scope of every config, so later loads read rows from the database
     * instead of returning cached objects. Database contents are not changed. Entity objects
     * already held by callers keep their data but are no longer the instances a load returns. When
     * the session was built with IdentityScopeType.None there is no scope, and each call does
     * nothing.
     */
    public void clear() {
        accountDaoConfig.clearIdentityScope();
        settingsDaoConfig.clearIdentityScope();
        lastTimestampDaoConfig.clearIdentityScope();
        friendGroupDaoConfig.clearIdentityScope();
        friendDaoConfig.clearIdentityScope();
        friendRelationshipDaoConfig.clearIdentityScope();
        conversationDaoConfig.clearIdentityScope();
        groupDaoConfig.clearIdentityScope();
        groupUserDaoConfig.clearIdentityScope();
        groupSettingDaoConfig.clearIdentityScope();
        systemNotifyDaoConfig.clearIdentityScope();
        groupDivideDaoConfig.clearIdentityScope();
        personMessageDaoConfig.clearIdentityScope();
        groupMessageDBDaoConfig.clearIdentityScope();
        verificationDaoConfig.clearIdentityScope();
        fileInfoDaoConfig.clearIdentityScope();
        groupFileInfoDaoConfig.clearIdentityScope();
        officialAccountInfoDaoConfig.clearIdentityScope();
        officialAccountMsgDaoConfig.clearIdentityScope();
        officialMenuDaoConfig.clearIdentityScope();
        officialAccountSubMenuDaoConfig.clearIdentityScope();
        scheduleInfoDaoConfig.clearIdentityScope();
        scheduleUserInfoDaoConfig.clearIdentityScope();
        scheduleShowDateDaoConfig.clearIdentityScope();
        chatDraftMsgDaoConfig.clearIdentityScope();
        deviceMessageDaoConfig.clearIdentityScope();
        uploadFileDaoConfig.clearIdentityScope();
        lastGroupMessageDaoConfig.clearIdentityScope();
        lastPersonMessageDaoConfig.clearIdentityScope();
        personalFileInfoDaoConfig.clearIdentityScope();
        widgetStatusDaoConfig.clearIdentityScope();
        userRelationShipDaoConfig.clearIdentityScope();
        conversationPendingDaoConfig.clearIdentityScope();
        viewReplyDaoConfig.clearIdentityScope();
        // The scopes are independent per config, so clearing them in any order gives the same
        // result.
        topListDaoConfig.clearIdentityScope();
    }

    /**
     * The getters below return the instances built in the constructor. Because the fields are
     * final, repeated calls yield the same DAO, which keeps using this session's identity scope
     * until clear() is called.
     */
    public AccountDao getAccountDao() {
        return accountDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public LastTimestampDao getLastTimestampDao() {
        return lastTimestampDao;
    }

    public FriendGroupDao getFriendGroupDao() {
        return friendGroupDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public FriendRelationshipDao getFriendRelationshipDao() {
        return friendRelationshipDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupUserDao getGroupUserDao() {
        return groupUserDao;
    }

    public GroupSettingDao getGroupSettingDao() {
        return groupSettingDao;
    }

    public SystemNotifyDao getSystemNotifyDao() {
        return systemNotifyDao;
    }

    public GroupDivideDao getGroupDivideDao() {
        return groupDivideDao;
    }

    public PersonMessageDao getPersonMessageDao() {
        return personMessageDao;
    }

    public GroupMessageDBDao getGroupMessageDBDao() {
        return groupMessageDBDao;
    }

    public VerificationDao getVerificationDao() {
        return verificationDao;
    }

    public FileInfoDao getFileInfoDao() {
        return fileInfoDao;
    }

    public GroupFileInfoDao getGroupFileInfoDao() {
        return groupFileInfoDao;
    }

    public OfficialAccountInfoDao getOfficialAccountInfoDao() {
        return officialAccountInfoDao;
    }

    public OfficialAccountMsgDao getOfficialAccountMsgDao() {
        return officialAccountMsgDao;
    }

    public OfficialMenuDao getOfficialMenuDao() {
        return officialMenuDao;
    }

    public OfficialAccountSubMenuDao getOfficialAccountSubMenuDao() {
        return officialAccountSubMenuDao;
    }

    public ScheduleInfoDao getScheduleInfoDao() {
        return scheduleInfoDao;
    }

    public ScheduleUserInfoDao getScheduleUserInfoDao() {
        return scheduleUserInfoDao;
    }

    public ScheduleShowDateDao getScheduleShowDateDao() {
        return scheduleShowDateDao;
    }

    public ChatDraftMsgDao getChatDraftMsgDao() {
        return chatDraftMsgDao;
    }

    public DeviceMessageDao getDeviceMessageDao() {
        return deviceMessageDao;
    }

    public UploadFileDao getUploadFileDao() {
        return uploadFileDao;
    }

    public LastGroupMessageDao getLastGroupMessageDao() {
        return lastGroupMessageDao;
    }

    public LastPersonMessageDao getLastPersonMessageDao() {
        return lastPersonMessageDao;
    }

    public PersonalFileInfoDao getPersonalFileInfoDao() {
        return personalFileInfoDao;
    }

    public WidgetStatusDao getWidgetStatusDao() {
        return widgetStatusDao;
    }

    public UserRelationShipDao getUserRelationShipDao() {
        return userRelationShipDao;
    }

    public ConversationPendingDao getConversationPendingDao() {
        return conversationPendingDao;
    }

    public ViewReplyDao getViewReplyDao() {
        return viewReplyDao;
    }

    /**
     * Like every getter above, this never returns null once the constructor has completed, because
     * the constructor assigns every DAO field or throws.
     */
    public TopListDao getTopListDao() {
        return topListDao;
    }

}
