/*
 * Runs the screen where a user builds a new schedule entry: title, content, start and end time,
 * participants and a reminder. initData reads the intent extras, picks default times and
 * subscribes to MTRxBus. After that, picker callbacks and child-screen results update the shared
 * fields startTime, endTime, select_user, alarm_text and alarm_choosePos. rightBtnClick validates
 * the time range and calls doComplete, which packs those fields into a ScheduleInfoModel for
 * ChatUtils.asyncCreateSchedule. A MessageModel of type 1001 on the bus then shows a toast, sets
 * RESULT_OK and finishes the screen. The title watcher caps the title at a weighted length of 100.
 */
package com.talvino.inner.activity.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleInfoModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.EmojiFilter;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.customDatePicker.CustomDatePicker;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.wheelPicker.view.DateWheelPicker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 日程创建界面
 */
public class CreateScheduleActivity extends NewBaseActivity implements View.OnClickListener {
    private LinearLayout start_time_lin, end_time_lin, schedule_user_lin, schedule_alarm_lin;
    /**
     * Each time is shown in two labels: the *_tv label holds the date part and the *_hour_tv label
     * holds the HH:mm part, split at the space of sdf_standard's output.
     */
    private TextView user_num, user_alarm, start_time_tv, end_time_tv, start_time_hour_tv, end_time_hour_tv;
    /**
     * sdf ("yyyy-MM-dd HH:mm") formats the strings that preset the wheel pickers, and sdf_standard
     * formats the labels. Both are created in initPicker, so the picker callbacks and the set*By*
     * helpers must not run before it.
     */
    private SimpleDateFormat sdf_standard, sdf;
    private TMActionBar sf_header;
    /**
     * The chosen range, read by rightBtnClick, doComplete and the alarm screen launch. initPicker
     * sets both, and the picker callbacks keep end after start.
     */
    private Date startTime, endTime;
    // 是否创建预日程，预日程需要特殊处理时间段
    private boolean isAdvance = false;
    /**
     * Participant ids sent with the schedule. initData adds the defaultUser extra, then the
     * current user. A result from the user picker replaces the whole list.
     */
    private ArrayList<String> select_user = new ArrayList<>();
    /**
     * time_start and time_end mirror startTime and endTime in sdf format and preset the pickers
     * when they open.
     */
    private String time_start, time_end, defaultTitle;
    /**
     * Single dialog slot shared by goBack and showMsgDialog. It is null when no dialog is held and
     * is dismissed in onDestroy.
     */
    private TMAlertDialog dialog;
    private Disposable subscribe;
    /**
     * Millis from the "defaultCalendar" extra, or the current time when that key is absent.
     * initPicker derives the default range from it.
     */
    private long defaultTime;
    /**
     * alarm_choosePos is sent as the remind type. alarm_text must be a key of initializationData's
     * map, because rightBtnClick looks up the lead minutes by it.
     */
    private int alarm_choosePos = 0;
    private String alarm_text = "日程开始时";
    private EditText tv_content_sechdule, tv_title_sechdule;
    private DateWheelPicker startDateWheelPicker;
    private DateWheelPicker endDateWheelPicker;
    private CustomDatePicker timePicker, timePicker_end;
    /**
     * Cursor index the title watcher computes while trimming an insertion. The watcher's else
     * branch consumes it and resets it to 0.
     */
    private int cursorPosition;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity. Message 1
     * refreshes the participant label and message 2 refreshes the reminder label.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With one participant the label shows create_user_num; with more it shows the
                    // count followed by 人. An empty list leaves the label unchanged.
                    if (GeneralUtils.isNotNull(select_user) && select_user.size() > 0) {
                        if (select_user.size() == 1) {
                            user_num.setText(getResources().getString(R.string.create_user_num));
                        } else {
                            user_num.setText(select_user.size() + "人");
                        }
                    }
                    break;
                case 2:
                    user_alarm.setText(alarm_text);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Limits the title to a weighted length of 100, where a Chinese char counts 3, a char
     * EmojiFilter flags counts 4 and any other counts 1.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String input = s.toString();
            int strLength = getStrLength(input);
            // Over the limit, the inserted text is re-added one char at a time while it fits.
            // Example: at weight 99, pasting "ab" keeps 'a' (100) and rejects 'b' (101).
            if (strLength > 100) {
                cursorPosition = start;
                String addstr = input.substring(start, start + count); // 获取新增字符串
                String front = input.substring(0, start); // 新增字符串之前半部分
                String back = input.substring(start + count, input.length());// 新增字符串之后半部分
                // Starts from the weight of the text without the insertion, so only kept chars add
                // to it.
                strLength = getStrLength(front + back);
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); // 判断是否为中文
                // Splitting on the empty pattern yields one element per UTF-16 char. The index-0
                // check skips the leading empty element some Java versions produce.
                String[] addChars = addstr.split("");
                // afterHigh and highKept record whether the previous char was a high surrogate and
                // whether it was kept. They let the loop detect a surrogate pair that was split by
                // the limit.
                boolean afterHigh = false;
                boolean highKept = false;
                for (int i = 0; i < addChars.length; i++) {
                    if (i == 0 && addChars[i].isEmpty()) {
                        continue;
                    }
                    int lengthBefore = front.length();
                    // A rejected char does not stop the loop, so a lighter char later in the
                    // insertion can still fit after a heavier one was dropped.
                    if (p.matcher(addChars[i]).matches()) {//是中文输入
                        strLength += 3;
                        if (strLength <= 100) {
                            front += addChars[i];
                            cursorPosition ++;
                        } else {
                            // 如果已超过最大可输入长度，则减去刚刚加进去的中文所占位数
                            strLength -= 3;
                        }
                    } else if (EmojiFilter.isEmojiCharacter(addChars[i].charAt(0))) {// 表情所占位数
                        strLength += 4;
                        if (strLength <= 100) {
                            front += addChars[i];
                            cursorPosition ++;
                        } else {
                            // 如果已超过最大可输入长度，则减去刚刚加进去的表情所占位数
                            strLength -= 4;
                        }
                    } else {
                        strLength += 1;
                        if (strLength <= 100) {
                            front += addChars[i];
                            cursorPosition ++;
                        } else {
                            // 如果已超过最大可输入长度，则减去刚刚加进去的英文所占位数
                            strLength -= 1;
                        }
                    }
                    // A char counts as kept when front grew during this iteration.
                    boolean kept = front.length() > lengthBefore;
                    // If the high half was kept and the low half rejected, or the reverse, the
                    // last char of front is the lone half. It is removed along with its weight and
                    // cursor step.
                    if (afterHigh && Character.isLowSurrogate(addChars[i].charAt(0)) && kept != highKept) {
                        // Only one half of the pair was kept; drop it so the pair stays whole.
                        strLength -= getStrLength(front.substring(front.length() - 1));
                        front = front.substring(0, front.length() - 1);
                        cursorPosition --;
                    }
                    afterHigh = Character.isHighSurrogate(addChars[i].charAt(0));
                    highKept = kept;
                }
                // setText fires this watcher again. With the trimmed text within 100, that call
                // takes the else branch, which moves the cursor to cursorPosition and clears it.
                tv_title_sechdule.setSelection(cursorPosition);
                tv_title_sechdule.setText(front + back);
            } else {
                if (cursorPosition > 0) {
                    tv_title_sechdule.setSelection(cursorPosition);
                    cursorPosition = 0;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Toggles the 完成 action on any text. Unlike the check at the end of initData, this one
            // does not trim, so whitespace alone enables it.
            if (s.length() > 0) {
                sf_header.setRightActionEnableStatus(true);
                sf_header.setRightActionTextColor(getResources().getColor(R.color.white));
            } else {
                sf_header.setRightActionEnableStatus(false);
                sf_header.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses the view fields such as tv_title_sechdule and sf_header, so they must
        // already be bound when it runs.
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_schedule;
    }

    @Override
    public void initViews(Context mContext, View parentView) {
        tv_title_sechdule = (EditText) findViewById(R.id.tv_title_sechdule);
        tv_content_sechdule = (EditText) findViewById(R.id.tv_content_sechdule);
        start_time_lin = (LinearLayout) findViewById(R.id.start_time_lin);
        end_time_lin = (LinearLayout) findViewById(R.id.end_time_lin);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);
        schedule_user_lin = (LinearLayout) findViewById(R.id.schedule_user_lin);
        schedule_alarm_lin = (LinearLayout) findViewById(R.id.schedule_alarm_lin);
        user_num = (TextView) findViewById(R.id.user_num);
        user_alarm = (TextView) findViewById(R.id.user_alarm);
        start_time_hour_tv = (TextView) findViewById(R.id.start_time_hour_tv);
        end_time_hour_tv = (TextView) findViewById(R.id.end_time_hour_tv);
        sf_header = (TMActionBar) findViewById(R.id.sf_header);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isAdvance = bundle.getBoolean("isAdvance", false);
            defaultTime = bundle.getLong("defaultCalendar", new Date().getTime());
            String user = bundle.getString("defaultUser");
            defaultTitle = bundle.getString("defaultTitle");
            // Prefills the title and places the cursor at its end.
            if (defaultTitle != null) {
                tv_title_sechdule.setText(defaultTitle);
                tv_title_sechdule.setSelection(tv_title_sechdule.getText().toString().length());
            }
            if (user != null) {
                select_user.add(user);
                // The message is handled only after initData returns on the main thread. By then
                // the current user has also been added, so the label counts both users.
                handler.sendEmptyMessage(1);
            }
        }

        initHeader();
        initPicker();
        // The current user is always a participant, added after any defaultUser.
        select_user.add(MTCoreData.getDefault().getUserid());
        user_alarm.setText("日程开始时");
        // Type 1001 toasts schedule_tip_all when there is more than one participant, or
        // schedule_tip_one otherwise, with the title formatted in. It then returns RESULT_OK with
        // the launching intent and finishes. Type 1002 toasts the network message; other types and
        // null are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel != null) {
                            int type = messageModel.getType();
                            if (type == 1001) {
                                String msg = null;
                                if (select_user.size() > 1) {
                                    msg = String.format(getString(R.string.schedule_tip_all),
                                            tv_title_sechdule.getText().toString());
                                } else {
                                    msg = String.format(getString(R.string.schedule_tip_one),
                                            tv_title_sechdule.getText().toString());
                                }
                                ToastUtil.showOkToast(CreateScheduleActivity.this, msg);
                                Intent intent = getIntent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (type == 1002) {
                                ToastUtil.showOkToast(CreateScheduleActivity.this, getResources().getString(R.string.network_not_available));
                            }
                        }
                    }
                });
        // Sets the initial state of the action from the trimmed prefilled title: enabled in white,
        // or disabled in the save color.
        if (tv_title_sechdule.getText().toString().trim().length() > 0) {
            sf_header.setRightActionEnableStatus(true);
            sf_header.setRightActionTextColor(getResources().getColor(R.color.white));
        } else {
            sf_header.setRightActionEnableStatus(false);
            sf_header.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
        }
    }

    /**
     * Leaves 完成 visible but disabled in the save color until a title exists.
     */
    public void initHeader() {
        sf_header.setRightActionTextColor(getResources().getColor(R.color.white));
        sf_header.setActionRightVisible(View.VISIBLE);
        sf_header.setRightActionMarginRight(15);
        sf_header.setActionTextTitle(this.getName());
        sf_header.setActionRightTxt("完成");
        sf_header.setRightActionEnableStatus(false);
        sf_header.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
    }

    @Override
    public void initListeners() {
        start_time_lin.setOnClickListener(this);
        end_time_lin.setOnClickListener(this);
        schedule_user_lin.setOnClickListener(this);
        schedule_alarm_lin.setOnClickListener(this);
        // Registers this activity with the action bar, which is how leftBtnClick and rightBtnClick
        // are reached.
        sf_header.setTMActionBarListener(this);
        tv_title_sechdule.addTextChangedListener(watcher);
    }

    @Override
    public String getName() {
        return getString(R.string.create_schedule_title);
    }

    @Override
    public void leftBtnClick() {
        if (GeneralUtils.isNotNullOrEmpty(tv_title_sechdule.getText().toString().trim())) {
            goBack();
        } else {
            finish();
        }
    }

    @Override
    public void rightBtnClick() {
        if (!NetworkUtil.isNetworkConnected(CreateScheduleActivity.this)) {
            ToastUtil.showOkToast(CreateScheduleActivity.this, R.string.network_not_available);
            return;
        }
        Date currentTime = new Date();
        Map<String, Integer> map = initializationData();
        if (endTime.getTime() < startTime.getTime()) {
            showMsgDialog(getResources().getString(R.string.choose_time_tip));
            return;
        }
        if (endTime.getTime() < currentTime.getTime() || startTime.getTime() < currentTime.getTime()) {
            showMsgDialog(getResources().getString(R.string.choose_time_tip_fail));
            return;
        }
        if (endTime.getTime() == startTime.getTime()) {
            showMsgDialog(getResources().getString(R.string.choose_time_tip_fail));
            return;
        }
        // The lookup is unboxed to int, so alarm_text must be one of the map's keys.
        int integer = map.get(alarm_text);
        // Falls back to reminding at start when the start is too close for the lead. Example: with
        // 提前30分钟 (30) and the start 20 minutes away, 20 min < 29 min, so alarm_choosePos becomes
        // 0.
        if (integer > 0 && (startTime.getTime() - currentTime.getTime()) < (60 * 1000 * (integer - 1))) {
            alarm_choosePos = 0;
        }
        doComplete();
        // 埋点 创建日程
        SensorsDataUtil.strack(SensorsEventName.CreateSchedule.eventName);
    }

    private void doComplete() {
        // showDate is the start day in yyyy-MM-dd. format accepts the boxed millis as a Number.
        String showDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Long.valueOf(startTime.getTime()));

        new ArrayList<>();
        // Title and content are trimmed. Start and end go in as epoch millis, and the remind type
        // is alarm_choosePos as a string.
        ScheduleInfoModel model = new ScheduleInfoModel();
        model.setContent(tv_content_sechdule.getText().toString().trim());
        model.setTitle(tv_title_sechdule.getText().toString().trim());
        model.setStartDate(startTime.getTime());
        model.setEndDate(endTime.getTime());
        model.setRemindType("" + alarm_choosePos);
        model.setSelectIds(select_user);
        model.setShowTime(showDate);
        ChatUtils.asyncCreateSchedule(Pb2DbBean.toScheduleInfoDb(model), select_user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_lin:
                initStartWheelPicker();
                startDateWheelPicker.show(time_start);
                break;
            case R.id.end_time_lin:
                initEndWheelPicker();
                // time_end is set in initPicker, so the current-time fallback only applies when it
                // is empty.
                if (GeneralUtils.isNotNullOrEmpty(time_end)) {
                    endDateWheelPicker.show(time_end);
                } else {
                    endDateWheelPicker.show(sdf.format(new Date()));
                }
                break;
            case R.id.schedule_user_lin:
                // Request 1000 returns the participant list, and the current ids are passed in to
                // preselect them.
                Intent intent = new Intent(CreateScheduleActivity.this, SelectCalendarUserActivity.class);
                intent.putExtra("isActivityFrom", "CreateSchedule");
                intent.putStringArrayListExtra("selectedIds", select_user);
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.schedule_alarm_lin:
                // Request 1002 returns the reminder text and position. The start time is passed
                // along with the current choice.
                Intent intentAlarm = new Intent(CreateScheduleActivity.this, ScheduleAlarmActivity.class);
                intentAlarm.putExtra("startTime", startTime.getTime());
                intentAlarm.putExtra("alarm_choosePos", alarm_choosePos);
                startActivityForResult(intentAlarm, 1002);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 初始化时间选择器
     */
    private void initPicker() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // 默认选中开始和结束时间
        Date date = new Date(defaultTime);
        Calendar dc = Calendar.getInstance();
        // The isAdvance flag gives a fixed 10:00–12:00 range on the default day.
        if (isAdvance) {
            dc.setTime(date);
            startTime = new Date(dc.get(dc.YEAR) - 1900, dc.get(dc.MONTH), dc.get(dc.DAY_OF_MONTH), 10, 00);
            endTime = new Date(dc.get(dc.YEAR) - 1900, dc.get(dc.MONTH), dc.get(dc.DAY_OF_MONTH), 12, 00);
        } else {
            dc.setTime(date);
            // Otherwise the range runs from the next whole hour plus one to plus three. Example:
            // 14:25 gives 15:00–17:00. The Date constructor rolls an overflowing hour into the
            // next day, so 23:10 gives 00:00–02:00 of the following day.
            startTime = new Date(dc.get(dc.YEAR) - 1900, dc.get(dc.MONTH), dc.get(dc.DAY_OF_MONTH), dc.get(dc.HOUR_OF_DAY) + 1, 0);
            endTime = new Date(dc.get(dc.YEAR) - 1900, dc.get(dc.MONTH), dc.get(dc.DAY_OF_MONTH), dc.get(dc.HOUR_OF_DAY) + 3, 00);
        }
        time_start = sdf.format(startTime);
        time_end = sdf.format(endTime);
        sdf_standard = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        String[] split = sdf_standard.format(startTime).split(" ");
        start_time_tv.setText(split[0]);
        start_time_hour_tv.setText(split[1]);
        split = sdf_standard.format(endTime).split(" ");
        end_time_tv.setText(split[0]);
        end_time_hour_tv.setText(split[1]);
    }

    /**
     * Moves the end to two hours after the given start, keeping its minute; example: start 09:30
     * gives end 11:30. It is called after every start pick, so a previous end is always replaced.
     * The labels turn red when the new end is already past.
     */
    private void setEndTimeByStartTime(Date startTime) {
        Calendar dc = Calendar.getInstance();
        dc.setTime(startTime);
        endTime = new Date(dc.get(dc.YEAR) - 1900, dc.get(dc.MONTH), dc.get(dc.DAY_OF_MONTH), dc.get(dc.HOUR_OF_DAY) + 2, dc.get(dc.MINUTE));
        time_end = sdf.format(endTime);
        String[] split = sdf_standard.format(endTime).split(" ");
        Date date = new Date();
        if (endTime.getTime() < date.getTime()) {
            end_time_tv.setTextColor(getResources().getColor(R.color.red));
            end_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
        } else {
            end_time_tv.setTextColor(getResources().getColor(R.color.black));
            end_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
        }
        end_time_tv.setText(split[0]);
        end_time_hour_tv.setText(split[1]);
    }

    /**
     * Moves the start to ten minutes before the given end. The negative minute rolls back across
     * the hour, so end 08:05 gives start 07:55. The labels turn red when the new start is past.
     */
    private void setStartTimeByEndTime(Date endTime) {
        Calendar dc = Calendar.getInstance();
        dc.setTime(endTime);
        startTime = new Date(dc.get(dc.YEAR) - 1900, dc.get(dc.MONTH), dc.get(dc.DAY_OF_MONTH), dc.get(dc.HOUR_OF_DAY), dc.get(dc.MINUTE) - 10);
        time_start = sdf.format(startTime);
        String[] split = sdf_standard.format(startTime).split(" ");
        Date date = new Date();
        if (startTime.getTime() < date.getTime()) {
            start_time_tv.setTextColor(getResources().getColor(R.color.red));
            start_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
        } else {
            start_time_tv.setTextColor(getResources().getColor(R.color.black));
            start_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
        }
        start_time_tv.setText(split[0]);
        start_time_hour_tv.setText(split[1]);
    }

    /**
     * Weighted length using the same rules as the watcher. Example: "日程a" is 3 + 3 + 1 = 7.
     */
    private int getStrLength(String input) {
        int strLength = 0;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); // 判断是否为中文
        String[] addChars = input.split("");
        for (int i = 0; i < addChars.length; i++) {
            if (i == 0 && addChars[i].isEmpty()) {
                continue;
            }
            if (p.matcher(addChars[i]).matches()) {//是中文输入
                strLength += 3;
            } else if (EmojiFilter.isEmojiCharacter(addChars[i].charAt(0))) {// 表情所占位数
                strLength += 4;
            } else {
                strLength += 1;
            }
        }
        return strLength;
    }

    /**
     * 页面 逻辑处理完毕回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            ArrayList<String> selectIdsForResult = data.getStringArrayListExtra("selectIdsForResult");
            // The returned list replaces the participants wholesale instead of merging with them.
            select_user.clear();
            select_user.addAll(selectIdsForResult);
            handler.sendEmptyMessage(1);
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            alarm_text = data.getStringExtra("alarmMsg");
            alarm_choosePos = data.getIntExtra("alarmMsgPos", 0);
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    /**
     * 返回时确认是否放弃编辑
     */
    public void goBack() {
        if (dialog == null) {
            dialog = new TMAlertDialog(this, getString(R.string.finish_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int resid) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String inputText, int resid) {
                finish();
            }

            @Override
            public void singleOk(String inputText, int resid) {
            }
        });
        dialog.show();
    }

    /**
     * Replaces any open dialog. The back key and outside touches cannot close it, so only the
     * single confirm button, through singleOk, dismisses it and clears the slot.
     */
    public void showMsgDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new TMAlertDialog(this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int resid) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String inputText, int resid) {

            }

            @Override
            public void singleOk(String inputText, int resid) {
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    /**
     * 提醒文字对应的提前分钟数
     */
    private Map<String, Integer> initializationData() {
        Map<String, Integer> map = new HashMap<>();
        map.put("日程开始时", 0);
        map.put("提前5分钟", 5);
        map.put("提前10分钟", 10);
        map.put("提前15分钟", 15);
        map.put("提前30分钟", 30);
        map.put("提前1小时", 60);
        return map;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftBtnClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The callback stores the picked start, colours its labels red if it is already past, then
     * always moves the end to start plus two hours.
     */
    public DateWheelPicker initStartWheelPicker() {
        startDateWheelPicker = new DateWheelPicker(this, new DateWheelPicker.DateResultHandler() {
            @Override
            public void handle(Date time) {
                startTime = time;
                time_start = sdf.format(time);
                String[] split = sdf_standard.format(time).split(" ");
                Date date = new Date();
                if (time.getTime() < date.getTime()) {
                    start_time_tv.setTextColor(getResources().getColor(R.color.red));
                    start_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
                } else {
                    start_time_tv.setTextColor(getResources().getColor(R.color.black));
                    start_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
                }
                start_time_tv.setText(split[0]);
                start_time_hour_tv.setText(split[1]);
                setEndTimeByStartTime(time);
            }
        });
        return startDateWheelPicker;

    }

    /**
     * The callback stores the picked end and colours its labels. If the end is not after the
     * start, the start is pulled back; example: start 15:00 with end 14:00 picked gives start
     * 13:50.
     */
    public DateWheelPicker initEndWheelPicker() {
        endDateWheelPicker = new DateWheelPicker(this, new DateWheelPicker.DateResultHandler() {
            @Override
            public void handle(Date time1) {
                endTime = time1;
                time_end = sdf.format(time1);
                String[] split = sdf_standard.format(time1).split(" ");
                Date date = new Date();
                if (time1.getTime() < date.getTime()) {
                    end_time_tv.setTextColor(getResources().getColor(R.color.red));
                    end_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
                } else {
                    end_time_tv.setTextColor(getResources().getColor(R.color.black));
                    end_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
                }
                end_time_tv.setText(split[0]);
                end_time_hour_tv.setText(split[1]);
                if (endTime.getTime() <= startTime.getTime()) {
                    setStartTimeByEndTime(endTime);
                }
            }
        });
        return endDateWheelPicker;

    }

}
