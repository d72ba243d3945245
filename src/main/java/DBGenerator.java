/*
 * Builds one greenDAO Schema at version DB_VERSION in package DEFAULT_PACKAGE, then has greenDAO
 * write an entity class and a DAO for every table, plus the classes that create the tables and
 * hand out the DAOs. main creates the schema and passes that one object to each generate method in
 * turn. Each method adds one entity, declares its columns in order and sometimes a key, an index,
 * a superclass or Serializable. Account and Friend share the user-profile columns that
 * createUserInfoBase adds. No entity declares a relation to another; tables are linked only by
 * matching string ids such as userId, groupId or svrId.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Index;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * 数据库生成器
 */
public class DBGenerator {
    /**
     * Directory that DaoGenerator writes the generated sources under when main gets no argument:
     * the build's generated-sources root, relative to the project root. The first argument of main
     * overrides it. The package folders below it come from DEFAULT_PACKAGE. DaoGenerator expects
     * this directory to exist already and fails instead of creating it.
     */
    private static final String PROJECT_SRC_PATH = "target/generated-sources/android";//自动生成

    /**
     * Java package of every generated entity, DAO and session class. Under the default output root
     * the sources land in target/generated-sources/android/greendao/gen. The superclasses set by
     * setSuperclass are named without a package, so generated code refers to them by their simple
     * name from this package.
     */
    private static final String DEFAULT_PACKAGE = "greendao.gen";

    /**
     * Written into the generated master class as the schema version. On open, Android's
     * SQLiteOpenHelper compares it with the version stored in the database file and runs the
     * upgrade path when this number is higher. greenDAO's generated DevOpenHelper upgrades by
     * dropping and recreating every table, which loses stored rows. Raise this whenever a column
     * or table changes, or existing databases keep the old layout.
     */
    private static final int DB_VERSION = 20;
    /**
     * Entity names. greenDAO uses each one as the class name, adds Dao for the DAO, and turns it
     * into upper snake case for the table name. For example, "LastTimestamp" gives class
     * LastTimestamp, LastTimestampDao and table LAST_TIMESTAMP.
     */
    private static final String TABLE_NAME_ACCOUNT = "Account";
    private static final String TABLE_NAME_SETTINGS = "Settings";
    private static final String TABLE_NAME_LAST_TIMESTAMP = "LastTimestamp";
    private static final String TABLE_NAME_FRIEND_GROUP = "FriendGroup";
    private static final String TABLE_NAME_FRIEND = "Friend";
    private static final String TABLE_NAME_FRIEND_RELATIONSHIP = "FriendRelationship";
    private static final String TABLE_NAME_MESSAGE = "Message";
    private static final String TABLE_NAME_SYS_NTY = "SystemNotify";
    private static final String TABLE_NAME_CONVERSATION = "Conversation";
    private static final String TABLE_NAME_RECENT_CONTACT = "RecentContact";
    private static final String TABLE_NAME_GROUP_DIVIDES = "GroupDivide";
    /**
     * Gives the class Group and GroupDao only. generateGroup overrides the table name, so rows are
     * stored in GROUP_CHAT rather than GROUP.
     */
    private static final String TABLE_NAME_GROUP = "Group";
    private static final String TABLE_NAME_GROUP_USER = "GroupUser";
    private static final String TABLE_NAME_GROUP_SETTING = "GroupSetting";
    private static final String TABLE_NAME_FRIEND_EXT = "FriendExt";
    private static final String TABLE_NAME_LAST_PERSON_MESSAGE = "LastPersonMessage";
    private static final String TABLE_NAME_LAST_GROUP_MESSAGE = "LastGroupMessage";
    private static final String TABLE_NAME_WIDGRT_STATUS = "WidgetStatus";
    private static final String TABLE_NAME_USER_RELATIONSHIP = "UserRelationShip";
    private static final String TABLE_CONVERSATION_PENDING = "ConversationPending";
    /**
     * Gives class ViewReply and table VIEW_REPLY; the constant's own name plays no part in the
     * generated code.
     */
    private static final String TABLE_NAME_QUOTE_REPLY = "ViewReply";
    private static final String TABLE_TOP_LIST = "TopList";


