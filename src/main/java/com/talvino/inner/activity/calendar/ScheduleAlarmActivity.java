/*
 * Shows six reminder offsets for a schedule, marks the one passed in as alarm_choosePos, and on a
 * tap returns the chosen label and its position to the caller. startTime from the extras is given
 * to ChooseAlarmAdapter together with the labels. A tap updates the mark, then a queued handler
 * message sets RESULT_OK with alarmMsg and alarmMsgPos and finishes.
 */
package com.talvino.inner.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.view.adapter.ChooseAlarmAdapter;
import com.talvino.inner.view.header.TMActionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加日程设置提醒页面
 */
public class ScheduleAlarmActivity extends NewBaseActivity implements AdapterView.OnItemClickListener {
    private TMActionBar mHeader;
    private ListView mListView;
    private Map<Integer, String> map = new HashMap<>();
    private ChooseAlarmAdapter alarmAdapter;
    private long startTime;
    private String alarmMsg;//点击哪一条的string
    /**
     * Position of the chosen option, preset by the caller and returned as alarmMsgPos.
     */
    private int choose_pos = 0;

    /**
     * Handles message 1 by returning the selection; because it is a queued message, it runs after
     * the tap callback has returned and the adapter has been told to redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //返回选择的结果
                Intent intent = getIntent();
                intent.putExtra("alarmMsg", alarmMsg);
                intent.putExtra("alarmMsgPos", choose_pos);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_schedulr_alarm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initViews(Context context, View rootView) {
        super.initViews(context, rootView);
        mListView = (ListView) findViewById(R.id.choose_alarm_list);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
    }

    @Override
    public void initListeners() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public String getName() {
        return getString(R.string.schedule_alarm);
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    @Override
    public void initData() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getName());
        mHeader.setTMActionBarListener(this);
        // With no extras, or a bundle lacking these keys, startTime and choose_pos stay 0, which
        // marks the first option.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startTime = bundle.getLong("startTime");
            choose_pos = bundle.getInt("alarm_choosePos");
        }
        map = initializationData();
        alarmAdapter = new ChooseAlarmAdapter(this, map, startTime);
        mListView.setAdapter(alarmAdapter);
        alarmAdapter.setChoosePos(choose_pos);
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 生成数据
     **/
    private Map<Integer, String> initializationData() {
        // Keys are list positions 0 to 5, so onItemClick can look up the tapped row's label by its
        // index.
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, "日程开始时");
        map.put(1, "提前5分钟");
        map.put(2, "提前10分钟");
        map.put(3, "提前15分钟");
        map.put(4, "提前30分钟");
        map.put(5, "提前1小时");
        return map;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        alarmMsg = map.get(i);
        choose_pos = i;
        alarmAdapter.setChoosePos(choose_pos);
        alarmAdapter.notifyDataSetChanged();
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending message 1 so a tap just before destruction cannot set a result or call
        // finish afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
