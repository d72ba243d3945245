/*
 * Shows the chat tab's conversation list and sends taps on it to the matching chat,
 * official-account, verification or search screen. onCreateView binds the layout, then calls
 * initHeaderView, initViews, initData and initListeners in that order. That order matters because
 * initData configures the header bar found by initHeaderView, and initViews adds the list's header
 * and footer before initData sets the adapter. Two subscriptions on the same MessageModel bus keep
 * the list current: one scrolls to unread rows on a bottom-tab double tap, and the other applies
 * conversation updates to the shared AllConversationVm. A Handler fills the adapter after creation
 * and hides the security warning after ten seconds, and both subscriptions are disposed in
 * onDestroyView.
 */
package com.talvino.inner.activity.main.conversion;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.utility.NTPTime;
import com.dalvidex.safe.aed.tool.SecurityDetection;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.ConversationDatabind;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.CreateInit;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.activity.chat.ChatLaterProcessingActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.CreateGroupActivity;
import com.talvino.inner.activity.main.search.allstaff.AllStaffSearchActivity;
import com.talvino.inner.activity.main.setting.SearchInfoActivity;
import com.talvino.inner.activity.main.setting.VerificationAcyivity;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;
import com.talvino.inner.activity.qrcode.QrCodeActivity;
import com.talvino.inner.activity.qrcode.QrCodeUtils;
import com.talvino.inner.bean.event.StatusEvent;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.adapter.ConversationAdapter;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.RxBusManager;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.WebViewUtils;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.inner.view.popupWindow.Location;
import com.talvino.inner.view.popupWindow.PromptViewHelper;
import com.talvino.tm_mid_transform_lib.datacache.MidCacheData;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.AllConversationVm;
import com.talvino.tm_mid_transform_lib.viewmodel.conversation.ConversationVm;
import com.google.zxing.client.android.MNScanManager;
import com.google.zxing.client.android.other.MNScanCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.ChatDraftMsg;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.tm.tminner.util.HandlerMsg;