    public static void main(String[] args) throws Exception {
        // The schema is the only state the generate methods share. Each method mutates it by
        // adding one entity, so every entity must be added before generateAll runs.
        Schema schema = new Schema(DB_VERSION, DEFAULT_PACKAGE);
        // The call order sets the order of entities in the schema. The generated master class
        // follows that order when it creates or drops tables, and the session class follows it
        // when it registers DAOs. No entity refers to another, so the order does not affect the
        // table layouts. There are 35 calls, one per table.
        generateAccount(schema);
        generateSettings(schema);
        generateLastTimestamp(schema);
        generateFriendGroup(schema);
        generateFriend(schema);
        generateFriendRelationship(schema);

        generateConversation(schema);
        generateGroup(schema);
        generateGroupUser(schema);
        generateGroupSetting(schema);
        generateSystemNotify(schema);
        generateGroupDivide(schema);
        generatePersonMessage(schema);
        generateGroupMessage(schema);
        generateVerification(schema);
        generateFileInfo(schema);
        generateGroupFileInfo(schema);
        generateOfficialAccountInfo(schema);
        generateOfficialAccountMessage(schema);
        generateOfficialMenu(schema);
        generateOfficialAccountSubMenu(schema);
        generateScheduleInfo(schema);
        generateScheduleUsersInfo(schema);
        generateScheduleDate(schema);
        generateDraftInfo(schema);
        generateDeviceMessage(schema);
        generateUploadFile(schema);
        generateLastGroupMessage(schema);
        generateLastPersonMessage(schema);
        generatePersonalFileInfo(schema);
        generateWidgetStatus(schema);
        generateUserRelationShip(schema);
        generateConversationPending(schema);
        generateViewReply(schema);
        generateTopList(schema);
        // Nothing is written until every entity has been added. Exceptions propagate out of main,
        // so a failed write stops the run. The build names the output folder as the first argument.
        new DaoGenerator().generateAll(schema, args.length > 0 ? args[0] : PROJECT_SRC_PATH);
    }

    /**
     * Adds eleven user-profile columns in a fixed order, from userId through domain. With
     * primaryKey true, userId becomes the entity's String key: Account gets one row per userId and
     * no numeric id. With false, userId is only a not-null column. The caller must then have added
     * its own key first, as Friend does with addIdProperty, and many rows may share a userId.
     */
    private static void createUserInfoBase(Entity entity, boolean primaryKey) {
        if (primaryKey) {
            // A String primary key has no autoincrement. Inserting a second row with an existing
            // userId breaks the key's uniqueness, so updates must go through replace or update
            // calls.
            entity.addStringProperty("userId").primaryKey().notNull();
        } else {
            entity.addStringProperty("userId").notNull();
        }
        entity.addStringProperty("userName");
        entity.addStringProperty("userNickName");
        entity.addStringProperty("userAlias");

        entity.addStringProperty("userSignature");
        entity.addLongProperty("userHeadType");
        entity.addStringProperty("userHeadId");
        entity.addLongProperty("timestamp");
        entity.addLongProperty("tmNum");
        entity.addLongProperty("role");
        entity.addStringProperty("domain");
    }

    /**
     * 用户信息
     *
     * @param schema
     */
    private static void generateAccount(Schema schema) {
        // The Account row is keyed by userId. It holds the eleven shared profile columns followed
        // by six account columns, 17 columns in all.
        Entity entity = schema.addEntity(TABLE_NAME_ACCOUNT);
        // AccountBase (greendao.gen) adds the display name callers read from the account.
        entity.setSuperclass("AccountBase");
        createUserInfoBase(entity, true);

        // password, lastToken and lastAction are not-null. An Account insert with any of them null
        // fails on the column constraint. greenDAO also generates not-null numeric columns such as
        // lastAction as Java primitives, so an unset value is stored as 0, not null.
        entity.addStringProperty("password").notNull();
        entity.addStringProperty("lastToken").notNull();
        entity.addLongProperty("lastAction").notNull();
        entity.addLongProperty("lastLoginTime");
        entity.addStringProperty("channelId");
        entity.addStringProperty("pendantType");
    }

    /**
     * 用户个性设置
     *
     * @param schema
     */
    private static void generateSettings(Schema schema) {
        // userId is the key with no separate id, so each user has at most one Settings row. The
        // Boolean columns are stored by greenDAO as integers 0 or 1, and a null Boolean stays null
        // in the column.
        Entity entity = schema.addEntity(TABLE_NAME_SETTINGS);
        entity.addStringProperty("userId").primaryKey().notNull();
        entity.addLongProperty("allowStrangerChatToMe");
        entity.addLongProperty("allowChatRecordOnServer");
        entity.addLongProperty("friendRule");
        entity.addLongProperty("groupRule");
        entity.addStringProperty("customerSettings");
        entity.addLongProperty("timestamp");
        entity.addBooleanProperty("onlyTeacherViewTel");
        entity.addBooleanProperty("noDisturb");
        entity.addStringProperty("range");
        entity.addStringProperty("commonSettings");

    }

