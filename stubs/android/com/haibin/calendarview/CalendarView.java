// Stand-in for haibin CalendarView's CalendarView (the library is not served): a month grid that shows the days,
// marks the scheme days it is given, and reports the selected day and month changes.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Six rows of seven days, Sunday first, with the neighbour months' days in grey. A tap selects a
 * day (and turns to its month); a horizontal fling turns the month and selects its first day, or
 * today in the current month.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEK_TITLES = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = Color.BLACK;
    private static final int COLOR_OTHER_MONTH = Color.LTGRAY;
    private static final int COLOR_TODAY = Color.RED;
    private static final int COLOR_SCHEME = 0xFFBBDEFB;
    private static final int COLOR_SELECTED = 0xFF1E88E5;

    private final Calendar mCurrent;
    private Calendar mSelected;
    private int mShowYear;
    private int mShowMonth;
    private final Set<Calendar> mSchemes = new HashSet<>();
    private final TextView[] mCells = new TextView[42];
    private final Calendar[] mCellDays = new Calendar[42];
    private final GestureDetector mGestureDetector;
    private OnDateSelectedListener mDateSelectedListener;
    private OnYearChangeListener mYearChangeListener;
    private OnMonthChangeListener mMonthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only the plain view attributes reach super. Unlike the library, this stub reads none of its
     * own XML attributes, such as colours, row height or week start, so the fixed colours, the
     * 40dp rows and a Sunday-first week always apply.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        mCurrent = Util.of(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelected = mCurrent;
        mShowYear = mCurrent.getYear();
        mShowMonth = mCurrent.getMonth();
        addView(row(context, true));
        for (int i = 0; i < 6; i++) {
            addView(row(context, false));
        }
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                turnMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        refresh();
    }

    private LinearLayout row(Context context, boolean title) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int column = 0; column < 7; column++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            row.addView(cell, new LayoutParams(0, height, 1));
            if (title) {
                cell.setText(WEEK_TITLES[column]);
            } else {
                final int index = (getChildCount() - 1) * 7 + column;
                mCells[index] = cell;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(mCellDays[index]);
                    }
                });
            }
        }
        return row;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** As the library does, a listener set is told the selected day (today at first) at once. */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateSelectedListener = listener;
        if (listener != null) {
            listener.onDateSelected(mSelected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public int getCurYear() {
        return mCurrent.getYear();
    }

    public int getCurMonth() {
        return mCurrent.getMonth();
    }

    public int getCurDay() {
        return mCurrent.getDay();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Marks these days (the old marks are dropped). */
    public void setSchemeDate(List<Calendar> schemes) {
        mSchemes.clear();
        if (schemes != null) {
            mSchemes.addAll(schemes);
        }
        refresh();
    }

    /** Turns to today's month and selects today. */
    public void scrollToCurrent() {
        showMonth(mCurrent.getYear(), mCurrent.getMonth());
        select(mCurrent, false);
    }

    private void onDayClick(Calendar day) {
        showMonth(day.getYear(), day.getMonth());
        select(day, true);
    }

    private void turnMonth(int delta) {
        int month = mShowMonth + delta;
        int year = mShowYear;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        showMonth(year, month);
        boolean current = year == mCurrent.getYear() && month == mCurrent.getMonth();
        select(current ? mCurrent : Util.of(year, month, 1), false);
    }

    private void showMonth(int year, int month) {
        if (year == mShowYear && month == mShowMonth) {
            return;
        }
        boolean yearChanged = year != mShowYear;
        mShowYear = year;
        mShowMonth = month;
        refresh();
        if (yearChanged && mYearChangeListener != null) {
            mYearChangeListener.onYearChange(year);
        }
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    private void select(Calendar day, boolean isClick) {
        mSelected = day;
        refresh();
        if (mDateSelectedListener != null) {
            mDateSelectedListener.onDateSelected(day, isClick);
        }
    }

    private void refresh() {
        int lead = Util.getWeek(Util.of(mShowYear, mShowMonth, 1));
        int prevYear = mShowMonth == 1 ? mShowYear - 1 : mShowYear;
        int prevMonth = mShowMonth == 1 ? 12 : mShowMonth - 1;
        int prevDays = Util.getMonthDaysCount(prevYear, prevMonth);
        int days = Util.getMonthDaysCount(mShowYear, mShowMonth);
        for (int i = 0; i < mCells.length; i++) {
            Calendar day;
            boolean inMonth = false;
            if (i < lead) {
                day = Util.of(prevYear, prevMonth, prevDays - lead + 1 + i);
            } else if (i - lead < days) {
                day = Util.of(mShowYear, mShowMonth, i - lead + 1);
                inMonth = true;
            } else {
                int nextYear = mShowMonth == 12 ? mShowYear + 1 : mShowYear;
                int nextMonth = mShowMonth == 12 ? 1 : mShowMonth + 1;
                day = Util.of(nextYear, nextMonth, i - lead - days + 1);
            }
            mCellDays[i] = day;
            TextView cell = mCells[i];
            cell.setText(String.valueOf(day.getDay()));
            boolean selected = day.equals(mSelected);
            if (selected) {
                cell.setTextColor(Color.WHITE);
            } else if (!inMonth) {
                cell.setTextColor(COLOR_OTHER_MONTH);
            } else if (day.equals(mCurrent)) {
                cell.setTextColor(COLOR_TODAY);
            } else {
                cell.setTextColor(COLOR_TEXT);
            }
            if (selected) {
                cell.setBackgroundColor(COLOR_SELECTED);
            } else if (mSchemes.contains(day)) {
                cell.setBackgroundColor(COLOR_SCHEME);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
