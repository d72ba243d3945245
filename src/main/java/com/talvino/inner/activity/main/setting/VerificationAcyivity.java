/*
 * Shows the current user's friend-verification records in a list. initData looks up the add-friend
 * conversation, attaches a VerificationAdapter over a shared list, loads the records on a worker
 * thread, and subscribes to the bus so that message type 601 triggers a reload. The worker stores
 * raw records in mList and signals the main-thread handler, which rebuilds the view-model list.
 * onDestroy clears the conversation's unread count, records the server time as its last time, and
 * disposes the subscription.
 */
package com.talvino.inner.activity.main.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.log.L;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.viewmodel.VerificationVm;
import com.talvino.inner.view.adapter.VerificationAdapter;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;

import greendao.gen.Verification;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class VerificationAcyivity extends NewBaseActivity {

    private final L logger = new L(this.getClass().getSimpleName());

    private ListView listView;
    private VerificationAdapter adapter;
    private ConversationVm conversationVm;
    public Disposable subscribe_verification;
    /**
     * Bound to the adapter, and changed only by the handler.
     */
    private List<VerificationVm> list = new ArrayList<>();


    /**
     * Raw records, written by the worker thread in startQueryData and read by the handler.
     */
    private List<Verification> mList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // listView must be found before initData, which sets its adapter.
        listView = (ListView) findViewById(R.id.friend_verification_list);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Server time, not device time, is stored as the conversation's last time. If the
        // conversation was not found, only a log line is written.
        long currentTime = TimeHelper.getServerTimeStamp();
        if (conversationVm != null) {
            conversationVm.setUnread(0);
            MTCoreData.getDefault().addOrUpdateLastTime(DataWatcher.getInstance().getUserId(), conversationVm.getConversation().getRecentId(), SDKContants.recentContactType_addFriend, currentTime);
        } else {
            logger.info("conversationVm为空");
        }
        subscribe_verification.dispose();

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
    public int getLayoutId() {
        return R.layout.activity_verification;
    }

    @Override
    public void initData() {
        // onDestroy checks this for null before using it.
        conversationVm = ModelUtils.transConversationToVM(MTCoreData.getDefault().getAllConversationInfoModel().getConversionVmByType(SDKContants.recentContactType_addFriend));
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.verification_titie));
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        // The adapter receives the same list object that the handler later clears and refills.
        adapter = new VerificationAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        startQueryData();
        subscribe_verification = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    int type = messageModel.getType();
                    // 好友验证消息有变化时重新查询
                    if (type == 601) {
                        startQueryData();
                    }
                }
            }
        });
    }

    public void startQueryData() {
        // Each call starts its own thread, which keeps the database read off the main thread. The
        // handler builds from whatever mList holds when message 1 is handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mList = MTCoreData.getDefault().findAllVerification(DataWatcher.getInstance().getUserId());
                Message m = new Message();
                m.what = 1;
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * The field initializer runs while the activity is constructed, so the handler uses that
     * thread's looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Cleared and then refilled with one VerificationVm per record, in query order; an
                // empty result leaves an empty list.
                list.clear();
                for (Verification verification : mList) {
                    VerificationVm verificationVm = new VerificationVm();
                    verificationVm.setVerification(verification);
                    list.add(verificationVm);
                }
                adapter.setData(list);
            }
        }
    };

}