    /**
     * 时间戳表
     *
     * @param schema
     */
    private static void generateLastTimestamp(Schema schema) {
        Entity entity = schema.addEntity(TABLE_NAME_LAST_TIMESTAMP);
        // The auto id is the only key. userId, type and contactId carry no unique constraint or
        // index, so the same combination can be stored twice. Finding a row means matching those
        // columns in a query. A row with a null contactId holds a timestamp that is not tied to
        // any contact.
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addLongProperty("type").notNull();
        entity.addLongProperty("timestamp").notNull();
        entity.addStringProperty("contactId");
    }


    /**
     * 好友组
     *
     * @param schema
     */
    private static void generateFriendGroup(Schema schema) {
        Entity entity = schema.addEntity(TABLE_NAME_FRIEND_GROUP);
        // All four data columns are not-null. friendGroupId is the value that Friend and
        // FriendRelationship rows store to point at a group; no foreign key enforces the link.
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("friendGroupId").notNull();
        entity.addStringProperty("friendGroupName").notNull();
        entity.addLongProperty("friendGroupType").notNull();
    }


    /**
     * 好友
     *
     * @param schema
     */
    private static void generateFriend(Schema schema) {
        Entity entity = schema.addEntity(TABLE_NAME_FRIEND);
        // The auto id is added before createUserInfoBase(entity, false), so id is the key. userId
        // is an ordinary not-null column, and rows sharing a userId differ by friendUserId.
        entity.addIdProperty();
        createUserInfoBase(entity, false);
        entity.addStringProperty("friendUserId").notNull();
        // Nullable, so a friend row can exist with no group. The same kind of link can also be
        // kept as rows in FriendRelationship.
        entity.addStringProperty("friendGroupId");
        entity.addStringProperty("remark");
        entity.addLongProperty("lastChatTimestamp");
        entity.addBooleanProperty("onlineRemind");
        entity.addBooleanProperty("noDisturb");
        entity.addBooleanProperty("acceptNoNotification");
        entity.addStringProperty("pendantType");
        entity.addStringProperty("domainUserId");
        entity.addStringProperty("fullName");
        entity.addStringProperty("companyName");
        entity.addStringProperty("companyId");
        entity.addStringProperty("companyStatus");
        entity.addStringProperty("departInfo");
    }

    /**
     * 好友-组-关系
     *
     * @param schema
     */
    private static void generateFriendRelationship(Schema schema) {
        // The three ids are not-null, but nothing makes the triple unique. Inserting the same
        // userId, friendGroupId and friendUserId twice gives two rows with different ids.
        Entity entity = schema.addEntity(TABLE_NAME_FRIEND_RELATIONSHIP);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("friendGroupId").notNull();
        entity.addStringProperty("friendUserId").notNull();
    }

    /**
     * 消息表
     *
     * @param schema
     */
    private static void generateMessage(Schema schema) {
        Entity entity = schema.addEntity(TABLE_NAME_MESSAGE);
        entity.addIdProperty();
        entity.addStringProperty("userId");
        entity.addStringProperty("fromUserId");
        entity.addStringProperty("msg");
        entity.addStringProperty("msgMeta");
        entity.addLongProperty("msgType").notNull();
        entity.addLongProperty("timestamp");
        entity.addStringProperty("svrMsgId").unique().index();
        entity.addStringProperty("fromSvrMsgId");
        entity.addStringProperty("toUserId");
        entity.addStringProperty("fromEquipment");
        entity.addIntProperty("extra");
        entity.addStringProperty("groupId");
        entity.addStringProperty("inviterId");
        entity.addStringProperty("recentContactType").notNull();
        entity.addIntProperty("localType");
        entity.addLongProperty("clientId");
        entity.addLongProperty("sendStatus").notNull();
        entity.addBooleanProperty("play");
        entity.addBooleanProperty("inUnread");
        entity.addStringProperty("localFile");
        entity.addStringProperty("fromUserName");
        entity.implementsSerializable();
    }

    /**
     * 系统消息
     *
     * @param schema
     */
    private static void generateSystemNotify(Schema schema) {
        // data becomes a not-null BLOB: an empty byte array is accepted, null is rejected. addTime
        // is required on insert, while updateTime may stay null for a notice that has never been
        // updated.
        Entity entity = schema.addEntity(TABLE_NAME_SYS_NTY);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("cmd").notNull();
        entity.addLongProperty("contactType");
        entity.addStringProperty("contactId");
        entity.addStringProperty("relatedId");
        entity.addBooleanProperty("processed");
        entity.addByteArrayProperty("data").notNull();
        entity.addLongProperty("addTime").notNull();
        entity.addLongProperty("updateTime");
    }

