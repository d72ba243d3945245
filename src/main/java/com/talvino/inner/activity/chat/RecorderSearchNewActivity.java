/*
 * Searches one chat's message history as the user types and offers shortcuts to file and media
 * browsing. initViews binds the views and attaches the adapter over the shared datas list with an
 * empty-state view. It then reads the chat from the intent and installs the listeners. Debounced
 * text changes and the keyboard search action both go through edtiChange. For empty input
 * edtiChange shows the quick-search panel; otherwise it refills datas from MTCoreData and
 * refreshes the adapter. Tapping a result opens ChatListActivity at that message, and the text
 * subscription is disposed in onDestroy.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.setting.GroupFileActivity;
import com.talvino.inner.biz.chat.adapter.RecordSearchNewAdapter;
import com.talvino.inner.util.viewmodel.RecordSearchInfoVm;
import com.jakewharton.rxbinding4.widget.RxTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderSearchNewActivity extends NewBaseActivity implements View.OnClickListener {
    private EditText edtiSearch;
    private TextView tvCancel;
    private RecyclerView rcSearchContent;
    private ConstraintLayout ctQuickSearch;
    /**
     * Built with datas, which edtiChange changes in place before calling notifyDataSetChanged
     * instead of handing over a new list.
     */
    private RecordSearchNewAdapter adapter;
    private boolean isGroup;
    private String chatId;
    private List<RecordSearchInfoVm> datas = new ArrayList<>();
    private TextView tvEmptyHint;

    @Override
    public void initViews(Context context, View rootView) {
        super.initViews(context, rootView);
        edtiSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_search_cancel);
        rcSearchContent = findViewById(R.id.rc_search_content);
        ctQuickSearch = findViewById(R.id.ct_quick_search);
        rcSearchContent.setLayoutManager(new LinearLayoutManager(this));
        // The keyboard search key runs the search at once and records a "消息" category event.
        // Returning false leaves the editor's default action handling in place.
        edtiSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edtiChange(v.getText().toString());
                    sendSensorsData("消息");
                }
                return false;
            }
        });
        adapter = new RecordSearchNewAdapter(R.layout.item_record_search_new, datas);
        View inflate = View.inflate(this, R.layout.view_search_view_empty, null);
        tvEmptyHint = inflate.findViewById(R.id.tv_search_empty_hint);
        ImageView ivFile = findViewById(R.id.iv_search_file);
        ImageView ivMedia = findViewById(R.id.iv_search_media);
        ivFile.setOnClickListener(this);
        ivMedia.setOnClickListener(this);
        adapter.setEmptyView(inflate);
        rcSearchContent.setAdapter(adapter);
        initIntent();
        // initData here only defers to the base class; loading happens through edtiChange once
        // text arrives.
        initData();
        initListener();
    }

    private void initIntent() {
        isGroup = this.getIntent().getBooleanExtra("isGroup", false);
        chatId = this.getIntent().getStringExtra("chatId");
    }

    /**
     * Subscription to the debounced text changes, kept so onDestroy can dispose it and stop
     * callbacks into a destroyed activity.
     */
    private Disposable subscribe;

    private void initListener() {
        tvCancel.setOnClickListener(this);
        // Each change waits for 400 ms without typing before it searches, so typing "hello"
        // quickly runs one query instead of five. textChanges also emits the current text on
        // subscribe, so edtiChange first runs with empty text and shows the quick-search panel.
        subscribe = RxTextView
                .textChanges(edtiSearch)
                .debounce(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Throwable {
                        edtiChange(charSequence.toString());
                    }
                });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("chat_id_key", RecorderSearchNewActivity.this.chatId);
                // The progress dialog is hidden by a 500 ms timer, not by the opened screen.
                mLayerHelper.showProgressDialog(R.string.searching);
                if (isGroup) {
                    // position indexes datas, the same list the adapter was built with. Group rows
                    // hold a GroupMessageDB and the others a PersonMessage.
                    bundle.putString("chat_msg_id", datas.get(position).getGroupMessage().getSvrMsgId());
                    bundle.putInt("chat_type_key", 1);
                } else {
                    bundle.putString("chat_msg_id", datas.get(position).getPersonMessage().getSvrMsgId());
                    bundle.putInt("chat_type_key", 0);
                }
                Intent intent = new Intent(RecorderSearchNewActivity.this, ChatListActivity.class);
                bundle.putString("flag", "isFromRecordSerachActivity");
                intent.putExtras(bundle);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayerHelper.hideProgressDialog();
                    }
                }, 500);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    private void edtiChange(String searchValue) {
        // Null or empty text hides the results and shows the quick-search shortcuts; datas keeps
        // its earlier entries.
        if (GeneralUtils.isNullOrEmpty(searchValue)) {
            ctQuickSearch.setVisibility(View.VISIBLE);
            rcSearchContent.setVisibility(View.GONE);
        } else {
            ctQuickSearch.setVisibility(View.GONE);
            rcSearchContent.setVisibility(View.VISIBLE);
            //查询所有的聊天记录信息
            datas.clear();
            if (isGroup) {
                List<GroupMessageDB> groupMessageDBS = MTCoreData.getDefault().searchGroupMsgByKeyWord(MTCoreData.getDefault().getUserid(), this.chatId, searchValue);
                if (groupMessageDBS != null) {
                    List<GroupMessageDB> groupMessageDBList = MessageUtils.removeDuplicateForGroupMsg(groupMessageDBS);
                    for (GroupMessageDB groupMessageDB : groupMessageDBList) {
                        if (MessageUtils.filterMessage(groupMessageDB.getMsg(), true).toLowerCase().contains(searchValue.toLowerCase())) {
                            datas.add(new RecordSearchInfoVm(groupMessageDB));
                        }
                    }
                }
            } else {
                List<PersonMessage> personMessages = MTCoreData.getDefault().searchPersonMsgByKeyWord(MTCoreData.getDefault().getUserid(), this.chatId, searchValue);
                if (personMessages != null) {
                    List<PersonMessage> personMessageList = MessageUtils.removeDuplicateForPersonMsg(personMessages);
                    for (PersonMessage personMessage : personMessageList) {
                        if (MessageUtils.filterMessage(personMessage.getMsg(), false).toLowerCase().contains(searchValue.toLowerCase())) {
                            datas.add(new RecordSearchInfoVm(personMessage));
                        }
                    }
                }
            }
            // The empty hint highlights the keyword. The prefix "没有找到“" is 5 characters, so the
            // span runs from index 5 to 5 plus the keyword length; for "abc" that is 5 to 8,
            // exactly the quoted keyword.
            if (datas.isEmpty()) {
                SpannableString spannableString = new SpannableString("没有找到“" + searchValue + "”相关结果");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3A81C4")), 5, (5 + searchValue.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvEmptyHint.setText(spannableString);
            }
            // The refresh runs whether or not anything matched. With an empty datas the adapter
            // shows its empty view carrying the hint just set.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_search_new;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The file icon opens the group file list keyed by group_id, or the one-to-one file
            // list keyed by friend_user_id, depending on isGroup.
            case R.id.iv_search_file:
                jumpSearchFile();
                break;
            case R.id.iv_search_media:
                // jumpSearchMedia only records the analytics event. The media screen is started
                // here with the isGroup and chatId extras that its initIntent reads.
                jumpSearchMedia();
                Intent intent = new Intent(this, RecordSearchMediaActivity.class);
                intent.putExtra("isGroup", this.isGroup);
                intent.putExtra("chatId", this.chatId);
                startActivity(intent);
                break;
            case R.id.tv_search_cancel:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void jumpSearchMedia() {
        sendSensorsData("图片与和视频");
    }

    private void jumpSearchFile() {
        sendSensorsData("文件");
        if (isGroup) {
            Intent intent = new Intent(this, GroupFileActivity.class);
            intent.putExtra("group_id", this.chatId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChatFileActivity.class);
            intent.putExtra("friend_user_id", this.chatId);
            startActivity(intent);
        }
    }

    /**
     * Sends a SearchByCategory event with the category under search_category. If building the JSON
     * payload throws, the error is printed and the event is not sent.
     */
    private void sendSensorsData(String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("search_category", type);
            SensorsDataUtil.strack(SensorsEventName.SearchByCategory.eventName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
