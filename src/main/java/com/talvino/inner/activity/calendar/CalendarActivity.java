/*
 * Shows a month calendar that marks each day holding a schedule and lists the selected day's
 * schedules below it. For marks, getScheduleBetweenTime queries one month's schedules and
 * getAllShowDateList expands each one into the "yyyy-MM-dd" days it covers within that month.
 * Those days become day numbers and Calendar markers for setSchemeDate. onDateSelected loads one
 * day through getScheduleByDate, maps the rows with getSimpleScheduleList and hands them to
 * ArticleAdapter. choose_year, choose_month, choose_day and calendar_choose hold the current
 * selection. The handler uses them to reload after an edit screen returns or an RxBus refresh
 * event arrives.
 */
package com.talvino.inner.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.customCalendar.GroupItemDecoration;
import com.talvino.inner.customCalendar.GroupRecyclerView;
import com.talvino.inner.customCalendar.ScheduleInfoComparator;
import com.talvino.inner.customCalendar.adapter.BaseRecyclerAdapter;
import com.talvino.inner.customCalendar.custom.ArticleAdapter;
import com.talvino.inner.customCalendar.custom.SimpleScheduleModel;
import com.talvino.inner.util.LoginManager;
import com.talvino.inner.util.TimeHelper;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleShowDate;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 月日历
 */
