/*
 * Shows the list of pending conversations and keeps it current from events on MTRxBus. initData
 * binds an adapter and subscribes to two event types. MessageModel events patch the shared
 * AllConversationVm in place, and MidDataModel events deliver the loaded list. It then asks
 * MTSDKCore to load the pending conversations. Tapping a row opens ChatListActivity with the
 * conversation's type and id and an optional new-message marker, and the row buttons delete a
 * conversation or toggle its pending state through ChatUtils. isShowCurrentPage follows resume and
 * pause, tearing down the view disposes the subscriptions, and the lifecycle callbacks are
 * forwarded to SensorsDataAutoTrackHelper.
 */
package com.talvino.inner.activity.main.conversion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.PendingConversationDatabind;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.CreateInit;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.adapter.PendingConversationAdapter;
import com.talvino.inner.util.ChatUtils;
import com.talvino.tm_mid_transform_lib.RxBusBiu.MidDataModel;
import com.talvino.tm_mid_transform_lib.datacache.MidCacheData;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.talvino.tm_mid_transform_lib.util.MidHandlerMsg;

public class PendingConversationFragment extends Fragment implements CreateInit {

    /**
     * Event type matched in the MessageModel switch; its update applies only while the page is
     * resumed.
     */
    private static final int WHAT_STRANGER_RSP = 603;

