/*
 * Converts server protobuf messages and the local MessageInfo view model into greendao database
 * rows, and turns stored message rows back into MessageInfo. The proto-to-row methods take a
 * destination object from the caller and reject a null one through checkObject. They fill that
 * object in place and return the same instance, so callers may pass an existing row to update it.
 * The friend converters first run toUserInfo and then add their own fields on top. The
 * outgoing-message builders read the signed-in account from MTCoreData, and the group builder also
 * asks MTDtManager for the group name.
 */
package com.zennoza.tm.tminner.android;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import greendao.gen.Conversation;
import greendao.gen.DeviceMessage;
import greendao.gen.Friend;
import greendao.gen.Group;
import greendao.gen.GroupDivide;
import greendao.gen.GroupFileInfo;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupUser;
import greendao.gen.OfficialAccountMsg;
import greendao.gen.PersonMessage;
import greendao.gen.ScheduleInfo;

/**
 * Holds only static conversion methods and no fields, so each call depends on its arguments plus
 * the global MTCoreData and MTDtManager singletons it reads.
 */
public class Pb2DbBean {

    /**
     * Guard shared by every method that fills a passed-in destination; it throws a checked
     * Exception, so a null destination stops the conversion before any field is read from the
     * source.
     */
    private static void checkObject(Object o) throws Exception {
        if (null == o) {
            throw new Exception("destination object is null ");
        }
    }

    /**
     * Builds a full friend row from a friend-info response. The embedded user record goes through
     * toUserInfo first, and only then are the friend-level settings written, so they win over
     * anything set earlier in the same fields. Each Enable value becomes true only for ENABLE; any
     * other value stores false.
     */
    public static Friend toFriendInfo(Friend dest, Messages.FriendInfoRsp rsp) throws Exception {
        checkObject(dest);
        dest = toUserInfo(dest, rsp.getFriend());
        dest.setOnlineRemind(rsp.getOnlineRemind() == Messages.Enable.ENABLE);
        dest.setNoDisturb(rsp.getNoDisturbSetting() == Messages.Enable.ENABLE);
        dest.setAcceptNoNotification(rsp.getAcceptNoNotification() == Messages.Enable.ENABLE);
        dest.setLastChatTimestamp(rsp.getLastChatTimestamp());
        dest.setRemark(rsp.getRemark());
        dest.setDomainUserId(rsp.getFriend().getDomainUserId());
        dest.setFriendGroupId(rsp.getFriendGroupId());
        return dest;
    }

    /**
     * Notification variant of the friend conversion. Unlike the response variant it never writes
     * acceptNoNotification, so that flag keeps whatever value the passed-in row already held.
     */
    public static Friend toFriendInfo(Friend dest, Messages.FriendInfoNty nty) throws Exception {
        checkObject(dest);
        dest = toUserInfo(dest, nty.getFriend());
        dest.setRemark(nty.getRemark());
        dest.setLastChatTimestamp(nty.getLastChatTimestamp());
        dest.setOnlineRemind(nty.getOnlineRemind() == Messages.Enable.ENABLE);
        dest.setFriendGroupId(nty.getFriendGroupId());
        dest.setNoDisturb(nty.getNoDisturbSetting() == Messages.Enable.ENABLE);
        return dest;
    }