public class CalendarActivity extends NewBaseActivity implements CalendarView.OnDateSelectedListener,
        CalendarView.OnYearChangeListener, View.OnClickListener, CalendarView.OnMonthChangeListener,
        BaseRecyclerAdapter.OnItemClickListener {
    private GroupRecyclerView mRecyclerView;
    private CalendarView mCalendarView;
    private RelativeLayout mRelativeTool;
    /**
     * The day the add button presets. It starts as the calendar's selection in initData and is
     * replaced on each onDateSelected call.
     */
    private Calendar calendar_choose;
    private CalendarLayout mCalendarLayout;
    private ArticleAdapter articleAdapter;
    private TextView tv_right;
    private TextView tv_right_today;
    private LinearLayout ll_back;
    private int choose_year;//选中的年
    private int choose_month;//选中的月
    private int choose_day;//选中的日期
    private List<String> mList = new ArrayList<>();//存放时间戳
    private List<SimpleScheduleModel> mSimpleList = new ArrayList<>();//当前日期下的日程
    private List<ScheduleInfo> mList_currentDay = new ArrayList<>();//当前日期下的日程
    private TextView text_ll;
    private TextView tv_title;
    private Disposable subscribe;
    /**
     * Delayed reloads that replay the remembered selection. Message 1 reloads only the day list.
     * Message 2 first re-marks the month with onMonthChange, then reloads the day list. Both run
     * on the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A fresh Calendar is built from choose_* rather than read from the calendar
                    // view, so the day last passed to onDateSelected is the one reloaded.
                    final Calendar c = getSchemeCalendar(choose_year, choose_month, choose_day);
                    onDateSelected(c, false);
                    break;
                case 2:
                    onMonthChange(choose_year, choose_month);
                    final Calendar c1 = getSchemeCalendar(choose_year, choose_month, choose_day);
                    onDateSelected(c1, false);
                    break;
            }
        }
    };

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_custom;
    }

    @Override
    public void initViews(Context context, View parentView) {
        mRelativeTool = findViewById(R.id.rl_tool);
        mCalendarView = findViewById(R.id.calendarView);
        text_ll = findViewById(R.id.text_ll);
        mCalendarLayout = findViewById(R.id.calendarLayout);
        tv_title = findViewById(R.id.tv_title);
        tv_right_today = findViewById(R.id.tv_right_today);
        ll_back = findViewById(R.id.ll_back);
        tv_right = findViewById(R.id.tv_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads mCalendarView and tv_title, so those views must already be found when it
        // runs right after super.onCreate.
        initData();
    }

    @Override
    public void initListeners() {
        tv_right_today.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        mCalendarView.setOnDateSelectedListener(this);//日期选中回调
        mCalendarView.setOnYearChangeListener(this);//年份改变
    }

    @Override
    public void initData() {
        List<Calendar> list = new ArrayList<>();
        // Marks use the calendar's current (today's) year and month, while choose_year and
        // choose_month come from the selected calendar.
        int year = mCalendarView.getCurYear();
        choose_year = mCalendarView.getSelectedCalendar().getYear();
        choose_month = mCalendarView.getSelectedCalendar().getMonth();
        int month = mCalendarView.getCurMonth();
        tv_title.setText(mCalendarView.getCurYear() + "年" + mCalendarView.getCurMonth() + "月");
        mList = getScheduleBetweenTime(year, month);
        for (String data : mList) {
            // Each "yyyy-MM-dd" string is parsed back and only its day of month is kept. For
            // example, "2019-04-17" with year 2019 and month 4 gives Calendar(2019, 4, 17). This
            // works because getAllShowDateList keeps only days inside the queried month.
            long time = TimeHelper.getTime(data);
            Date date = new Date(time);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(date);
            list.add(getSchemeCalendar(year, month, calendar.get(java.util.Calendar.DAY_OF_MONTH)));
        }
        mCalendarView.setSchemeDate(list);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new GroupItemDecoration());
        // The adapter starts with mSimpleList, which holds the selected day's schedules: the
        // calendar reported that day when initListeners set the listener.
        articleAdapter = new ArticleAdapter("今天 " + Util.getWeekStrFormCalendar(mCalendarView.getSelectedCalendar()), this, mRecyclerView, text_ll, mSimpleList);
        mRecyclerView.setAdapter(articleAdapter);
        mRecyclerView.notifyDataSetChanged();
        articleAdapter.setOnItemClickListener(this);
        // The month listener is registered only here, after articleAdapter exists.
        mCalendarView.setOnMonthChangeListener(this);
        calendar_choose = mCalendarView.getSelectedCalendar();
        //接收日程数据修改的通知,增加,修改,删除
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    if (messageModel.getType() == HandlerMsg.WHAT_SCHEDULE_REFRESH) {//修改,删除时刷新的数据
                        // Each matching event posts its own message 2. Several events close
                        // together therefore cause several reloads 300 ms later.
                        handler.sendEmptyMessageDelayed(2, 300);
                    }
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tip dialog is requested on every resume while the flag stays set.
        if (MTCoreData.getDefault().isExitsSheduleTip()) {
            LoginManager.getInstance().showScheduleTipDialog();
        }
    }

    /**
     * Returns a new list in every case, so mSimpleList is never left null. A source that
     * GeneralUtils.isNull reports as null gives an empty list. Schedules that start and end on the
     * same day get time-style strings from getSchedeuleTime. Multi-day schedules get day-style
     * strings. The deadline keeps the raw end timestamp.
     */
    private List<SimpleScheduleModel> getSimpleScheduleList(List<ScheduleInfo> source_list) {
        List<SimpleScheduleModel> target_list = new ArrayList<>();
        if (GeneralUtils.isNull(source_list)) {
            return target_list;
        }
        for (ScheduleInfo scheduleInfo : source_list) {
            SimpleScheduleModel simpleScheduleModel = new SimpleScheduleModel();
            simpleScheduleModel.setSchedule_id(scheduleInfo.getSvrId());
            if (TimeHelper.getIsSameDay(scheduleInfo.getStartTime(), scheduleInfo.getEndTime())) {
                simpleScheduleModel.setStartDate(TimeHelper.getSchedeuleTime(scheduleInfo.getStartTime()));
                simpleScheduleModel.setEndDate(TimeHelper.getSchedeuleTime(scheduleInfo.getEndTime()));
            } else {
                simpleScheduleModel.setStartDate(TimeHelper.getSchedeuleDayString(scheduleInfo.getStartTime()));
                simpleScheduleModel.setEndDate(TimeHelper.getSchedeuleDayString(scheduleInfo.getEndTime()));
            }
            simpleScheduleModel.setTitle(scheduleInfo.getTitle());
            simpleScheduleModel.setDeadline(scheduleInfo.getEndTime());
            target_list.add(simpleScheduleModel);
        }
        return target_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除待处理的刷新消息
        handler.removeMessages(1);
        handler.removeMessages(2);
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, back included, falls through to the analytics call after the switch.
        switch (v.getId()) {
            case R.id.ll_back:
                ActivityManager.getInstance().removeActivity(this);
                finish();
                break;
            case R.id.tv_right:
                //增加日程
                Intent intent = new Intent(this, CreateScheduleActivity.class);
                Bundle bundle = new Bundle();
                // compareTime is true only when the selected day's midnight is at or after now.
                // For example, at 10:00 on the 5th, selecting the 6th presets the 6th's midnight
                // with isAdvance true. Selecting the 5th itself uses the current time with
                // isAdvance false.
                if (compareTime(calendar_choose)) {
                    java.util.Calendar date = java.util.Calendar.getInstance();
                    // The Date constructor takes year minus 1900 and a 0-based month, while the
                    // library Calendar month is 1-based. So (2019, 4, 17) becomes Date(119, 3,
                    // 17), which is 17 April 2019 at local midnight.
                    date.setTime(new Date(calendar_choose.getYear() - 1900, calendar_choose.getMonth() - 1, calendar_choose.getDay()));
                    bundle.putLong("defaultCalendar", date.getTime().getTime());
                    bundle.putBoolean("isAdvance", true);
                } else {
                    bundle.putLong("defaultCalendar", java.util.Calendar.getInstance().getTime().getTime());
                    bundle.putBoolean("isAdvance", false);
                }
                intent.putExtras(bundle);
                // Request code 1004 is matched in onActivityResult to refresh marks and the day
                // list.
                startActivityForResult(intent, 1004);
                break;
            case R.id.tv_right_today:
                mCalendarView.scrollToCurrent();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 月切换
     * 月变化时，获取该月所所有的日程
     *
     * @param year
     * @param month
     */
    @Override
    public void onMonthChange(int year, int month) {
        // The displayed month is stored so later reloads from the handler and onActivityResult
        // query the same month.
        choose_year = year;
        choose_month = month;
        List<String> list;
        list = getScheduleBetweenTime(year, month);
        List<Calendar> scheduleList = new ArrayList<>();
        for (String data : list) {
            long time = TimeHelper.getTime(data);
            Date date = new Date(time);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(date);
            scheduleList.add(getSchemeCalendar(year, month, calendar.get(java.util.Calendar.DAY_OF_MONTH)));
        }
        //标记日程
        mCalendarView.setSchemeDate(scheduleList);
    }

    /*
    获取输入的月份所在区间
    例如输入的月份为2019-04, 那么month_start = 2019-04-01, month_end = 2019-05-01
    根据区间查询日程表,可查询出一个月内所有的日程表
    * */
    private List<String> getScheduleBetweenTime(int year, int month) {
        String month_start_date;
        String month_end_date;
        String month_start;
        String month_end;
        // Month numbers are zero-padded so the strings read "yyyy-MM-dd". For April 2019 the
        // bounds are "2019-04-01" and "2019-05-01".
        if (month >= 10) {
            month_start_date = month + "";
        } else {
            month_start_date = "0" + month;
        }
        if ((month + 1) >= 10) {
            month_end_date = (month + 1) + "";
        } else {
            month_end_date = "0" + (month + 1);
        }
        month_start = year + "-" + month_start_date + "-01";
        month_end = year + "-" + month_end_date + "-01";
        // Both bounds go to findBetweenScheduleInfo as decimal strings of what TimeHelper.getTime
        // returns for the boundary dates.
        String initLongStart = String.valueOf(TimeHelper.getTime(month_start));
        String initLongEnd = String.valueOf(TimeHelper.getTime(month_end));
        List<ScheduleInfo> scheduleInfoList = MTCoreData.getDefault().findBetweenScheduleInfo(MTCoreData.getDefault().getUserid(), initLongStart, initLongEnd);
        // The query rows are clipped to [start, end) by getAllShowDateList, so days outside the
        // month are dropped.
        return getAllShowDateList(scheduleInfoList, initLongStart, initLongEnd);
    }


    /**
     * Walks each schedule from its start in steps of one day and formats each step as
     * "yyyy-MM-dd". A date is added once, and only when the step time lies in [month_start,
     * month_end). Dates appear in order of first sight.
     */
    private List<String> getAllShowDateList(List<ScheduleInfo> scheduleInfoList, String month_start, String month_end) {
        List<String> list_dates = new ArrayList<>();
        for (ScheduleInfo scheduleInfo : scheduleInfoList) {
            Long start_date = scheduleInfo.getStartTime();
            Long enn_date = scheduleInfo.getEndTime();
            Long start = start_date;
            // The date-equality branch keeps the end day when the end time is earlier in the day
            // than the start time. For a schedule from 10:00 on day 1 to 09:00 on day 3, the step
            // at 10:00 on day 3 is past the end but shares its date, so day 3 is still added. If
            // the end falls on an earlier date than the start, no day is added.
            while (start <= enn_date || timeStamp2Data(start).equals(timeStamp2Data(enn_date))) {
                if (!list_dates.contains(timeStamp2Data(start)) && start >= Long.parseLong(month_start) && start < Long.parseLong(month_end)) {
                    //过滤当前月份不需要的数据
                    list_dates.add(timeStamp2Data(start));
                }
                // 86400000 ms is 24 hours, one step per day at the start's time of day.
                start += 86400000;
            }
        }
        return list_dates;
    }

    /*指定日期的日程*/
    private List<ScheduleInfo> getScheduleByDate(int year, int month, int day) {
        String date;
        if (day >= 10) {
            date = day + "";
        } else {
            date = "0" + day;
        }
        String date_month;
        if (month >= 10) {
            date_month = month + "";
        } else {
            date_month = "0" + month;
        }
        String date_today = year + "-" + date_month + "-" + date;
        List<ScheduleInfo> list = MTCoreData.getDefault().findScheduleInfoByDate(MTCoreData.getDefault().getUserid(), date_today);
        //日程排序
        Collections.sort(list, new ScheduleInfoComparator());
        return list;
    }

    /**
     * 将字符串转为时间戳
     */
    private String string2TimeStamp(String date) {
        // If parsing fails, the stack trace is printed and "0" is returned.
        String timestamp = "0";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            timestamp = String.valueOf(format.parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * 时间戳转为字符串yyyy-MM-dd
     */
    private String timeStamp2Data(Long l) {
        // Formats in the default time zone with a new formatter on each call. A null argument
        // becomes the string "null" and fails in Long.parseLong.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(Long.parseLong(String.valueOf(l))));
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // The list object currently in the field is emptied before the field points at a fresh
        // list. addList below then receives that fresh list. onItemClick indexes mSimpleList by
        // adapter position, so the field and the adapter's data must stay the same list.
        mSimpleList.clear();
        // The day is stored so handler replays can rebuild this selection.
        choose_day = calendar.getDay();
        mList_currentDay = getScheduleByDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        mSimpleList = getSimpleScheduleList(mList_currentDay);
        //刷新界面
        tv_title.setText(calendar.getYear() + "年" + calendar.getMonth() + "月");
        calendar_choose = calendar;
        // Before initData creates the adapter, the selection fields and title still update but the
        // list is not refreshed.
        if (articleAdapter != null) {
            // The year, month and day are compared here.
            if (calendar.getYear() == mCalendarView.getCurYear() && calendar.getMonth() == mCalendarView.getCurMonth() && calendar.getDay() == mCalendarView.getCurDay())
                articleAdapter.addList("今天 " + Util.getWeekStrFormCalendar(calendar), mRecyclerView, text_ll, mSimpleList);
            else
                articleAdapter.addList(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 " + Util.getWeekStrFormCalendar(calendar), mRecyclerView, text_ll, mSimpleList);
            mRecyclerView.notifyDataSetChanged();
        }
    }

    /**
     * Sets only year, month and day. The result serves both as a scheme marker and as the
     * selection passed to onDateSelected.
     */
    private Calendar getSchemeCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /**
     * Left empty; marks change only through onMonthChange.
     */
    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onItemClick(int position, long id) {
        Intent intent = new Intent(this, ScheduleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("scheduleid", mSimpleList.get(position).getSchedule_id());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1005);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Compares the current instant with local midnight of the given day. The result is true for
     * any later day and false for earlier days. For today it is false unless the current time is
     * exactly midnight.
     */
    public boolean compareTime(Calendar scheduleTime) {
        java.util.Calendar currentTime = java.util.Calendar.getInstance();
        java.util.Calendar endDate = java.util.Calendar.getInstance();
        endDate.setTime(new Date(scheduleTime.getYear() - 1900, scheduleTime.getMonth() - 1, scheduleTime.getDay()));
        if (currentTime.getTime().getTime() <= endDate.getTime().getTime()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1004 and 1005 refresh the same way: re-mark the remembered month, then post
        // message 1 to reload the selected day. Other request codes, and results other than
        // RESULT_OK, leave the screen as it is.
        if ((requestCode == 1004) && (resultCode == Activity.RESULT_OK)) {
            //刷新数据
            mList = getScheduleBetweenTime(choose_year, choose_month);
            List<Calendar> scheduleList = new ArrayList<>();
            for (String data_item : mList) {
                long time = TimeHelper.getTime(data_item);
                Date date = new Date(time);
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                scheduleList.add(getSchemeCalendar(choose_year, choose_month, calendar.get(java.util.Calendar.DAY_OF_MONTH)));
            }
            //标记日程
            mCalendarView.setSchemeDate(scheduleList);
            handler.sendEmptyMessageDelayed(1, 300);
        } else if ((requestCode == 1005) && (resultCode == Activity.RESULT_OK)) {
            mList = getScheduleBetweenTime(choose_year, choose_month);
            List<Calendar> scheduleList = new ArrayList<>();
            for (String data_item : mList) {
                long time = TimeHelper.getTime(data_item);
                Date date = new Date(time);
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                scheduleList.add(getSchemeCalendar(choose_year, choose_month, calendar.get(java.util.Calendar.DAY_OF_MONTH)));
            }
            //标记日程
            mCalendarView.setSchemeDate(scheduleList);
            handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    //移除相同元素
    public List<String> getDifferList(List<ScheduleShowDate> showdates) {
        List<String> list = new ArrayList<>();
        List<String> differList = new ArrayList<>();
        if (GeneralUtils.isNull(showdates)) {
            return differList;
        }
        for (ScheduleShowDate showDate : showdates) {
            if (list.contains(showDate.getShowDate())) {
                continue;
            }
            list.add(showDate.getShowDate());
        }
        return list;
    }

    //监听系统返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through ll_back's click handler, so ActivityManager removal, finish and
        // the analytics call all run. The method then returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ll_back.performClick();
            return false;
        } else
            return super.onKeyDown(keyCode, event);

    }
}