    /**
     * Subscription to MessageModel events; it is disposed and set to null in onDestroyView.
     */
    public Disposable subscribe_fragment;
    private PendingConversationDatabind databind = null;
    private PendingConversationAdapter adapter;
    private L log = new L(getClass().getSimpleName());
    private Disposable messageModelSubscribe;
    private Disposable midDataModelSubscribe;
    /**
     * List model shared with the adapter. It stays null until the first MidDataModel load result
     * arrives, and the MessageModel handler skips most events while it is null.
     */
    private AllConversationVm pendingAllConversationVm;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pending_conversation;
    }

    @Override
    public void initViews(Context mContext, View view) {

    }

    @Override
    public void initListeners() {

    }

    /**
     * Set to true in onResume and back to false in onPause.
     */
    private boolean isShowCurrentPage = false;//是否处于当前页面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the returned root is attached by the fragment
        // framework. databind must exist before initData, which binds the adapter to it.
        databind = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        initViews(getActivity(), databind.getRoot());
        initData();
        initListeners();
        return databind.getRoot();
    }

    /**
     * Opens the chat for the tapped row; does nothing when the row or its conversation is null.
     */
    private void conversationClick(int position) {
        ConversationVm item = (ConversationVm) adapter.getItem(position);
        if (item != null && item.getConversation() != null) {
            int messageType = item.getConversation().getRecentContactType();
            Bundle bundle = new Bundle();
            bundle.putInt("chat_type_key", item.getConversation().getRecentContactType());
            bundle.putString("chat_id_key", item.getConversation().getRecentId());
            bundle.putString("chat_default_name", item.getConversationName());

            //判断新消息
            Boolean isNeedShowNew = false;
            // Read mark stored for this user and conversation, compared below against the newest
            // cached message.
            long lastReadTimestamp = DBHelper.getDefault().getLastTimestampService().getDataTimestamp(DataWatcher.getInstance().getUserId(), item.getConversation().getRecentId(), messageType);
            long timeStamp = 0;
            MessageInfo lastMessageInfo = MTDtManager.getDefault().getLastMsgMap(messageType).get(item.getConversation().getRecentId());
            // The marker is shown only when a last message exists, was not sent by the current
            // user, and is newer than the read mark. For example, a read mark of 1000 and a
            // message from another user at 1500 gives true, while a message at 1000 or earlier
            // gives false.
            if(lastMessageInfo == null){
                isNeedShowNew = false;
            }else{
                timeStamp = lastMessageInfo.getTimestamp();
                ///自己发送的情况下 不需要显示未读消息
                if(GeneralUtils.isNotNull(lastMessageInfo.getFromUserId()) && lastMessageInfo.getFromUserId().equals(MTCoreData.getDefault().getUserid())){
                    isNeedShowNew = false;

                }else if(timeStamp > lastReadTimestamp){

                    isNeedShowNew = true;
                }else{

                    isNeedShowNew = false;
                }
            }
            // The message is passed on only when the row flags a mention and actually holds a
            // message.
            if(item.getConversationInfo().isShowAt() && item.message != null) {
                bundle.putParcelable("atmessage", item.message);
            }
            Intent intent = new Intent(getActivity(), ChatListActivity.class);

            bundle.putString("flag", "isFromPending");

            // readTimeStamp carries the stored read mark and lastReadTimestamp carries the last
            // message's timestamp; with a read mark of 1000 and a message at 1500, these extras
            // are 1000 and 1500.
            if (isNeedShowNew) {
                intent.putExtra("isNeedShowNew", true);
                intent.putExtra("readTimeStamp", lastReadTimestamp);
                intent.putExtra("lastReadTimestamp", timeStamp);
            }
            // CLEAR_TOP brings an existing ChatListActivity in the task forward and finishes the
            // activities above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public boolean isFragmentActivity() {
        return false;
    }

    @Override
    public void initData() {
        // The adapter is created and bound before any subscription, so a load result never finds
        // it null.
        adapter = new PendingConversationAdapter(this);
        databind.setAdapter(adapter);
        adapter.setItemChildClickListener(new PendingConversationAdapter.OnItemChildClickListener() {
            @Override
            public void onClick(int position) {
                conversationClick(position);
            }

            @Override
            public void onDeleteClick(int position) {
                conversationDelete(position);
            }

            @Override
            public void onPendingClick(int position) {
                conversationPending(position);
            }
        });
        subscribe_fragment = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel param) throws Exception {
                // While the list model is null, only the pending-reload and top-list events pass.
                // The other cases call into pendingAllConversationVm, whereas the top-list case
                // reads the cached model from MidCacheData.
                if (param != null && (pendingAllConversationVm != null || param.getType() == HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION || param.getType() == HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS)) {
                    // In the update calls, the first argument picks the kind: 1 in the group cases
                    // and 0 in the person cases.
                    switch (param.getType()) {
                        case HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_GROUP:
                            // public conversation name
                            pendingAllConversationVm.updateConversationName(1, param.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_PERSON:
                            // single conversation name
                            pendingAllConversationVm.updateConversationName(0, param.getParam());
                            break;
                        case HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_SUCCESS_FOR_CONVERSATION:
                            pendingAllConversationVm.updateConversationAvator(0, param.getParam());
                            // falls through
                        case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD_FOR_CONVERSATION:
                            pendingAllConversationVm.updateConversationAvator(0, param.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR_FOR_CONVERSATION:
                            pendingAllConversationVm.updateConversationAvator(1, param.getParam());
                            break;
                        case 1060:
                            pendingAllConversationVm.updateConversationPublicIcon(1, param.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_PERSON:
                            pendingAllConversationVm.updateConversationSendStatus(0, param.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_GROUP:
                            pendingAllConversationVm.updateConversationSendStatus(1, param.getParam());
                            break;
                        case HandlerMsg.WHAT_MID_ALL_MSG_FOR_CONVERSATION:
                            // last pending conversation changed
                            pendingAllConversationVm.updateConversation(param.getConversationInfoModel().getConversation().getRecentContactType(),
                                    param.getConversationInfoModel().getConversation().getRecentId(),
                                    param.getMessage(),
                                    param.getLastUnreadTimeStamp(),param.getConversationInfoModel().isOffline());
                            break;
                        case HandlerMsg.WHAT_UPDATE_CONVERSATION_UNREAD:
                            // conversation unread state changed
                            pendingAllConversationVm.updateConversationUnread(param.getConversation().getRecentContactType(),param.getConversation().getRecentId());
                            break;
                        case HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION:
                            // pending conversations changed: reload, leave when none remain
                            MTSDKCore.getDefault().asyncLoadPendingConversation();
                            if (MTDtManager.getDefault().getConversationPending().size() == 0) {
                                getActivity().finish();
                            }
                            break;
                        case HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS:
                            // pending conversations need resorting
                            MidCacheData.getInstance().getAllPendingConversationVm().topSort();
                            // topSort reorders the cached model in place, so the adapter only
                            // needs a full refresh.
                            adapter.notifyDataSetChanged();
                            break;
                        case WHAT_STRANGER_RSP:
                            // Ignored while paused, so a page that is not resumed does not update
                            // stranger info.
                            if (isShowCurrentPage) {
                                log.i("WHAT_STRANGER_RSP:isShowCurrentPage");
                                pendingAllConversationVm.updateConversationInfoForStrangePerson(0, param.getParam());
                            }
                            break;

                    }
                }
            }
        });
        // Subscribed before the load call below, so the type 105 result is caught. This
        // subscription lasts until onDestroyView.
        midDataModelSubscribe = MTRxBus.getDefault().tObservable(MidDataModel.class).subscribe(new Consumer<MidDataModel>() {
            @Override
            public void accept(MidDataModel param) throws Exception {
                if (param != null) {
                    switch (param.getType()) {
                    case MidHandlerMsg.MID_WHAT_DATA_PENDING_ACCOUNTS:
                        // pending conversation list loaded
                        final AllConversationVm av=param.getAllConversationVm();
                        // Sorted before it reaches the adapter. The field is set only after the
                        // model is handed to setAdapterSource, so MessageModel patches start from
                        // that point.
                        av.topSort();
                        setAdapterSource(av);
                        PendingConversationFragment.this.pendingAllConversationVm=av;
                        break;
                    }
                }
            }
        });

        // Starts the load whose result arrives as the MidDataModel event handled above.
        MTSDKCore.getDefault().asyncLoadPendingConversation();

    }

    private void conversationPending(int position) {
        ConversationVm item = (ConversationVm) adapter.getItem(position);
        if (item != null && item.getConversation() != null) {
            int chatType = item.getConversation().getRecentContactType();
            String id = item.getConversation().getRecentId();
            // Flips the flag: a pending row sends 0 and any other row sends 1.
            int isPending = item.isPending() ? 0 : 1;
            ChatUtils.changePending(chatType, id, isPending);
        }
    }
    @Override
    public String getName() {
        return getString(R.string.chat);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Enables the stranger-info case in the bus handler.
        isShowCurrentPage = true;
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        isShowCurrentPage = false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the onDestroyView cleanup; each field is set to null after dispose, so a second
        // pass skips it.
        if (messageModelSubscribe != null) {
            messageModelSubscribe.dispose();
            messageModelSubscribe = null;
        }
        if (midDataModelSubscribe != null) {
            midDataModelSubscribe.dispose();
            midDataModelSubscribe = null;
        }
    }

    public void setAdapterSource(final AllConversationVm allConversationVm) {
        log.i("createFragment:setAdapterSource");
        // Both branches run through runOnUiThread, so this can be called from any thread. A null
        // or empty model shows the empty view and leaves the adapter's data unchanged.
        if ( allConversationVm != null && allConversationVm.getConversations().size() > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setDataSource(allConversationVm);
                    databind.viewDataEmpty.setVisibility(View.GONE);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefreshDataNull();
                }
            });
        }
    }

    /**
     * Shows the placeholder with the empty-chat text; it must run on the UI thread because it
     * changes views.
     */
    public void onRefreshDataNull() {
        databind.viewDataEmpty.setVisibility(View.VISIBLE);
        databind.viewDataEmpty.setEmptyDataText(R.string.chat_empty);
    }

    private void conversationDelete(final int position) {
        ConversationVm item = (ConversationVm) adapter.getItem(position);
        if (item != null && item.getConversation() != null) {
            // The row leaves the adapter before the stored contact is deleted, and the empty view
            // appears once the count reaches zero. Deleting the only row therefore shows it at
            // once.
            adapter.removeItemAtPosition(position);
            int chatType = item.getConversation().getRecentContactType();
            String recentId = item.getConversation().getRecentId();
            ChatUtils.deleteRecentContact(chatType, recentId);
            if (adapter.getCount() <= 0) {
                onRefreshDataNull();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposed along with the view, so bus events stop reaching databind and the adapter of a
        // destroyed view.
        if (subscribe_fragment != null) {
            subscribe_fragment.dispose();
            subscribe_fragment = null;
        }
        if (messageModelSubscribe != null) {
            messageModelSubscribe.dispose();
            messageModelSubscribe = null;
        }
        if (midDataModelSubscribe != null) {
            midDataModelSubscribe.dispose();
            midDataModelSubscribe = null;
        }
    }
    /**
     * This override and the two below pass the lifecycle change to SensorsDataAutoTrackHelper
     * after the framework's own handling.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
