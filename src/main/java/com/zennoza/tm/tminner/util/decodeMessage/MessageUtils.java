/*
 * Turns stored messages into display text: conversation previews and mention filtering go to
 * NotificationMessageUtils, media and mention tags are stripped for search, emoticon codes become
 * image spans, links are found or masked by one regex, and call messages get a status or duration
 * line. It also splits a mixed text-and-picture message into separate text and picture messages,
 * each with its own meta, and drops stored messages whose server id repeats. The MTRuntime tags
 * and the app context from MTSDKCore are shared inputs; without a context no emoticons are drawn.
 */
package com.zennoza.tm.tminner.util.decodeMessage;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述:消息内容的显示处理 (表情、@、多媒体标记、链接、音视频)
 */
public class MessageUtils {

    /**
     * 链接: http(s):// 或 www. 开头
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("((https?://)|(www\\.))[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);

    /**
     * 表情大小 (dp): 聊天内容、会话列表、输入框
     */
    private static final int[] EXPRESSION_SIZE_DP = {24, 18, 20};

    /**
     * 会话列表显示的最后一条消息内容 (带发送者前缀)
     */
    public static String getConversationMsgContent(MessageInfo message) {
        if (GeneralUtils.isNull(message) || GeneralUtils.isNull(message.getMsgType())) {
            return "";
        }
        Integer contactType = message.getContactType();
        // A null contact type falls back to 0, and the sender prefix is asked for only when the
        // contact type is exactly 1.
        return NotificationMessageUtils.getNotificationMsgShowContent(contactType == null ? 0 : contactType, message, contactType != null && contactType == 1);
    }

    /**
     * 会话列表的最后一条消息: 不带发送者前缀
     */
    public static String dealWithConversationLastMsg(MessageInfo messageInfo) {
        if (GeneralUtils.isNull(messageInfo) || GeneralUtils.isNull(messageInfo.getMsgType())) {
            return "";
        }
        Integer contactType = messageInfo.getContactType();
        // Passes false, so the preview has no sender prefix whatever the contact type.
        return NotificationMessageUtils.getNotificationMsgShowContent(contactType == null ? 0 : contactType, messageInfo, false);
    }

    /**
     * 聊天界面中的系统提示内容 (带表情)
     */
    public static SpannableString getChatListMsgContent(MessageInfo messageInfo) {
        // Uses the conversation-list size (type 1), so emoticons come out smaller than in chat
        // content.
        return handlerChatListExpression(dealWithConversationLastMsg(messageInfo));
    }

    public static String getMemberFilterString(MessageInfo messageInfo) {
        return NotificationMessageUtils.getMemberFilterString(messageInfo);
    }

    /**
     * 群聊记录中的 @ 标记换成成员名
     */
    public static String getRecordFilterAtString(GroupMessageDB groupMessage) {
        // Wraps the stored group row in a MessageInfo so the shared mention filter can read it.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.parseFrom(groupMessage);
        return getMemberFilterString(messageInfo);
    }

    /**
     * 引用消息的文字: 多媒体显示为 [图片] 等, 文字中的 @ 换成成员名
     */
    public static String getQuoteMsgText(MessageInfo messageInfo) {
        if (GeneralUtils.isNull(messageInfo)) {
            return "";
        }
        // Mentions are resolved first, then the media descriptors rewrite the text, and finally
        // filterMessage strips media tags; isGroup is false, so any mention tags still left stay
        // in the text.
        String text = getMemberFilterString(messageInfo);
        MessageMeta meta = messageInfo.getMsgMeta();
        if (meta != null && meta.getCustomMeta() != null && meta.getCustomMeta().getMultiMedias() != null) {
            text = NotificationMessageUtils.getMegMetaText(text, meta.getCustomMeta().getMultiMedias());
        }
        return filterMessage(text, false);
    }

    /**
     * 搜索用的纯文本: 去掉多媒体标记, 群消息的 @ 标记去掉
     */
    public static String filterMessage(String msg, boolean isGroup) {
        if (GeneralUtils.isNullOrEmpty(msg)) {
            return "";
        }
        // String.replace removes every occurrence of each tag, so text, a picture tag and more
        // text come out as the two texts joined with nothing between them.
        String text = msg.replace(MTRuntime.getPicTag(), "").replace(MTRuntime.getVideoTag(), "")
                .replace(MTRuntime.getVoiceTag(), "").replace(MTRuntime.getFileTag(), "");
        // Mention tags are removed only for group messages.
        if (isGroup) {
            text = text.replace(MTRuntime.getMemberTag(), "").replace(MTRuntime.getAllMemberTag(), "");
        }
        return text;
    }

    /**
     * 表情代码换成表情图片
     */
    public static SpannableString replaceEmotion(String content) {
        return handlerExpression(content, 0);
    }

    public static SpannableString handlerExpression(String content) {
        return handlerExpression(content, 0);
    }