    /**
     * Fills the user-level part of a Friend. copyProperties runs first so the explicit setters
     * below have the last word on every field they set; moving it after them could overwrite the
     * converted values.
     */
    public static Friend toUserInfo(Friend dest, Messages.UserInfoRsp rsp) throws Exception {
        checkObject(dest);
        ReflectionUtil.copyProperties(rsp, dest);
        // The owner user id is blanked here, while the contact's own id goes into friendUserId on
        // the next line.
        dest.setUserId("");
        dest.setFriendUserId(rsp.getUserId());
        dest.setUserAlias(rsp.getUserAlias());
        dest.setDomainUserId(rsp.getDomainUserId());
        // Head type is stored as the enum's wire number widened to long, so a value numbered 2 is
        // saved as 2L, whereas toGroupUser stores the enum name for its head type.
        dest.setUserHeadType((long) rsp.getUserHeadType().getNumber());
        if (rsp.getUserPendantType() != null) {
            // Pendant type is kept as text of its number: concatenating with an empty string turns
            // 3 into "3".
            dest.setPendantType("" + rsp.getUserPendantType().getNumber());
        }
        // Department info is only written when the response carries a non-empty name, so an empty
        // name keeps the value already on the destination.
        if (GeneralUtils.isNotNullOrEmpty(rsp.getDeptName()))
            dest.setDepartInfo(rsp.getDeptName());
        return dest;
    }

    /**
     * Copies the divide fields onto the row, then stores its type as the enum's numeric value.
     */
    public static GroupDivide toGroupDivide(GroupDivide dest, Messages.GroupDivideRsp rsp) throws Exception {
        checkObject(dest);
        ReflectionUtil.copyProperties(rsp, dest);
        dest.setGroupDivideType(rsp.getGroupDivideType().getNumber());
        return dest;
    }

    /**
     * Converts an entry from the caller's own group list: the inner GroupInfoRsp supplies the
     * group fields, while the remark is read from the outer wrapper.
     */
    public static Group toGroupInfo(Group dest, Messages.MyGroupInfoRsp rsp) throws Exception {
        checkObject(dest);
        Messages.GroupInfoRsp groupInfoRsp = rsp.getGroupInfoRsp();
        ReflectionUtil.copyProperties(groupInfoRsp, dest);
        dest.setGroupRemark(rsp.getGroupRemark());
        dest.setGroupType((long) groupInfoRsp.getGroupType().getNumber());
        dest.setValidateRule((long) groupInfoRsp.getValidateRule().getNumber());
        dest.setGroupEnable(groupInfoRsp.getGroupEnable() == Messages.Enable.ENABLE);
        // Category is persisted as the enum constant's name rather than its number, so renaming a
        // constant changes what is stored.
        dest.setGroupCategory(groupInfoRsp.getGroupCategory().name());
        dest.setGroupSignature(groupInfoRsp.getGroupSignature());
        // When the optional status field is absent, the row is stored with the name of
        // GROUP_ENABLE, so the status column is always filled after this call.
        if (groupInfoRsp.hasMyGroupStatus()) {
            dest.setMyGroupStatus(groupInfoRsp.getMyGroupStatus().name());
        } else {
            dest.setMyGroupStatus(Messages.MyGroupStatus.GROUP_ENABLE.name());
        }
        dest.setGroupDivideId(groupInfoRsp.getGroupDivideId());
        dest.setDeptId(groupInfoRsp.getDeptId());
        dest.setHeadId(groupInfoRsp.getHeadId());
        return dest;
    }

    /**
     * Plain group-info variant. It has no remark to offer, so it sets the remark to an empty
     * string, which replaces any remark on an existing row passed in. It otherwise sets the same
     * fields as the MyGroupInfoRsp overload, with the same GROUP_ENABLE default for an absent
     * status.
     */
    public static Group toGroupInfo(Group dest, Messages.GroupInfoRsp rsp) throws Exception {
        checkObject(dest);
        ReflectionUtil.copyProperties(rsp, dest);
        dest.setGroupRemark("");
        dest.setGroupId(rsp.getGroupId());
        dest.setGroupName(rsp.getGroupName());
        dest.setGroupSignature(rsp.getGroupSignature());
        dest.setGroupType((long) rsp.getGroupType().getNumber());
        dest.setValidateRule((long) rsp.getValidateRule().getNumber());
        dest.setGroupEnable(rsp.getGroupEnable() == Messages.Enable.ENABLE);
        dest.setGroupCategory(rsp.getGroupCategory().name());
        if (rsp.hasMyGroupStatus()) {
            dest.setMyGroupStatus(rsp.getMyGroupStatus().name());
        } else {
            dest.setMyGroupStatus(Messages.MyGroupStatus.GROUP_ENABLE.name());
        }
        dest.setGroupDivideId(rsp.getGroupDivideId());
        dest.setDeptId(rsp.getDeptId());
        dest.setHeadId(rsp.getHeadId());
        return dest;
    }

