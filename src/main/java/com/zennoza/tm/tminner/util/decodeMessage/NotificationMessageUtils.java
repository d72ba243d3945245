/*
 * Builds the one-line text shown in a notification for a received message.
 * getNotificationMsgShowContent first checks the conversation type, where 3 is an official
 * account, and then switches on the message's own type code. Text messages are expanded by
 * replacing mention tags, picture and voice tags, and expression names, and getShowText can then
 * add a sender prefix. Names are looked up in MTCoreData and MTDtManager, with the message's own
 * sender and group names as fallbacks. Labels come from the SDK app context's resources through
 * the private getString helpers.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.R;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.group.GroupInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Account;
import greendao.gen.Group;

import java.util.List;
import java.util.regex.Matcher;

/**
 * 描述:转换消息类型用于通知栏显示
 */
public class NotificationMessageUtils {

    /**
     * 描述:根据会话类型和消息类型生成通知栏显示的内容
     */
    public static String getNotificationMsgShowContent(int msgType,MessageInfo msgInfo,boolean isShowTitle) {

        String content ="";
        // 公众号消息：公众号名:标题
        if(msgType== 3){
           // The official account is looked up by the current user's id and the message's account
           // id; when none is found the name stays empty and the result begins with ':'.
           content = msgInfo.getTitle();
            OfficialInfoModel officialInfoModel = MTDtManager.getDefault().findOfficialInfoVmById(MTCoreData.getDefault().getUserid(), msgInfo.getOfficialAccountId());
            String officialName = "";
            if(GeneralUtils.isNotNull(officialInfoModel)){
                officialName = officialInfoModel.getOfficialName();
            }
            content = officialName +":"+content;
            return content;
        }
        // Switches on the message's own type code, which is separate from the msgType parameter;
        // that parameter holds the conversation type and is passed on to getShowText.
        switch (msgInfo.getMsgType().value()) {
            case 0:{
                // Mention tags are replaced before expression names; the link replacement runs
                // only when getSpliteTextForLink finds something in the expanded text.
                content = getMsgText(getMemberFilterString(msgInfo));
                if (GeneralUtils.isNotNullOrEmpty(MessageUtils.getSpliteTextForLink(content))) {
                    content = MessageUtils.replaceTextForLink(content);
                }
                content = getShowText(msgInfo,isShowTitle,msgType,content);
                break;
            }
            case 1:{
                // The message meta and its custom meta are dereferenced without checks, and
                // getMegMetaText iterates the list, so all three must be non-null for this case.
                List<MessageMeta.MultiMediaDescriptor> multiMedias = msgInfo.getMsgMeta().getCustomMeta().getMultiMedias();
                String memberFilterString = getMemberFilterString(msgInfo);
                content = getMegMetaText(memberFilterString,multiMedias);
                content = getShowText(msgInfo,isShowTitle,msgType,content);
                break;
            }
            // Each of these codes gives the same text, the group name plus a generic group-message
            // label, with no sender prefix and nothing from the content; the message's own group
            // name is used when the group is not cached.
            case 2:
            case 4:
            case 5:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: {
                Group g = MTCoreData.getDefault().getGroupById(msgInfo.getToGroupId());
                if(g!=null){
                    String groupName = g.getGroupName();
                    content = groupName + ":"+getString(R.string.tm_sdk_notification_group_msg);
                }else{
                    String groupName = msgInfo.getGroupName();
                    content = groupName + ":"+getString(R.string.tm_sdk_notification_group_msg);
                }
                break;
            }
            // File messages go to getShowFileText, which chooses a one-to-one or group label from
            // the type code passed in, 7 or 20, and not from the conversation type.
            case 7:{
                content = getShowFileText(msgInfo,7,getString( R.string.tm_sdk_msg_file));
                break;
            }
            case 20:{
                content = getShowFileText(msgInfo,20,getString(R.string.tm_sdk_msg_file));
                break;
            }
            // Shows the raw message text, prefixed by the group name only when the group is
            // cached.
            case 33:{
                 Group group = MTCoreData.getDefault().getGroupById(msgInfo.getToGroupId());
                if (group != null) {
                    content =  group.getGroupName()+":"+ msgInfo.getMessage();

                } else {
                    content =  msgInfo.getMessage();
                }
                break;
            }
            // Schedule messages always get a sender prefix from getShowScheduleText, whatever
            // isShowTitle says; the text is empty when the schedule type is not 1, 2 or 3.
            case 34:
                content = getScheduleMetaText(msgInfo);
                content = getShowScheduleText(msgInfo, content );
                break;
            // Calls use a fixed label, and getShowText adds the sender prefix only when
            // isShowTitle is set.
            case 36:
                content =getString(R.string.tm_sdk_rtc_msg_video);
                content = getShowText(msgInfo,isShowTitle,msgType,content);
                break;
            case 37:
                content =getString(R.string.tm_sdk_rtc_msg_audio);
                content = getShowText(msgInfo,isShowTitle,msgType,content);
                break;
            case 45:
                content = getString(R.string.tm_sdk_merge_msg);
                content = getShowText(msgInfo,isShowTitle,msgType,content);
                break;
            case 46:
                content = getString(R.string.tm_sdk_msg_video);
                content = getShowText(msgInfo,isShowTitle,msgType,content);
                break;
            // A self-revoke uses only the label and gets no sender prefix.
            case 200:
                content = getString(R.string.tm_sdk_self_revoke_msg);
                break;
            case 201: {
                // 撤回者: 单聊取好友的显示名, 群聊取群昵称, 都没有时取消息带的发送者名
                FriendModel friend = MTCoreData.getDefault().getFriendModelByfid(msgInfo.getFromUserId());
                String name = isPersonMsg(msgType) ? (friend == null ? null : friend.displayName())
                        : MTCoreData.getDefault().getGroupUserNameByUserId(msgInfo.getToGroupId(), msgInfo.getFromUserId());
                content = getString(R.string.tm_sdk_revoke_msg, GeneralUtils.isNullOrEmpty(name) ? msgInfo.getFromUserName() : name);
                break;
            }

            // Any type code not listed gets the generic unknown-message tip.
            default:
                content = getString(R.string.tm_sdk_unknow_msg_tip);
                break;
        }
        return content;
    }


