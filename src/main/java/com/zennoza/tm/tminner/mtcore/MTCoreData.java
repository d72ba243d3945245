/*
 * Keeps the signed-in user's session state in one process-wide instance and puts a single facade
 * over the local database (DBHelper services) and the MTDtManager store. In-memory models for the
 * account, friend groups, group divides, official accounts and conversations are set by callers
 * and replaced wholesale by resetAllCache. The current account is resolved lazily: first from the
 * cached selfInfo, then from the account table, and in getUserid finally from saved preferences.
 * Most methods forward one call with their arguments unchanged. A few add logic of their own: the
 * friend-relation test, online-status evaluation, a rotating queue of pendant types, and message
 * loaders that turn database rows into MessageInfo objects in reverse order and settle unresolved
 * send states as they go.
 */
package com.zennoza.tm.tminner.mtcore;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennoza.tm.tminner.android.pojo.sdkbean.account.KickoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.AllConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.AllFriendGroupsModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.AllGroupDivideModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.AllOfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.android.processor.AbstractHttpOperationSupportProcessor;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.ExceptionHandler;
import com.zennoza.tm.tminner.util.HMException;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Account;
import greendao.gen.ChatDraftMsg;
import greendao.gen.Conversation;
import greendao.gen.DeviceMessage;
import greendao.gen.FileInfo;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupDivide;
import greendao.gen.GroupFileInfo;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupUser;
import greendao.gen.LastGroupMessage;
import greendao.gen.LastPersonMessage;
import greendao.gen.OfficialAccountInfo;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.OfficialAccountSubMenu;
import greendao.gen.OfficialMenu;
import greendao.gen.PersonMessage;
import greendao.gen.PersonalFileInfo;
import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleShowDate;
import greendao.gen.ScheduleUserInfo;
import greendao.gen.UploadFile;
import greendao.gen.Verification;
import greendao.gen.ViewReply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * Meant to be reached through getDefault. The constructor is still public, so an instance built
 * directly would carry its own separate caches and its own pendant queue, apart from the shared
 * one.
 */
public class MTCoreData {
    /**
     * Marked volatile so that the double-checked locking in getDefault never lets another thread
     * see a reference to a half-built instance.
     */
    private static volatile MTCoreData defaultInstance;
    private String userid;
    /**
     * The cached holder of the current Account. It is null until getCurrentAccount or
     * updateUserAccount fills it, and resetAllCache sets it back to null.
     */
    private UserInfoModel selfInfo = null;
    private MessageModel messageModel;
    /**
     * Conversation models kept in memory. getConversationUncount reads this field, and
     * resetAllCache replaces it with a fresh empty model rather than nulling it.
     */
    private AllConversationInfoModel allConversationInfoModel = new AllConversationInfoModel();
    /**
     * A second conversation model, kept apart from the main one. resetAllCache also replaces it
     * with an empty instance.
     */
    private AllConversationInfoModel allPendingConversationInfoModel = new AllConversationInfoModel();
    /**
     * The constructor starts this as an empty ArrayList. resetAllCache sets it to null and does
     * not recreate it, so getConversations returns null after a reset until
     * setConversationInfoList is called again.
     */
    private List<ConversationInfoModel> conversationInfoList = null;
    /**
     * The uid of the chat currently selected. It is public and is not cleared by resetAllCache, so
     * it survives a cache reset.
     */
    public String chatUid = "";
    /**
     * Public and volatile so that a value written on one thread is seen by others. Nothing in this
     * class reads or writes it.
     */
    public volatile boolean isCheckConnect=false;