    /**
     * 近期联系人
     *
     * @param schema
     */
    private static void generateRecentContact(Schema schema) {
        Entity entity = schema.addEntity(TABLE_NAME_RECENT_CONTACT);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addLongProperty("recentContactType").notNull();
        entity.addStringProperty("recentId").notNull();
        entity.addLongProperty("timestamp").notNull();
        entity.addStringProperty("name");
        entity.addStringProperty("headType");
        entity.addStringProperty("headId");
        entity.addIntProperty("role");
        entity.addStringProperty("category");
        entity.implementsSerializable();
    }

    /**
     * 群分组
     *
     * @param schema
     */
    private static void generateGroupDivide(Schema schema) {
        // groupDivideId is the value that Group rows store in their own groupDivideId column.
        // implementsSerializable makes the generated class implement java.io.Serializable, so rows
        // can be put into Serializable extras or streams.
        Entity entity = schema.addEntity(TABLE_NAME_GROUP_DIVIDES);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("groupDivideId").notNull();
        entity.addStringProperty("groupDivideName");
        entity.addIntProperty("groupDivideType");
        entity.implementsSerializable();
    }

    /**
     * 群表
     * 群类型、认证规则
     *
     * @param schema
     */
    private static void generateGroup(Schema schema) {
        Entity entity = schema.addEntity(TABLE_NAME_GROUP);
        // Replaces the derived table name GROUP with GROUP_CHAT. Raw SQL against this table must
        // use GROUP_CHAT, while Java code keeps using Group and GroupDao.
        entity.setTableName("GROUP_CHAT");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("groupId").notNull();
        entity.addStringProperty("groupName");
        entity.addStringProperty("groupSignature");
        entity.addStringProperty("groupKeyword");
        entity.addStringProperty("groupDesc");
        entity.addStringProperty("groupRemark");
        entity.addLongProperty("groupType");
        entity.addLongProperty("validateRule");
        entity.addStringProperty("addUserId");
        entity.addStringProperty("addUserName");
        entity.addStringProperty("groupNo");
        entity.addLongProperty("limit");
        entity.addLongProperty("adminCount");
        entity.addBooleanProperty("groupEnable");
        entity.addLongProperty("timestamp");
        entity.addStringProperty("groupDivideId");
        entity.addStringProperty("groupCategory");
        entity.addStringProperty("myGroupStatus");
        entity.addStringProperty("deptId");
        entity.addStringProperty("headId");
        entity.implementsSerializable();
    }

    /**
     * 群用户
     *
     * @param schema
     */
    private static void generateGroupUser(Schema schema) {
        // userId, friendUserId and groupId are the not-null ids of a membership row. No unique
        // constraint or index covers them, so duplicate memberships are not rejected by the table.
        Entity entity = schema.addEntity(TABLE_NAME_GROUP_USER);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("friendUserId").notNull();
        entity.addStringProperty("groupId").notNull();
        entity.addStringProperty("userName");
        entity.addStringProperty("userAlias");
        entity.addLongProperty("userType");
        entity.addStringProperty("groupNickName");
        entity.addLongProperty("lastChatTimestamp");
        entity.addBooleanProperty("nickNameSetting");
        entity.addStringProperty("userHeadType");
        entity.addStringProperty("userHeadId");
        entity.addStringProperty("userNickname");
        entity.addBooleanProperty("enable");
        entity.addStringProperty("deptId");
        entity.implementsSerializable();
    }

    /**
     * 群设置
     *
     * @param schema
     */
    private static void generateGroupSetting(Schema schema) {
        // messageSetting is an int not-null column, generated as a primitive int, so a new
        // GroupSetting whose value is never set stores 0. newSetting is a free-form nullable
        // string.
        Entity entity = schema.addEntity(TABLE_NAME_GROUP_SETTING);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("groupId").notNull();
        entity.addIntProperty("messageSetting").notNull();
        entity.addStringProperty("newSetting");
        entity.implementsSerializable();
    }

    /**
     * 会话列表
     *
     * @param schema
     */
    private static void generateConversation(Schema schema) {
        // Only userId and timestamp are required. recentId and recentContactType are nullable
        // Integer and String columns, so a row may not point at any chat.
        Entity entity = schema.addEntity(TABLE_NAME_CONVERSATION);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("recentId");
        entity.addIntProperty("recentContactType");
        entity.addLongProperty("timestamp").notNull();
        entity.addIntProperty("role");
    }

