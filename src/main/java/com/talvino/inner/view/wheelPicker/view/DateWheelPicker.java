/*
 * Runs a bottom dialog with three wheels (day, hour and minute) and reports each wheel change to a
 * DateResultHandler as a Date. The constructor builds the dialog, looks up the wheels, fills their
 * lists and attaches listeners, in that order, because each step reads what the one before set.
 * The day wheel covers 1801 days centred on today. A parallel list holds a parseable label for
 * each index, so listeners can turn a wheel index back into text. Nothing is reported until
 * setSelectedTime has set the hour and minute fields and raised ishandle.
 */
package com.talvino.inner.view.wheelPicker.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.talvino.inner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateWheelPicker implements DateWheelPickerDialog.CancelDialogListener {
    /**
     * mDateList holds the parseable yyyy年MM月dd日 E labels, and mDateListForShow holds the shorter
     * M月d日 E labels shown on the wheel. Both have 1801 entries in the same order, so one wheel
     * index reads either list.
     */
    private List<String> mDateList = new ArrayList<>();
    private List<String> mDateListForShow = new ArrayList<>();

    /**
     * The hour list is 00点 to 23点 repeated ten times (240 entries). The minute list is twelve
     * five-minute steps repeated fifteen times (180 entries).
     */
    private List<String> mHList = new ArrayList<>();
    private List<String> mMList = new ArrayList<>();

    private Context context;
    private DateWheelPickerDialog datePickerDialog;
    private TextWheelPicker mDateTextWheelPicker;
    private TextWheelPicker mHourTextWheelPicker;
    private TextWheelPicker mMinuteTextWheelPicker;
    private Calendar selectedCalender;
    private int mDateIndex;
    private int mHourIndex;
    private int mMinIndex;
    private String selectYear;
    private String selectHour;
    private String selectMin;

    private DateResultHandler handler;
    /**
     * Stays false until setSelectedTime parses a time. Until then the listeners return at once, so
     * the handler never receives a date built while selectHour or selectMin is still null.
     */
    private boolean ishandle = false;

    public DateWheelPicker(Context context, DateResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.selectedCalender = Calendar.getInstance();
        initDialog();
        initView();
        initData();
        setOnListsner();
    }

    /**
     * Called from the dialog when a touch lands outside it. The field is then null, so show does
     * nothing on this instance from then on.
     */
    @Override
    public void setCancelDialog() {
        datePickerDialog.dismiss();
        datePickerDialog = null;
    }

    private void initDialog() {
        if (datePickerDialog == null) {
            // The dialog has no title, takes its content from the wheel layout, sits at the bottom
            // of the screen and is stretched to the full width of the default display.
            datePickerDialog = new DateWheelPickerDialog(context, R.style.TimePickerDialog);
            datePickerDialog.setCancelable(true);
            datePickerDialog.setCancelDialogListener(this);
            // Android requires requestWindowFeature to run before setContentView.
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setContentView(R.layout.custom_date_wheel_picker);
            Window dialogWindow = datePickerDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = dm.widthPixels;
            dialogWindow.setAttributes(lp);
        }
    }

    private void initView() {
        // These lookups work only because setContentView already ran in initDialog.
        mDateTextWheelPicker = datePickerDialog.findViewById(R.id.date_text_wheel_picker);
        mHourTextWheelPicker = datePickerDialog.findViewById(R.id.hour_text_wheel_picker);
        mMinuteTextWheelPicker = datePickerDialog.findViewById(R.id.minute_text_wheel_picker);
    }

    private void initData() {
        // Index 900 is today in both lists. Entries 0 to 899 are 900 down to 1 days ago, and 901
        // to 1800 are 1 to 900 days ahead.
        mDateList = generateDateList(900);
        mDateListForShow = generateDateListForShow(900);

        for (int i = 0; i < 10; i++) {
            for (int j = 0; j <= 23; j++) {
                mHList.add(String.format("%02d", j) + "点");
            }
        }

        List<Integer> arrMin = new ArrayList<>();
        arrMin.add(0);
        arrMin.add(5);
        arrMin.add(10);
        arrMin.add(15);
        arrMin.add(20);
        arrMin.add(25);
        arrMin.add(30);
        arrMin.add(35);
        arrMin.add(40);
        arrMin.add(45);
        arrMin.add(50);
        arrMin.add(55);

        for (int i = 0; i < 15; i++) {
            for (int k = 0; k <= arrMin.size() - 1; k++) {
                mMList.add(String.format("%02d", arrMin.get(k)) + "分");
            }
        }
        mDateTextWheelPicker.setTextList(mDateListForShow);
        mDateTextWheelPicker.setCameraOffsetX(-70);
        // Starts the day wheel on today and the other two wheels on their first entry, 00点 and
        // 00分. setSelectedTime later moves all three.
        mDateTextWheelPicker.setSelectItem(900);
        mDateTextWheelPicker.setTheme(TextWheelPicker.Theme.white);
        mDateTextWheelPicker.setTextSize(20);
        mDateIndex = 900;

        mHourTextWheelPicker.setTextList(mHList);
        mHourTextWheelPicker.setCameraOffsetX(70);
        mHourTextWheelPicker.setSelectItem(0);
        mHourTextWheelPicker.setTheme(TextWheelPicker.Theme.white);
        mHourTextWheelPicker.setTextSize(20);
        mHourIndex = 0;

        mMinuteTextWheelPicker.setTextList(mMList);
        mMinuteTextWheelPicker.setCameraOffsetX(100);
        mMinuteTextWheelPicker.setSelectItem(0);
        mMinuteTextWheelPicker.setTheme(TextWheelPicker.Theme.white);
        mMinuteTextWheelPicker.setTextSize(20);
        mMinIndex = 0;
    }


    /**
     * Each slot is computed from a fresh Calendar set to now. With periods 900 the array has 1801
     * slots, filled in pairs periods-i and periods+i from the outside in. The centre slot then
     * holds 今天 instead of a formatted date. The E pattern uses the default locale, so the weekday
     * text follows the device language.
     */
    private List<String> generateDateList(int periods) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat sdfDay = new SimpleDateFormat("E");
        String[] day = new String[periods * 2 + 1];
        for (int i = periods; i > 0; i--) {
            Calendar pastCalender = Calendar.getInstance();
            pastCalender.setTime(new Date());
            pastCalender.add(Calendar.DAY_OF_MONTH, -i);
            day[periods - i] = sdf.format(pastCalender.getTime()) + " " + sdfDay.format(pastCalender.getTime());

            Calendar laterCalender = Calendar.getInstance();
            laterCalender.setTime(new Date());
            laterCalender.add(Calendar.DAY_OF_MONTH, i);
            day[periods + i] = sdf.format(laterCalender.getTime()) + " " + sdfDay.format(laterCalender.getTime());
        }
        day[periods] = "今天";
        // Arrays.asList returns a fixed-size list, so add or remove on it throws.
        List<String> result = Arrays.asList(day);
        return result;
    }

    /**
     * Same layout as generateDateList but with a shorter pattern. The two loops must stay
     * index-aligned, so a change to one needs the same change to the other.
     */
    private List<String> generateDateListForShow(int periods) {
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
        SimpleDateFormat sdfDay = new SimpleDateFormat("E");
        String[] day = new String[periods * 2 + 1];
        for (int i = periods; i > 0; i--) {
            Calendar pastCalender = Calendar.getInstance();
            pastCalender.setTime(new Date());
            pastCalender.add(Calendar.DAY_OF_MONTH, -i);
            day[periods - i] = sdf.format(pastCalender.getTime()) + " " + sdfDay.format(pastCalender.getTime());

            Calendar laterCalender = Calendar.getInstance();
            laterCalender.setTime(new Date());
            laterCalender.add(Calendar.DAY_OF_MONTH, i);
            day[periods + i] = sdf.format(laterCalender.getTime()) + " " + sdfDay.format(laterCalender.getTime());
        }
        day[periods] = "今天";
        List<String> result = Arrays.asList(day);
        return result;
    }

    private void setOnListsner() {
        mDateTextWheelPicker.setOnItemSelectedListener(new AbsWheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AbsWheelView parent, int index) {
                if (!ishandle) return;
                // Reads the parseable list, not the one shown. The 今天 entry holds no date, so
                // today's formatted date is used instead. For other entries, splitting on the
                // space drops the weekday and keeps the part getDateByTimeStr expects.
                String item = mDateList.get(index);
                if (item.equals("今天")) {
                    selectYear = getCurrentDayStr();
                } else {
                    String[] items = item.split(" ");
                    selectYear = items[0];
                }
                //将选择的时间回传
                handler.handle(getDateByTimeStr());
            }
        });
        mHourTextWheelPicker.setOnItemSelectedListener(new AbsWheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AbsWheelView parent, int index) {
                if (!ishandle) return;
                String item = mHList.get(index);
                // Splitting 07点 on 点 gives 07, the form that getDateByTimeStr joins.
                String[] items = item.split("点");
                selectHour = items[0];
                //将选择的时间回传
                handler.handle(getDateByTimeStr());
            }
        });
        mMinuteTextWheelPicker.setOnItemSelectedListener(new AbsWheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AbsWheelView parent, int index) {
                if (!ishandle) return;
                String item = mMList.get(index);
                String[] items = item.split("分");
                selectMin = items[0];
                //将选择的时间回传
                handler.handle(getDateByTimeStr());
            }
        });
    }

    /**
     * Does nothing once setCancelDialog has cleared the dialog.
     */
    public void show(String timeStr) {
        if (datePickerDialog != null) {
            setSelectedTime(timeStr);
            datePickerDialog.show();
        }
    }

    /**
     * 设置已经选择的日期
     *
     * @param timeStr 到分钟
     */
    public void setSelectedTime(String timeStr) {
        // Expects yyyy-MM-dd HH:mm. A ParseException is only printed, which leaves the wheels, the
        // selected fields and ishandle as they were.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            Date date = sdf.parse(timeStr);
            selectedCalender.setTime(sdf.parse(timeStr));

            SimpleDateFormat sdfa = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat sdfDay = new SimpleDateFormat("E");

            String selectMonthDay;

            // A time on today maps to the 今天 entry, because the list holds that word instead of
            // today's formatted date.
            if (isToday(date.getTime())) {
                selectMonthDay = "今天";
                selectYear = getCurrentDayStr();
            } else {
                selectMonthDay = sdfa.format(selectedCalender.getTime()) + " " + sdfDay.format(selectedCalender.getTime());
                selectYear = sdfa.format(selectedCalender.getTime());
            }

            // Zero-padding rebuilds the hour list's text, so hour 9 becomes 09点.
            String selectHour = selectedCalender.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + selectedCalender.get(Calendar.HOUR_OF_DAY) + "点" : selectedCalender.get(Calendar.HOUR_OF_DAY) + "点";
            // The list holds only multiples of five. So 35分 is found, but 07分 is not, and the
            // minute wheel falls back to index 0, which is 00分.
            String selectMin = selectedCalender.get(Calendar.MINUTE) < 10 ? "0" + selectedCalender.get(Calendar.MINUTE) + "分" : selectedCalender.get(Calendar.MINUTE) + "分";
            // A date more than 900 days from today is not in the list and falls back to index 0,
            // the oldest entry.
            mDateIndex = findIndexByYearStr(selectMonthDay);
            mHourIndex = findIndexByHourStr(selectHour);
            mMinIndex = findIndexByMinStr(selectMin);
            // The hour and minute are read back from the lists at the chosen index, so a fallback
            // index yields the wheel's text, such as 00, not the parsed value.
            this.selectHour = mHList.get(mHourIndex).split("点")[0];
            this.selectMin = mMList.get(mMinIndex).split("分")[0];
            mDateTextWheelPicker.setSelectItem(mDateIndex);
            mHourTextWheelPicker.setSelectItem(mHourIndex);
            mMinuteTextWheelPicker.setSelectItem(mMinIndex);
            ishandle = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the label is missing, and the caller cannot tell this apart from a real match
     * in the first slot.
     */
    public int findIndexByYearStr(String yearColumn) {
        int index = 0;
        if (this.mDateList.contains(yearColumn)) {
            index = this.mDateList.indexOf(yearColumn);
        }
        return index;
    }

    /**
     * indexOf finds the first of the ten repeats. Adding 72, three cycles of 24, moves to the same
     * hour in the fourth cycle: 07点 becomes 7 + 72 = 79. A missing label returns 0 with no offset.
     */
    public int findIndexByHourStr(String monthColumn) {
        int index = 0;
        if (this.mHList.contains(monthColumn)) {
            index = this.mHList.indexOf(monthColumn);
            index = index + 72;
        }
        return index;
    }

    /**
     * Here 72 is six cycles of twelve steps, so 35分 becomes 7 + 72 = 79, the same minute in the
     * seventh cycle.
     */
    public int findIndexByMinStr(String minColumn) {
        int index = 0;
        if (this.mMList.contains(minColumn)) {
            index = this.mMList.indexOf(minColumn);
            index = index + 72;
        }
        return index;
    }

    private boolean isToday(long time) {
        return DateUtils.isToday(time);
    }

    /**
     * Joins the selections as yyyy年MM月dd日 HH:mm, so hour 07 and minute 35 end in 07:35. If any
     * part is null, the text fails to parse and the current time is returned instead.
     */
    private Date getDateByTimeStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(selectYear).append(" ").append(selectHour).append(":").append(selectMin);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        try {
            return sdf.parse(sb.toString());
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * 获取当前日期
     */
    public String getCurrentDayStr() {
        // Uses the same pattern as the day list, so the result can stand in for the 今天 label.
        Date today = new Date();
        SimpleDateFormat sdfa = new SimpleDateFormat("yyyy年MM月dd日");
        return sdfa.format(today);
    }

    public interface DateResultHandler {
        void handle(Date date);
    }
}
