/*
 * Lists the participants of one schedule, read from local data using the id in the "scheduleid"
 * extra. The schedule's creator is pinned to the top and everyone else is ordered by the pinyin of
 * their display names. initData loads the schedule to learn who created it, converts the stored
 * participants into view models and binds them to the list. It also subscribes to a message bus
 * and refreshes the list whenever a WHAT_STRANGER_RSP message arrives; onDestroy disposes that
 * subscription.
 */
package com.talvino.inner.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.utility.PinyinComparator;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.viewmodel.SelectUserVM;
import com.talvino.inner.view.adapter.ShowUserAdapter;
import com.talvino.inner.view.header.TMActionBar;

import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleUserInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * description:已选择人员展示
 */
public class ShowSelectUserActivity extends NewBaseActivity {
    private ListView mListView;
    private TMActionBar mHeader;
    private ShowUserAdapter selectAdapter;
    public Disposable subscribe;
    private List<SelectUserVM> list = new ArrayList<>();
    private String scheduleId;
    /**
     * The participants as stored for the schedule; changeUserVM compares each one's from-user id
     * with createId.
     */
    private List<ScheduleUserInfo> old_select_user = new ArrayList<>();
    /**
     * Stays empty when the schedule is not found locally.
     */
    private String createId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_user;
    }

    @Override
    public void initViews(Context activity, View layoutView) {
        super.initViews(activity, layoutView);

        mListView = (ListView) findViewById(R.id.select_user_list);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
    }

    @Override
    public void initData() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getName());
        mHeader.setTMActionBarListener(this);
        //获取scheduleId
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scheduleId = extras.getString("scheduleid");
        }
        ScheduleInfo scheduleInfo = MTCoreData.getDefault().findScheduleInfoById(MTCoreData.getDefault().getUserid(), scheduleId);
        if (GeneralUtils.isNotNull(scheduleInfo)){
            createId = scheduleInfo.getCreator();
        }
        old_select_user = MTCoreData.getDefault().findAllUserByScheduleId(MTCoreData.getDefault().getUserid(), scheduleId);
        list = changeUserVM(old_select_user);
        selectAdapter = new ShowUserAdapter(this, list);
        mListView.setAdapter(selectAdapter);
        selectAdapter.notifyDataSetChanged();
        // On that message the existing adapter is only notified; the participant list is not
        // reloaded.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel model) throws Exception {
                if (model == null) {
                    return;
                }
                switch (model.getType()) {
                    case HandlerMsg.WHAT_STRANGER_RSP:
                        selectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * 给日程用户集合排序，创建者排在最前
     */
    private List<SelectUserVM> changeUserVM(List<ScheduleUserInfo> old_select_user) {
        List<SelectUserVM> temp_list = new ArrayList<>();
        for (ScheduleUserInfo userInfo : old_select_user) {
            SelectUserVM vm = new SelectUserVM();
            vm.setScheduleUserInfo(userInfo);
            // An entry counts as the creator when its from-user id equals createId; the insert at
            // index 0 here is later undone by the sort.
            if (userInfo.getFromUserid().equals(createId)){
                vm.setCreator(true);
                temp_list.add(0,vm);
            }else {
                vm.setCreator(false);
                temp_list.add(vm);
            }
        }
        Collections.sort(temp_list, new ScheduleUserNameComparator());
        List<SelectUserVM> tempVms = new ArrayList<>();
        // Each creator is inserted at index 0 and everyone else is appended in name order.
        // Example: sorted Al, Bo (creator), Cy becomes Bo, Al, Cy. If several entries match the
        // creator, they end up at the front in reverse name order.
        for (SelectUserVM vm : temp_list) {
            if (vm.isCreator()){
                tempVms.add(0,vm);
            }else {
                tempVms.add(vm);
            }
        }
        return tempVms;
    }

    @Override
    public String getName() {
        return getString(R.string.select_user_activity);
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    /**
     * Orders participants by the pinyin of their display names. A missing name compares as empty;
     * a comparison that throws returns 0.
     */
    public class ScheduleUserNameComparator implements Comparator<SelectUserVM> {
        @Override
        public int compare(SelectUserVM first, SelectUserVM second) {
            try {
                String name1 = first.disPlayName();
                String name2 = second.disPlayName();
                return PinyinComparator.compareByDisplayName(name1 == null ? "" : name1, name2 == null ? "" : name2);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops bus messages from reaching the adapter of a destroyed screen.
        subscribe.dispose();
        subscribe = null;
    }
}