    /**
     * 单聊消息表
     *
     * @param schema
     */
    private static void generatePersonMessage(Schema schema) {
        // The entity name is a literal, giving class PersonMessage and table PERSON_MESSAGE.
        Entity entity = schema.addEntity("PersonMessage");
        entity.addIdProperty();
        // getProperty() takes the Property out of the builder chain so that the same column can be
        // added to the composite index at the end of the method.
        Property roleId = entity.addStringProperty("userId").notNull().getProperty();
        entity.addStringProperty("msg");
        entity.addStringProperty("msgMeta");
        entity.addIntProperty("msgType").notNull();
        Property friendUid = entity.addStringProperty("friendUid").notNull().getProperty();//消息归属用户,回话id
        entity.addLongProperty("timestamp").notNull();
        // svrMsgId is required but not unique here, so the table does not reject a second copy of
        // the same server message. Duplicates must be filtered before insert.
        entity.addStringProperty("svrMsgId").notNull();
        entity.addStringProperty("fromSvrMsgId");
        entity.addBooleanProperty("sync");
        entity.addBooleanProperty("resend");
        Property toUserId = entity.addStringProperty("toUserId").notNull().getProperty();//接受的用户
        entity.addStringProperty("fromUserName");
        entity.addStringProperty("fromEquipment"); //来源
        entity.addIntProperty("extra");
        entity.addIntProperty("osType");
        entity.addBooleanProperty("readyToPush");
        entity.addBooleanProperty("mediaPlayed");
        entity.addBooleanProperty("sendStatus");
        entity.addStringProperty("mediaUrl"); //http类型消息
        // Composite index on userId, friendUid and toUserId, in that order. SQLite can use it for
        // lookups on a leading prefix of those columns: userId alone, userId with friendUid, or
        // all three. A query filtering only on friendUid or toUserId cannot use it.
        Index index = new Index();
        index.addProperty(roleId);
        index.addProperty(friendUid);
        index.addProperty(toUserId);
        entity.addIndex(index);
    }

    /**
     * 群消息
     *
     * @param schema
     */
    private static void generateGroupMessage(Schema schema) {
        Entity entity = schema.addEntity("GroupMessageDB");
        // GroupMessageDBBase (greendao.gen) makes it Parcelable; its CREATOR reads the columns in
        // the order below.
        entity.setSuperclass("GroupMessageDBBase");
        // The auto id comes first and the remaining columns follow in the order they are added
        // here. The generated class's field order follows this order.
        entity.addIdProperty();
        Property roleId = entity.addStringProperty("userId").notNull().getProperty();
        entity.addStringProperty("msg");
        entity.addStringProperty("msgMeta");
        entity.addIntProperty("msgType").notNull();
        entity.addStringProperty("groupUserId").notNull();  //说话者
        Property groupId = entity.addStringProperty("groupId").notNull().getProperty();  //群Id
        entity.addLongProperty("timestamp").notNull();
        entity.addStringProperty("svrMsgId").notNull();
        entity.addBooleanProperty("sync");
        entity.addBooleanProperty("resend");
        entity.addStringProperty("fromUserName");
        entity.addStringProperty("groupName");
        entity.addStringProperty("inviterId");
        entity.addBooleanProperty("readyToPush");
        entity.addBooleanProperty("mediaPlayed");
        entity.addBooleanProperty("sendStatus");
        entity.addStringProperty("mediaUrl"); //http类型消息
        // Index on userId then groupId, so fetching one group's messages for a user is an index
        // lookup. Filtering on groupUserId or svrMsgId alone has no index to use.
        Index index = new Index();
        index.addProperty(roleId);
        index.addProperty(groupId);
        entity.addIndex(index);
    }

    /**
     * 验证信息表
     *
     * @param schema
     */
    private static void generateVerification(Schema schema) {
        // userId, srcUserId and uuid are not-null. status and ext are free strings whose values
        // this generator does not restrict.
        Entity entity = schema.addEntity("Verification");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("srcUserId").notNull();
        entity.addStringProperty("svrMsgId");
        entity.addStringProperty("srcUserName");
        entity.addStringProperty("srcFriendGroupId");
        entity.addStringProperty("ext");
        entity.addLongProperty("timestamp");
        entity.addStringProperty("uuid").notNull();
        entity.addStringProperty("remark");
        entity.addStringProperty("status");
        entity.addStringProperty("index");
    }