    public static SpannableString handlerChatListExpression(String content) {
        return handlerExpression(content, 1);
    }

    /**
     * Type 2 picks the input-box size.
     */
    public static SpannableString handlerEditTxetExpression(String content) {
        return handlerExpression(content, 2);
    }

    /**
     * 合并转发卡片: 每行的表情换成图片
     */
    public static SpannableString handlerMergeMsgExpression(String cardMsg) {
        // Uses the conversation-list size (type 1), the same as handlerChatListExpression.
        return handlerExpression(cardMsg, 1);
    }

    /**
     * 表情代码换成图片; type 0 聊天内容, 1 会话列表, 2 输入框 (表情大小不同)
     */
    @SuppressWarnings("unchecked")
    public static SpannableString handlerExpression(String content, int type) {
        // Null becomes empty, so callers always get a non-null SpannableString.
        if (content == null) {
            content = "";
        }
        SpannableString spannable = new SpannableString(content);
        Context context = MTSDKCore.getDefault().getAppContext();
        // Without an app context, or with empty text, the plain text comes back with no spans.
        if (context == null || content.isEmpty()) {
            return spannable;
        }
        // The type picks a dp size, and any type outside 0..2 falls back to the chat size.
        // Example: type 1 gives 18 dp, which DensityUtil turns into pixels.
        int size = DensityUtil.dip2px(context, EXPRESSION_SIZE_DP[type >= 0 && type < EXPRESSION_SIZE_DP.length ? type : 0]);
        Map<String, Integer> faceMap = ExpressionsUtils.onCreateFaceMap();
        // Every entry of the face map is scanned over the full text, so the work grows with map
        // size times text length.
        for (Map.Entry<String, Integer> face : faceMap.entrySet()) {
            String code = face.getKey();
            int start = content.indexOf(code);
            while (start >= 0) {
                // Each span gets its own drawable, bounded to a square of size by size pixels.
                android.graphics.drawable.Drawable drawable = context.getResources().getDrawable(face.getValue());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new StickerSpan(drawable, 0), start, start + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the matched code, so matches of one code never overlap.
                // Example: a code "[a]" in "[a][a]" is found at 0 and then at 3.
                start = content.indexOf(code, start + code.length());
            }
        }
        return spannable;
    }

    /**
     * 文字中是否含有链接
     */
    public static boolean judgeLinkUrl(String text) {
        // Uses find, not matches, so a link anywhere in the text counts.
        return GeneralUtils.isNotNullOrEmpty(text) && LINK_PATTERN.matcher(text).find();
    }