    /**
     * Maps a group member field by field with no reflective copy. Only nickNameSetting becomes a
     * boolean, and it is true just for ENABLE. userType is stored by number, while userHeadType is
     * stored by enum name.
     */
    public static GroupUser toGroupUser(GroupUser groupUser, Messages.GroupUserInfoRsp rsp) throws Exception {
        checkObject(groupUser);
        groupUser.setGroupId(rsp.getGroupId());
        groupUser.setFriendUserId(rsp.getUserId());
        groupUser.setUserName(rsp.getUserName());
        groupUser.setGroupNickName(rsp.getGroupNickName());
        groupUser.setUserAlias(rsp.getUserAlias());
        groupUser.setLastChatTimestamp(rsp.getLastChatTimestamp());
        groupUser.setUserType((long) rsp.getUserType().getNumber());
        groupUser.setNickNameSetting(rsp.getNickNameSetting().equals(Messages.Enable.ENABLE));
        groupUser.setUserHeadType(rsp.getUserHeadType().name());
        groupUser.setUserNickname(rsp.getUserNickname());
        groupUser.setUserHeadId(rsp.getUserHeadId());
        groupUser.setDeptId(rsp.getDeptId());
        return groupUser;
    }

    /**
     * Copies a recent-contact entry; the contact type is stored as its enum number.
     */
    public static Conversation toConversation(Conversation conversation, Messages.RecentContactRsp rsp) throws Exception {
        checkObject(conversation);
        conversation.setTimestamp(rsp.getTimestamp());
        conversation.setRecentContactType(rsp.getRecentContactType().getNumber());
        conversation.setRecentId(rsp.getRecentId());
        conversation.setRole(rsp.getRole());
        return conversation;
    }

    /**
     * Converts a device-to-device message received from the server.
     */
    public static DeviceMessage toDeviceMsg(DeviceMessage deviceMessage, Messages.DeviceMessage deviceMessageNty) throws Exception {
        checkObject(deviceMessage);
        deviceMessage.setMsg(deviceMessageNty.getMsg());
        deviceMessage.setMeta(deviceMessageNty.getMsgMeta());
        deviceMessage.setMsgType(deviceMessageNty.getMsgType().getNumber());
        deviceMessage.setTimestamp(deviceMessageNty.getTimestamp());
        deviceMessage.setSvrMsgId(deviceMessageNty.getSvrMsgId());
        deviceMessage.setFromEquipment(deviceMessageNty.getFromEquipment().getNumber());
        deviceMessage.setToequipment(deviceMessageNty.getToEquipment().getNumber());
        deviceMessage.setSendStatus(true); // 已接收的消息默认为已发送
        // The chat type is fixed to 4 for every message built here, whatever the source says.
        deviceMessage.setChatType(4);
        return deviceMessage;
    }