    /**
     * 文件缓存表
     *
     * @param schema
     */
    private static void generateFileInfo(Schema schema) {
        // userId and fileId are required; fileSize is a nullable Long, so an unknown size is
        // stored as null rather than 0.
        Entity entity = schema.addEntity("FileInfo");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("fileId").notNull();
        entity.addStringProperty("fileName");
        entity.addLongProperty("fileSize");
        entity.addStringProperty("fileExt");
        entity.addStringProperty("fileStatus");
        entity.addStringProperty("index");
    }

    /**
     * 群组文件缓存表
     *
     * @param schema
     */
    private static void generateGroupFileInfo(Schema schema) {
        // isDeleted and isByServer are declared as strings, not booleans, so readers compare
        // stored text rather than 0 or 1. recId and groupId are required, fileId is not.
        Entity entity = schema.addEntity("GroupFileInfo");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("recId").notNull();
        entity.addStringProperty("groupId").notNull();
        entity.addStringProperty("fromUserId");
        entity.addStringProperty("fileId");
        entity.addStringProperty("fileName");
        entity.addLongProperty("fileSize");
        entity.addStringProperty("fileExt");
        entity.addLongProperty("fileTime");
        entity.addStringProperty("fileStatus");
        entity.addStringProperty("previewUrl");
        entity.addStringProperty("downloadUrl");
        entity.addStringProperty("isDeleted");
        entity.addStringProperty("isByServer");
        entity.addStringProperty("index");
    }

    /**
     * 订阅号
     *
     * @param schema
     */
    private static void generateOfficialAccountInfo(Schema schema) {
        // One row per userId and officialAccountId pair is not enforced; both are not-null but not
        // unique. robotSwitch is the only Boolean column, while focused and status are stored as
        // strings.
        Entity entity = schema.addEntity("OfficialAccountInfo");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("officialAccountId").notNull();
        entity.addStringProperty("nickName");
        entity.addStringProperty("headId");
        entity.addStringProperty("messageSetting");
        entity.addStringProperty("signature");
        entity.addStringProperty("status");
        entity.addLongProperty("timestamp");
        entity.addStringProperty("showType");
        entity.addStringProperty("focused");
        entity.addBooleanProperty("robotSwitch");
        entity.addStringProperty("quickReplies");
    }

    /**
     * 订阅号消息
     *
     * @param schema
     */
    private static void generateOfficialAccountMessage(Schema schema) {
        // The method adds entity OfficialAccountMsg, table OFFICIAL_ACCOUNT_MSG. Unlike the chat
        // message tables, msgType here is a nullable string.
        Entity entity = schema.addEntity("OfficialAccountMsg");

        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("svrMsgId").notNull();
        entity.addStringProperty("officialAccountId").notNull();
        entity.addStringProperty("msgType");
        entity.addStringProperty("title");
        entity.addStringProperty("msg");
        entity.addStringProperty("meta");
        entity.addStringProperty("fromUserId");
        entity.addLongProperty("timestamp");
        entity.addStringProperty("showType");
        entity.addStringProperty("sendId");
        entity.addStringProperty("fromType");
        entity.addStringProperty("status");
        entity.addStringProperty("classify");
        entity.addStringProperty("index");
    }

    /**
     * 订阅号菜单表
     *
     * @param schema
     */
    private static void generateOfficialMenu(Schema schema) {
        // menuId is the value that OfficialAccountSubMenu rows store in firstMenuId to point at
        // their first-level menu.
        Entity entity = schema.addEntity("OfficialMenu");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("officialAccountId").notNull();
        entity.addStringProperty("menuId").notNull();
        entity.addStringProperty("menuName");
        entity.addStringProperty("menuType");
        entity.addStringProperty("menuLink");
        entity.addStringProperty("index");
    }


    /**
     * 订阅号二级菜单表
     *
     * @param schema
     */
    private static void generateOfficialAccountSubMenu(Schema schema) {
        // Sub-menu rows have no officialAccountId column. The owning account is reached only
        // through firstMenuId matching an OfficialMenu.menuId.
        Entity entity = schema.addEntity("OfficialAccountSubMenu");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("firstMenuId").notNull();
        entity.addStringProperty("menuId").notNull();
        entity.addStringProperty("menuName");
        entity.addStringProperty("menuType");
        entity.addStringProperty("menuLink");
        entity.addStringProperty("index");
    }