    /**
     * Double-checked locking. The outer null test lets most calls skip the class lock. The inner
     * test stops two threads that both saw null from each creating an instance.
     */
    public static MTCoreData getDefault() {
        if (defaultInstance == null) {
            synchronized (MTCoreData.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MTCoreData();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Starts at -1 and changes only through setMicKeyDept. This class gives the value no meaning
     * beyond storing it, and resetAllCache leaves it untouched.
     */
    private int micKeyDept = -1;

    public int getMicKeyDept() {
        return micKeyDept;
    }

    public void setMicKeyDept(int status) {
        micKeyDept = status;
    }

    public String getChatUid() {
        return chatUid;
    }

    public void setChatUid(String chatuid) {
        this.chatUid = chatuid;
    }

    /**
     * Resolves the user id in order: the current account's id, then the "userid" entry in the
     * private "loginuser" preferences, then an empty string. Note that getCurrentUserId skips the
     * preferences step, so the two methods can disagree when no account row exists.
     */
    public String getUserid() {
        try {
            Account account = this.getCurrentAccount();
            if (account == null) {
                // Reached only when getCurrentAccount found no account, for example before one has
                // been stored. A missing key yields "" through the default value.
                SharedPreferences share = MTSDKCore.getDefault().getAppContext().getSharedPreferences("loginuser", Context.MODE_PRIVATE);
                if (share != null) {
                    return share.getString("userid", "");
                }
            } else {
                return account.getUserId();
            }

        } catch (Exception e) {
            // Any exception during the lookup is not rethrown. A new HMException is raised and
            // caught at once so that ExceptionHandler.dealWithByDataEmpty receives it, and the
            // method then falls through to return "".
            try {
                throw new HMException();
            } catch (HMException e1) {
                e1.printStackTrace();
                ExceptionHandler.dealWithByDataEmpty(e1);
            }
        }
        // Reached when the preferences object is null or after an exception, so callers always
        // receive a non-null string.
        return "";
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * The conversation list starts empty rather than null. All the other models are created by
     * their field initialisers.
     */
    public MTCoreData() {
        conversationInfoList = new ArrayList<ConversationInfoModel>();
    }

    /**
     * Drops every in-memory model, then rebuilds the friend-group, group-divide, conversation,
     * pending-conversation and official models as empty objects, so their getters keep returning
     * non-null values. selfInfo and conversationInfoList stay null. It does not touch
     * messageModel, chatUid, micKeyDept, the pendant queue or the MTDtManager store, which
     * resetAllStroeCache clears separately.
     */
    public void resetAllCache() {
        selfInfo = null;
        allFriendGroupsModel = null;
        allGroupDivideModel = null;
        conversationInfoList = null;
        allOfficialInfoModel = null;
        // Only a request to the runtime. Nothing after it depends on a collection having actually
        // run.
        System.gc();
        allFriendGroupsModel = new AllFriendGroupsModel();
        allGroupDivideModel = new AllGroupDivideModel();
        allConversationInfoModel = new AllConversationInfoModel();
        allOfficialInfoModel = new AllOfficialInfoModel();
        allPendingConversationInfoModel = new AllConversationInfoModel();

        // 是否已经完成recent_contact的处理
        SDKContants.hasGetLastMessage = false;
        SDKContants.hasDealWithRecentContacts = false;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    /**
     * Friend groups held in memory. Callers replace the whole object through the setter, and
     * resetAllCache swaps in an empty one.
     */
    private AllFriendGroupsModel allFriendGroupsModel = new AllFriendGroupsModel();

    public AllFriendGroupsModel getAllFriendGroupsModel() {
        return allFriendGroupsModel;
    }

    public void setAllFriendGroupsModel(AllFriendGroupsModel allFriendGroupsModel) {
        this.allFriendGroupsModel = allFriendGroupsModel;
    }

    /**
     * Group-divide models held in memory, managed the same way as the friend groups: replaced
     * wholesale by callers and reset to an empty instance.
     */
    private AllGroupDivideModel allGroupDivideModel = new AllGroupDivideModel();

    public AllGroupDivideModel getAllGroupDivideModel() {
        return allGroupDivideModel;
    }

    public void setAllGroupDivideModel(AllGroupDivideModel allGroupDivideModel) {
        this.allGroupDivideModel = allGroupDivideModel;
    }

    /**
     * Official-account models held in memory, managed like the other cached models.
     */
    private AllOfficialInfoModel allOfficialInfoModel = new AllOfficialInfoModel();

    public AllOfficialInfoModel getAllOfficialInfoModel() {
        return allOfficialInfoModel;
    }

    public void setAllOfficialInfoModel(AllOfficialInfoModel allOfficialInfoModel) {
        this.allOfficialInfoModel = allOfficialInfoModel;
    }

    public UserInfoModel getSelfInfo() {
        return selfInfo;
    }

    public void setSelfInfo(UserInfoModel selfInfo) {
        this.selfInfo = selfInfo;
    }

    /**
     * Guarantees selfInfo is non-null even when account is null, because the holder is created
     * before the null check. A null account leaves the holder with no account, which makes the
     * next getCurrentAccount call query the database.
     */
    public void updateUserAccount(Account account) {
        if (this.selfInfo == null) {
            selfInfo = new UserInfoModel();
        }
        if (account == null) {
            return;
        }
        this.selfInfo.setAccount(account);
    }

    public AllConversationInfoModel getAllConversationInfoModel() {
        return allConversationInfoModel;
    }

    public void setAllConversationInfoModel(AllConversationInfoModel allConversationInfoModel) {
        this.allConversationInfoModel = allConversationInfoModel;
    }

    public AllConversationInfoModel getAllPendingConversationInfoModel() {
        return allPendingConversationInfoModel;
    }

    public void setAllPendingConversationInfoModel(AllConversationInfoModel allPendingConversationInfoModel) {
        this.allPendingConversationInfoModel = allPendingConversationInfoModel;
    }

    /**
     * Returns the live list, not a copy. It may be null after resetAllCache.
     */
    public List<ConversationInfoModel> getConversations() {
        return conversationInfoList;
    }

    public void setConversationInfoList(List<ConversationInfoModel> conversationInfoList) {
        this.conversationInfoList = conversationInfoList;
    }

    /**
     * Resolves through the MTDtManager store. The two-argument overload below reads the group
     * table directly for a given user.
     */
    public Group getGroupById(String groupUid) {
        return MTDtManager.getDefault().findGroupInfoById(groupUid);
    }

    public List<GroupUser> getGroupUserById(String groupUid) {
        return MTDtManager.getDefault().getGroupUserById(groupUid);
    }

    /**
     * Despite its name, this forwards to the store's getNewGroupUserNameByUserId. The method just
     * below calls a different store method, getNewGroupUserName, so the two can return different
     * names.
     */
    public String getGroupUserNameByUserId(String groupUid, String userid) {
        return MTDtManager.getDefault().getNewGroupUserNameByUserId(groupUid, userid);
    }

    public String getNewGroupUserNameByUserId(String groupUid, String userid) {
        return MTDtManager.getDefault().getNewGroupUserName(groupUid, userid);
    }

    public FriendModel getFriendModelByfid(String fid) {
        return MTDtManager.getDefault().findFriendModelByFriendUid(fid);
    }

    /**
     * Finds the friend-group id that links userId to fid. A null or empty id means no relation and
     * returns false. Otherwise the group's type decides the answer: types 1 and 2 give false, and
     * any other type gives true.
     */
    public boolean getIsFriend(String userId, String fid) {
        try {

            String ret = DBHelper.getDefault().getFriendRelationshipDB().getFriendGroupId(userId, fid);
            if (GeneralUtils.isNotNullOrEmpty(ret)) {
                // The type comes back as a boxed Long. Comparing it with the int literals unboxes
                // it, so a null type throws here and the catch below turns that into false.
                Long friendGroupType = DBHelper.getDefault().getFriendGroupDB().getFriendGroupType(userId, ret);
                if (friendGroupType != 2 && friendGroupType != 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 群组免打扰设置
    public int getGroupNotifySet(String userId, String groupUid) {
        return MTDtManager.getDefault().getGroupSetting(userId, groupUid);
    }

    // 根据用户Id获取它的根组
    public GroupDivide getGroupDivideByUserId(String userId) {
        return DBHelper.getDefault().getGroupDivideService().getDefaultGroupDivide(userId);
    }

    /**
     * Lists conversations of type 0 for the id that getUserid resolves, so it can fall back to the
     * saved preference id when no account row exists.
     */
    public List<Conversation> getConversionList() {
        return DBHelper.getDefault().getConversationService().getAllByType(getUserid(), 0);
    }

    public List<GroupDivide> getGroupDivideInGroupDivide(String userId, String gid) {
        return DBHelper.getDefault().getGroupDivideService().getGroupDivideInGroupDivide(userId, gid);
    }

    public List<GroupDivide> getAll(String userId) {
        return DBHelper.getDefault().getGroupDivideService().getAll(userId);
    }

    public List<GroupUser> getAllGroupUsers(String userId, String groupUid) {
        return DBHelper.getDefault().getGroupService().getAllGroupUsers(userId, groupUid);
    }

    /**
     * Passes all three ids to the group service unchanged. The service decides how userIds and
     * userId differ.
     */
    public GroupUser findGroupUser(String userIds, String userId, String groupUid) {
        return DBHelper.getDefault().getGroupService().getGroupUser(userIds, userId, groupUid);
    }

    public GroupUser findGroupUserForEnabel(String userId, String userUid, String groupId) {
        return DBHelper.getDefault().getGroupService().getGroupUserForEnable(userId, userUid, groupId);
    }

    public String getGroupHeadId(String userId, String groupUid) {
        return DBHelper.getDefault().getGroupService().getGroupHeadId(userId, groupUid);
    }

    public Group getGroupById(String userId, String goupId) {
        return DBHelper.getDefault().getGroupService().getGroupById(userId, goupId);
    }

    /**
     * Uses getUserid, including its preference fallback, as the owning user.
     */
    public List<GroupUser> getGroupUserEnable() {
        return DBHelper.getDefault().getGroupService().getGroupUserEnable(MTCoreData.getDefault().getUserid());
    }

    /**
     * Reads the timestamp stored for this user and group under type 1L, then asks the group
     * message service for unread messages relative to that timestamp. The two reads are separate
     * calls, so a message stored between them is judged against the older timestamp.
     */
    public List<GroupMessageDB> getUnreadMessage(String userId, String groupId) {
        long dataTimestamp = DBHelper.getDefault().getLastTimestampService().getDataTimestamp(userId, groupId, 1L);
        return DBHelper.getDefault().getGroupMessageServic().getUnreadMessages(userId, groupId, dataTimestamp);
    }

    public List<Friend> getFriendByFriendGroup(String userId, String goupId) {
        return DBHelper.getDefault().getFriendDb().getFriendByFriendGroup(userId, goupId);
    }

    public Friend getFriendByFriendUid(String userId, String friendUid) {
        return DBHelper.getDefault().getFriendDb().getFriend(userId, friendUid);
    }

    /**
     * Clears the stored messages first, then removes the last-message entry for that conversation.
     * userId is passed twice to clearMessage.
     */
    public void clearChatRecord(String userId, String currentUid) {
        DBHelper.getDefault().getPersonMessagService().clearMessage(userId, userId, currentUid);
        DBHelper.getDefault().getLastPersonMessageService().deleteLastMsgHasGoneConverstation(userId, currentUid);
    }

    /**
     * Scoped to getCurrentUserId, which returns "" when no account is cached or stored. There is
     * no preferences fallback here.
     */
    public List<LastPersonMessage> getLastPersonMessages(List<String> list) {
        return DBHelper.getDefault().getLastPersonMessageService()
                .getLastMessages(MTCoreData.getDefault().getCurrentUserId(), list);
    }

    public List<LastGroupMessage> getLastGroupMessages(List<String> list) {
        return DBHelper.getDefault().getLastGroupMessageService()
                .getGroupMessages(MTCoreData.getDefault().getCurrentUserId(), list);
    }

    public List<OfficialAccountInfo> getAllOfficialAccountInfos(String userId) {
        return DBHelper.getDefault().getOfficialAccountInfoService().getAllOfficialAccountInfo(userId);
    }

    public List<String> getOfficialAccountIds(String userId) {
        return DBHelper.getDefault().getOfficialAccountInfoService().getOfficialAccoutIds(userId);
    }

    public OfficialAccountInfo findOfficialAccount(String userId, String obtId) {
        return DBHelper.getDefault().getOfficialAccountInfoService().getOfficialAccount(userId, obtId);
    }

    /**
     * The rotation queue shared by shufflePandentQuene and doNextPandentType. A LinkedList is not
     * synchronised, so callers on different threads need their own locking around both methods.
     */
    Queue<Integer> pandentTypeQueue = new LinkedList<Integer>();

    // 对pandenttype进行shuffle
    public void shufflePandentQuene(List<Integer> pandentTypes, int defaultType) {
        // Clears the queue so earlier entries never mix with the new order. Collections.shuffle
        // reorders the caller's own list in place.
        pandentTypeQueue.clear();
        // 随机构造一个队列
        Collections.shuffle(pandentTypes);
        // 一个个加
        for (Integer type : pandentTypes) {
            // Every occurrence of defaultType is skipped, including duplicates, and exactly one
            // copy is appended at the end. A null element in the list would throw when it is
            // unboxed for this comparison.
            if (type == defaultType) {
                continue;
            }
            // Example: pandentTypes [1,2,3] with defaultType 1. If the shuffle gives [3,1,2], the
            // queue ends as 3, 2, 1. Other duplicates are kept as they appear.
            pandentTypeQueue.offer(type);
        }
        // 首个是默认的初始值，放到最后去
        pandentTypeQueue.offer(defaultType);
    }

    /**
     * Returns 1 when the queue is empty, that is, before any shuffle or after one called with an
     * empty list and… wait, an empty list still appends defaultType, so the queue is empty only
     * before any shuffle. Otherwise it takes the head and puts it back at the tail, so the
     * sequence repeats. With the queue 3, 2, 1 the calls return 3, 2, 1, 3, and so on.
     */
    public int doNextPandentType() {
        if (pandentTypeQueue.isEmpty()) {
            return 1;
        } else {
            int result = pandentTypeQueue.poll();
            pandentTypeQueue.offer(result);
            return result;
        }
    }

    public KickoutModel getKickoutModel() {
        return MTDtManager.getDefault().getKickoutModel();
    }

    public void setKickoutModel(KickoutModel kickoutModel) {
        MTDtManager.getDefault().setKickoutModel(kickoutModel);
    }

    /**
     * Forwards the contact id and contact type to the store's cache clearing. The database is not
     * touched here.
     */
    public void clearMessageCache(String fid, Messages.RecentContactType type) {
        MTDtManager.getDefault().clearMessageCache(fid, type);
    }

    public int getOfficialInfoSetting(String userId, String accountId) {
        return MTDtManager.getDefault().getOfficialInfoSetting(userId, accountId);
    }

    /**
     * Resolves the owner through getUserid and then reads the same group service as the
     * two-argument overload above.
     */
    public List<GroupUser> getAllGroupUsers(String groupUid) {
        return DBHelper.getDefault().getGroupService().getAllGroupUsers(getDefault().getUserid(), groupUid);
    }

    public void deleteFriend(String fuid) {
        MTDtManager.getDefault().deleteFriendModelById(fuid);
    }

    public FriendModel putFriendInfoVm(String userId, FriendModel vm) {
        return MTDtManager.getDefault().addOrUpdateFriendInfoModel(userId, vm);
    }

    public Map<String, MessageInfo> getLastMsgMap(Integer type) {
        return MTDtManager.getDefault().getLastMsgMap(type);
    }

    public MessageInfo lastestMessage(String fid, Integer type) {
        return MTDtManager.getDefault().lastestMessage(fid, type);
    }

    public Friend findFriendByFriendUserId(String userId) {
        return MTDtManager.getDefault().findFriendByFriendUserId(userId);
    }

    public FriendModel addOrUpdateUserDetail(Friend friend) {
        return MTDtManager.getDefault().addOrUpdateFriendDetail(friend);
    }

    public OfficialInfoModel findOfficialInfoVmById(String userId, String obtId) {
        return MTDtManager.getDefault().findOfficialInfoVmById(userId, obtId);
    }

    public boolean isExitsSheduleTip() {
        return MTDtManager.getDefault().isExitsSheduleTip();
    }

    public ScheduleTipMsg getScheduleTip() {
        return MTDtManager.getDefault().getScheduleTip();
    }

    /**
     * Clears the MTDtManager store's caches. It is independent of resetAllCache, which only resets
     * this class's fields.
     */
    public void resetAllStroeCache() {
        MTDtManager.getDefault().resetAllStroeCache();
    }

    public void putGroupInfo(Group group) {
    }

    /**
     * Reads the group through the service's get method. getGroupById(userId, id) calls
     * getGroupById on the same service instead.
     */
    public Group findGroupInfoFromDB(String userId, String groupId) {
        return DBHelper.getDefault().getGroupService().get(userId, groupId);
    }

    /**
     * chatType and chatUid together identify which conversation the draft belongs to.
     */
    public ChatDraftMsg findChatDraftMsgFromDB(String userId, int chatType, String chatUid) {
        return DBHelper.getDefault().getChatDraftMsgService().getChatDraftMsg(userId, chatType, chatUid);
    }

    /**
     * The status string is written as given. Its allowed values are defined by the upload service,
     * not here.
     */
    public void updateFileUploadStatus(String userId, String tempId, String status) {
        DBHelper.getDefault().getUploadFileService().updateUploadStatus(userId, tempId, status);
    }

    public boolean judgeFileIsExist(String userId, String tempId) {
        return DBHelper.getDefault().getUploadFileService().isExist(userId, tempId);
    }

    public UploadFile findUploadFileByTempId(String userId, String tempId) {
        return DBHelper.getDefault().getUploadFileService().findUploadFile(userId, tempId);
    }

    public FileInfo findFileInfoByFildIdAndSvrMsgId(String userId, String fileId, String svrMsgId) {
        return DBHelper.getDefault().getFilesService().getFileInfo(userId, fileId, svrMsgId);
    }

    public FileInfo findFileInfoByFildId(String userId, String fileId) {
        return DBHelper.getDefault().getFilesService().getFileInfo(userId, fileId);
    }

    public GroupFileInfo findGroupFileByFildId(String userId, String groupId, String fildId) {
        return DBHelper.getDefault().getGroupFilesService().getGroupFileInfo(userId, groupId, fildId);
    }

    public PersonMessage findPersonMsgByMsgId(String userId, String spMsgId) {
        return DBHelper.getDefault().getPersonMessagService().findPersonMsgByMsgId(userId, spMsgId);
    }

    public GroupMessageDB findGroupMsgByMsgId(String userId, String groupId, String spMsgId) {
        return DBHelper.getDefault().getGroupMessageServic().findMessage(userId, groupId, spMsgId);
    }

    public GroupMessageDB findGroupMsgByMsgId(String userId, String spMsgId) {
        return DBHelper.getDefault().getGroupMessageServic().findMessage(userId, spMsgId);
    }

    public List<GroupMessageDB> findBetweenMsgForGroup(String userId, String groupId, long from, long end) {
        return DBHelper.getDefault().getGroupMessageServic().getBetweenMessages(userId, groupId, from, end);
    }

    public List<PersonMessage> findBetweenMsgForPersonnal(String userId, String target, long from, long end) {
        return DBHelper.getDefault().getPersonMessagService().getPersonBtwMsg(userId, target, from, end);
    }

    public boolean judgeOfficialAccountIsExist(String userId, String oftobtainid) {
        return DBHelper.getDefault().getOfficialAccountInfoService().isExitsOfficialAccount(userId, oftobtainid);
    }

    /**
     * Writes only to the account table. The cached selfInfo keeps whatever Account it already
     * holds, so call updateUserAccount as well to make getCurrentAccount reflect the change.
     */
    public Account addOrUpdateAccount(Account account) {
        return DBHelper.getDefault().getAccountService().addOrUpdate(account);
    }

    /**
     * Returns the stored download status for a personal file as a string. The meaning of each
     * status value is set elsewhere.
     */
    public String findDownLoadFileStatus(String userId, String spMsgId, String fileId) {
        return DBHelper.getDefault().getFilesService().getDownLoadStatus(userId, spMsgId, fileId);
    }

    public String findDownLoadGroupFileStatus(String userId, String groupId, String spMsgId) {
        return DBHelper.getDefault().getGroupFilesService().getDownLoadStatus(userId, groupId, spMsgId);
    }

    public List<PersonalFileInfo> getAllChatFileInfo(String userId, String target) {
        return DBHelper.getDefault().getPersonalFileInfoService().getAllChatFileInfo(userId, target);
    }

    public void updateGroupFileStatus(String userId, String guId, String spMsgId) {
        DBHelper.getDefault().getGroupFilesService().updateFileStatus(userId, guId, spMsgId);
    }

    public void updatePersonFileStatus(String userId, String averageId, String guId, String spMsgId) {
        DBHelper.getDefault().getFilesService().updateStatus(userId, averageId, guId, spMsgId);
    }

    public boolean judgeFriendIsExist(String userId, String friendUid) {
        return DBHelper.getDefault().getFriendDb().friendIsExits(userId, friendUid);
    }

    public boolean judgeGroupEnable(String userId, String groupUid) {
        return DBHelper.getDefault().getGroupService().getGroupStatus(userId, groupUid);
    }

    public void addOrUpdateForUploadFile(UploadFile uploadfile) {
        DBHelper.getDefault().getUploadFileService().addOrUpdate(uploadfile);
    }

    public GroupMessageDB searchGroupMsgByRecId(String userId, String groupId, String msgRecId) {
        return DBHelper.getDefault().getGroupMessageServic().searchMessageByRecId(userId, groupId, msgRecId);
    }

    public List<GroupMessageDB> searchGroupMsgByKeyWord(String userId, String friendId, String keyword) {
        return DBHelper.getDefault().getGroupMessageServic().searchMessage(userId, friendId, keyword);
    }

    public List<GroupMessageDB> searchGroupMsgMedias(String userId, String friendId) {
        return DBHelper.getDefault().getGroupMessageServic().searchMedia(userId, friendId);
    }

    public List<PersonMessage> searchPersonMsgByKeyWord(String userId, String friendUid, String keyword) {
        return DBHelper.getDefault().getPersonMessagService().getSearchMessages(userId, friendUid, keyword);
    }

    public List<PersonMessage> searchPersonMsgMedias(String userId, String friendUid) {
        return DBHelper.getDefault().getPersonMessagService().searchMedia(userId, friendUid);
    }

    public DeviceMessage findDeviceMsgBySvrid(String fuserId, String svrid) {
        return DBHelper.getDefault().getDeviceMessageService().findMessage(fuserId, svrid);
    }

    public List<ScheduleShowDate> findBetweenScheduleShowDate(String userId, String startDate, String endDate) {
        return DBHelper.getDefault().getScheduleShowDateService().getBetweenScheduleShowDate(userId, startDate, endDate);
    }

    public List<ScheduleInfo> findBetweenScheduleInfo(String userId, String startDate, String endDate) {
        return DBHelper.getDefault().getScheduleInfoService().getBetweenScheduleInfo(userId, startDate, endDate);
    }

    public List<ScheduleInfo> findScheduleInfoByDate(String userId, String currentDate) {
        return DBHelper.getDefault().getScheduleInfoService().getScheduleInfoByDate(userId, currentDate);
    }

    public ScheduleInfo findScheduleInfoById(String userId, String scheduleId) {
        return DBHelper.getDefault().getScheduleInfoService().getScheduleInfoById(userId, scheduleId);
    }

    public List<ScheduleUserInfo> findAllUserByScheduleId(String userId, String scheduleId) {
        return DBHelper.getDefault().getScheduleUserInfoService().getAllUserByScheduleId(userId, scheduleId);
    }

    public List<Group> findAllDeptGroup(String userId, String deptId) {
        return DBHelper.getDefault().getGroupService().getAllDeptGroup(userId, deptId);
    }

    public List<GroupUser> findAllDeptGroupUsersByGroupId(String userId, String groupXmppId) {
        return DBHelper.getDefault().getGroupService().getAllDeptGroupUsersByGroupId(userId, groupXmppId);
    }

    /**
     * Same order as clearChatRecord: the group's messages first, then its last-message entry.
     */
    public void clearGroupRecord(String userId, String groupUid) {
        DBHelper.getDefault().getGroupMessageServic().clearGroupRecord(userId, groupUid);
        DBHelper.getDefault().getLastGroupMessageService().deleteLastMsgHasGoneConverstation(userId, groupUid);
    }

    /**
     * Stores the message timestamp for this user and contact under msgType. getUnreadMessage and
     * getVerificationUnCount later read these stored timestamps back.
     */
    public void addOrUpdateLastTime(String userId, String friendId, long messageTimestamp, long msgType) {
        DBHelper.getDefault().getLastTimestampService()
                .addOrUpdate(userId, friendId, messageTimestamp, msgType);
    }

    public List<GroupFileInfo> findAllFileInfo(String userId, String groupId) {
        return DBHelper.getDefault().getGroupFilesService().getAllFileInfo(userId, groupId);
    }

    /**
     * Writes the NOT_DOWNLOAD code, converted to a string, as the download status through the
     * personal file service.
     */
    public void resetPersonFileDownStatus(String userId) {
        DBHelper.getDefault().getFilesService()
                .resetDownStatus(String.valueOf(FileDowmloadCode.NOT_DOWNLOAD.getCode()));
    }

    /**
     * The group-file counterpart: writes the NOT_DOWNLOAD code as a string through the group file
     * service.
     */
    public void resetGroupFileDownStatus(String userId) {
        DBHelper.getDefault().getGroupFilesService()
                .resetDownStatus(String.valueOf(FileDowmloadCode.NOT_DOWNLOAD.getCode()));
    }

    public List<Verification> findAllVerification(String userId) {
        return DBHelper.getDefault().getVerificationService().getAll(userId);
    }

    public List<ScheduleShowDate> findScheduleShowDateByDate(String userId, String currTime) {
        return DBHelper.getDefault().getScheduleShowDateService().getScheduleShowDateByDate(userId, currTime);
    }

    public ScheduleInfo findScheduleByScheduleId(String userId, String scheduleId) {
        return DBHelper.getDefault().getScheduleInfoService().getSchedule(userId, scheduleId);
    }

    /**
     * Exposes the shared DBHelper for callers that need a service with no wrapper in this class.
     */
    public DBHelper findDBHelper() {
        return DBHelper.getDefault();
    }

    /**
     * Resets personal-file downloads that are still marked as in progress. No user id is passed,
     * so the scope is decided by the service.
     */
    public void resetPersonFileDowning() {
        DBHelper.getDefault().getFilesService().resetDowning();
    }

    public void resetGroupFileDowning() {
        DBHelper.getDefault().getGroupFilesService().resetDowning();
    }

    public List<OfficialMenu> findOfficialMenus(String userId, String oftobtainid) {
        return DBHelper.getDefault().getOfficialMenuService().getOfficialMenus(userId, oftobtainid);
    }

    public GroupFileInfo findGroupFileByRecid(String userId, String recid) {
        return DBHelper.getDefault().getGroupFilesService().getFileInfoByRecid(userId, recid);
    }

    public Account findAccount(String userId) {
        return DBHelper.getDefault().getAccountService().getAccount(userId);
    }

    /**
     * Returns "" when no account is cached or stored. Unlike getUserid it never reads the saved
     * preferences.
     */
    public String getCurrentUserId() {
        Account account = this.getCurrentAccount();
        return (account != null) ? account.getUserId() : "";
    }

    /**
     * Prefers the Account cached in selfInfo. It queries the current account from the database
     * only when selfInfo or its account is null, and caches any account found, so repeated calls
     * after one successful lookup do not touch the database.
     */
    public Account getCurrentAccount() {
        Account account=null;
        try {
            if (selfInfo == null) {
                account = DBHelper.getDefault().getAccountService().getCurrentAccount();
                if (GeneralUtils.isNotNull(account)) {
                    selfInfo = new UserInfoModel();
                    selfInfo.setAccount(account);
                }
            } else {
                // selfInfo can exist with no account, for example after updateUserAccount(null),
                // and this branch covers that case.
                account = selfInfo.getAccount();
                if (GeneralUtils.isNull(account)) {
                    account = DBHelper.getDefault().getAccountService().getCurrentAccount();
                    if (GeneralUtils.isNotNull(account)) {
                        // Replaces the existing selfInfo with a new holder instead of setting the
                        // account on the old one. Anything else the old holder carried is dropped.
                        selfInfo = new UserInfoModel();
                        selfInfo.setAccount(account);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Returning from finally discards any throwable raised in the try block. The caller
            // receives null if the failure happened before account was assigned.
            return account;
        }

    }

    /**
     * Prefers a non-empty nickname and otherwise uses the user name, which may itself be null. It
     * returns "" when there is no account.
     */
    public String getAccountDisplayName() {
        Account account = this.getCurrentAccount();
        if (account != null) {
            return (GeneralUtils.isNotNullOrEmpty(account.getUserNickName())) ? account.getUserNickName()
                    : account.getUserName();
        }
        return "";
    }

    /**
     * Asks the account service for the activated account. This call does not read or fill the
     * selfInfo cache.
     */
    public Account findActivateAccount() {
        return DBHelper.getDefault().getAccountService().getActivateAccount();
    }

    public ScheduleUserInfo findScheduleUserInfo(String userId, String uingXmppId, String belongXmppId) {
        return DBHelper.getDefault().getScheduleUserInfoService()
                .getScheduleUserInfo(userId, uingXmppId, belongXmppId);
    }

    public void addOrUpdateVerification(String userId, Verification verification) {
        DBHelper.getDefault().getVerificationService().addOrUpdate(userId, verification);

    }

    public List<OfficialAccountSubMenu> findSubMenuList(String userId, String obtId) {
        return DBHelper.getDefault().getSubMenuService().getSubMenuList(userId, obtId);
    }

    public void deleteUploadFileByfileId(String userId, String fileId) {
        DBHelper.getDefault().getUploadFileService().delete(userId, fileId);
    }

    public void updateUploadDataVision(String userId, String fileId) {
        DBHelper.getDefault().getUploadFileService().updateUploadDataVision(userId, fileId);
    }

    public boolean isExitFileInfo(String userId, String fileId) {
        return DBHelper.getDefault().getFilesService().isExitFileInfo(userId, fileId);
    }

    public void addOrUpdateFileInfo(String userId, String target, FileInfo fileInfo) {
        DBHelper.getDefault().getFilesService().addOrUpdate(userId, target, fileInfo);
    }

    public List<OfficialAccountInfo> findOfficialAccouts(String userId) {
        return DBHelper.getDefault().getOfficialAccountInfoService().getOfficialAccouts(userId);
    }

    public List<Group> findAllGroupEnable(String userId) {
        return DBHelper.getDefault().getGroupService().getEnableAll(userId);
    }

    public List<GroupUser> findAllGroupUser(String userId) {
        return DBHelper.getDefault().getGroupService().getAllGroupUser(userId);
    }

    public void addOrUpdateGroup(Group group) {
        DBHelper.getDefault().getGroupService().addOrUpdateGroup(group);
    }

    /**
     * Moves the group into the target divide through the group service and returns whatever Group
     * the service returns.
     */
    public Group updateGroupDivideOfMine(String userId, String groupXmppId, String targetGroupDivideId) {
        return DBHelper.getDefault().getGroupService().updateGroupDivideOfMine(userId, groupXmppId, targetGroupDivideId);
    }

    public boolean updateGroupName(String userId, String groupXmppId, String groupName) {
        return DBHelper.getDefault().getGroupService().updateGroupName(userId, groupXmppId, groupName);
    }

    /**
     * Passes the user and group id to the group service's stopGroup and returns its boolean
     * result.
     */
    public boolean stopGroupByGroupId(String userId, String groupXmppId) {
        return DBHelper.getDefault().getGroupService().stopGroup(userId, groupXmppId);
    }


    /**
     * Reads the friend model from the store and reports false when the model is missing or its
     * status list prints as empty. Otherwise the friend counts as connected if any equipment entry
     * is ONLINE, BUSY or LEAVE on PC, WEB, MOBILE_ANDROID or MOBILE_IOS.
     */
    public boolean getFriendConnectStatus(String userId) {
        FriendModel vm = MTDtManager.getDefault().findFriendModelByFriendUid(userId);
        if (GeneralUtils.isNotNull(vm)) {
            boolean isOnline;
            // The test is on the list's string form. getStatusList must therefore return a
            // non-null list, or this line throws.
            if (GeneralUtils.isNotNullOrEmpty(vm.getStatusList().toString())) {
                // 5 means offline, 1 means connected on any equipment
                int status = 5;
                // Status stays 5 unless a matching entry is found. The PC and WEB branch stops the
                // loop early, and the mobile branch keeps looping, but both set 1, so the result
                // is the same either way.
                for (Messages.EquipmentStatus es : vm.getStatusList()) {
                    if (es.getStatus() == Messages.Status.ONLINE || es.getStatus() == Messages.Status.BUSY ||
                            es.getStatus() == Messages.Status.LEAVE) {
                        if (es.getEquipment() == Messages.Equipment.PC
                                || es.getEquipment() == Messages.Equipment.WEB) {
                            status = 1;
                            break;
                        } else if (es.getEquipment() == Messages.Equipment.MOBILE_ANDROID
                                || es.getEquipment() == Messages.Equipment.MOBILE_IOS) {
                            status = 1;
                        }
                    }
                }
                // Example: the entries [MOBILE_IOS ONLINE, PC offline] set status to 1 on the
                // first entry, so the method returns true. Entries in none of the three listed
                // states leave status at 5, so it returns false.
                isOnline=(status != 5);
            } else {
                isOnline=false;
            }

            return isOnline;
        } else {
            return false;
        }
    }


    /**
     * For a confirmed friend, it computes the status through SDKUtils.getFriendConnectStatus and
     * posts the result on BizRxBus with WHAT_QUERY_FRIENDINFO_FOR_MIC_STATUS. For anyone else it
     * sends a REQ_MIC_USER_INFO request and returns false straight away, so the return value only
     * carries real information for friends.
     */
    public boolean getFriendOnlineStatus(String friendUid) {
        boolean isOnline = false;
        if (getIsFriend(getUserid(), friendUid)) {
            isOnline = SDKUtils.getFriendConnectStatus(friendUid);
            // The notice carries MTBIZTYPE.UNKNOWN. Subscribers tell it apart by the message's
            // what code, not by the business type.
            BizMtNotice notice = new BizMtNotice(MTBIZTYPE.UNKNOWN,
                    new MessageModel(HandlerMsg.WHAT_QUERY_FRIENDINFO_FOR_MIC_STATUS, isOnline));
            BizRxBus.getDefault().post(notice);
        } else {
            // A null uid for a non-friend sends nothing and still returns false.
            if (friendUid != null) {
                MTCmd.sendProcessor(MTCmd.REQ_MIC_USER_INFO).getProcessor().doRequest(friendUid);
            }
        }
        return isOnline;
    }


    /**
     * Reads the stored timestamp for the add-friend contact type, then asks the verification
     * service how many records are unread relative to it. getUserid is called twice and may hit
     * the database each time. Any failure is logged and counted as 0.
     */
    public int getVerificationUnCount() {
        try {
            long unReadTimeStap = DBHelper.getDefault().getLastTimestampService()
                    .getDataTimestampByType(getUserid(),
                            SDKContants.recentContactType_addFriend);
            return DBHelper.getDefault().getVerificationService()
                    .unreadCount(getUserid(), unReadTimeStap);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Sums the unread counts held by the in-memory conversation model and gives 0 when that model
     * is null. The database is not consulted.
     */
    public int getConversationUncount() {
        AllConversationInfoModel cInfoModel = getAllConversationInfoModel();
        int unReadStatus = 0;
        if (GeneralUtils.isNotNull(cInfoModel)) {
            unReadStatus = cInfoModel.allUnreadCount();
        }
        return unReadStatus;
    }

    public Friend updateFriendFullName(String userId, String friendId, String fullName) {
        return DBHelper.getDefault().getFriendDb().updateFriendFullName(userId, friendId, fullName);
    }


    public Friend updateFriendCompanyName(String userId, String friendId, String companyName) {
        return DBHelper.getDefault().getFriendDb().updateFriendCompanyName(userId, friendId, companyName);
    }

    public Friend updateFriendCompanyIdAndStatus(String userId, String friendId, String companyId, String friendStatus) {
        return DBHelper.getDefault().getFriendDb().updateFriendCompanyIdAndStatus(userId, friendId, companyId, friendStatus);
    }

    /**
     * Returns the remark string that the friend table stores for this friend.
     */
    public String getFriendRemake(String userId, String friendId) {
        return DBHelper.getDefault().getFriendDb().getFriendRemake(userId, friendId);
    }

    /**
     * Scoped to getUserid, so it uses the preferences id when no account row exists.
     */
    public List<Friend> getAllFriendAndConversations() {
        return DBHelper.getDefault().getFriendDb().getAllFriendAndConversations(getUserid());
    }

    /**
     * Loads device messages relative to fuserId, with 20 passed as the count argument, and returns
     * them as MessageInfo objects in the reverse of the service's order. A null result from the
     * service becomes an empty list.
     */
    public List<MessageInfo> findDeviceMsg(String userId, long fuserId) {
        List<DeviceMessage> msgs = DBHelper.getDefault().getDeviceMessageService()
                .getMessagesByTime(userId, fuserId, 20);
        if (msgs == null) {
            msgs = new ArrayList<DeviceMessage>();
        }

        List<MessageInfo> result = new ArrayList<MessageInfo>();
        // 按下标倒序
        for (int index = msgs.size() - 1; index >= 0; index--) {
            // While walking backwards, a message whose send status is null and whose server id is
            // absent from sendingMessageMap is marked false and saved. A message still being sent
            // keeps null. Note that this read path therefore writes to the database.
            DeviceMessage msg = msgs.get(index);
            if (msg.getSendStatus() == null && (AbstractHttpOperationSupportProcessor.sendingMessageMap.containsKey(msg.getSvrMsgId()) == false)) {
                msg.setSendStatus(false);
                DBHelper.getDefault().getDeviceMessageService().addOrUpdate(msg);
            }
            MessageInfo mi = new MessageInfo();
            mi.parseFrom(msg);
            result.add(mi);
        }
        return result;
    }

    /**
     * Same flow as findDeviceMsg, applied to person messages filtered by messageSource: null
     * becomes empty, the order is reversed, and unresolved send states are settled and saved.
     */
    public List<MessageInfo> findPersonMsg(String userId, String messageSource, long fuserId) {
        List<PersonMessage> msgs = DBHelper.getDefault().getPersonMessagService()
                .getMessagesByTime(userId, messageSource, fuserId, 20);
        if (msgs == null) {
            msgs = new ArrayList<PersonMessage>();
        }
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        // 按下标倒序
        for (int index = msgs.size() - 1; index >= 0; index--) {
            PersonMessage msg = msgs.get(index);
            // Compares against the same in-flight map shared by all senders. A message is only
            // marked false once its server id no longer appears there.
            if (msg.getSendStatus() == null && (AbstractHttpOperationSupportProcessor.sendingMessageMap.containsKey(msg.getSvrMsgId()) == false)) {
                msg.setSendStatus(false);
                DBHelper.getDefault().getPersonMessagService().addOrUpdate(msg);
            }
            MessageInfo mi = new MessageInfo();
            mi.parseFrom(msg);
            result.add(mi);
        }
        return result;
    }


    /**
     * Same flow for group messages: 20 is passed to the service, the order is reversed, and each
     * message with a null send status that is not in flight is marked false and written back
     * before it is converted.
     */
    public List<MessageInfo> findGroupMsg(String userId, String groupUid, long fuserId) {
        List<GroupMessageDB> msgs = DBHelper.getDefault().getGroupMessageServic()
                .getGroupMessagesByTime(userId, groupUid, fuserId, 20);
        // 加载完消息之后，对消息进行检测，将未发送但是已经完成的去掉这个未发送
        if (msgs == null) {
            msgs = new ArrayList<GroupMessageDB>();
        }
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        // 按下标倒序
        for (int index = msgs.size() - 1; index >= 0; index--) {
            GroupMessageDB msg = msgs.get(index);

            if (msg.getSendStatus() == null && (AbstractHttpOperationSupportProcessor.sendingMessageMap.containsKey(msg.getSvrMsgId()) == false)) {
                msg.setSendStatus(false);
                DBHelper.getDefault().getGroupMessageServic().addOrUpdate(msg);
            }

            MessageInfo mi = new MessageInfo();
            mi.parseFrom(msg);
            result.add(mi);
        }
        return result;
    }

    /**
     * Official-account messages are only reversed and converted. Their send status is not checked
     * or written, unlike the other three loaders.
     */
    public List<MessageInfo> findOfficialMsg(String userId, String oftobtainId, long fuserId) {
        List<OfficialAccountMsg> msgs = DBHelper.getDefault().getOfficialAccountMsgService()
                .getOfficialMsgByTime(userId, oftobtainId, fuserId, 20);
        if (msgs == null) {
            msgs = new ArrayList<OfficialAccountMsg>();
        }
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        // 按下标倒序
        for (int index = msgs.size() - 1; index >= 0; index--) {
            OfficialAccountMsg msg = msgs.get(index);
            MessageInfo mi = new MessageInfo();
            mi.parseFrom(msg);
            result.add(mi);
        }

        return result;
    }

    /**
     * Returns the id of the user's blacklist friend group, as the friend-group table reports it.
     */
    public String findBlackListGroupId(String userId) {
        return DBHelper.getDefault().getFriendGroupDB().getBlackListGroupId(userId);
    }

    public List<Conversation> getAllConversionListByUid(String userId) {
        return DBHelper.getDefault().getConversationService().getAll(userId);
    }

    /**
     * Builds the conversation preview text through MessageUtils.
     */
    public String dealWithConversationLastMsg(MessageInfo messageInfo) {
        return MessageUtils.dealWithConversationLastMsg(messageInfo);
    }

    public OfficialAccountMsg findOfficialMsgBySrvMsgId(String userId, String oftobtainId, String spMsgId) {
        return DBHelper.getDefault().getOfficialAccountMsgService().findMessage(userId, oftobtainId, spMsgId);
    }

    public boolean isExitViewReply(String userId, String svrMsgId) {
        return DBHelper.getDefault().getViewReplyService().isExitViewReply(userId, svrMsgId);
    }

    /**
     * Builds a ViewReply that links the server message id to the quoted spMsgId for this user and
     * stores it through the view-reply service. Whether an existing row is updated or a new one
     * added is decided by that service.
     */
    public void addOrUpdate(String userId, String svrMsgId, String spMsgId) {
        ViewReply reply = new ViewReply();
        reply.setQuoteId(spMsgId);
        reply.setSvrMsgId(svrMsgId);
        reply.setUserId(userId);
        DBHelper.getDefault().getViewReplyService().addOrUpdate(userId, reply);
    }

    /**
     * Returns the reply entries recorded for svrMsgId as a list of strings from the view-reply
     * service.
     */
    public ArrayList<String> getViewReplyList(String userId, String svrMsgId) {
        return DBHelper.getDefault().getViewReplyService().getViewReplyList(userId, svrMsgId);
    }

}
