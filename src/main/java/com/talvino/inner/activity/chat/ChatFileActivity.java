/*
 * Shows the files exchanged with one friend and opens the download screen for a tapped entry.
 * initData reads the friend id from the intent, wires the list to an adapter that shares the
 * `list` field, and runs startQueryData once. A message-bus subscription reruns that query
 * whenever one of three update events arrives. Each query rebuilds `list` from the store, keeping
 * only rows whose file record exists, and hands it to the adapter through `handler`. onDestroy
 * disposes the subscription and drops any pending handler message.
 */
package com.talvino.inner.activity.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.viewmodel.PersonChatFileVm;
import com.talvino.inner.view.adapter.ChatFileInfoAdapter;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.FileInfo;
import greendao.gen.PersonMessage;
import greendao.gen.PersonalFileInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ChatFileActivity extends NewBaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TMActionBar mHeader;
    /**
     * Raw rows from the store for this friend; the reference is replaced on every query and is
     * never read by the list view.
     */
    private List<PersonalFileInfo> mList = new ArrayList<PersonalFileInfo>();
    public Disposable subscribe_chatFile;
    private ChatFileInfoAdapter adapter;
    /**
     * Filtered view models the adapter shows; list positions in onItemClick index into this list,
     * not mList.
     */
    private List<PersonChatFileVm> list = new ArrayList<PersonChatFileVm>();
    private String friendUid = "";
    private EmptyDataView view_data_empty;
    @SuppressLint("HandlerLeak")
    private Handler handler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only startQueryData sends a message, always with what set to 1.
            if (msg.what==1){
                adapter.setData(list);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        listView = findViewById(R.id.list_groupfile);
        view_data_empty = findViewById(R.id.view_data_empty);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        listView.setOnItemClickListener(this);
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PersonalFileInfo personalFileInfo = list.get(position).getPersonalFileInfo();
        //文件是否存在
        FileInfo findFileInfo = MTCoreData.getDefault()
                .findFileInfoByFildId(DataWatcher.getInstance().getUserId(), personalFileInfo.getFileId());
        // The record can disappear between the query and the tap; the user then gets an alert and
        // no download screen opens, and the click is still tracked on both paths.
        if(GeneralUtils.isNull(findFileInfo)){
            showAlarmDialog(getResources().getString(R.string.file_no_exit));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        Intent intent = new Intent(ChatFileActivity.this, DownLoadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileId", personalFileInfo.getFileId());
        bundle.putString("file_msg_id", personalFileInfo.getSvrMsgId());
        bundle.putInt("file_type", 0);
        // resetMediaAsFile never returns null, so a missing message still serialises as an empty
        // meta object rather than failing.
        bundle.putString("file_meta", JSONObject.toJSONString(resetMediaAsFile(personalFileInfo.getUserId(), personalFileInfo.getSvrMsgId())));
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }


    @Override
    public void initData() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.chatfile_titie));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        //设置空数据的提示语
        view_data_empty.setEmptyDataText(R.string.chat_file_no_data);
        Bundle bundle = getIntent().getExtras();
        // With no extras, friendUid keeps its initial empty string.
        if (bundle != null) {
            friendUid = bundle.getString("friend_user_id");
        }
        // The adapter receives the same list instance that startQueryData later clears and
        // refills.
        adapter = new ChatFileInfoAdapter(this, list, listView, view_data_empty);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The first query runs before the subscription exists, so bus events sent before this
        // point do not trigger a reload.
        startQueryData();
        //收到相关消息通知后重新查询文件列表
        subscribe_chatFile = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {

            @Override
            public void accept(MessageModel pojo) throws Exception {
                if (pojo != null) {
                    switch (pojo.getType()) {
                        case HandlerMsg.WHAT_STRANGER_INFO_UPDATE:
                            startQueryData();
                            break;
                        case HandlerMsg.WHAT_UPDATE_FILE_STATUS:
                            startQueryData();
                            break;
                        case HandlerMsg.WHAT_UPDATE_PERSON_FILELIST:
                            startQueryData();
                            break;
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscribe_chatFile != null) {
            subscribe_chatFile.dispose();//注销

        }
        // Removes a queued refresh so the adapter is not updated after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    /**
     * Rebuilds `list` from scratch. For example, 3 stored rows where one has an empty fileId and
     * one has no matching file record leave 1 view model. The refresh message is sent even when
     * the result is empty, so the adapter is still told to update.
     */
    public void startQueryData() {
        list.clear();
        mList.clear();
        mList = MTCoreData.getDefault().getAllChatFileInfo(DataWatcher.getInstance().getUserId(), friendUid);
        if (GeneralUtils.isNotNull(mList) && mList.size() > 0) {
            for (PersonalFileInfo personalFileInfo : mList) {
                String fileId = personalFileInfo.getFileId();
                if(GeneralUtils.isNotNullOrEmpty(fileId)) {
                    // The lookup needs both the file id and the server message id, so a row only
                    // counts when its exact message still has a file record.
                    FileInfo findFileInfo = MTCoreData.getDefault().findFileInfoByFildIdAndSvrMsgId(DataWatcher.getInstance().getUserId(),
                            fileId, personalFileInfo.getSvrMsgId());
                    if (GeneralUtils.isNotNull(findFileInfo)) {
                        PersonChatFileVm personChatFileVm = new PersonChatFileVm();
                        personChatFileVm.setFileInfo(findFileInfo);
                        personChatFileVm.setPersonalFileInfo(personalFileInfo);
                        list.add(personChatFileVm);
                    }
                }
            }
        }
        Message message = new Message();
        message.what=1;
        handler.sendMessage(message);
    }


    /**
     * Looks up the stored person message by user id and server message id, parses it into a
     * MessageInfo, and returns its meta. If the message or meta is missing, a new empty
     * MessageMeta is returned.
     */
    public MessageMeta resetMediaAsFile(String userId, String svrId) {//重新封装文件meta
        PersonMessage personMessage = MTCoreData.getDefault().findPersonMsgByMsgId(userId, svrId);
        if (GeneralUtils.isNotNull(personMessage)) {
            MessageInfo mediaMessageInfo = new MessageInfo();
            mediaMessageInfo.parseFrom(personMessage);
            if (GeneralUtils.isNotNull(mediaMessageInfo) && GeneralUtils.isNotNull(mediaMessageInfo.getMsgMeta())) {
                return mediaMessageInfo.getMsgMeta();
            }
        }
        return new MessageMeta();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_groupfile_layout;
    }

    /**
     * The alert has no title and one button, and it cannot be dismissed by cancelling.
     */
    public void showAlarmDialog(String mallerMsg) {
        mLayerHelper.showAlert(mallerMsg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mLayerHelper.setAlertDialogCancelable(false);
    }
}
