/*
 * Reads the call status and room ID from the RTC info stored in a message's custom meta.
 */
package com.talvino.inner.util;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.util.GeneralUtils;

public class RtcMessageUtils {
    /**
     * Falls back to RtcState.Handup when the message, its custom meta or its RTC info is null;
     * otherwise it returns the stored status.
     */
    public static int getRtcStatus(MessageInfo messageInfo){
        if(GeneralUtils.isNull(messageInfo)){
            return RtcState.Handup.value();
        }
        MessageMeta.CustomMeta customMeta = messageInfo.getMsgMeta().getCustomMeta();
        if(customMeta == null){
            return RtcState.Handup.value();
        }
        if (customMeta.getRtcInfo() != null) {
            MessageMeta.RtcInfo rtcInfo = customMeta.getRtcInfo();
            if (GeneralUtils.isNotNull(rtcInfo)) {
                return rtcInfo.getStatus();
            }
        }
        return RtcState.Handup.value();
    }

    /**
     * messageInfo and its meta must be non-null here; a missing custom meta or RTC info yields an
     * empty string rather than null.
     */
    public static String getRtcRoomId(MessageInfo messageInfo) {
        MessageMeta.CustomMeta customMeta = messageInfo.getMsgMeta().getCustomMeta();
        if (customMeta == null) {
            return "";
        }
        if (customMeta.getRtcInfo() != null) {
            MessageMeta.RtcInfo rtcInfo = customMeta.getRtcInfo();
            if (GeneralUtils.isNotNull(rtcInfo)) {
                return rtcInfo.getRoomId();
            }
        }
        return "";
    }
}
