/*
 * Holds process-wide static settings and state for the SDK: a message length cap, contact and
 * group type codes, load flags, the service domain and two lists of message type codes. Most
 * fields are public and mutable, so any caller can change them. The reqId map is package-private
 * and is used by the reqId helpers in SDKUtils. getDomain rewrites domain from the SDK config each
 * time it runs.
 */
package com.zennoza.tm.tminner.util;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SDKContants {

    /**
     * 消息长度限制
     */
    public static final int MESSAGE_LENGTH_LIMIT = 1000;

    public static List<String> ipList = new ArrayList<>();

    /**
     * 会话类型
     */
    public static int recentContactType_addFriend = 20000;
    public static int recentContactType_draftMsg = 30000;

    /**
     * 分组类型
     */
    public static int FriendGroupType_device = 10000;

    /**
     * Used as a set: keys are reqIds prefixed by chat type and every value put is null, so only
     * containsKey carries meaning.
     */
    static HashMap<String, Object> groupAndOfficialHasReqId = new HashMap<String, Object>();

    /**
     * 标示是否获取最后一条消息
     */
    public static boolean hasGetLastMessage = false;
    public static boolean hasDealWithRecentContacts = false;
    public static boolean hasLocalInit = false;

    /**
     * Starts as "talvino" but getDomain overwrites it, so read it through getDomain to get the
     * value that matches the current config.
     */
    public static String domain = "talvino";

    public static String rtcAppId = "YOUR_RTC_APP_ID";

    /**
     * Message type codes kept as a primitive array; getAllSupportSysNotice returns them as a boxed
     * list.
     */
    public static int[] onlySupportSysNotice = {
            MTMessageType.GROUP_SET_ADMIN.value(),
            MTMessageType.GROUP_STOP.value(),
            MTMessageType.GROUP_TRANSFER.value(),
            MTMessageType.GROUP_CANCEL_ADMIN.value(),
            MTMessageType.USER_ADD.value(),
            MTMessageType.USER_QUIT.value(),
            MTMessageType.INVITE_USER_JOIN.value(),
            MTMessageType.GROUP_DELETE_USER.value(),
            MTMessageType.GROUP_EXIT.value(),
            MTMessageType.GROUP_TO_PUBLIC.value(),
            MTMessageType.GROUP_TO_PRIVATE.value(),
            MTMessageType.ONLINE_FILE.value(),
            MTMessageType.ONLINE_FOLDER.value(),
            MTMessageType.DEPT_GROUP_WELCOME.value(),
            MTMessageType.VIRUS_CHECK_OVERTIME.value(),
            MTMessageType.ENTRY_ROOM.value(),
            MTMessageType.LEAVE_ROOM.value(),
            MTMessageType.SELF_REVOKE_MESSAGE.value(),
            MTMessageType.REVOKE_MESSAGE.value(),
            MTMessageType.AUTO_REPLY.value(),
            MTMessageType.SHAKE.value()
    };

    public static int[] onlyConversionDealWith = {
            MTMessageType.TEXT.value(),
            MTMessageType.MULTI_MEDIA.value(),
            MTMessageType.GROUP_FILE.value(),
            MTMessageType.OFFLINE_FILE.value(),
            MTMessageType.MERGE_FORWARD.value(),
            MTMessageType.SHORT_VIDEO.value(),
            MTMessageType.RTC_V.value(),
            MTMessageType.RTC_A.value(),
            MTMessageType.OFFLINE_FILE_RECV_SUCCESS22.value()
    };

    /**
     * Recomputes and overwrites the static domain from the current SDK config on every call, so
     * the field holds "talvino" only until the first call.
     */
    public static String getDomain() {
        // Internal builds map to "talvino" and all others map to "micen".
        if (MTDtManager.getDefault().getSdkConfig().isInternalVersion) {
            domain = "talvino";
        } else {
            domain = "micen";
        }
        return domain;
    }

    public static List<Integer> getOnlyConversionDealWith() {
        // toObject boxes the codes into a new Integer array and asList wraps it in a fixed-size
        // list, so add or remove throw UnsupportedOperationException and edits never reach the int
        // array.
        return Arrays.asList(ArrayUtils.toObject(onlyConversionDealWith));
    }

    public static List<Integer> getAllSupportSysNotice() {
        return Arrays.asList(ArrayUtils.toObject(onlySupportSysNotice));
    }

    /**
     * 单聊
     */
    static final String PERSON_START_TYPE = "PERSON";

    /**
     * 群
     */
    static final String GROUP_START_TYPE = "GROUP";

    /**
     * 公众号
     */
    static final String OFFICIAL_START_TYPE = "OFFICIAL";
}