// region 会话Fragment类ConversationFragment
public class ConversationFragment extends Fragment
        implements CreateInit, TMActionBar.TMActionBarListener, PromptViewHelper.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IConversationView, View.OnClickListener {
    /**
     * Data-binding object for fragment_converation, assigned in onCreateView; every method that
     * touches the list or the empty view assumes onCreateView has already run.
     */
    private ConversationDatabind databind = null;
    private L log = new L(getClass().getSimpleName());
    /**
     * True only between onResume and onPause; while it is false, the bus handler drops
     * stranger-info replies.
     */
    private boolean isShowCurrentPage = false;
    private ConversationAdapter adapter;
    /**
     * Adapter index of the unread row that the last bottom-tab double tap jumped to. Starting at
     * -1 makes the first search begin at index 0, and each later tap searches from the row after
     * the previous hit.
     */
    int position = -1;
    private RelativeLayout relative_list;
    public TMActionBar mHeader;
    /**
     * Created in initViews and used for progress dialogs, toasts and the clock alert, so it is
     * null until initViews has run.
     */
    public PresentationLayerFuncHelper mLayerHelper;
    /**
     * Holds the latest add menu. Each rightBtnClick builds a new window and overwrites this
     * reference, so disPopWindow can dismiss only the most recent one.
     */
    private PopupWindow popupWindow;
    /**
     * Long-press prompt, rebuilt on every long press; the scroll listener dismisses it once it
     * exists.
     */
    private PromptViewHelper mPopHelper;
    private LinearLayout dangerousInfo;
    private ConstraintLayout ctConversationPending;
    private TextView tvPendingConversationHint;
    /**
     * Bus subscription that applies conversation updates, kept so onDestroyView can dispose it.
     */
    public Disposable subscribe_fragment;
    /**
     * Bus subscription for the double-tap scroll, disposed together with the other one in
     * onDestroyView.
     */
    private Disposable subscribe;
    /**
     * Raised just before a scan result is handled and cleared when the type 922 reply arrives, so
     * that reply is ignored unless a scan started the request.
     */
    private boolean isScanQrCode = false;
    /**
     * Built with the looper of the thread that constructs the fragment. Message 1 is the delayed
     * hide of the security warning, and message 2 loads the conversation list into the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 隐藏风险提示框
                    dangerousInfo.setVisibility(View.GONE);
                    // Drops any other queued message 1, so a further delayed hide does nothing
                    // once the banner is already gone.
                    this.removeMessages(1);
                    break;
                case 2:
                    log.i("createFragment:conversationVm 2");
                    // Uses the list model held by DataWatcher, whereas the bus handler in initData
                    // updates the one held by MidCacheData.
                    AllConversationVm allConversationVm = DataWatcher.getInstance().getAllConversationVm();
                    setAdapterSource(allConversationVm);
                    break;
            }
        }
    };

    /**
     * Besides building the view, opens the double-tap subscription, which is kept in subscribe
     * until onDestroyView disposes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the root is returned at the end of this
        // method.
        databind = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        // 初始化ActionBar
        initHeaderView(databind.getRoot());
        // 初始化数据, 初始化View的值
        initViews(getActivity(), databind.getRoot());
        // 初始化数据，加载数据
        initData();
        // 初始化监听
        initListeners();
        // Acts only on the bottom-tab double-tap message type; all other types on the same bus are
        // handled by the subscription made in initData.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {

            @Override
            public void accept(MessageModel messageModel) throws Exception {
                // Every link in the chain is checked, so a double tap before the adapter has data,
                // or without a bound list, does nothing.
                if (messageModel != null && messageModel.getType() == HandlerMsg.WHAT_BOTTOM_CHAT_DOUBLE_TAP && adapter != null && adapter.getAllConversationVm() != null && databind.listView != null) {
                    // Rows counted by allUnreadItemNotify take priority. Rows counted by
                    // allUnreadItemUnNotify are visited only when the first count is zero, and
                    // with neither kind the list goes back to the top.
                    if (adapter.getAllConversationVm().allUnreadItemNotify() > 0){
                        // Searches from the row after the last hit. With position at -1 the first
                        // tap starts at 0; if the previous hit was index 4, the next search begins
                        // at 5.
                        position = adapter.getAllConversationVm().getNextUnreadItemNotify(position+1);
                        final int finalPosition = position;
                        // The scroll is posted to the list so it runs on the UI thread after any
                        // pending layout pass.
                        databind.listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The target is the adapter index plus the footer view count, with
                                // the row placed 44 dp below the top. With the single footer added
                                // in initViews, index 2 scrolls to list position 3.
                                databind.listView.smoothScrollToPositionFromTop(finalPosition + databind.listView.getFooterViewsCount(), DensityUtil.dip2px(44));
                            }
                        });
                    }else if (adapter.getAllConversationVm().allUnreadItemUnNotify() > 0){
                        // Same stepping as above but over the UnNotify rows; both searches share
                        // the one position field.
                        position = adapter.getAllConversationVm().getNextUnreadItemUnNotify(position+1);
                        final int finalPosition = position;
                        databind.listView.post(new Runnable() {
                            @Override
                            public void run() {
                                databind.listView.smoothScrollToPositionFromTop(finalPosition + databind.listView.getFooterViewsCount(), DensityUtil.dip2px(44));
                            }
                        });
                    } else {
                        // With no unread rows of either kind, the double tap scrolls back to the
                        // first list position.
                        databind.listView.post(new Runnable() {
                            @Override
                            public void run() {
                                databind.listView.smoothScrollToPositionFromTop(0, 0);
                            }
                        });
                    }
                }
            }
        });
        return databind.getRoot();

    }

    /**
     * Inflates the search header and a footer, wires the search box and the later-processing
     * entry, and decides once whether the security warning is shown.
     */
    @Override
    public void initViews(Context context, View view) {
        // Inflated with a null parent, because addHeaderView below places the view inside the
        // list.
        View head = LayoutInflater.from(context).inflate(R.layout.search_view_conversion, null);
        View foot = LayoutInflater.from(context).inflate(R.layout.list_foot_conversion, null);
    /* 初始化点击事件 搜索*/
        SearchView searchView = (SearchView) head.findViewById(R.id.search_view);
        searchView.setOnClickListener(this);
        // 安全检测提示框
        dangerousInfo = (LinearLayout) head.findViewById(R.id.dangerous_info_lin);
        //待处理入口条目CT
        ctConversationPending = (ConstraintLayout) head.findViewById(R.id.ct_later_processing);
        // This text is filled by updatePendingConversationHint with the pending count.
        tvPendingConversationHint = (TextView) head.findViewById(R.id.tv_pending_conversation_hint);
        //点击待处理进入聊天列表
        (head.findViewById(R.id.ct_later_processing)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChatLaterProcessingActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Passing false makes the header and footer unselectable. Because the header takes list
        // position 0, the list click handlers subtract one to reach adapter indexes.
        databind.listView.addHeaderView(head, null, false);
        databind.listView.addFooterView(foot, null, false);

        // Checked only when the view is created. If a risk is found, the banner is shown and
        // message 1 hides it after 10000 ms.
        if (SecurityDetection.isSecurity(getActivity())) {
            // 当前没有风险，把危险提示框隐藏
            dangerousInfo.setVisibility(View.GONE);
        } else {

            dangerousInfo.setVisibility(View.VISIBLE);
            // 10秒后隐藏风险提示消息
            handler.sendEmptyMessageDelayed(1, 10000);
            // The detection result is only written to the log.
            JSONObject result = SecurityDetection.get_SecurityDetection_Result(getActivity());
            log.i("SecurityDetection:" + result.toString());
        }
        // Created here, so mLayerHelper exists only after the view has been built.
        mLayerHelper = new PresentationLayerFuncHelper(getActivity());
    }

    /**
     * Required by TMActionBarListener; the finish button has no action on this screen.
     */
    @Override
    public void finishBtnClick() {

    }

    /**
     * The layout that onCreateView inflates through data binding.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_converation;
    }

    /**
     * Sets tap, long-press and scroll handling on the list. It runs last in onCreateView, after
     * initData has set the adapter.
     */
    @Override
    public void initListeners() {

        databind.listView.setOnItemLongClickListener(this);
        databind.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts the search header, so tapping the first conversation
                // (position 1) reads adapter index 0.
                ConversationVm itemModel = (ConversationVm) adapter.getItem(position - 1);
                if (itemModel != null && itemModel.getConversation() != null) {
                    // The recent-contact type picks the destination: friend requests, type 3,
                    // drafts and everything else each take their own branch below.
                    int conversionType = itemModel.getConversation()
                            .getRecentContactType();
                    if (conversionType == SDKContants.recentContactType_addFriend) {
                        String userid = DataWatcher.getInstance().getUserId();
                        // The server time is stored as this conversation's last-read time, and the
                        // unread count is zeroed, before the verification screen opens.
                        long curMillis = TimeHelper.getServerTimeStamp();
                        itemModel.setUnread(0);
                        MTCoreData.getDefault().addOrUpdateLastTime(userid,
                                itemModel.getConversation().getRecentId(), conversionType, curMillis);
                        Intent intent = new Intent(getActivity(), VerificationAcyivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;

                    } else if (conversionType == 3) {
                        // Type 3 rows open the official-account screen, passing the type, id and
                        // display name under the official_chat_ keys.
                        Bundle bundle = new Bundle();
                        bundle.putInt(
                                "official_chat_type_key", itemModel
                                        .getConversation().getRecentContactType());
                        bundle.putString(
                                "official_chat_id_key", itemModel
                                        .getConversation().getRecentId());
                        bundle.putString(
                                "official_chat_default_name",
                                itemModel.getConversationName());
                        Intent it = new Intent(getActivity(),
                                OfficialAccountActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtras(bundle);
                        startActivity(it);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;

                    } else if (conversionType == SDKContants.recentContactType_draftMsg) {
                        //草稿处理
                        Bundle bundle = new Bundle();
                        String userid = MTCoreData.getDefault().getUserid();
                        // A draft row is resolved through its stored draft. If no draft is found,
                        // control falls to the general chat path below, using the draft row's own
                        // type.
                        ChatDraftMsg chatDraftMsg = MTCoreData.getDefault().findChatDraftMsgFromDB(userid, itemModel.getConversation().getRecentContactType(), itemModel.getConversation().getRecentId());
                        if (GeneralUtils.isNotNull(chatDraftMsg)) {
                            int chatType = chatDraftMsg.getChatType();

                            // A draft whose chat type is 3 opens the official-account screen, as a
                            // type 3 row does; any other chat type opens the chat list with that
                            // type.
                            if (chatType != 3) {
                                bundle.putInt(
                                        "chat_type_key", chatType);
                                bundle.putString(
                                        "chat_id_key", itemModel
                                                .getConversation().getRecentId());
                                bundle.putString(
                                        "chat_default_name",
                                        itemModel.getConversationName());

                                // The at-mention message is attached only when the row shows an at
                                // marker and also has a message.
                                boolean isShowAt = itemModel.getConversationInfo().isShowAt();
                                if (isShowAt) {
                                    if (itemModel.message != null) {
                                        bundle.putParcelable("atmessage", itemModel.message);
                                    }
                                }
                                Intent it = new Intent(getActivity(),
                                        ChatListActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                it.putExtras(bundle);
                                startActivity(it);
                                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            } else {

                                Bundle bundle1 = new Bundle();
                                bundle1.putInt(
                                        "official_chat_type_key", chatType);
                                bundle1.putString(
                                        "official_chat_id_key", itemModel
                                                .getConversation().getRecentId());
                                bundle1.putString(
                                        "official_chat_default_name",
                                        itemModel.getConversationName());
                                Intent it1 = new Intent(getActivity(),
                                        OfficialAccountActivity.class);
                                it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                it1.putExtras(bundle1);
                                startActivity(it1);
                                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            }
                        }
                    }

                    // General path for rows not handled above: opens the chat list with this row's
                    // type, id and name.
                    Bundle bundle = new Bundle();
                    bundle.putInt(
                            "chat_type_key", itemModel
                                    .getConversation().getRecentContactType());
                    bundle.putString(
                            "chat_id_key", itemModel
                                    .getConversation().getRecentId());
                    bundle.putString(
                            "chat_default_name",
                            itemModel.getConversationName());

                    String userId = DataWatcher.getInstance().getUserId();
                    // The last time this user read the conversation, looked up by user id,
                    // conversation id and type.
                    long lastReadTimeStamp = DBHelper.getDefault().getLastTimestampService()
                            .getDataTimestamp(userId, itemModel.getConversation().getRecentId(),
                            conversionType);
                    // Decides whether the chat should mark new messages. It is false when no
                    // cached last message exists or that message came from the current user;
                    // otherwise it is true only if the message is newer than the last-read time.
                    Boolean isNewMsg = true;
                    long lastRecentMsgTimeStamp = 0;
                    // The cached last messages are looked up by conversation type first, then by
                    // conversation id.
                    MessageInfo message = MTDtManager.getDefault()
                            .getLastMsgMap(conversionType).get(itemModel.getConversation().getRecentId());//watcher有更新就有数据
                    if (message == null) {
                        isNewMsg = false;
                    } else {
                        lastRecentMsgTimeStamp = message.getTimestamp();
                        // Example: last read at 1000 and a last message at 1500 from another user
                        // gives true. The same message sent by the current user gives false, and
                        // so does a message at 900.
                        if (GeneralUtils.isNotNull(message.getFromUserId()) && message.getFromUserId().equals(MTCoreData.getDefault().getUserid())) {
                            isNewMsg = false;
                        } else if (lastRecentMsgTimeStamp > lastReadTimeStamp) {
                            isNewMsg = true;
                        } else {
                            isNewMsg = false;
                        }
                    }

                    boolean isShowAt = itemModel.getConversationInfo().isShowAt();
                    if (isShowAt) {
                        if (itemModel.message != null) {
                            bundle.putParcelable("atmessage", itemModel.message);
                        }
                    }
                    Intent it = new Intent(getActivity(),
                            ChatListActivity.class);
                    // Note the extra names: readTimeStamp carries the last-read time, and
                    // lastReadTimestamp carries the newest message time. With the example above
                    // they are 1000 and 1500.
                    if (isNewMsg) {
                        it.putExtra("isNeedShowNew", true);
                        it.putExtra("readTimeStamp", lastReadTimeStamp);
                        it.putExtra("lastReadTimestamp", lastRecentMsgTimeStamp);
                    }
                    // With CLEAR_TOP, if the chat list activity is already in the task, the
                    // activities above it are closed instead of a second copy stacking on top.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtras(bundle);
                    startActivity(it);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                    // The click is reported to analytics on every path, including the else below
                    // for rows without a conversation.
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                } else SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // Any scroll closes the long-press prompt, so it does not float over rows that have moved.
        databind.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // mPopHelper stays null until the first long press.
                if (mPopHelper != null) {
                    mPopHelper.dismissPopupwindow();
                }
            }
        });
    }

    /**
     * Finds the list container and the header bar; it must run before initData, which configures
     * that header bar.
     */
    private void initHeaderView(View view) {
        relative_list = (RelativeLayout) view.findViewById(R.id.relative_list);
        mHeader = (TMActionBar) view.findViewById(R.id.sf_header);
        if (mHeader != null) {
            mHeader.setTMActionBarListener(this);
        }
    }

    /**
     * Same routing as the list tap handler, but it takes an adapter index directly because the
     * adapter's row callback calls it. It sends no analytics event.
     */
    private void conversationClick(int pos) {
        ConversationVm itemModel = (ConversationVm) adapter.getItem(pos);
        if (itemModel != null && itemModel.getConversation() != null) {
            int conversionType = itemModel.getConversation()
                    .getRecentContactType();

            // Friend-request rows clear their unread count and store the server time as last read
            // before opening verification.
            if (conversionType == SDKContants.recentContactType_addFriend) {
                String userid = DataWatcher.getInstance().getUserId();
                long curMillis = TimeHelper.getServerTimeStamp();
                itemModel.setUnread(0);
                MTCoreData.getDefault().addOrUpdateLastTime(userid,
                        itemModel.getConversation().getRecentId(), conversionType, curMillis);
                Intent intent = new Intent(getActivity(), VerificationAcyivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return;

            } else if (conversionType == 3) {
                Bundle bundle = new Bundle();
                bundle.putInt(
                        "official_chat_type_key", itemModel
                                .getConversation().getRecentContactType());
                bundle.putString(
                        "official_chat_id_key", itemModel
                                .getConversation().getRecentId());
                bundle.putString(
                        "official_chat_default_name",
                        itemModel.getConversationName());
                Intent it = new Intent(getActivity(),
                        OfficialAccountActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtras(bundle);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                return;

            } else if (conversionType == SDKContants.recentContactType_draftMsg) {
                //草稿处理
                Bundle bundle = new Bundle();
                // Draft rows follow the same lookup and chat-type split as in the list tap
                // handler.
                String userid = MTCoreData.getDefault().getUserid();
                ChatDraftMsg chatDraftMsg = MTCoreData.getDefault().findChatDraftMsgFromDB(userid, itemModel.getConversation().getRecentContactType(), itemModel.getConversation().getRecentId());
                if (GeneralUtils.isNotNull(chatDraftMsg)) {
                    int chatType = chatDraftMsg.getChatType();

                    if (chatType != 3) {
                        bundle.putInt(
                                "chat_type_key", chatType);
                        bundle.putString(
                                "chat_id_key", itemModel
                                        .getConversation().getRecentId());
                        bundle.putString(
                                "chat_default_name",
                                itemModel.getConversationName());

                        boolean isShowAt = itemModel.getConversationInfo().isShowAt();
                        if (isShowAt) {
                            if (itemModel.message != null) {
                                bundle.putParcelable("atmessage", itemModel.message);
                            }
                        }
                        Intent it = new Intent(getActivity(),
                                ChatListActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it.putExtras(bundle);
                        startActivity(it);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    } else {

                        Bundle bundle1 = new Bundle();
                        bundle1.putInt(
                                "official_chat_type_key", chatType);
                        bundle1.putString(
                                "official_chat_id_key", itemModel
                                        .getConversation().getRecentId());
                        bundle1.putString(
                                "official_chat_default_name",
                                itemModel.getConversationName());
                        Intent it1 = new Intent(getActivity(),
                                OfficialAccountActivity.class);
                        it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        it1.putExtras(bundle1);
                        startActivity(it1);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    }
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt(
                    "chat_type_key", itemModel
                            .getConversation().getRecentContactType());
            bundle.putString(
                    "chat_id_key", itemModel
                            .getConversation().getRecentId());
            bundle.putString(
                    "chat_default_name",
                    itemModel.getConversationName());

            // Same new-message decision as the list tap handler. No cached message, or one from
            // the current user, means no marker; otherwise the marker is set when the message time
            // exceeds the last-read time.
            String userId = DataWatcher.getInstance().getUserId();
            long lastReadTimeStamp = DBHelper.getDefault().getLastTimestampService()
                    .getDataTimestamp(userId, itemModel.getConversation().getRecentId(),
                    conversionType);
            Boolean isNewMsg = true;
            long lastRecentMsgTimeStamp = 0;
            MessageInfo message = MTDtManager.getDefault()
                    .getLastMsgMap(conversionType).get(itemModel.getConversation().getRecentId());//watcher有更新就有数据
            if (message == null) {
                isNewMsg = false;
            } else {
                lastRecentMsgTimeStamp = message.getTimestamp();
                if (GeneralUtils.isNotNull(message.getFromUserId()) && message.getFromUserId().equals(MTCoreData.getDefault().getUserid())) {
                    isNewMsg = false;
                } else if (lastRecentMsgTimeStamp > lastReadTimeStamp) {
                    isNewMsg = true;
                } else {
                    isNewMsg = false;
                }
            }

            boolean isShowAt = itemModel.getConversationInfo().isShowAt();
            if (isShowAt) {
                if (itemModel.message != null) {
                    bundle.putParcelable("atmessage", itemModel.message);
                }
            }
            Intent it = new Intent(getActivity(),
                    ChatListActivity.class);
            if (isNewMsg) {
                it.putExtra("isNeedShowNew", true);
                it.putExtra("readTimeStamp", lastReadTimeStamp);
                it.putExtra("lastReadTimestamp", lastRecentMsgTimeStamp);
            }
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtras(bundle);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Configures the header bar, creates and binds the adapter, schedules the first list fill,
     * applies the current connection status and subscribes to conversation updates.
     */
    @Override
    public void initData() {
        // Sets the logo title, the add icon as the right action and the scan icon as the second
        // right action, with the left action hidden.
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setActionImgTitle(R.drawable.icon_chat_logo);
        mHeader.setActionRightDrawable(R.drawable.icon_contact_add);
        mHeader.showTitleBottonDiverInVisiable();
        mHeader.setActionLeftVisible(View.GONE);
        mHeader.setSecRightActionImg(R.drawable.sweep_code);
        adapter = new ConversationAdapter(this);
        databind.setAdapter(adapter);
        // These row callbacks pass adapter indexes with no header offset, unlike the positions
        // given by the list's own click and long-press handlers.
        adapter.setItemChildClickListener(new ConversationAdapter.OnItemChildClickListener() {
            @Override
            public void onClick(int position) {
                conversationClick(position);
            }

            @Override
            public void onDeleteClick(int pos) {
                conversationDelete(pos);
            }

            @Override
            public void onPendingClick(int pos) {
                conversationPending(pos);
            }
        });
        // Sent as a message rather than called directly, so the list fill runs on a later pass of
        // the handler's looper, after the current call chain returns.
        handler.sendEmptyMessage(2);
        RxBusManager.getInstance();
        // Applies the last recorded connection status so the header shows it at once;
        // getInstance() is called first, and then the static mStatus field is read.
        processStatus(RxBusManager.mStatus);
        log.i("createFragment:initData");
        // This second subscription handles the conversation update types and ignores a null
        // message.
        subscribe_fragment = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {

            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    // Fetched once per message. Some cases use this local, while others fetch the
                    // same shared model again.
                    AllConversationVm allConversationVm = MidCacheData.getInstance().getAllConversationVm();
                    switch (messageModel.getType()) {
                        case HandlerMsg.WHAT_STRANGER_RSP:
                            // 陌生人信息返回，仅在当前页面可见时处理
                            if (!isShowCurrentPage) {
                                return;
                            }
                            log.i("WHAT_STRANGER_RSP:isShowCurrentPage");
                            // 更新成员头像
                            MidCacheData.getInstance().getAllConversationVm().updateConversationInfoForStrangePerson(0, messageModel.getParam());
                            break;
                        // Type 922 carries, in getExtra, the url resolved from a scanned short
                        // link. It is ignored unless a scan callback has set isScanQrCode.
                        case 922:
                            // 扫码短链接换取url的结果
                            if (!isScanQrCode) return;
                            // The progress dialog opened in handlerResult is closed and the flag
                            // cleared before the url is checked, so one reply ends one request.
                            mLayerHelper.hideProgressDialog();
                            isScanQrCode = false;
                            // A null or empty url shows 暂无权限查看 instead of opening the web view.
                            if (GeneralUtils.isNotNullOrEmpty(messageModel.getExtra())) {
                                WebViewUtils.jumpWebView(getContext(), messageModel.getExtra());
                            } else {
                                mLayerHelper.showToast("暂无权限查看");
                            }
                            break;
                        // The pending count is recomputed from storage rather than read from the
                        // message.
                        case HandlerMsg.WHAT_UPDATE_PENDING_ALL_MSG_FOR_CONVERSATION:
                            updatePendingConversationHint();
                            break;
                        case HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS:
                            // 处理会话列表置顶消息更改,重新排序,刷新
                            MidCacheData.getInstance().getAllConversationVm().topSort();
                            // Only this case calls notifyDataSetChanged directly after changing
                            // the model.
                            adapter.notifyDataSetChanged();
                            break;
                        case HandlerMsg.WHAT_UPDATE_CONVERSATION_UNREAD:
                            // 处理会话未读状态更改
                            allConversationVm.updateConversationUnread(messageModel.getConversation().getRecentContactType(), messageModel.getConversation().getRecentId());
                            break;
                        case HandlerMsg.WHAT_UPDATE_INFO_FOR_CONVERSATION:
                            MidCacheData.getInstance().getAllConversationVm().updateConversationInfo(3, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_SUCCESS_FOR_CONVERSATION:
                            // Because of the fall-through below, this type runs
                            // updateConversationAvator(0, param) twice with the same parameter.
                            allConversationVm.updateConversationAvator(0, messageModel.getParam());
                            // falls through
                        case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD_FOR_CONVERSATION:
                            allConversationVm.updateConversationAvator(0, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR_FOR_CONVERSATION:
                            // 处理群头像更改
                            MidCacheData.getInstance().getAllConversationVm().updateConversationAvator(1, messageModel.getParam());
                            break;
                        // Type and id come from the message's conversation info model; the
                        // message, last unread time and offline flag are passed through unchanged.
                        case HandlerMsg.WHAT_MID_ALL_MSG_FOR_CONVERSATION:
                            // 处理会话列表消息更新通知
                            MidCacheData.getInstance().getAllConversationVm().updateConversation(messageModel.getConversationInfoModel().getConversation().getRecentContactType(),
                                    messageModel.getConversationInfoModel().getConversation().getRecentId(),
                                    messageModel.getMessage(),
                                    messageModel.getLastUnreadTimeStamp(),
                                    messageModel.getConversationInfoModel().isOffline());
                            break;
                        // Type 1060 updates the public icon with a first argument of 1, the same
                        // value the group avatar and group name cases use.
                        case 1060:
                            // 处理公众号头像更改
                            MidCacheData.getInstance().getAllConversationVm().updateConversationPublicIcon(1, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_GROUP:
                            // 处理群名字更改
                            MidCacheData.getInstance().getAllConversationVm().updateConversationName(1, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_REMARK_FOR_CONVERSATION_PERSON:
                            // 处理联系人名字更改
                            MidCacheData.getInstance().getAllConversationVm().updateConversationName(0, messageModel.getParam());
                            break;
                        // 以下处理会话列表消息发送状态变化
                        case HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_PERSON:
                            // The four send-status types differ only in the first argument they
                            // pass: 0, 1, 4 and 3 in order.
                            allConversationVm.updateConversationSendStatus(0, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_GROUP:
                            allConversationVm.updateConversationSendStatus(1, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_DEVICE:
                            allConversationVm.updateConversationSendStatus(4, messageModel.getParam());
                            break;
                        case HandlerMsg.WHAT_UPDATE_MESSAGE_SNED_STAUS_FOR_CONVERSATION_OFFICIAL:
                            allConversationVm.updateConversationSendStatus(3, messageModel.getParam());
                            break;
                        // Other message types, including the double-tap type handled by the first
                        // subscription, are ignored here.
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 更新待处理入口会话条数
     */
    private void updatePendingConversationHint() {
        //先同步一下
        MidCacheData.getInstance().getAllConversationVm().undateConversationPending();
        // Read after the model is synced, so the size reflects the refreshed pending set; for
        // example, three entries show 稍后处理[3].
        Map conversationPendingMap = MTDtManager.getDefault().getConversationPending();
        // An empty map hides the whole entry row.
        if (conversationPendingMap.size() == 0) {
            ctConversationPending.setVisibility(View.GONE);
        } else {
            ctConversationPending.setVisibility(View.VISIBLE);
            tvPendingConversationHint.setText("稍后处理[" + conversationPendingMap.size() + "]");
        }
    }

    /**
     * Toggles the pending state of the row at an adapter index and sends an analytics event for
     * it.
     */
    private void conversationPending(int pos) {
        ConversationVm itemModel = (ConversationVm) adapter.getItem(pos);
        if (itemModel != null && itemModel.getConversation() != null) {
            int conversionType = itemModel.getConversation()
                    .getRecentContactType();
            String recentId = itemModel.getConversation().getRecentId();
            // Requests 0 when the row is already pending and 1 when it is not, so each call flips
            // the state.
            ChatUtils.changePending(conversionType, recentId, itemModel.isPending() ? 0 : 1);
            //加入神策统计逻辑
            if (!itemModel.isPending()) {
                // The event is sent when isPending() is false at this point. Its chat_type is 群
                // for type 1 and 联系人 for any other type.
                try {
                    String type = "";
                    if (conversionType == 1) {
                        type = "群";
                    } else {
                        type = "联系人";
                    }
                    JSONObject properties = new JSONObject();
                    properties.put("chat_type", type);
                    SensorsDataUtil.strack(SensorsEventName.SetConversationTodo.eventName, properties);
                } catch (JSONException e) {
                    // A JSON error while building the properties is only printed, and no event is
                    // sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tab title, taken from the chat string resource.
     */
    @Override
    public String getName() {
        return getString(R.string.chat);
    }

    @Override
    public boolean isFragmentActivity() {
        return false;
    }

    /**
     * Marks the page visible for the stranger-info check and reports the resume to analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        isShowCurrentPage = true;
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clearing the flag makes stranger-info replies ignored while the page is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        isShowCurrentPage = false;
    }

    /**
     * Removes a pending delayed hide, so message 1 does not reach the banner after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    @Override
    public void leftBtnClick() {
    }

    /**
     * The header's right button opens the add menu.
     */
    @Override
    public void rightBtnClick() {
        getPopupWindow();
    }

    /**
     * The second right button starts a scan with QrCodeActivity as the scanning screen; its
     * callback raises isScanQrCode before handling the result.
     */
    @Override
    public void secRightClick() {
        MNScanManager.startScan(getActivity(), new MNScanCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                isScanQrCode=true;
                handlerResult(resultCode, data);
            }
        },QrCodeActivity.class);
    }

    /**
     * Returns true and shows a non-cancelable alert when the local clock differs from NTP time by
     * more than 120000 ms; otherwise it returns false.
     */
    private boolean processCheckTime() {
        // Example: NTP 1,000,000 and local 1,150,000 differ by 150,000 ms, which is over the
        // limit, so the alert appears; a 60,000 ms gap passes.
        long localTime = TimeHelper.getCurMillis();
        // 本地时间与NTP时间相差超过两分钟
        if (Math.abs(NTPTime.now() - localTime) > 120000L) {
            mLayerHelper.showAlert("本地时间有误，请校对时间后再试",
                    TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
            mLayerHelper.setAlertDialogCancelable(false);
            return true;
        }
        return false;
    }

    /**
     * Builds the add menu with three entries handled by onClick, shows it under the header's more
     * button and dims the activity window until it is dismissed.
     */
    private void getPopupWindow() {
        // 开启首页popupWindow
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow, null);
        contentView.findViewById(R.id.add_friend_ll).setOnClickListener(this);
        contentView.findViewById(R.id.add_group_ll).setOnClickListener(this);
        contentView.findViewById(R.id.creat_group_ll).setOnClickListener(this);
        // The menu is 140 by 155 dp, converted to pixels for the current screen density.
        int width = DensityUtil.dip2px(140);
        int height = DensityUtil.dip2px(155);
        popupWindow = new PopupWindow(contentView, width, height);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置此参数获得焦点，否则无法点击
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 弹出时背景变暗
        final WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        // Window alpha 0.7 dims the whole activity; the dismiss listener below sets it back to 1.
        attributes.alpha = 0.7f;
        getActivity().getWindow().setAttributes(attributes);
        popupWindow.update();
        // Anchored to ll_more in the header bar and shifted 63 dp left and 10 dp up.
        popupWindow.showAsDropDown(mHeader.findViewById(R.id.ll_more), DensityUtil.dip2px(-63), DensityUtil.dip2px(-10));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams attributes = getActivity().getWindow()
                        .getAttributes();
                // Restores full opacity; without this the activity would stay dimmed after the
                // menu closes.
                attributes.alpha = 1f;
                getActivity().getWindow().setAttributes(attributes);
            }
        });
    }

    /**
     * Dismisses the add menu after an entry is chosen; it does nothing if no menu was ever built.
     */
    private void disPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Fills the adapter from the given model when it has conversations, otherwise shows the empty
     * view, and refreshes the pending entry in both cases.
     */
    public void setAdapterSource(final AllConversationVm allConversationVm) {
        log.i("createFragment:setAdapterSource");
        if (allConversationVm != null && allConversationVm.getConversations().size() > 0) {
            // Sorting and setting the data run on the UI thread, while the empty view is hidden
            // right away without waiting for that runnable.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // topSort runs before the adapter takes the model, so rows marked as top come
                    // first when the list is drawn.
                    allConversationVm.topSort();
                    adapter.setDataSource(allConversationVm);
                }
            });
            databind.viewDataEmpty.setVisibility(View.GONE);
        } else {
            // A null model and an empty one both lead here.
            onRefreshDataNull();
        }
        updatePendingConversationHint();
    }

    /**
     * Shows the empty view with the chat_empty text; the delete paths call it as well when the
     * adapter becomes empty.
     */
    public void onRefreshDataNull() {
        databind.viewDataEmpty.setVisibility(View.VISIBLE);
        databind.viewDataEmpty.setEmptyDataText(R.string.chat_empty);
    }


    /***-----------------------长按删除操作-------------------------*///
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a new prompt for each long press and stores the list position with it, so
        // onItemClick later knows which row was pressed.
        Context sw_context = getContext();

        mPopHelper = new PromptViewHelper(sw_context, true);
        String[] strings = sw_context.getResources().getStringArray(R.array.chat_msg_action);
        //  0 是删除会话
        mPopHelper.setDataArrayAndLocation(strings, Location.TOP_CENTER, position);
        mPopHelper.createPrompt(view);
        mPopHelper.setOnItemClickListener(this);
        // Returning true consumes the long press, so the ordinary item click does not also fire.
        return true;
    }

    @Override
    public void onItemClick(int position, String itemData, int lvPosition) {
        // position is the index of the chosen prompt entry; lvPosition is the list position stored
        // at the long press.
        handleConversionList(lvPosition, position);
    }

    /**
     * Only prompt entry 0 acts; every other entry does nothing.
     */
    public void handleConversionList(int baseListPosition, int posInData) {
        if (posInData == 0) {
            // The list position counts the header, so list position 1 removes adapter index 0.
            ConversationVm itemModel = (ConversationVm) adapter.getItem(baseListPosition - 1);
            if (itemModel != null && itemModel.getConversation() != null) {
                // The row is removed from the adapter first; then the stored recent contact is
                // deleted by type and id.
                adapter.removeItemAtPosition(baseListPosition - 1);
                int conversionType = itemModel.getConversation()
                        .getRecentContactType();
                String recentId = itemModel.getConversation().getRecentId();
                ChatUtils.deleteRecentContact(conversionType, recentId);
                // When the last row is gone, the empty view is shown.
                if (adapter.getCount() <= 0) {
                    onRefreshDataNull();
                }
            }
        }
    }


    /**
     * Deletes the row at an adapter index from the row's delete callback. No header offset is
     * needed here, unlike in handleConversionList.
     */
    private void conversationDelete(int pos) {
        ConversationVm itemModel = (ConversationVm) adapter.getItem(pos);
        if (itemModel != null && itemModel.getConversation() != null) {
            adapter.removeItemAtPosition(pos);
            int conversionType = itemModel.getConversation()
                    .getRecentContactType();
            String recentId = itemModel.getConversation().getRecentId();
            ChatUtils.deleteRecentContact(conversionType, recentId);
            if (adapter.getCount() <= 0) {
                onRefreshDataNull();
            }
        }
    }



    /**----------连接状态处理----------*/
    public void processStatus(StatusEvent.EVENTTYPE type) {
        // Maps connection events to the header. Connect start and fetch begin show connecting;
        // fetch end and either network type show the plain title. Lost connection and fetch
        // timeout show the disconnected text, and any other type leaves the header as it is.
        log.i("RxBusManager ConversionFragment中接收到的网络状态" + type);
        if (type == StatusEvent.EVENTTYPE.CONNECT_START) {
            showConnecting();
        } else if (type == StatusEvent.EVENTTYPE.CONNECT_FETCH_BEGIN) {
            showFetchStart();
        } else if (type == StatusEvent.EVENTTYPE.CONNECT_FETCH_END) {
            showFetchEnd();
        } else if (type == StatusEvent.EVENTTYPE.CONNECT_MOBILE) {
            showConnected();
        } else if (type == StatusEvent.EVENTTYPE.CONNECTED_WIFI) {
            showConnected();
        } else if (type == StatusEvent.EVENTTYPE.LOST_CONNECT) {
            showDisConnected();
        } else if (type == StatusEvent.EVENTTYPE.CONNECT_FETCH_TIMEOUT) {
            showDisConnected();
        }
    }

    /**
     * showConnecting and showFetchStart both put the header into its connecting state.
     */
    @Override
    public void showConnecting() {
        mHeader.setActionImgTitleConnecting();

    }

    /**
     * Unlike the other status methods, this one checks for a missing header bar first.
     */
    @Override
    public void showDisConnected() {
        if (mHeader == null) {
            return;
        }
        mHeader.setActionImgTitleStatus(R.string.status_disConnect);
    }

    /**
     * Drops the status text and leaves only the title.
     */
    @Override
    public void showConnected() {
        mHeader.setOnlyTitle();
    }

    @Override
    public void showFetchStart() {
        mHeader.setActionImgTitleConnecting();
    }

    /**
     * Same header change as showConnected, with log lines before and after it.
     */
    @Override
    public void showFetchEnd() {
        log.i("ConversionFragment中showFetchEnd1");
        mHeader.setOnlyTitle();
        log.i("ConversionFragment中showFetchEnd2");
    }

    /**
     * Handles the three add-menu entries and the search box. Each menu entry closes the menu after
     * starting its screen, and every click is reported to analytics.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend_ll:
                Intent intent_person = new Intent(getActivity(), SearchInfoActivity.class);
                startActivity(intent_person);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                disPopWindow();
                break;
            // Opens the same search screen as adding a friend, but with isGroup set to true.
            case R.id.add_group_ll:
                Intent intent_group = new Intent(getActivity(), SearchInfoActivity.class);
                intent_group.putExtra("isGroup", true);
                intent_group.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_group);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                disPopWindow();
                break;
            case R.id.creat_group_ll:
                Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isActivityFrom", IntentAction.createGroupTAG);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                disPopWindow();
                break;
            // The search box sits in the list header; it opens the staff search and leaves any
            // menu alone.
            case R.id.search_view:
                Intent intent1 = new Intent(getActivity(), AllStaffSearchActivity.class);
                startActivity(intent1);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Disposes both bus subscriptions and nulls them, so a recreated view subscribes fresh and the
     * old handlers stop touching this binding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscribe_fragment != null) {
            subscribe_fragment.dispose();
            subscribe_fragment = null;
        }
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    /**
     * 对扫描二维码处理
     */
    private void handlerResult(int resultCode, Intent data) {
        // A null result intent ends handling for every result code, including a cancel.
        if (data == null) {
            return;
        }
        // Result code 0 carries the scanned text, 1 carries an error message to show, and 2 means
        // the scan was cancelled.
        switch (resultCode) {
            case 0:
                String success = data.getStringExtra("INTENT_KEY_RESULT_SUCCESS");
                // Text containing the short-link prefix is resolved on the server: a progress
                // dialog opens and the reply returns on the bus as type 922. Any other text goes
                // to QrCodeUtils.
                if (success.contains("https://short.yunxuetang.cn")){
                    //请求短链接换服务器获取url后跳转
                    mLayerHelper.showProgressDialog("加载中...");
                    ChatUtils.asynStudyCenterUrlReq(success);
                }else {
                    QrCodeUtils.dealWithQrcodeResult(getActivity(),getActivity(), success, 1007);
                }
                break;
            case 1:
                String error = data.getStringExtra("INTENT_KEY_RESULT_ERROR");
                ToastUtil.showOkToast(getActivity(), error);
                break;
            case 2:
                ToastUtil.showOkToast(getActivity(), "取消扫码");
                break;
            default:
                break;
        }
    }

    /**
     * Public entry point that starts the same scan flow as the header's second right button.
     */
    public void onHandleActivityResult() {
        MNScanManager.startScan(getActivity(), new MNScanCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The flag is set before the result is handled, so the later type 922 reply to a
                // short link scanned here is accepted.
                isScanQrCode=true;
                handlerResult(resultCode, data);
            }
        },QrCodeActivity.class);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //Fragment 切换时的 Fragment 名称上传
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * Lets the analytics helper see the created view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //Fragment 切换时的 Fragment 名称上传
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
// endregion