    /**
     * 文字中的第一个链接, 没有时为 ""
     */
    public static String getSpliteTextForLink(String text) {
        if (GeneralUtils.isNullOrEmpty(text)) {
            return "";
        }
        Matcher matcher = LINK_PATTERN.matcher(text);
        // Only the first match is returned; a link ends at whitespace or at a character outside
        // the pattern's class, such as a double quote or an angle bracket.
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * 链接换成 [链接]
     */
    public static String replaceTextForLink(String text) {
        if (GeneralUtils.isNullOrEmpty(text)) {
            return "";
        }
        return LINK_PATTERN.matcher(text).replaceAll("[链接]");
    }

    public static String FormetFileSize(int size) {
        return SDKUtils.formetFileSize(size);
    }

    /**
     * 音视频通话消息的文字: 通话时长或结束原因
     */
    public static String parserRtcText(MessageInfo messageInfo) {
        // Returns empty when the meta, custom meta, call info or status is missing.
        MessageMeta meta = messageInfo.getMsgMeta();
        MessageMeta.RtcInfo rtcInfo = meta == null || meta.getCustomMeta() == null ? null : meta.getCustomMeta().getRtcInfo();
        if (rtcInfo == null || rtcInfo.getStatus() == null) {
            return "";
        }
        // Whether the current user sent the call message flips the wording; a refusal reads as the
        // other side refusing when the sender is the current user.
        boolean self = messageInfo.getFromUserId() != null && messageInfo.getFromUserId().equals(MTCoreData.getDefault().getUserid());
        int status = rtcInfo.getStatus();
        if (status == RtcState.Cancel.value()) {
            return self ? "已取消" : "对方已取消";
        } else if (status == RtcState.Refuse.value()) {
            return self ? "对方已拒绝" : "已拒绝";
        } else if (status == RtcState.Busy.value()) {
            return self ? "对方忙线中" : "忙线未接听";
        }
        // Any other status shows the duration, with a missing time counted as 0. Example: 125
        // seconds gives minutes 2 and seconds 5, shown as 通话时长 02:05.
        int seconds = rtcInfo.getRtcTime() == null ? 0 : rtcInfo.getRtcTime();
        return String.format(java.util.Locale.ENGLISH, "通话时长 %02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 图文混合的多媒体消息拆成单独的文字和图片消息, 其他消息原样返回
     */
    public static List<MessageInfo> checkMultipleMessage(MessageInfo messageInfo) {
        List<MessageInfo> list = new ArrayList<>();
        if (GeneralUtils.isNull(messageInfo)) {
            return list;
        }
        MessageMeta meta = messageInfo.getMsgMeta();
        String message = messageInfo.getMessage();
        List<MessageMeta.MultiMediaDescriptor> medias = meta == null || meta.getCustomMeta() == null ? null : meta.getCustomMeta().getMultiMedias();
        String picTag = MTRuntime.getPicTag();
        // Returned whole: types other than multi-media, fewer than two descriptors, null text, or
        // text that is exactly one picture tag.
        if (messageInfo.getMsgType() != MTMessageType.MULTI_MEDIA || medias == null || medias.size() <= 1
                || message == null || message.equals(picTag)) {
            list.add(messageInfo);
            return list;
        }
        int mediaIndex = 0;
        int from = 0;
        // Walks the text tag by tag: the text before each picture tag becomes a TEXT message
        // unless it is blank, and each tag takes the next descriptor in order. Example: text "A",
        // a tag, "B", a tag, with two descriptors, gives A, picture 1, B, picture 2.
        while (from <= message.length()) {
            int tag = message.indexOf(picTag, from);
            // With no tag left, the rest of the text is taken and the loop ends after it.
            String text = message.substring(from, tag < 0 ? message.length() : tag);
            if (!text.trim().isEmpty()) {
                MessageInfo textPart = copyOf(messageInfo);
                textPart.setMessage(text);
                textPart.setMsgType(MTMessageType.TEXT);
                textPart.resetMediaAsText();
                list.add(textPart);
            }
            if (tag < 0) {
                break;
            }
            // Tags beyond the number of descriptors produce no picture message, and descriptors
            // without a matching tag are dropped.
            if (mediaIndex < medias.size()) {
                MessageInfo picPart = copyOf(messageInfo);
                picPart.setMessage(picTag);
                MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
                List<MessageMeta.MultiMediaDescriptor> single = new ArrayList<>();
                single.add(medias.get(mediaIndex++));
                customMeta.setMultiMedias(single);
                // copyOf always attaches a new MessageMeta, so setting the single-descriptor meta
                // here leaves the source message's meta as it was.
                picPart.getMsgMeta().setCustomMeta(customMeta);
                list.add(picPart);
            }
            // Moves past the tag; when a tag ends the text, from equals its length, the next pass
            // finds an empty tail, skips it and stops.
            from = tag + picTag.length();
        }
        return list;
    }

    public static List<MessageInfo> checkMultipleMessageList(List<MessageInfo> messages) {
        List<MessageInfo> list = new ArrayList<>();
        if (messages != null) {
            for (MessageInfo messageInfo : messages) {
                // Messages are expanded in order, so the output keeps the input order, with split
                // parts in the place of their message.
                list.addAll(checkMultipleMessage(messageInfo));
            }
        }
        return list;
    }

    /**
     * Official-account messages are split the same way as other messages.
     */
    public static List<MessageInfo> checkMultipleOfficialMsg(MessageInfo messageInfo) {
        return checkMultipleMessage(messageInfo);
    }

    public static List<MessageInfo> checkMultipleOfficialMsgList(List<MessageInfo> messages) {
        return checkMultipleMessageList(messages);
    }

    private static MessageInfo copyOf(MessageInfo source) {
        MessageInfo copy = new MessageInfo();
        // Fills the copy through ReflectionUtil.copyPropertiesEmpty, then gives it its own
        // MessageMeta; the custom meta object inside is still the source's.
        ReflectionUtil.copyPropertiesEmpty(source, copy);
        MessageMeta meta = new MessageMeta();
        meta.setCustomMeta(source.getMsgMeta() == null ? null : source.getMsgMeta().getCustomMeta());
        copy.setMsgMeta(meta);
        return copy;
    }

    /**
     * 按 svrMsgId 去重, 保留第一条
     */
    public static List<PersonMessage> removeDuplicateForPersonMsg(List<PersonMessage> messages) {
        List<PersonMessage> list = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (PersonMessage message : messages) {
            // Set.add returns false for an id already seen, so only the first message per svrMsgId
            // is kept, in input order; a null id is kept once like any other key.
            if (ids.add(message.getSvrMsgId())) {
                list.add(message);
            }
        }
        return list;
    }

    public static List<GroupMessageDB> removeDuplicateForGroupMsg(List<GroupMessageDB> messages) {
        List<GroupMessageDB> list = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        // Same first-wins removal of duplicates as the person-message version.
        for (GroupMessageDB message : messages) {
            if (ids.add(message.getSvrMsgId())) {
                list.add(message);
            }
        }
        return list;
    }
}
