/*
 * Shows the images and videos of one chat in a four-column grid grouped under year-month headers,
 * and opens a preview when a media item is tapped. initViews reads the chat from the intent and
 * builds the grid, adapter and empty view, then calls initData and initListeners in that order.
 * initData loads the media messages for the current user and chat from MTCoreData. It turns them
 * into a flat list that gets a header row whenever the year-month changes. The span lookup makes
 * header rows fill the whole width, so each group's items start on a new line.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.adapter.RecordSearchMediaAdapter;
import com.talvino.inner.util.TimeUtil;
import com.talvino.inner.util.viewmodel.RecordSearchMediaVm;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import java.util.ArrayList;
import java.util.List;

public class RecordSearchMediaActivity extends NewBaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private RecyclerView rcContent;
    private RecordSearchMediaAdapter adapter;
    private boolean                  isGroup;
    private String                   chatId;
    private List<RecordSearchMediaVm> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Context context, View rootView) {
        super.initViews(context, rootView);
        initIntent();
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        rcContent = findViewById(R.id.rc_search_content);
        // Four columns; every full-width row below uses a span of 4 to match this count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        rcContent.setLayoutManager(layoutManager);
        adapter = new RecordSearchMediaAdapter();
        View inflate = View.inflate(this, R.layout.view_data_empty_layout, null);
        TextView textView = inflate.findViewById(R.id.tv_empty_data_tip);
        textView.setText("暂时没有图片和视频");
        // This view, with the text set above, is shown in place of the grid when the adapter list
        // is empty.
        adapter.setEmptyView(inflate);
        rcContent.setAdapter(adapter);
        // Header rows and the view type checked below fill all 4 columns, and media items take 1.
        // If the lookup throws, for example because a position lies outside getData(), the item
        // falls back to one column instead of breaking layout.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // the adapter's special view type and title items take the full row
                    if (adapter.getItemViewType(position) == 268436821) {
                        return 4;
                    } else {
                        RecordSearchMediaVm recordSearchMediaVm = adapter.getData().get(position);
                        if (recordSearchMediaVm.isTitle()) {
                            return 4;
                        } else {
                            return 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });
        // initData fills the adapter before initListeners attaches the click handler; both rely on
        // the adapter created above.
        initData();
        initListeners();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                int itemViewType = adapter.getItemViewType(position);
                // Only view type 2 opens a preview; taps on every other view type are ignored.
                if (itemViewType == 2) {
                    String severMsgId = ((RecordSearchMediaAdapter) adapter).getData().get(position).getSeverMsgId();
                    Intent intent = new Intent(RecordSearchMediaActivity.this, ChatRecordsMediaPreViewActivity.class);
                    intent.putExtra("severMsgId", severMsgId);
                    intent.putExtra("chat_id_key", chatId);
                    intent.putExtra("canJumpConversation", true);
                    intent.putExtra("msg_type", isGroup ? 1 : 0);
                    startActivity(intent);
                    // The preview gets the server message id, the chat id, msg_type 1 for a group
                    // or 0 for a person, and canJumpConversation true. It opens with no enter
                    // animation while this screen fades out.
                    overridePendingTransition(0, R.anim.activity_fade_out);
                }
            }
        });
    }

    private void initIntent() {
        isGroup = this.getIntent().getBooleanExtra("isGroup", false);
        chatId = this.getIntent().getStringExtra("chatId");
    }

    @Override
    public void initData() {
        super.initData();
        if (isGroup) {
            // Both branches query with the current user id and chat id and replace the adapter
            // list as a whole.
            List<GroupMessageDB> groupMessageDBS = MTCoreData.getDefault().searchGroupMsgMedias(MTCoreData.getDefault().getUserid(), chatId);
            List<RecordSearchMediaVm> modelVm = processGroupMediaMessage(groupMessageDBS);
            adapter.setList(modelVm);
        } else {
            List<PersonMessage> personMessages = MTCoreData.getDefault().searchPersonMsgMedias(MTCoreData.getDefault().getUserid(), chatId);
            List<RecordSearchMediaVm> modelVm = processPersonMediamessage(personMessages);
            adapter.setList(modelVm);
        }

    }

    /**
     * The first message always gets a header, and each later one gets a header only when its
     * year-month key from TimeUtil differs from the previous message's key. With keys A, A, B the
     * result is header A, item, item, header B, item. Only neighbours are compared, so keys A, B,
     * A give three headers. The input must not be null because size() is called on it directly; an
     * empty list gives an empty result.
     */
    private List<RecordSearchMediaVm> processGroupMediaMessage(List<GroupMessageDB> groupMessageDBS) {
        List<RecordSearchMediaVm> data = new ArrayList<>();
        for (int i = 0; i < groupMessageDBS.size(); i++) {
            GroupMessageDB groupMessageDB = groupMessageDBS.get(i);
            if (i == 0) {
                data.add(new RecordSearchMediaVm(TimeUtil.getYearMonthByTimestamp(groupMessageDB.getTimestamp())));
            } else {
                GroupMessageDB groupMessageDB1 = groupMessageDBS.get(i - 1);
                if (!(TimeUtil.getYearMonthByTimestamp(groupMessageDB1.getTimestamp()).equals(TimeUtil.getYearMonthByTimestamp(groupMessageDB.getTimestamp())))) { data.add(new RecordSearchMediaVm(TimeUtil.getYearMonthByTimestamp(groupMessageDB.getTimestamp())));
                }
            }
            data.add(new RecordSearchMediaVm(groupMessageDB));
        }
        return data;
    }

    /**
     * Same neighbour-based year-month grouping as processGroupMediaMessage, applied to
     * PersonMessage timestamps.
     */
    private List<RecordSearchMediaVm> processPersonMediamessage(List<PersonMessage> personMessages) {
        List<RecordSearchMediaVm> data = new ArrayList<>();
        for (int i = 0; i < personMessages.size(); i++) {
            PersonMessage personMessage = personMessages.get(i);
            if (i == 0) {
                data.add(new RecordSearchMediaVm(TimeUtil.getYearMonthByTimestamp(personMessage.getTimestamp())));
            } else {
                PersonMessage personMessage1 = personMessages.get(i - 1);
                if (!(TimeUtil.getYearMonthByTimestamp(personMessage1.getTimestamp()).equals(TimeUtil.getYearMonthByTimestamp(personMessage.getTimestamp())))) { data.add(new RecordSearchMediaVm(TimeUtil.getYearMonthByTimestamp(personMessage.getTimestamp())));
                }
            }
            data.add(new RecordSearchMediaVm(personMessage));
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back icon closes the screen, but every click is still reported to the analytics
        // helper.
        if (id == R.id.iv_back) {
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_search_media;
    }
}
