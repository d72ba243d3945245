/*
 * Formats millisecond timestamps for chat and conversation lists and compares them by calendar
 * day, using the device's default time zone and locale. The list formatters choose a shorter
 * pattern when the time falls today or this year, and the day helpers truncate to midnight before
 * comparing. getFormatTime builds a fresh formatter on each call, while addDay reuses one per
 * thread.
 */
package com.zennoza.tm.tminner.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 时间相关类
 */
public class TimeHelperUtil {

    public static String AUDIO_NAMED_PATTEN = "yyyyMMddHHmmss";//语音文件名

    public static String FORMAT_H_M = "HH:mm";//仅时间
    public static String FORMAT_M_D = "MM-dd";//仅月日期
    public static String FORMAT_Y_M_D_H_M = "yyyy-MM-dd HH:mm";//完整时间
    public static String FORMAT_Y_M_D = "yyyy-MM-dd";
    public static String FORMAT_Y = "yyyy";
    public static String FORMAT_M_D_ZN = "M月d日";

    /**
     * 获取当前时间戳
     */
    public static long getCurMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 获取语音文件名
     */
    public static String getAudioName() {
        return getFormatTime(getCurMillis(), AUDIO_NAMED_PATTEN);
    }

    /**
     * 获取聊天页通知时间
     */
    public static String getNotificationTime(long ms) {
        return getFormatTime(ms, FORMAT_Y_M_D_H_M);
    }

    /**
     * 获取年月日格式的时间
     */
    public static String getFormatYMD(long ms) {
        return getFormatTime(ms, FORMAT_Y_M_D);
    }

    /**
     * 获取会话列表时间戳
     *
     * @param ms
     * @return
     */
    public static String getConversationTime(long ms) {
        // Checks run from narrowest to widest: a time from today shows hours and minutes, an
        // earlier one this year shows month and day, and anything older shows the full year, month
        // and day.
        if (isToday(ms)) {
            return getFormatTime(ms, FORMAT_H_M);
        } else if (isThisYear(ms)) {
            return getFormatTime(ms, FORMAT_M_D);
        } else {
            return getFormatTime(ms, FORMAT_Y_M_D);
        }
    }

    /**
     * 聊天列表时间戳
     *
     * @param ms
     * @return
     */
    public static String getChatListTime(long ms) {
        if (isToday(ms)) {
            return getFormatTime(ms, FORMAT_H_M);
        } else {
            return getFormatTime(ms, FORMAT_Y_M_D_H_M);
        }
    }

    /**
     * 两个毫秒时间戳相差的秒数
     *
     * @param ms
     * @param val
     * @return
     */
    public static long difTwoTimeStamp(long ms, long val) {
        // The absolute value makes argument order irrelevant, and integer division truncates: a
        // 1999 ms gap gives 1 second.
        long difMs = Math.abs(val - ms);
        return difMs / 1000;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; with no Locale
     * given it uses the default locale.
     */
    private static ThreadLocal<DateFormat> threadLocal = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static String addDay(long time, int day) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            // Calendar.add carries into month and year, so adding 1 to the last day of a month
            // yields the first of the next; a negative day goes backwards.
            calendar.add(Calendar.DAY_OF_MONTH, day);
            Date date = calendar.getTime();
            return threadLocal.get().format(date);
        } catch (Exception e) {
            // Any failure returns null instead of a date string, so callers must handle null.
            return null;
        }
    }

    private static String getFormatTime(long ms, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date(ms);
        return formatter.format(date);
    }

    /**
     * 是否今年
     */
    private static boolean isThisYear(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calcDate(ms));

        Calendar cur = Calendar.getInstance();
        // Truncating today to midnight leaves the year unchanged, so only the two year fields
        // decide the result.
        cur.setTime(DateUtils.truncate(new Date(), Calendar.DATE));
        return cur.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    /**
     * 是否今天
     */
    private static boolean isToday(long ms) {
        // Android's DateUtils compares against the current day in the default time zone.
        return android.text.format.DateUtils.isToday(ms);
    }

    /**
     * 是否昨天
     */
    private static boolean isYesterday(long ms) {
        // Adding one day to the midnight of ms and checking whether that falls today means ms lies
        // on the day before the current date.
        return DateUtils.isSameDay(new Date(), DateUtils.addDays(calcDate(ms), 1));
    }

    /**
     * 返回整天日期
     */
    private static Date calcDate(long ms) {
        return DateUtils.truncate(new Date(ms), Calendar.DATE);
    }

    /**
     * 判断是否是同一天
     *
     * @param ms
     * @param val
     * @return
     */
    public static boolean getIsSameDay(long ms, long val) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calcDate(ms));

        Calendar cur = Calendar.getInstance();
        cur.setTime(calcDate(val));

        // Matching year and day-of-year together compares calendar days, so 23:59 and 00:01 on
        // consecutive days count as different days though only minutes apart.
        return cur.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && cur.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 计算两个时间差，返回的是的日期相差天数
     *
     * @param one  1
     * @param two  2
     * @return
     */
    public static int daysBetween(long one, long two) {
        long difference = (two - one);
        // Whole days come from truncating division, then leftover hours of 12 or more round up: 36
        // hours gives 1 day plus 12 hours, so 2, while 35 hours gives 1. For a negative difference
        // the leftover is negative, so -36 hours stays -1.
        int days = (int) (difference / (1000 * 3600 * 24));
        int hours_y = (int) (difference / (1000 * 3600) - (days * 24));
        String res = String.valueOf(hours_y >= 12 ? days + 1 : days);
        return Integer.parseInt(res);
    }

}