    /**
     * Returns an empty string for a null message; getMsgMeta() is called without a check, so only
     * the custom meta and schedule list are guarded.
     */
    private static String getScheduleMetaText(MessageInfo message) {
        String meta = "";
        if (GeneralUtils.isNull(message)) {
            return meta;
        }
        MessageMeta.CustomMeta customMeta = message.getMsgMeta().getCustomMeta();
        if (customMeta != null && customMeta.getMultiSchedule() != null && !customMeta.getMultiSchedule().isEmpty()) {
            // Only the first schedule entry is used; types 1, 2 and 3 prefix its title with a
            // create, update or cancel tip, and any other type leaves the text empty.
            MessageMeta.ScheduleDescriptor scheduleDescriptor = customMeta.getMultiSchedule().get(0);
            if (GeneralUtils.isNotNull(scheduleDescriptor)) {
                if (scheduleDescriptor.getType()==1) {
                    meta = getString(R.string.tm_sdk_shcedule_tip )+ scheduleDescriptor.getTitle();
                } else if (scheduleDescriptor.getType()==2) {
                    meta = getString(R.string.tm_sdk_shcedule_update_tip) + scheduleDescriptor.getTitle();
                } else if (scheduleDescriptor.getType()==3) {
                    meta = getString(R.string.tm_sdk_shcedule_cancel_tip) + scheduleDescriptor.getTitle();
                }
            }

        }
        return meta;
    }

    /**
     * Always adds a prefix: the friend's display name when it is non-empty, otherwise the sender
     * name carried by the message, then ':' and the text.
     */
    private static String getShowScheduleText(MessageInfo messageInfo,String oldMessage) {
        String showString ="";
        FriendModel friendModelByfid = MTCoreData.getDefault().getFriendModelByfid(messageInfo.getFromUserId());
        if(GeneralUtils.isNotNull(friendModelByfid)&&GeneralUtils.isNotNullOrEmpty(friendModelByfid.displayName())){
            showString =friendModelByfid.displayName();
        }else{
            showString =messageInfo.getFromUserName();
        }

        showString = showString+":"+oldMessage;
        return showString;
    }