    /**
     * 日程信息
     *
     * @param schema
     */
    private static void generateScheduleInfo(Schema schema) {
        // svrId is the not-null value that ScheduleUserInfo and ScheduleShowDate rows repeat to
        // point at a schedule. startTime and endTime are Longs, while showStartTime and
        // showEndTime are kept as strings next to them.
        Entity entity = schema.addEntity("ScheduleInfo");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("svrId").notNull();
        entity.addLongProperty("createTime");
        entity.addStringProperty("title").notNull();
        entity.addStringProperty("content");
        entity.addLongProperty("startTime");
        entity.addLongProperty("endTime");
        entity.addStringProperty("remindType");
        entity.addStringProperty("status");
        entity.addStringProperty("showStartTime");
        entity.addStringProperty("showEndTime");
        entity.addStringProperty("creator ");
    }

    /**
     * 日程参与成员信息
     *
     * @param schema
     */
    private static void generateScheduleUsersInfo(Schema schema) {
        // Several member rows may share one svrId. status is a nullable Boolean, so it has three
        // states: true, false or null.
        Entity entity = schema.addEntity("ScheduleUserInfo");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("svrId").notNull();
        entity.addStringProperty("fromUserid");
        entity.addBooleanProperty("status");
    }

    /**
     * 日程展示日期
     *
     * @param schema
     */
    private static void generateScheduleDate(Schema schema) {
        // Nothing makes svrId unique here, so one schedule can have any number of showDate rows.
        Entity entity = schema.addEntity("ScheduleShowDate");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("svrId").notNull();
        entity.addStringProperty("showDate");
    }

    /**
     * 草稿信息存储
     *
     * @param schema
     */
    private static void generateDraftInfo(Schema schema) {
        // chatId and chatType are required, and chatType is generated as a primitive int. Nothing
        // keys the table on userId plus chatId, so a second draft for the same chat is added as a
        // new row unless callers update the existing one.
        Entity entity = schema.addEntity("ChatDraftMsg");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("chatId").notNull();
        entity.addIntProperty("chatType").notNull();
        entity.addStringProperty("draftMsg");
        entity.addLongProperty("createTime");
    }

    /**
     * 设备消息同步
     *
     * @param schema
     */
    private static void generateDeviceMessage(Schema schema) {
        // Only userId and chatType are required. svrMsgId is nullable and not unique.
        Entity entity = schema.addEntity("DeviceMessage");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addIntProperty("chatType").notNull();
        entity.addStringProperty("msg");
        entity.addStringProperty("meta");
        entity.addStringProperty("svrMsgId");
        entity.addIntProperty("msgType");
        entity.addLongProperty("timestamp");
        entity.addIntProperty("fromEquipment");
        entity.addIntProperty("toequipment");
        entity.addBooleanProperty("resend");
        entity.addBooleanProperty("sendStatus");
        entity.addBooleanProperty("play");
        entity.addBooleanProperty("inUnread");
        entity.addStringProperty("localFile");
    }

    /**
     * 上传文件
     *
     * @param schema
     */
    private static void generateUploadFile(Schema schema) {
        // Only userId and tempFileId are required. A row can therefore exist with fileId and recId
        // still null.
        Entity entity = schema.addEntity("UploadFile");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("tempFileId").notNull();
        entity.addStringProperty("fileName");
        entity.addLongProperty("HasUploadSize");
        entity.addLongProperty("fileSize");
        entity.addStringProperty("fileId");
        entity.addStringProperty("recId");
        entity.addStringProperty("fileStatus");
        entity.addStringProperty("dataVersion");
    }

    /**
     * 单聊最新消息
     *
     * @param schema
     */
    private static void generateLastPersonMessage(Schema schema) {
        // Declared separately from PersonMessage with the same columns and the same three-column
        // index. A column added to one of the two methods is not added to the other.
        Entity entity = schema.addEntity("LastPersonMessage");
        entity.addIdProperty();
        Property roleId = entity.addStringProperty("userId").notNull().getProperty();
        entity.addStringProperty("msg");
        entity.addStringProperty("msgMeta");
        entity.addIntProperty("msgType").notNull();
        Property friendUid = entity.addStringProperty("friendUid").notNull().getProperty();//消息归属用户,回话id
        entity.addLongProperty("timestamp").notNull();
        entity.addStringProperty("svrMsgId").notNull();
        entity.addStringProperty("fromSvrMsgId");
        entity.addBooleanProperty("sync");
        entity.addBooleanProperty("resend");
        Property toUserId = entity.addStringProperty("toUserId").notNull().getProperty();//接受的用户
        entity.addStringProperty("fromUserName");
        entity.addStringProperty("fromEquipment"); //来源
        entity.addIntProperty("extra");
        entity.addIntProperty("osType");
        entity.addBooleanProperty("readyToPush");
        entity.addBooleanProperty("mediaPlayed");
        entity.addBooleanProperty("sendStatus");
        entity.addStringProperty("mediaUrl"); //http类型消息
        Index index = new Index();
        index.addProperty(roleId);
        index.addProperty(friendUid);
        index.addProperty(toUserId);
        entity.addIndex(index);
    }