    /**
     * Converts a received one-to-one message. Sync, resend and readyToPush are written only when
     * the source has them set, so absent fields leave the destination's existing values in place.
     */
    public static PersonMessage toFriendMessage(PersonMessage message, Messages.Message onePbMessage) throws Exception {
        checkObject(message);
        message.setMsg(onePbMessage.getMsg());
        message.setMsgMeta(onePbMessage.getMsgMeta());
        // A revoked message stores a revoke marker instead of its real type. If the sender id
        // equals the signed-in user id the type becomes SELF_REVOKE_MESSAGE, otherwise
        // REVOKE_MESSAGE; a revoke sent by someone else therefore yields REVOKE_MESSAGE.
        if (onePbMessage.getRevoke()) {
            if (onePbMessage.getUserId().equals(MTCoreData.getDefault().getUserid())) {
                message.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value());
            } else {
                message.setMsgType(MTMessageType.REVOKE_MESSAGE.value());
            }
        } else {
            message.setMsgType(onePbMessage.getMsgType().getNumber());
        }
        message.setFriendUid(onePbMessage.getUserId());
        message.setTimestamp(onePbMessage.getTimestamp());
        message.setSvrMsgId(onePbMessage.getSvrMsgId());
        message.setFromSvrMsgId(onePbMessage.getFromSvrMsgId());
        if (onePbMessage.hasSync()) {
            message.setSync(onePbMessage.getSync().equals(Messages.Enable.ENABLE));
        }
        if (onePbMessage.hasResend()) {
            message.setResend(onePbMessage.getResend().equals(Messages.Enable.ENABLE));
        }
        message.setToUserId(onePbMessage.getToUserId());
        message.setFromUserName(onePbMessage.getFromUserName());
        message.setFromEquipment(onePbMessage.getFromEquipment());
        message.setExtra(onePbMessage.getExtra().getNumber());
        message.setSendStatus(true); // 已接收的消息默认为已发送
        if (onePbMessage.hasReadyToPush()) {
            message.setReadyToPush(onePbMessage.getReadyToPush());
        }
        // This test reads the source's type, not the stored one, so a revoked merge-forward still
        // gets its text replaced by the placeholder while its stored type is the revoke marker.
        if (onePbMessage.getMsgType().getNumber() == Messages.MessageType.MERGE_FORWARD_VALUE) { // 合并转发
            message.setMsg("[会话记录]");
        }
        return message;
    }

    /**
     * Group counterpart of toFriendMessage, with the same revoke, optional-field and merge-forward
     * rules. The sender id goes into groupUserId, and the group name and inviter come straight
     * from the message.
     */
    public static GroupMessageDB toGroupMessage(GroupMessageDB message, Messages.GroupMessage onePbMessage) throws Exception {
        checkObject(message);
        message.setMsg(onePbMessage.getMsg());
        message.setMsgMeta(onePbMessage.getMsgMeta());
        if (onePbMessage.getRevoke()) {
            if (onePbMessage.getUserId().equals(MTCoreData.getDefault().getUserid())) {
                message.setMsgType(MTMessageType.SELF_REVOKE_MESSAGE.value());
            } else {
                message.setMsgType(MTMessageType.REVOKE_MESSAGE.value());
            }
        } else {
            message.setMsgType(onePbMessage.getMsgType().getNumber());
        }
        message.setGroupUserId(onePbMessage.getUserId());
        if (onePbMessage.hasSync()) {
            message.setSync(onePbMessage.getSync().equals(Messages.Enable.ENABLE));
        }
        if (onePbMessage.hasResend()) {
            message.setResend(onePbMessage.getResend().equals(Messages.Enable.ENABLE));
        }
        message.setGroupId(onePbMessage.getGroupId());
        message.setTimestamp(onePbMessage.getTimestamp());
        message.setSvrMsgId(onePbMessage.getSvrMsgId());
        message.setFromUserName(onePbMessage.getFromUserName());
        message.setGroupName(onePbMessage.getGroupName());
        message.setInviterId(onePbMessage.getInviterId());
        message.setSendStatus(true); // 已接收的消息默认为已发送
        if (onePbMessage.hasReadyToPush()) {
            message.setReadyToPush(onePbMessage.getReadyToPush());
        }
        if (onePbMessage.getMsgType().getNumber() == Messages.MessageType.MERGE_FORWARD_VALUE) { // 合并转发
            message.setMsg("[会话记录]");
        }
        return message;
    }

    /**
     * Converts a pushed official-account message. Every enum is stored as its number in decimal
     * text, so a show type numbered 1 is saved as "1", and the index column is always "0".
     */
    public static OfficialAccountMsg toOfficialAccountMsg(OfficialAccountMsg msg, Messages.OfficialAccountMessage message) throws Exception {
        checkObject(msg);
        msg.setMsg(message.getMsg());
        msg.setFromType(message.getFromType().getNumber() + "");
        msg.setFromUserId(message.getFromUserId());
        msg.setMeta(message.getMeta());
        msg.setMsg(message.getMsg());
        msg.setMsgType(message.getMsgType().getNumber() + "");
        msg.setOfficialAccountId(message.getOfficialAccountId());
        msg.setSendId(message.getSendId());
        msg.setShowType(message.getShowType().getNumber() + "");
        msg.setSvrMsgId(message.getSvrMsgId());
        msg.setTimestamp(message.getTimestamp());
        msg.setTitle(message.getTitle());
        msg.setIndex("0");
        return msg;
    }

    /**
     * Builds a new official-account row from a view model, owned by the given user id. msgType is
     * left as an empty string, and sendStatus is stored as its decimal text.
     */
    public static OfficialAccountMsg messageVmToOfficialDb(String userid, MessageInfo messageInfo) {
        OfficialAccountMsg msg = new OfficialAccountMsg();
        msg.setUserId(userid);
        msg.setTitle(messageInfo.getTitle());
        msg.setTimestamp(messageInfo.getTimestamp());
        msg.setSvrMsgId(messageInfo.getSvrMsgId());
        msg.setShowType(messageInfo.getShowType().value() + "");
        msg.setSendId(messageInfo.getSendId());
        msg.setOfficialAccountId(messageInfo.getOfficialAccountId());
        msg.setMsgType("");
        msg.setMsg(messageInfo.getMessage());
        msg.setFromUserId(messageInfo.getFromUserId());
        msg.setFromType(messageInfo.getFromType().value() + "");
        msg.setMeta(messageInfo.getOfficialMsgMate());
        msg.setStatus(messageInfo.getSendStatus() + "");

        // Boolean.TRUE.equals tolerates a null resend flag: true gives "1", while false or null
        // give "0".
        msg.setIndex(Boolean.TRUE.equals(messageInfo.getResend()) ? "1" : "0");
        return msg;
    }

    /**
     * Builds the local row for an outgoing one-to-one message. Owner, sender name and equipment
     * come from the signed-in account and this Android client rather than from the view model, so
     * MTCoreData must hold self info with an account before this is called.
     */
    public static PersonMessage messageToPersonDb(MessageInfo messageInfo) {
        PersonMessage personMsg = new PersonMessage();
        personMsg.setTimestamp(messageInfo.getTimestamp());
        personMsg.setUserId(MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
        personMsg.setSvrMsgId(messageInfo.getSvrMsgId());
        // Resend is copied only when the view model has a value, so a null flag leaves the new
        // row's default.
        if (GeneralUtils.isNotNull(messageInfo.getResend())) {
            personMsg.setResend(messageInfo.getResend());
        }
        personMsg.setExtra(messageInfo.getExtra());
        personMsg.setFriendUid(messageInfo.getFromUserId());
        personMsg.setToUserId(messageInfo.getToUserId());
        // The message's own server id also serves as fromSvrMsgId.
        personMsg.setFromSvrMsgId(messageInfo.getSvrMsgId());
        personMsg.setFromEquipment(Messages.Equipment.MOBILE_ANDROID.name());
        personMsg.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
        personMsg.setMediaPlayed(false);
        personMsg.setMediaUrl(messageInfo.getMediaUrl());
        personMsg.setMsg(messageInfo.getMessage());
        // Metadata is turned into JSON text with fastjson.
        personMsg.setMsgMeta(JSONObject.toJSONString(messageInfo.getMsgMeta()));
        personMsg.setMsgType(messageInfo.getMsgType().value());
        // Only 1 and 0 are mapped: 1 stores true, 0 stores false, and any other status, such as 2,
        // stores null.
        personMsg.setSendStatus(messageInfo.getSendStatus() == 1 ? Boolean.valueOf(true) : messageInfo.getSendStatus() == 0 ? Boolean.valueOf(false) : null);
        return personMsg;
    }

    /**
     * Builds the local row for an outgoing message to another device, with fixed sender and
     * receiver equipment numbers.
     */
    public static DeviceMessage messageToDeviceDb(MessageInfo messageInfo) {
        DeviceMessage msg = new DeviceMessage();
        msg.setTimestamp(messageInfo.getTimestamp());
        msg.setUserId(MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
        msg.setSvrMsgId(messageInfo.getSvrMsgId());
        if (GeneralUtils.isNotNull(messageInfo.getResend())) {
            msg.setResend(messageInfo.getResend());
        }
        msg.setFromEquipment(4);
        msg.setToequipment(1);
        msg.setPlay(false);
        msg.setLocalFile(messageInfo.getMediaUrl());
        msg.setMsg(messageInfo.getMessage());
        msg.setMeta(JSONObject.toJSONString(messageInfo.getMsgMeta()));
        msg.setMsgType(messageInfo.getMsgType().value());
        // Chat type comes from the view model here, while toDeviceMsg sets 4 for received ones.
        msg.setChatType(messageInfo.getContactType());

        msg.setSendStatus(messageInfo.getSendStatus() == 1 ? Boolean.valueOf(true) : messageInfo.getSendStatus() == 0 ? Boolean.valueOf(false) : null);
        return msg;
    }

    /**
     * Builds the local row for an outgoing group message; the signed-in user is both the owner and
     * the group sender.
     */
    public static GroupMessageDB messageToGroupDb(MessageInfo messageInfo) {
        GroupMessageDB msg = new GroupMessageDB();
        msg.setMsgType(messageInfo.getMsgType().value());
        msg.setMsg(messageInfo.getMessage());
        msg.setUserId(MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
        msg.setGroupId(messageInfo.getToGroupId());
        msg.setGroupUserId(MTCoreData.getDefault().getSelfInfo().getAccount().getUserId());
        // Looks the group up in local storage only to copy its name. When no group is found the
        // name stays unset and the row is still returned.
        Group group = MTDtManager.getDefault().findGroupInfoById(messageInfo.getToGroupId());
        if (GeneralUtils.isNotNull(group)) {
            msg.setGroupName(group.getGroupName());
        }
        msg.setMediaUrl(messageInfo.getMediaUrl());
        msg.setSvrMsgId(messageInfo.getSvrMsgId());
        if (GeneralUtils.isNotNull(messageInfo.getResend())) {
            msg.setResend(messageInfo.getResend());
        }
        msg.setTimestamp(messageInfo.getTimestamp());
        msg.setFromUserName(MTCoreData.getDefault().getSelfInfo().getAccount().getUserName());
        // Unlike the person and device builders, metadata here is turned into JSON with Gson
        // rather than fastjson.
        msg.setMsgMeta(GsonHelper.toJson(messageInfo.getMsgMeta()));
        msg.setMediaPlayed(false);
        msg.setSendStatus(messageInfo.getSendStatus() == 1 ? Boolean.valueOf(true) : messageInfo.getSendStatus() == 0 ? Boolean.valueOf(false) : null);
        return msg;
    }

    /**
     * Each of these four helpers wraps one stored row in a new MessageInfo through its matching
     * parseFrom overload, so all field mapping for this direction lives in MessageInfo.
     */
    public static MessageInfo deviceDBToMesssageVM(DeviceMessage message) {
        MessageInfo msg = new MessageInfo();
        msg.parseFrom(message);
        return msg;
    }

    public static MessageInfo friendDBToMesssageVM(PersonMessage message) {
        MessageInfo msg = new MessageInfo();
        msg.parseFrom(message);
        return msg;
    }

    public static MessageInfo groupDBToMesssageVM(GroupMessageDB message) {
        MessageInfo msg = new MessageInfo();
        msg.parseFrom(message);
        return msg;
    }

    public static MessageInfo officialDBToMesssageVM(OfficialAccountMsg message) {
        MessageInfo msg = new MessageInfo();
        msg.parseFrom(message);
        return msg;
    }

    /**
     * Maps a group file record; the file id column takes the file's MD5 value, and the
     * pre-download URL becomes the preview URL.
     */
    public static GroupFileInfo toGroupFileDb(Messages.GroupFileInfo groupFileInfo) {
        GroupFileInfo db = new GroupFileInfo();
        db.setDownloadUrl(groupFileInfo.getFileDownloadUrl());
        db.setRecId(groupFileInfo.getRecId());
        db.setFileId(groupFileInfo.getFileMd5());
        db.setFileName(groupFileInfo.getFileName());
        db.setFileSize(groupFileInfo.getFileSize());
        db.setFromUserId(groupFileInfo.getFromUserId());
        db.setFileTime(groupFileInfo.getFileTime());
        db.setPreviewUrl(groupFileInfo.getFilePreDownloadUrl());
        return db;
    }

    /**
     * Saves a locally edited schedule; createTime is stamped with the device clock in milliseconds
     * at conversion time, not a server time.
     */
    public static ScheduleInfo toScheduleInfoDb(ScheduleInfoModel scheduleInfoModel) {
        ScheduleInfo db = new ScheduleInfo();
        db.setStatus(scheduleInfoModel.getScheduleStatus());
        db.setSvrId(scheduleInfoModel.getSchedule_id());
        db.setEndTime(scheduleInfoModel.getEndDate());
        db.setStartTime(scheduleInfoModel.getStartDate());
        db.setContent(scheduleInfoModel.getContent());
        db.setRemindType(scheduleInfoModel.getRemindType());
        db.setUserId(MTCoreData.getDefault().getUserid());
        db.setTitle(scheduleInfoModel.getTitle());
        db.setCreateTime(System.currentTimeMillis());
        db.setShowStartTime(scheduleInfoModel.getShowTime());
        return db;
    }

    /**
     * Converts a server schedule. Creation time is the server timestamp, and status, remind type
     * and show time are left unset, unlike in toScheduleInfoDb.
     */
    public static ScheduleInfo toScheduleDb(Messages.ScheduleInfo scheduleInfoModel) {
        ScheduleInfo db = new ScheduleInfo();
        db.setSvrId(scheduleInfoModel.getId());
        db.setEndTime(scheduleInfoModel.getEndTime());
        db.setStartTime(scheduleInfoModel.getStartTime());
        db.setContent(scheduleInfoModel.getContent());
        db.setUserId(MTCoreData.getDefault().getUserid());
        db.setTitle(scheduleInfoModel.getTitle());
        db.setCreateTime(scheduleInfoModel.getTimestamp());
        db.setCreator(scheduleInfoModel.getCreator());
        return db;
    }

    /**
     * This overload fills a schedule reminder tip rather than an official-account row; Java
     * selects it by the ScheduleTipMsg argument type. Remind type is kept as decimal text.
     */
    public static ScheduleTipMsg toOfficialAccountMsg(ScheduleTipMsg msg, Messages.ScheduleTipMessage message) throws Exception {
        checkObject(msg);
        msg.setScheduleid(message.getId());
        msg.setTitle(message.getTitle());
        msg.setTipType(message.getTipType().getNumber());
        msg.setStartTime(message.getStartTime());
        msg.setEndTime(message.getEndTime());
        msg.setRemindType(message.getRemindType().getNumber() + "");
        msg.setTimestamp(message.getTimestamp());
        msg.setCreator(message.getCreator());
        msg.setTipMsgid(message.getSvrMsgId());
        msg.setUnCompleteCount(message.getUnCompleteCount());
        return msg;
    }

    /**
     * Resolves a user found by domain. toUserInfo fills the user fields first, then the outer
     * response's domain user id replaces the one copied from the nested record, and the domain is
     * added; the returned friend is the same object as dest.
     */
    public static Friend toFriendInfoByDomainUser(Friend dest, Messages.DomainUserInfoRsp rsp) throws Exception {
        checkObject(dest);
        Friend friend = toUserInfo(dest, rsp.getUserInfoRsp());
        friend.setDomainUserId(rsp.getDomainUserId());
        friend.setDomain(rsp.getDomain());
        return friend;
    }

    /**
     * Same as toGroupMessage, except that the raw type is stored even for a revoked message and
     * sendStatus is left untouched. The optional-field rules and the placeholder still apply.
     */
    public static GroupMessageDB toGroupMessageForMerge(GroupMessageDB message, Messages.GroupMessage onePbMessage) throws Exception {
        checkObject(message);
        message.setMsg(onePbMessage.getMsg());
        message.setMsgMeta(onePbMessage.getMsgMeta());
        message.setMsgType(onePbMessage.getMsgType().getNumber());
        message.setGroupUserId(onePbMessage.getUserId());
        if (onePbMessage.hasSync()) {
            message.setSync(onePbMessage.getSync().equals(Messages.Enable.ENABLE));
        }
        if (onePbMessage.hasResend()) {
            message.setResend(onePbMessage.getResend().equals(Messages.Enable.ENABLE));
        }
        message.setGroupId(onePbMessage.getGroupId());
        message.setTimestamp(onePbMessage.getTimestamp());
        message.setSvrMsgId(onePbMessage.getSvrMsgId());
        message.setFromUserName(onePbMessage.getFromUserName());
        message.setGroupName(onePbMessage.getGroupName());
        message.setInviterId(onePbMessage.getInviterId());
        if (onePbMessage.hasReadyToPush()) {
            message.setReadyToPush(onePbMessage.getReadyToPush());
        }
        // Placeholder substitution still applies here, so a merge-forward entry is stored with the
        // placeholder text rather than its original msg.
        if (onePbMessage.getMsgType().getNumber() == Messages.MessageType.MERGE_FORWARD_VALUE) { // 合并转发
            message.setMsg("[会话记录]");
        }
        return message;
    }

    /**
     * Same as toFriendMessage, except that there is no revoke mapping, so the raw type is stored,
     * and sendStatus is not set. Sync, resend, readyToPush and the merge-forward placeholder
     * follow the same rules.
     */
    public static PersonMessage toFriendMessageForMerge(PersonMessage message, Messages.Message onePbMessage) throws Exception {
        checkObject(message);
        message.setMsg(onePbMessage.getMsg());
        message.setMsgMeta(onePbMessage.getMsgMeta());
        message.setMsgType(onePbMessage.getMsgType().getNumber());
        message.setFriendUid(onePbMessage.getUserId());
        message.setTimestamp(onePbMessage.getTimestamp());
        message.setSvrMsgId(onePbMessage.getSvrMsgId());
        message.setFromSvrMsgId(onePbMessage.getFromSvrMsgId());
        if (onePbMessage.hasSync()) {
            message.setSync(onePbMessage.getSync().equals(Messages.Enable.ENABLE));
        }
        if (onePbMessage.hasResend()) {
            message.setResend(onePbMessage.getResend().equals(Messages.Enable.ENABLE));
        }
        message.setToUserId(onePbMessage.getToUserId());
        message.setFromUserName(onePbMessage.getFromUserName());
        message.setFromEquipment(onePbMessage.getFromEquipment());
        message.setExtra(onePbMessage.getExtra().getNumber());
        if (onePbMessage.hasReadyToPush()) {
            message.setReadyToPush(onePbMessage.getReadyToPush());
        }
        if (onePbMessage.getMsgType().getNumber() == Messages.MessageType.MERGE_FORWARD_VALUE) { // 合并转发
            message.setMsg("[会话记录]");
        }
        return message;
    }

}