    /**
     * Type 7 gives "friend:label" and type 20 gives "nick(group):label"; any other type code
     * returns oldMessage unchanged.
     */
    private static String getShowFileText(MessageInfo messageInfo,int msgType,String oldMessage) {
        String showString =oldMessage;
        String groupDisplayName = "";
        if(msgType== 7){
            FriendModel friendModelByfid = MTCoreData.getDefault().getFriendModelByfid(messageInfo.getFromUserId());
            if(GeneralUtils.isNotNull(friendModelByfid)&&GeneralUtils.isNotNullOrEmpty(friendModelByfid.displayName())){
                showString =friendModelByfid.displayName();
            }else{
                showString =messageInfo.getFromUserName();
            }

            showString = showString+":"+oldMessage;
        }else if(msgType== 20){
            Group g = MTCoreData.getDefault().getGroupById(messageInfo.getToGroupId());
            String groupName = messageInfo.getGroupName();
           if(GeneralUtils.isNullOrEmpty(groupName)){
               // The group display name is built from the cached Group only when the message
               // carries no group name of its own.
               GroupInfoModel groupInfoModel = new GroupInfoModel(g);
               groupName = groupInfoModel.getGroupDisplayName();

           }
            groupDisplayName = groupName;
            // The sender's group nickname is used first, with the message's sender name as the
            // fallback, giving e.g. "A(B):label" for nickname A in group B.
            String nickName4Group = MTCoreData.getDefault().getGroupUserNameByUserId(messageInfo.getToGroupId(),messageInfo.getFromUserId());
            if(GeneralUtils.isNullOrEmpty(nickName4Group)){
                nickName4Group = messageInfo.getFromUserName();
            }
            showString = nickName4Group+"("+groupDisplayName+")";
            showString = showString+":"+oldMessage;
        }


        return showString;
    }

    /**
     * With isShowTitle false the text is returned unchanged. Otherwise isPersonMsg splits the
     * result: conversation type 0 gives "friend:text", and every other type gives
     * "nick(group):text", built the same way as the group branch of getShowFileText.
     */
    private static String getShowText(MessageInfo messageInfo, boolean isShowTitle,int msgType,String oldMessage) {
        String showString ="";
        String groupDisplayName = "";
        if(isShowTitle){
            if(isPersonMsg(msgType)){
                FriendModel friendModelByfid = MTCoreData.getDefault().getFriendModelByfid(messageInfo.getFromUserId());
                if(GeneralUtils.isNotNull(friendModelByfid)&&GeneralUtils.isNotNullOrEmpty(friendModelByfid.displayName())){
                    showString =friendModelByfid.displayName();
                }else{
                    showString =messageInfo.getFromUserName();
                }

                showString = showString+":"+oldMessage;
            }else{
                Group g = MTCoreData.getDefault().getGroupById(messageInfo.getToGroupId());
               String groupName = messageInfo.getGroupName();
                if(GeneralUtils.isNullOrEmpty(groupName)){
                    GroupInfoModel groupInfoModel = new GroupInfoModel(g);
                    groupName = groupInfoModel.getGroupDisplayName();

                }
                groupDisplayName = groupName;

                String nickName4Group = MTCoreData.getDefault().getGroupUserNameByUserId(messageInfo.getToGroupId(),messageInfo.getFromUserId());
                if(GeneralUtils.isNullOrEmpty(nickName4Group)){
                    nickName4Group = messageInfo.getFromUserName();
                }
                showString = nickName4Group+"("+groupDisplayName+")";
                showString = showString+":"+oldMessage;
            }

        }else{
            return oldMessage;
        }
        return showString;
    }

    //对@人进行转义
    public static String getMemberFilterString(MessageInfo messageInfo) {
        // Fast path: when neither tag appears, the message is returned untouched without parsing
        // any meta.
        String atMemberTag = MTRuntime.getMemberTag();
        String ALLMemberTag = MTRuntime.getAllMemberTag();
        String orignMsg = messageInfo.getMessage();
        if(!orignMsg.contains(atMemberTag) && !orignMsg.contains(ALLMemberTag)){
            return orignMsg;
        }
        String showString ="";
        // The message meta is converted into a fresh MessageMeta; the original text is returned
        // when the meta or its custom meta is missing.
        MessageMeta meta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        if(GeneralUtils.isNull(meta)){
            return orignMsg;
        }
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
        if(GeneralUtils.isNull(customMeta)){
            return orignMsg;
        }

        String asUsers = customMeta.getAsUsers();
        if (GeneralUtils.isNotNullOrEmpty(asUsers)) {
            // asUsers lists ids separated by '&'. Each entry replaces the first remaining
            // occurrence of its tag, so the entries fill the tags in order, e.g. "u1&@ALL&u2"
            // fills the first member tag with u1's name, the all-member tag with the all-member
            // label, and the next member tag with u2's name.
            String[] strings = asUsers.split("&");
            for (int i = 0; i < strings.length; i++) {
                String atUserId = strings[i];
                if (atUserId.contains("@ALL")) {
                    showString =  orignMsg.replaceFirst(ALLMemberTag, getString(R.string.tm_sdk_all_member));
                } else {
                    // A mention of the current user shows their own nickname; other ids use their
                    // group nickname. replaceFirst reads the tag as a regular expression, and
                    // Matcher.quoteReplacement keeps any '$' or '\' in a name literal.
                    Account selfInfo = MTCoreData.getDefault().getSelfInfo().getAccount();
                    if (selfInfo != null) {
                        String selfId = selfInfo.getUserId();
                        if (atUserId.equals(selfId)) {
                            showString =  orignMsg.replaceFirst(atMemberTag, Matcher.quoteReplacement(getString(R.string.tm_sdk_single_member, selfInfo.getUserNickName())));
                        } else {
                            String userNameByUserId = MTCoreData.getDefault().getGroupUserNameByUserId(messageInfo.getToGroupId(), atUserId);
                            showString = orignMsg.replaceFirst(atMemberTag, Matcher.quoteReplacement(getString(R.string.tm_sdk_single_member, userNameByUserId)));

                        }
                    }else{
                        String userNameByUserId = MTCoreData.getDefault().getGroupUserNameByUserId(messageInfo.getToGroupId(), atUserId);
                        showString = orignMsg.replaceFirst(atMemberTag, Matcher.quoteReplacement(getString(R.string.tm_sdk_single_member, userNameByUserId)));

                    }
                }
                // The partly replaced text is carried forward, so the next replaceFirst reaches
                // the next unfilled tag rather than the same one.
                orignMsg =showString;
            }
        }

        return orignMsg;
    }


