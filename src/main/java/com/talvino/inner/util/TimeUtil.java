/*
 * Turns timestamps and video message metadata into display strings for media history.
 * getTimeMinSec parses the message's meta JSON with GsonHelper and reads only the first multimedia
 * entry. It falls back to "00:00" wherever the data is missing or fails to parse.
 */
package com.talvino.inner.util;

import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.prirator.android.lib.capability.json.GsonHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天记录媒体分组与视频时长显示
 */
public class TimeUtil {

    /**
     * 时间戳(毫秒)所在的年月, 例如 "2021年07月", 用于按月分组
     */
    public static String getYearMonthByTimestamp(long timestamp) {
        return new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * 视频消息的时长: 45 秒为 "00:45", 125 秒为 "02:05", 3725 秒为 "01:02:05"; 没有视频信息时为 "00:00"
     */
    public static String getTimeMinSec(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return "00:00";
        }
        MessageMeta meta;
        try {
            meta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        } catch (Exception e) {
            return "00:00";
        }
        if (meta == null || meta.getCustomMeta() == null || meta.getCustomMeta().getMultiMedias() == null
                || meta.getCustomMeta().getMultiMedias().isEmpty()) {
            return "00:00";
        }
        MessageMeta.MultiMediaDescriptor media = (MessageMeta.MultiMediaDescriptor) meta.getCustomMeta().getMultiMedias().get(0);
        if (media.getVideoInfo() == null) {
            return "00:00";
        }
        // The value is treated as whole seconds.
        int videoTime = media.getVideoInfo().getVideoTime();
        DecimalFormat df = new DecimalFormat("00");
        if (videoTime < 3600) {
            // DecimalFormat "00" pads to at least two digits but does not cap, so hours above 99
            // print in full: 360000 seconds gives "100:00:00".
            return df.format(videoTime / 60) + ":" + df.format(videoTime % 60);
        }
        // Seconds left after whole hours: 3725 leaves 125, which splits into 2 minutes and 5
        // seconds.
        int last = videoTime % 3600;
        return df.format(videoTime / 3600) + ":" + df.format(last / 60) + ":" + df.format(last % 60);
    }
}