    /**
     * 群聊最新消息
     *
     * @param schema
     */
    private static void generateLastGroupMessage(Schema schema) {
        // Same columns and userId, groupId index as GroupMessageDB, but with no superclass. The
        // generated class has only the greenDAO entity members.
        Entity entity = schema.addEntity("LastGroupMessage");
        entity.addIdProperty();
        Property roleId = entity.addStringProperty("userId").notNull().getProperty();
        entity.addStringProperty("msg");
        entity.addStringProperty("msgMeta");
        entity.addIntProperty("msgType").notNull();
        entity.addStringProperty("groupUserId").notNull();
        Property groupId = entity.addStringProperty("groupId").notNull().getProperty();  //群Id
        entity.addLongProperty("timestamp").notNull();
        entity.addStringProperty("svrMsgId").notNull();
        entity.addBooleanProperty("sync");
        entity.addBooleanProperty("resend");
        entity.addStringProperty("fromUserName");
        entity.addStringProperty("groupName");
        entity.addStringProperty("inviterId");
        entity.addBooleanProperty("readyToPush");
        entity.addBooleanProperty("mediaPlayed");
        entity.addBooleanProperty("sendStatus");
        entity.addStringProperty("mediaUrl"); //http类型消息
        Index index = new Index();
        index.addProperty(roleId);
        index.addProperty(groupId);
        entity.addIndex(index);
    }

    /**
     * 个人文件缓存表
     *
     * @param schema
     */
    private static void generatePersonalFileInfo(Schema schema) {
        // svrMsgId and fileId are both required, so each row ties one file to one message.
        // fromUserId and toUserId may be null.
        Entity entity = schema.addEntity("PersonalFileInfo");
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("fromUserId");
        entity.addStringProperty("toUserId");
        entity.addStringProperty("svrMsgId").notNull();
        entity.addStringProperty("fileId").notNull();
        entity.addLongProperty("fileTime");
        entity.addStringProperty("index");
    }

    /**
     * Widget Login status
     *
     * @param schema
     */
    private static void generateWidgetStatus(Schema schema) {
        // Both status flags are nullable Booleans stored as 0 or 1. Only userId is required.
        Entity entity = schema.addEntity(TABLE_NAME_WIDGRT_STATUS);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addBooleanProperty("hasLogin");
        entity.addBooleanProperty("initstatus");
    }

    /**
     * UserRelationShip
     *
     * @param schema
     */
    private static void generateUserRelationShip(Schema schema) {
        // Only userId is required. domain, userName, email and extend are nullable strings.
        Entity entity = schema.addEntity(TABLE_NAME_USER_RELATIONSHIP);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("domain");
        entity.addStringProperty("userName");
        entity.addStringProperty("email");
        entity.addStringProperty("extend");
    }

    /**
     * pending list
     *
     * @param schema
     */
    private static void generateConversationPending(Schema schema) {
        // targetId, chatType and status are all nullable, so a pending row needs only userId.
        Entity entity = schema.addEntity(TABLE_CONVERSATION_PENDING);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("targetId");
        entity.addIntProperty("chatType");
        entity.addIntProperty("status");
    }

    /**
     * quote/reply message information table
     *
     * @param schema
     */

    private static void generateViewReply(Schema schema) {
        // No auto id is added. The key is the svrMsgId String set below, so the table holds at
        // most one quote record per svrMsgId, whichever userId wrote it.
        Entity entity = schema.addEntity(TABLE_NAME_QUOTE_REPLY);
        entity.addStringProperty("userId").notNull();
        // Calling primaryKey after notNull applies both to the same column; greenDAO generates
        // ViewReplyDao with a String key.
        entity.addStringProperty("svrMsgId").notNull().primaryKey();
        entity.addStringProperty("quoteId");
        entity.addStringProperty("extend");
    }

    /**
     * the top list function table
     *
     * @param schema
     */
    private static void generateTopList(Schema schema) {
        // recentType and status are nullable Integers and timestamp a nullable Long. Rows are told
        // apart only by the auto id, so the same userId and targetId can appear more than once.
        Entity entity = schema.addEntity(TABLE_TOP_LIST);
        entity.addIdProperty();
        entity.addStringProperty("userId").notNull();
        entity.addStringProperty("targetId");
        entity.addIntProperty("recentType");
        entity.addIntProperty("status");
        entity.addLongProperty("timestamp");
    }
}