    /**
     * Only expression names are replaced here; mention expansion happens before this is called.
     */
    private static String getMsgText(String  msg_OrignText){
        return replaceEmotion(msg_OrignText);
    }

    /**
     * Each media descriptor fills the next picture tag, with the picture label when emText is
     * empty and "[emText]" otherwise. Every voice tag is then replaced with the audio label, and
     * expression names last, e.g. two pictures where only the second has emText "x" become the
     * picture label and "[x]".
     */
    public static String getMegMetaText(String orignMsgMetaString, List<MessageMeta.MultiMediaDescriptor> multiMedias) {
        String showMsgEmotionString = orignMsgMetaString;
        for (int i = 0; i< multiMedias.size(); i++) {

            String emText = multiMedias.get(i).getEmText();
            if (GeneralUtils.isNullOrEmpty(emText)) {
                showMsgEmotionString = showMsgEmotionString.replaceFirst(MTRuntime.getPicTag(), getString(R.string.tm_sdk_notification_msg_pic));
            } else {
                showMsgEmotionString = showMsgEmotionString.replaceFirst(MTRuntime.getPicTag(), "[" + multiMedias.get(i).getEmText() + "]");
            }
        }

        showMsgEmotionString = showMsgEmotionString.replaceAll(MTRuntime.getVoiceTag(), getString(R.string.tm_sdk_msg_audio));
        showMsgEmotionString = replaceEmotion(showMsgEmotionString);
        return showMsgEmotionString;
    }

    /**
     * Names come from the variant chosen by ExpressionsUtils and empty names are skipped.
     * String.replace swaps every literal occurrence, and it throws NullPointerException if the map
     * has no entry for a name found in the text, so each non-empty name needs a map entry.
     */
    public static  String replaceEmotion(String orignMsgString){
        //将文本中的表情名替换为对应的显示文字
        String emotionKeyNames[] = ExpressionsUtils.getExpressionsImgNames();
        String showMsgString = orignMsgString;
        for (int i = 0; i < emotionKeyNames.length; i++) {
            String emotionName = emotionKeyNames[i];
            if(!GeneralUtils.isNotNullOrEmpty(emotionName)){
                continue;
            }
            if (showMsgString.contains(emotionName)) {
                String replaceString = ExpressionsUtils.getZnExpressionMap().get(emotionName);
                showMsgString = showMsgString.replace(emotionName, replaceString);

            }
        }


        return showMsgString;
    }


    /**
     * Returns an empty string when the SDK has no app context or when the lookup throws, so
     * callers get a blank label instead of an exception.
     */
    private static String getString(int resId) {

        String returnValue="";

        try {

            if(MTSDKCore.getDefault().getAppContext()!=null){
                returnValue=MTSDKCore.getDefault().getAppContext().getString(resId);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return returnValue;

    }

    /**
     * Formats stringValue into the resource's format argument; unlike the one-argument version,
     * the app context is used without a null check.
     */
    private static String getString(int resId,String stringValue) {

        return MTSDKCore.getDefault().getAppContext().getString(resId,stringValue);

    }
    /**
     * 描述:是否为单聊消息
     */
    public static boolean isPersonMsg(int msgType) {

        // Only conversation type 0 counts as one-to-one; every other value, including 3 for
        // official accounts, takes the group paths in getShowText and the revoke case.
        return msgType == 0;
    }
}
