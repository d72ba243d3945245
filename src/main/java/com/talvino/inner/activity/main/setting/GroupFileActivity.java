/*
 * Shows a group's shared files in a list and lets the user open a file in the download screen or
 * remove it. startQueryData reads every file record for the group on a background thread into
 * mList and posts message 1 to handler. The handler then rebuilds the view-model list on the main
 * thread, marks which rows may be deleted, and hands the list to the adapter. initData subscribes
 * to MTRxBus: file-related events rerun the query, and revoke results close the progress dialog.
 * onDestroy disposes that subscription and drops pending handler messages.
 */
package com.talvino.inner.activity.main.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.MutilMediaType;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.chat.DownLoadActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.GroupFileInfoVM;
import com.talvino.inner.view.adapter.GroupFileInfoAdapter;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.header.TMActionBar;

import greendao.gen.GroupFileInfo;
import greendao.gen.GroupMessageDB;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 群文件Activiity
 */
public class GroupFileActivity extends NewBaseActivity implements GroupFileInfoAdapter.ItemClickListener {
    private TMActionBar mHeader;
    /**
     * Raw records from the latest query; the worker thread replaces this reference and
     * handleMessage reads it.
     */
    private List<GroupFileInfo> mList = new ArrayList<>();
    /**
     * View models backing the adapter; the positions passed to itemClick and fileDelete index into
     * this list.
     */
    private List<GroupFileInfoVM> list = new ArrayList<>();
    private GroupFileInfoAdapter adapter;
    private ListView listView;
    public Disposable subscribe_groupFile;
    private String  groupId = "";
    private EmptyDataView view_data_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before initData runs, because initData hands listView and
        // view_data_empty to the adapter.
        setContentView(getLayoutId());
        listView = (ListView) findViewById(R.id.list_groupfile);
        view_data_empty = (EmptyDataView) findViewById(R.id.view_data_empty);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_groupfile_layout;
    }

    @Override
    public void itemClick(View view, int position) {
        // The download screen gets the group id, the record id, file_type 1 and a JSON MessageMeta
        // that describes the file as a group shared file.
        GroupFileInfo groupFileInfo = list.get(position).getGroupFileInfo();
        Intent intent = new Intent(this, DownLoadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupFileInfo.getGroupId());
        bundle.putString("recid_group", groupFileInfo.getRecId());
        bundle.putInt("file_type", 1);
        // getFileSize is unboxed and narrowed to int before it goes into the descriptor.
        bundle.putString("file_meta", JSONObject.toJSONString(resetMediaAsFile(groupFileInfo.getFileName(), groupFileInfo.getFileId(), groupFileInfo.getFileSize().intValue()) ));
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void fileDelete(View view, int position) {
        {
            // With no network the removal is refused with the revoke-failed toast, because a file
            // that has a message needs a server revoke.
            if (!NetworkUtil.isNetworkConnected(GroupFileActivity.this)) {
                ToastUtil.showOkToast(this, R.string.revoke_fail);
                return ;
            }

            GroupFileInfo groupFileInfo = list.get(position).getGroupFileInfo();
            // Looks up the group message that carried this file, matched by the file's record id.
            GroupMessageDB groupMessageDB =  MTCoreData.getDefault().searchGroupMsgByRecId(MTCoreData.getDefault().getUserid(),groupId, groupFileInfo.getRecId());
            // When a message exists, it is revoked on the server with type 1 and a timestamp
            // request id, and a group file delete is sent. The progress dialog stays up until a
            // revoke success or fail event arrives on the bus. With no message, only the local
            // record is deleted and the list reloads at once.
            if(groupMessageDB != null) {
                mLayerHelper.showProgressDialog(R.string.revoke_ing);
                long requestId = System.currentTimeMillis();
                ChatUtils.asyncRevokeMsg(groupMessageDB.getSvrMsgId(), 1, requestId);
                ChatUtils.asyncDeleteGroupFile(groupId, groupFileInfo.getRecId());
            } else {
                DBHelper.getDefault().getGroupFilesService().  deleteOne( MTCoreData.getDefault().getUserid(), groupId,  groupFileInfo.getRecId());
                startQueryData();
            }
        }
    }

    public int getRoleInGroup() {

        // Reads the current user's own member record in this group; a null user type counts as 0.
        Long role = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(),groupId, MTCoreData.getDefault().getUserid()).getUserType();
        return role == null ? 0 : role.intValue();
    }

    @Override
    public void initData() {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.groupfile_titie));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        view_data_empty.setEmptyDataText(R.string.file_no_data);
        // groupId has to be set before startQueryData, because the query is scoped to it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
        }

        adapter = new GroupFileInfoAdapter(this, list, listView, view_data_empty);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        startQueryData();
        // The subscription lives until onDestroy, so bus events keep triggering reloads for as
        // long as the screen exists.
        subscribe_groupFile = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    // 群文件变化时刷新列表，撤回结束时关闭进度框
                    switch (messageModel.getType()) {
                        case HandlerMsg.WHAT_STRANGER_INFO_UPDATE:
                            startQueryData();
                            break;
                        case HandlerMsg.WHAT_UPDATE_FILE_STATUS:
                            startQueryData();
                            break;
                        case HandlerMsg.WHAT_UPDATE_GROUPFILELIST:
                            startQueryData();
                            break;
                        case HandlerMsg.WHAT_NOTIFY_REVOKE_SUCCESS:
                            mLayerHelper.hideProgressDialog();
                            break;
                        case HandlerMsg.WHAT_NOTIFY_REVOKE_FAIL:
                            mLayerHelper.hideProgressDialog();
                            mLayerHelper.showToast(R.string.revoke_fail);
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscribe_groupFile.dispose();
        // Drops any pending message 1 so the handler does not rebuild the adapter after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }


    public void startQueryData( ){
        // Each call starts a new thread. Overlapping calls each replace mList and post a message,
        // and the handler uses whichever mList is current when it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query uses DataWatcher's user id, while the role and ownership checks use
                // MTCoreData's.
                mList = MTCoreData.getDefault().findAllFileInfo(DataWatcher.getInstance().getUserId(),groupId);
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }
        }).start();

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The same list object is cleared and refilled, so the adapter and the click
                // callbacks keep pointing at current rows.
                list.clear();
                for (GroupFileInfo groupFileInfo : mList) {
                    GroupFileInfoVM vm = new GroupFileInfoVM();
                    // getRoleInGroup queries the group member once per file and gets the same
                    // answer each time.
                    int role = getRoleInGroup();
                    // Role 1 or 2 makes every row deletable. For example, with role 0, a file
                    // whose fromUserId equals the current user id is deletable and anyone else's
                    // file is not.
                    if (role == 1 || role == 2) {
                        vm.setCanDelete(true);
                    } else {
                        if (groupFileInfo.getFromUserId().equals(MTCoreData.getDefault().getUserid())) {
                            vm.setCanDelete(true);
                        } else {
                            vm.setCanDelete(false);
                        }
                    }
                    vm.setGroupFileInfo(groupFileInfo);
                    list.add(vm);
                }
                adapter.setData(list);
            }

        }
    };

    /**
     * Wraps one file in a MessageMeta holding a single GROUP_SHARED_FILE descriptor. The fileId
     * argument goes into the record id, and the group file id field is left empty.
     */
    public MessageMeta resetMediaAsFile(String fileName, String fileId, int fileSize) {
        MessageMeta messageMeta = new MessageMeta();
        MessageMeta.CustomMeta customMeta = new MessageMeta.CustomMeta();
        List<MessageMeta.MultiMediaDescriptor> multiMedias = new ArrayList<>();
        MessageMeta.MultiMediaDescriptor multiMediaDescriptor = new MessageMeta.MultiMediaDescriptor();
        multiMediaDescriptor.setMultiMediaType(MutilMediaType.GROUP_SHARED_FILE.value());
        multiMediaDescriptor.setRecordId(fileId);
        multiMediaDescriptor.setFileId_group("");
        multiMediaDescriptor.setFileName(fileName);
        multiMediaDescriptor.setSize(fileSize);
        multiMedias.add(multiMediaDescriptor);
        customMeta.setMultiMedias(multiMedias);
        messageMeta.setCustomMeta(customMeta);
        return messageMeta;
    }
}
