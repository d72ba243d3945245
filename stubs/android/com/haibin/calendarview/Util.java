// Stand-in for haibin CalendarView's Util (the library is not served): date helpers of the month view.
package com.haibin.calendarview;

public final class Util {

    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private Util() {
    }

    /** The weekday name of calendar, e.g. 星期一. */
    public static String getWeekStrFormCalendar(Calendar calendar) {
        return WEEK_NAMES[getWeek(calendar)];
    }

    /** 0 for Sunday to 6 for Saturday. */
    static int getWeek(Calendar calendar) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        return date.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    static int getMonthDaysCount(int year, int month) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        return date.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    static Calendar of(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }
}
