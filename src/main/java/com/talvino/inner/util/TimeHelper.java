/*
 * Formats and compares millisecond timestamps for UI text, always in the device's default time
 * zone and locale. Several public methods forward to TimeHelperUtil. The formatting methods go
 * through the private format helper, and the day and year checks go through Calendar. Schedule
 * ranges are built by formatting start and end separately and joining them with "-". When
 * getIsSameDay says both fall on one day, the end uses a shorter format.
 */
package com.talvino.inner.util;

import com.zennoza.tm.tminner.util.TimeHelperUtil;
import com.zennoza.tm.tminner.utility.NTPTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间相关类(界面用), 通用部分与 SDK 的 TimeHelperUtil 相同
 */
public class TimeHelper {

    public static final String FORMAT_H_M = "HH:mm";
    public static final String FORMAT_M_D_H_M = "MM-dd HH:mm";
    public static final String FORMAT_Y_M_D = "yyyy-MM-dd";
    public static final String FORMAT_Y_M_D_H_M = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_M_D_ZN_H_M = "M月d日 HH:mm";

    /**
     * 获取当前时间戳
     */
    public static long getCurMillis() {
        return TimeHelperUtil.getCurMillis();
    }

    /**
     * 服务器时间(NTP 同步), 取不到时用本机时间
     */
    public static long getServerTimeStamp() {
        long time;
        try {
            time = NTPTime.sendMsgNtpTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the NTP request lands here, not only network errors, so callers
            // always get a value but cannot tell server time from device time.
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * 获取语音文件名
     */
    public static String getAudioName() {
        return TimeHelperUtil.getAudioName();
    }

    /**
     * 聊天列表时间: 今天只显示时分, 其他显示完整日期时间
     */
    public static String getChatListTime(long ms) {
        return TimeHelperUtil.getChatListTime(ms);
    }

    /**
     * 两个毫秒时间戳相差的秒数
     */
    public static long difTwoTimeStamp(long ms, long val) {
        return TimeHelperUtil.difTwoTimeStamp(ms, val);
    }

    /**
     * 两个毫秒时间戳相差的分钟数(不足一分钟按一分钟算)
     */
    public static long difTwoMinStamp(long ms, long val) {
        long difMs = Math.abs(val - ms);
        // Rounds up by adding one minute less one millisecond before integer division: 0 ms gives
        // 0, 1 ms and 60000 ms give 1, and 60001 ms gives 2. Math.abs makes the argument order
        // irrelevant.
        return (difMs + 60 * 1000 - 1) / (60 * 1000);
    }

    /**
     * 判断是否是同一天
     */
    public static boolean getIsSameDay(long ms, long val) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(ms);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(val);
        // Both Calendars use the default time zone, so "same day" holds only in that zone. YEAR is
        // compared too, so the same day-of-year in different years does not match.
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "yyyy-MM-dd" 转为当天零点的毫秒时间戳, 解析失败返回 0
     */
    public static long getTime(String date) {
        try {
            // The result is midnight in the default time zone. The 0 returned on failure is also a
            // valid epoch value, so callers have to treat 0 as unparsed.
            return new SimpleDateFormat(FORMAT_Y_M_D, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 引用消息的时间: 今天 "HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm"
     */
    public static String getQuoteTime(long ms) {
        // The same-day test runs first, so today's times never reach the this-year branch. Both
        // tests compare against the device clock, not server time.
        if (getIsSameDay(ms, getCurMillis())) {
            return format(ms, FORMAT_H_M);
        } else if (isThisYear(ms)) {
            return format(ms, FORMAT_M_D_H_M);
        } else {
            return format(ms, FORMAT_Y_M_D_H_M);
        }
    }

    /**
     * 日程时间 "yyyy-MM-dd HH:mm"
     */
    public static String getSchedeuleTime(long ms) {
        return format(ms, FORMAT_Y_M_D_H_M);
    }

    /**
     * 日程日期 "yyyy-MM-dd"
     */
    public static String getSchedeuleDayString(long ms) {
        return format(ms, FORMAT_Y_M_D);
    }

    /**
     * 聊天中日程卡片的时间段: 同一天 "M月d日 HH:mm-HH:mm", 否则 "M月d日 HH:mm-M月d日 HH:mm"
     */
    public static String getSchedeuleTimeForChat(long start, long end) {
        if (getIsSameDay(start, end)) {
            return format(start, FORMAT_M_D_ZN_H_M) + "-" + format(end, FORMAT_H_M);
        }
        return format(start, FORMAT_M_D_ZN_H_M) + "-" + format(end, FORMAT_M_D_ZN_H_M);
    }

    /**
     * 日程提醒中的时间段: 同一天 "yyyy-MM-dd HH:mm-HH:mm", 否则两端都是完整时间
     */
    public static String getSchedeuleTimeForTip(long start, long end) {
        if (getIsSameDay(start, end)) {
            return format(start, FORMAT_Y_M_D_H_M) + "-" + format(end, FORMAT_H_M);
        }
        return format(start, FORMAT_Y_M_D_H_M) + "-" + format(end, FORMAT_Y_M_D_H_M);
    }

    /**
     * 工作台日程列表: 当天的日程只显示开始时间 "HH:mm"
     */
    public static String getSheduleTimeForWorkBeanch(long start) {
        return format(start, FORMAT_H_M);
    }

    /**
     * 工作台日程列表: 跨天的日程显示 "MM-dd HH:mm-MM-dd HH:mm"
     */
    public static String getSheduleTimeForWorkBeanch(long start, long end) {
        return format(start, FORMAT_M_D_H_M) + "-" + format(end, FORMAT_M_D_H_M);
    }

    /**
     * 二维码里的时间: 服务器时间的毫秒数
     */
    public static String getQrcodeTime() {
        return String.valueOf(getServerTimeStamp());
    }

    private static boolean isThisYear(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    private static String format(long ms, String pattern) {
        // A fresh SimpleDateFormat per call avoids sharing one, since that class keeps mutable
        // state and is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}
