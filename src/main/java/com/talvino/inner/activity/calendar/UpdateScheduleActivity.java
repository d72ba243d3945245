/*
 * Edits an existing calendar schedule. initData loads the stored schedule and its participant ids
 * from MTCoreData, using the id from the intent, and fills the title, content, time, participant
 * and reminder views. Each edit sets its own change flag by comparing the new value with the
 * loaded one, and setSaveBtnStatus enables the header's right action only when the title is
 * non-blank and at least one flag is set. Participants and the reminder come back from child
 * activities through onActivityResult, and times come from DateWheelPicker callbacks that may also
 * shift the other end of the range. The right button validates the times and sends the update
 * through ChatUtils; the MTRxBus subscription then reports the outcome, and onDestroy disposes of
 * that subscription.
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
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.wheelPicker.view.DateWheelPicker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleUserInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class UpdateScheduleActivity extends NewBaseActivity implements View.OnClickListener {
    private DateWheelPicker startDateWheelPicker;
    private DateWheelPicker endDateWheelPicker;
    private LinearLayout start_time_lin;
    private LinearLayout end_time_lin;
    private LinearLayout schedule_user_lin;
    private LinearLayout schedule_alarm_lin;
    /**
     * The instants being edited; rightBtnClick validates them and doComplete sends them as epoch
     * milliseconds.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Current start and end in the "yyyy-MM-dd HH:mm" form of sdf, used as the initial value
     * whenever a picker is shown.
     */
    private String time_start;
    private String time_end;
    private TextView start_time_tv;
    private TextView end_time_tv;

    private TMActionBar sf_header;
    /**
     * Participant ids for the update; starts as a copy of old_select_ids and is refilled in place
     * on result 1000.
     */
    private ArrayList<String> select_user = new ArrayList<>();
    private TextView user_num;
    private TextView user_alarm;
    /**
     * Reminder index 0..5, the same keys initialAlarmText uses; it is sent as the schedule's
     * remind type string.
     */
    private int alarm_choosePos = 0;
    private String alarm_text;
    private Disposable subscribe;
    private SimpleDateFormat sdf, sdf_standard;
    private Boolean isUpdate = false;
    /**
     * Title and content typed so far, compared with the loaded scheduleTitle and scheduleConten to
     * set the change flags.
     */
    private String newScheduleTitle = "";
    private String scheduleTitle = "";

    private String newScheduleContent = "";
    private String scheduleConten = "";
    private String old_alarm_text = "";
    // 从 intent 传入的 scheduleid
    private String schedule_id = "";
    private ScheduleInfo scheduleInfo;

    /**
     * Participant ids as loaded, the baseline compareUserList checks select_user against.
     */
    private List<String> old_select_ids = new ArrayList<>();
    private List<ScheduleUserInfo> old_select_user = new ArrayList<>();
    /**
     * One flag per editable field; the save action is enabled while any of them is true.
     */
    private boolean isContentChange = false;
    private boolean isTitleChange = false;
    private boolean isStartTimeChange = false;
    private boolean isEndTimeChange = false;
    private boolean isSelectUserChange = false;
    private boolean isRemindChange = false;
    /**
     * Loaded times in sdf_standard form; picker results are compared as strings, so a change is
     * detected only to the minute.
     */
    private String old_start_time;
    private String old_end_time;

    private TextView start_time_hour_tv;
    private TextView end_time_hour_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData writes into the EditTexts and TextViews, so those views must already be looked
        // up when it runs.
        initData();
    }

    @Override
    public void initViews(Context mContext, View mView) {
        tv_title_sechdule = (EditText) findViewById(R.id.tv_title_update_sechdule);
        tv_content_sechdule = (EditText) findViewById(R.id.tv_content_update_sechdule);
        start_time_lin = (LinearLayout) findViewById(R.id.update_start_time_lin);
        end_time_lin = (LinearLayout) findViewById(R.id.update_end_time_lin);
        start_time_tv = (TextView) findViewById(R.id.update_start_time_tv);
        end_time_tv = (TextView) findViewById(R.id.update_end_time_tv);
        schedule_user_lin = (LinearLayout) findViewById(R.id.update_schedule_user_lin);
        schedule_alarm_lin = (LinearLayout) findViewById(R.id.update_schedule_alarm_lin);
        user_num = (TextView) findViewById(R.id.update_user_num);
        user_alarm = (TextView) findViewById(R.id.update_user_alarm);
        start_time_hour_tv = (TextView) findViewById(R.id.update_start_time_hour_tv);
        end_time_hour_tv = (TextView) findViewById(R.id.update_end_time_hour_tv);
        sf_header = (TMActionBar) findViewById(R.id.sf_header);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, schedule_id stays empty, and the lookups below may return nothing;
        // initTitleAndContent and initPicker both check scheduleInfo for null.
        if (extras != null) {
            schedule_id = extras.getString("scheduleid");
        }
        scheduleInfo = MTCoreData.getDefault().findScheduleInfoById(
                MTCoreData.getDefault().getUserid(), schedule_id);
        old_select_user = MTCoreData.getDefault().findAllUserByScheduleId(
                MTCoreData.getDefault().getUserid(), schedule_id);
        // Kept as a separate list so later participant edits never change the baseline.
        old_select_ids = getChooseUserIds(old_select_user);
        initHeader();
        initTitleAndContent();
        initPicker();
        // Every MessageModel on the bus reaches this consumer, and types other than the two update
        // results are ignored. On success the toast wording depends on whether more than one
        // participant is selected, and the original intent is returned with RESULT_OK so the
        // caller can refresh before this screen finishes.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel model) throws Exception {
                if (model == null) {
                    return;
                }
                switch (model.getType()) {
                    case HandlerMsg.WHAT_UPDATE_SCHEDULE_SUCCESS:
                        if (select_user.size() > 1) {
                            ToastUtil.showOkToast(UpdateScheduleActivity.this, getString(R.string.schedule_tip_update_all));
                        } else {
                            ToastUtil.showOkToast(UpdateScheduleActivity.this, getString(R.string.schedule_tip_update_one));
                        }
                        Intent i = getIntent();
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                    case HandlerMsg.WHAT_UPDATE_SCHEDULE_FAIL:
                        ToastUtil.showOkToast(UpdateScheduleActivity.this,
                                getResources().getString(R.string.network_not_available));
                        break;
                }
            }
        });
    }

    /**
     * Maps each participant record to its getFromUserid value, keeping list order; an empty list
     * gives an empty result.
     */
    private List<String> getChooseUserIds(List<ScheduleUserInfo> old_select_ids) {
        List<String> result = new ArrayList<>();
        for (ScheduleUserInfo userInfo : old_select_ids) {
            result.add(userInfo.getFromUserid());
        }
        return result;
    }

    /**
     * 初始化标题内容
     */
    private void initTitleAndContent() {
        // When no schedule was found, the title and content stay "", the reminder label stays ""
        // and the index stays 0.
        if (GeneralUtils.isNotNull(scheduleInfo)) {
            scheduleTitle = scheduleInfo.getTitle();
            scheduleConten = scheduleInfo.getContent();
            // The stored remind type is an index, not minutes: "3" gives the label for 15 minutes,
            // which initializationData later maps back to 15.
            alarm_choosePos = Integer.valueOf(scheduleInfo.getRemindType());
            old_alarm_text = initialAlarmText(alarm_choosePos);
        }
        tv_title_sechdule.setText(scheduleTitle);
        tv_content_sechdule.setText(scheduleConten);
        select_user.addAll(old_select_ids);
        user_alarm.setText(old_alarm_text);
        // Posted to the handler, so the participant label is refreshed on a later pass of the main
        // message loop.
        handler.sendEmptyMessage(1);
    }

    /**
     * Index-to-label table for reminders; it is the reverse of initializationData by position, and
     * an index outside 0..5 gets null from HashMap.get.
     */
    private String initialAlarmText(int pos) {
        Map<Integer, String> alarm = new HashMap<Integer, String>();
        alarm.put(0, "日程开始时");
        alarm.put(1, "提前5分钟");
        alarm.put(2, "提前10分钟");
        alarm.put(3, "提前15分钟");
        alarm.put(4, "提前30分钟");
        alarm.put(5, "提前1小时");
        return alarm.get(pos);
    }

    /**
     * The right action is labelled and starts disabled with the dimmed app_sign_save_color until
     * setSaveBtnStatus decides otherwise.
     */
    public void initHeader() {
        sf_header.setRightActionTextColor(getResources().getColor(R.color.white));
        sf_header.setActionRightVisible(View.VISIBLE);
        sf_header.setRightActionMarginRight(15);
        sf_header.setActionTextTitle(getName());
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
        sf_header.setTMActionBarListener(this);
        sf_header.setRightActionEnableStatus(true);
        tv_title_sechdule.addTextChangedListener(watcher);
        tv_content_sechdule.addTextChangedListener(watcher_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_schedule;
    }

    @Override
    public String getName() {
        return getString(R.string.update_schedule_title);
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void rightBtnClick() {
        // Connectivity is checked before anything else, so no time dialog appears while offline.
        if (!NetworkUtil.isNetworkConnected(UpdateScheduleActivity.this)) {
            ToastUtil.showOkToast(UpdateScheduleActivity.this, R.string.network_not_available);
            return;
        }
        Date now_time = new Date();
        Map<String, Integer> alarm_map = initializationData();
        // Checks run in order: end before start, then either end in the past, then zero length;
        // the first failure shows its dialog and stops the save.
        if (endTime.getTime() < startTime.getTime()) {
            showMsgDialog(getResources().getString(R.string.choose_time_tip));
            return;
        }
        if (endTime.getTime() < now_time.getTime() || startTime.getTime() < now_time.getTime()) {
            showMsgDialog(getResources().getString(R.string.choose_time_tip_fail));
            return;
        }
        if (endTime.getTime() == startTime.getTime()) {
            showMsgDialog(getResources().getString(R.string.choose_time_tip_fail));
            return;
        }
        // The reminder label shown on screen is turned back into minutes, for example the
        // 30-minute label into 30.
        int alarm = alarm_map.get(user_alarm.getText().toString().trim());
        // If the start is nearer than one minute less than the lead time, the reminder falls back
        // to index 0. For example, with a 15-minute lead and a start 10 minutes away, 600000 <
        // 840000, so index 0 is sent; only the sent index changes, not the label.
        if (alarm > 0) {
            if ((startTime.getTime() - now_time.getTime()) < ((alarm - 1) * 60 * 1000)) {
                alarm_choosePos = 0;
            }
        }
        SensorsDataUtil.strack(SensorsEventName.ModifySchedule.eventName);
        doComplete();
    }

    private void doComplete() {
        // A local format that hides the field of the same name; showTime is only the start's
        // calendar date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String showTime = sdf.format(startTime.getTime());
        List<String> selectIds = new ArrayList<String>();
        // The local model hides the field; this.scheduleInfo is the loaded record, which supplies
        // the server id and status, so a schedule must have been found.
        ScheduleInfoModel scheduleInfo = new ScheduleInfoModel();
        scheduleInfo.setContent(tv_content_sechdule.getText().toString().trim());
        scheduleInfo.setTitle(tv_title_sechdule.getText().toString().trim());
        scheduleInfo.setSchedule_id(this.scheduleInfo.getSvrId());
        scheduleInfo.setStartDate(startTime.getTime());
        scheduleInfo.setEndDate(endTime.getTime());
        scheduleInfo.setRemindType("" + alarm_choosePos);
        scheduleInfo.setScheduleStatus(this.scheduleInfo.getStatus());
        scheduleInfo.setSelectIds(select_user);
        scheduleInfo.setShowTime(showTime);
        // Returns without waiting; the result arrives later as a MessageModel on the bus consumer
        // set up in initData.
        ChatUtils.asyncUpdateSchedule(Pb2DbBean.toScheduleInfoDb(scheduleInfo), select_user);
    }

    /**
     * Returns the ids present in the old list but missing from the new one, in old-list order; if
     * both lists are null it returns an empty list.
     */
    private List<String> diffSelectUser(List<String> old_select_ids, List<String> select_ids) {
        List<String> res = new ArrayList<>();
        if (GeneralUtils.isNull(select_ids) && GeneralUtils.isNull(old_select_ids)) {
            return res;
        }
        for (String old_id : old_select_ids) {
            if (!select_ids.contains(old_id)) {
                res.add(old_id);
            }

        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive the window, and the bus subscription is
        // disposed so a late update result cannot call finish or show a toast on a destroyed
        // activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_start_time_lin:
                // A new picker is built on each tap, so its callback always writes the fields
                // current at that time.
                initStartWheelPicker();
                startDateWheelPicker.show(time_start);
                break;
            case R.id.update_end_time_lin:
                initEndWheelPicker();
                // If the end string is empty, the picker opens at the current time.
                if (GeneralUtils.isNotNullOrEmpty(time_end)) {
                    endDateWheelPicker.show(time_end);
                } else {
                    endDateWheelPicker.show(sdf.format(new Date()));
                }
                break;
            case R.id.update_schedule_user_lin:
                Intent selectUser = new Intent(UpdateScheduleActivity.this, SelectCalendarUserActivity.class);
                // The current ids are sent so the chooser opens with them already selected; the
                // reply comes back under request 1000.
                selectUser.putExtra("isActivityFrom", "CreateSchedule");
                selectUser.putStringArrayListExtra("selectedIds", select_user);
                startActivityForResult(selectUser, 1000);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.update_schedule_alarm_lin:
                Intent intent = new Intent(UpdateScheduleActivity.this, ScheduleAlarmActivity.class);
                // The reminder screen gets the start in milliseconds and the current index; the
                // reply comes back under request 1002.
                intent.putExtra("startTime", startTime.getTime());
                intent.putExtra("alarm_choosePos", alarm_choosePos);
                startActivityForResult(intent, 1002);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void initPicker() {
        // Picker form, shared with the wheel pickers through time_start and time_end.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        if (GeneralUtils.isNotNull(scheduleInfo)) {
            startTime = new Date(scheduleInfo.getStartTime());
            endTime = new Date(scheduleInfo.getEndTime());
            Date time = new Date();
            // Times already in the past are shown in red, and others in black.
            if (startTime.getTime() < time.getTime()) {
                start_time_tv.setTextColor(getResources().getColor(R.color.red));
                start_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
            } else {
                start_time_tv.setTextColor(getResources().getColor(R.color.black));
                start_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
            }
            if (endTime.getTime() < time.getTime()) {
                end_time_tv.setTextColor(getResources().getColor(R.color.red));
                end_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
            } else {
                end_time_tv.setTextColor(getResources().getColor(R.color.black));
                end_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The deprecated Date constructor takes year minus 1900 and rolls out-of-range fields
            // over, so 23:40 becomes 24:00, which is 00:00 the next day. The start is the next
            // whole hour.
            startTime = new Date(calendar.get(Calendar.YEAR) - 1900,
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY) + 1, 0);
            // The end shares the same Date object, so both show the same instant.
            endTime = startTime;
        }

        time_start = sdf.format(startTime);
        time_end = sdf.format(endTime);

        sdf_standard = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

        // sdf_standard has a single space between date and time, so split gives exactly the date
        // part and the hour-minute part for the two TextViews.
        old_start_time = sdf_standard.format(startTime);
        String[] date_string = old_start_time.split(" ");
        start_time_tv.setText(date_string[0]);
        start_time_hour_tv.setText(date_string[1]);

        old_end_time = sdf_standard.format(endTime);
        String[] end_date_string = old_end_time.split(" ");
        end_time_tv.setText(end_date_string[0]);
        end_time_hour_tv.setText(end_date_string[1]);
    }

    /**
     * Sets the end to two hours after the given start, keeping its minute and dropping seconds,
     * for example 09:30 to 11:30 or 23:15 to 01:15 the next day. isEndTimeChange is left
     * unchanged.
     */
    private void setEndTimeByStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        endTime = new Date(calendar.get(Calendar.YEAR) - 1900,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY) + 2,
                calendar.get(Calendar.MINUTE));
        time_end = sdf.format(endTime);
        String[] end_date_string = sdf_standard.format(endTime).split(" ");
        Date time = new Date();
        if (endTime.getTime() < time.getTime()) {
            end_time_tv.setTextColor(getResources().getColor(R.color.red));
            end_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
        } else {
            end_time_tv.setTextColor(getResources().getColor(R.color.black));
            end_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
        }
        end_time_tv.setText(end_date_string[0]);
        end_time_hour_tv.setText(end_date_string[1]);
    }

    /**
     * Sets the start to ten minutes before the given end; a negative minute rolls back, so an end
     * of 08:05 gives 07:55. isStartTimeChange is left unchanged.
     */
    private void setStartTimeByEndTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        startTime = new Date(calendar.get(Calendar.YEAR) - 1900,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE) - 10);
        time_start = sdf.format(startTime);
        String[] date_string = sdf_standard.format(startTime).split(" ");
        Date time = new Date();
        if (startTime.getTime() < time.getTime()) {
            start_time_tv.setTextColor(getResources().getColor(R.color.red));
            start_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
        } else {
            start_time_tv.setTextColor(getResources().getColor(R.color.black));
            start_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
        }
        start_time_tv.setText(date_string[0]);
        start_time_hour_tv.setText(date_string[1]);
    }

    /**
     * Weighted title length: each unit in U+4E00 to U+9FA5 counts 3, each one EmojiFilter flags
     * counts 4, and anything else counts 1. For example, "ab" plus one such ideograph gives 5.
     * split("") yields one string per UTF-16 unit, and empty pieces are skipped.
     */
    private int getStrLength(String content) {
        int total = 0;
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        String[] split = content.split("");
        for (int k = 0; k < split.length; k++) {
            if (!split[k].isEmpty()) {
                Matcher matcher = p.matcher(split[k]);
                if (matcher.matches()) {
                    total += 3;
                } else {
                    if (EmojiFilter.isEmojiCharacter(split[k].charAt(0))) total += 4;
                    else total += 1;
                }
            }
        }
        return total;
    }

    /**
     * Cursor position after trimming an oversized title; it is restored when the watcher runs
     * again.
     */
    private int mouse;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String charSequence = s.toString();
            // Over the 100-unit limit, the edit is rebuilt from the untouched text before and
            // after the change, and the inserted units are re-added one by one while the total
            // stays at most 100. For example, with 98 units already present and a paste of one
            // ideograph then "a", the ideograph would make 101 and is dropped, while "a" makes 99
            // and is kept.
            if (getStrLength(charSequence) > 100) {
                mouse = start;
                //被改变的文本的结束位置
                int a = start + count;
                //被改变的文本
                String b = charSequence.substring(start, a);
                String head = charSequence.substring(0, start);
                String last = charSequence.substring(a, charSequence.length());
                int last_length = getStrLength(head + last);
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                String[] split = b.split("");
                boolean afterHigh = false;
                boolean highKept = false;
                for (int k = 0; k < split.length; k++) {
                    if (!split[k].isEmpty()) {
                        int lengthBefore = head.length();
                        Matcher matcher = p.matcher(split[k]);
                        if (matcher.matches()) {
                            last_length += 3;
                            if (last_length <= 100) {
                                head += split[k];
                                mouse++;
                            } else {
                                last_length -= 3;
                            }
                        } else {
                            if (EmojiFilter.isEmojiCharacter(split[k].charAt(0))) {
                                last_length += 4;
                                if (last_length <= 100) {
                                    head += split[k];
                                    mouse++;
                                } else {
                                    last_length -= 4;
                                }
                            } else {
                                last_length += 1;
                                if (last_length <= 100) {
                                    head += split[k];
                                    mouse++;
                                } else {
                                    last_length -= 1;
                                }
                            }
                        }
                        // kept records whether this unit was appended, and afterHigh and highKept
                        // carry the previous unit's state into the next pass.
                        boolean kept = head.length() > lengthBefore;
                        if (afterHigh && Character.isLowSurrogate(split[k].charAt(0)) && kept != highKept) {
                            // Only one half of the pair was kept; drop it so the pair stays whole.
                            last_length -= getStrLength(head.substring(head.length() - 1));
                            head = head.substring(0, head.length() - 1);
                            mouse--;
                        }
                        afterHigh = Character.isHighSurrogate(split[k].charAt(0));
                        highKept = kept;
                    }
                }
                // setText calls this watcher again with text inside the limit, so the else branch
                // then moves the cursor to mouse and resets it.
                tv_title_sechdule.setSelection(mouse);
                tv_title_sechdule.setText(head + last);
                newScheduleTitle = head + last;
            } else {
                if (mouse > 0) {
                    tv_title_sechdule.setSelection(mouse);
                    mouse = 0;
                }
                newScheduleTitle = charSequence;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The title counts as unchanged when it equals the loaded title or is empty; an empty
            // title also disables saving through setSaveBtnStatus.
            if (s != null && newScheduleTitle.equals(scheduleTitle) || s.length() == 0) {
                isTitleChange = false;
            } else {
                isTitleChange = true;
            }
            setSaveBtnStatus();
        }
    };

    private TextWatcher watcher_content = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String charSequence = s.toString();
            newScheduleContent = charSequence;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Content has no length limit, and it counts as changed whenever it differs from the
            // loaded text.
            if (s != null && newScheduleContent.equals(scheduleConten)) {
                isContentChange = false;
            } else {
                isContentChange = true;
            }
            setSaveBtnStatus();
        }
    };


    private EditText tv_title_sechdule;
    private EditText tv_content_sechdule;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The list object is kept and refilled in place, then compared without regard to order
            // against the loaded ids.
            case 1000:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectIdsForResult = data.getStringArrayListExtra("selectIdsForResult");
                    select_user.clear();
                    select_user.addAll(selectIdsForResult);
                    handler.sendEmptyMessage(1);
                    if (compareUserList(old_select_ids, select_user)) {
                        isSelectUserChange = true;
                    } else {
                        isSelectUserChange = false;
                    }
                    setSaveBtnStatus();
                }
                break;
            case 1002:
                if (resultCode == RESULT_OK) {
                    // Reminder change is judged by comparing label text with the loaded label, not
                    // by index.
                    alarm_text = data.getStringExtra("alarmMsg");
                    alarm_choosePos = data.getIntExtra("alarmMsgPos", 0);
                    handler.sendEmptyMessage(2);
                    if (old_alarm_text.equals(alarm_text)) {
                        isRemindChange = false;
                    } else {
                        isRemindChange = true;
                    }
                    setSaveBtnStatus();
                }
                break;
        }
    }

    /**
     * Returns true when the lists differ. Lists of different sizes differ, otherwise every old id
     * must appear in the new list, so [a,b] and [b,a] count as the same. Because only containment
     * is checked, [a,a] against [a,b] also counts as the same.
     */
    private boolean compareUserList(List<String> old_select_ids, List<String> select_user) {
        if (old_select_ids.size() != select_user.size()) {
            return true;
        }
        for (String old : old_select_ids) {
            if (!select_user.contains(old)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created while the activity is built on the main thread, so its messages update views there.
     * Message 1 refreshes the participant label and message 2 shows the reminder label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty selection leaves the label as it was; one participant uses the
                    // create_user_num string, and more show the count followed by "人".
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

            }
        }
    };
    private TMAlertDialog dialog;

    /**
     * 弹出警示框
     */
    public void showMsgDialog(String msg) {
        // A dialog still held is reused with the message it was built with; both button callbacks
        // null the field, so the next call builds a dialog with the new text.
        if (dialog == null) {
            dialog = new TMAlertDialog(this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press is consumed, so only the button closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int dialogType) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void singleOk(String info, int dialogType) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String content, int dialogType) {

            }
        });


    }

    /**
     * 提醒文案对应的提前分钟数
     */
    private Map<String, Integer> initializationData() {
        // Used only by rightBtnClick to get minutes from the label shown; labels not in this map
        // are not handled.
        Map<String, Integer> functionList = new HashMap<String, Integer>();
        functionList.put("日程开始时", 0);
        functionList.put("提前5分钟", 5);
        functionList.put("提前10分钟", 10);
        functionList.put("提前15分钟", 15);
        functionList.put("提前30分钟", 30);
        functionList.put("提前1小时", 60);

        return functionList;
    }

    private void setSaveBtnStatus() {
        String trim = tv_title_sechdule.getText().toString().trim();
        // A blank title disables the action whatever the change flags say.
        if (trim.equals("")) {
            sf_header.setRightActionEnableStatus(false);
            sf_header.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
            return;
        }
        if (isRemindChange || isSelectUserChange || isContentChange || isEndTimeChange || isStartTimeChange || isTitleChange) {
            sf_header.setRightActionEnableStatus(true);
            sf_header.setRightActionTextColor(getResources().getColor(R.color.white));
        } else {
            sf_header.setRightActionEnableStatus(false);
            sf_header.setRightActionTextColor(getResources().getColor(R.color.app_sign_save_color));
        }
    }

    public DateWheelPicker initStartWheelPicker() {
        // Each pick updates the start, its change flag and its colour, then always moves the end
        // to two hours later, whatever the end was before.
        startDateWheelPicker = new DateWheelPicker(UpdateScheduleActivity.this, new DateWheelPicker.DateResultHandler() {
            @Override
            public void handle(Date date) {
                startTime = date;
                time_start = sdf.format(date);
                String time = sdf_standard.format(date);
                if (!time.equals(old_start_time)) {
                    isStartTimeChange = true;
                } else {
                    isStartTimeChange = false;
                }
                setSaveBtnStatus();
                String[] date_string = time.split(" ");
                Date time2 = new Date();
                if (date.getTime() < time2.getTime()) {
                    start_time_tv.setTextColor(getResources().getColor(R.color.red));
                    start_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
                } else {
                    start_time_tv.setTextColor(getResources().getColor(R.color.black));
                    start_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
                }

                // The start labels are set after the end is adjusted, and both sides finish before
                // the next user action.
                setEndTimeByStartTime(date);
                start_time_tv.setText(date_string[0]);
                start_time_hour_tv.setText(date_string[1]);
            }
        });
        return startDateWheelPicker;
    }

    public DateWheelPicker initEndWheelPicker() {
        // Each pick updates the end, its change flag and its colour. If the new end is not after
        // the start, the start moves to ten minutes before it: with the start at 10:00 and an end
        // of 09:00 picked, the start becomes 08:50.
        endDateWheelPicker = new DateWheelPicker(UpdateScheduleActivity.this, new DateWheelPicker.DateResultHandler() {
            @Override
            public void handle(Date date) {
                endTime = date;
                time_end = sdf.format(date);
                String time = sdf_standard.format(date);
                if (!time.equals(old_end_time)) {
                    isEndTimeChange = true;
                } else {
                    isEndTimeChange = false;
                }
                setSaveBtnStatus();
                String[] date_string = time.split(" ");

                Date time2 = new Date();
                if (date.getTime() < time2.getTime()) {
                    end_time_tv.setTextColor(getResources().getColor(R.color.red));
                    end_time_hour_tv.setTextColor(getResources().getColor(R.color.red));
                } else {
                    end_time_tv.setTextColor(getResources().getColor(R.color.black));
                    end_time_hour_tv.setTextColor(getResources().getColor(R.color.black));
                }

                end_time_tv.setText(date_string[0]);
                end_time_hour_tv.setText(date_string[1]);
                if (endTime.getTime() <= startTime.getTime()) {
                    setStartTimeByEndTime(endTime);
                }
            }
        });
        return endDateWheelPicker;
    }

}
