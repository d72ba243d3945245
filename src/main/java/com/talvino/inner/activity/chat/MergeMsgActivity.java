/*
 * Lets the user choose where to forward a message whose meta JSON and type code arrive as Intent
 * extras. onCreate calls initData, which sets up the action bar, parses the extras, fills `list`
 * with recent friend and group conversations that still pass the friend or group checks, and binds
 * the adapter. A header above the list holds a search box and an own-device row. Picking a target
 * opens a confirm dialog; its OK builds a MessageInfo from `meta` and `msgType`, sends it and
 * posts a forward-success notice on BizRxBus. A MTRxBus subscription made in initData reacts to
 * forward-success MessageModels by leaving the screen, and onDestroy disposes it.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.sdkbean.conversation.ConversationInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.main.setting.LocalForwardSearchActivity;
import com.talvino.inner.bean.chating.ForwardRecentInfo;
import com.talvino.inner.bean.chating.SearchResultInfo;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.ForwardFileRecentAdapter;
import com.talvino.inner.view.chatView.SearchView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class MergeMsgActivity extends NewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SearchView search_view_forward;
    private ListView list_view_forward;
    private ForwardFileRecentAdapter adapter;
    /**
     * Backing data for the adapter. Because the inflated header view sits at list position 0, the
     * entry at index i appears at position i + 1.
     */
    private ArrayList<ForwardRecentInfo> list = new ArrayList<ForwardRecentInfo>();
    private String userId;
    private TMAlertDialog sendDialog;
    private TMAlertDialog dialog;
    private TMActionBar mHeader;
    private RelativeLayout my_device_rel;
    /**
     * Type code from the "msg_type" extra. It stays 0 when there are no extras or the key is
     * absent, because Bundle.getInt defaults to 0.
     */
    private int msgType;
    private String meta_str;
    /**
     * Parsed from meta_str with fastjson and attached unchanged to each forwarded message. It
     * stays null when the "meta" extra is missing or empty.
     */
    private MessageMeta meta;
    /**
     * Kept so that onDestroy can dispose the bus subscription made in initData.
     */
    public Disposable subscribe;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forward_file_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads mHeader and list_view_forward, which initViews assigns, so it must run
        // after the views exist.
        initData();
    }


    @Override
    public void initListeners() {
        search_view_forward.setOnClickListener(this);
        list_view_forward.setOnItemClickListener(this);
        my_device_rel.setOnClickListener(this);
    }

    /**
     * The search box and own-device row are inflated as a separate header and added as
     * non-selectable. They scroll with the list and take adapter position 0, which onItemClick
     * skips.
     */
    @Override
    public void initViews(Context context, View v) {
        mHeader = (TMActionBar) findViewById(R.id.sf_header);

        View headerView = LayoutInflater.from(context).inflate(R.layout.forward_recent_header_layout, null);
        search_view_forward = (SearchView) headerView.findViewById(R.id.search_view_forward);
        my_device_rel = (RelativeLayout) headerView.findViewById(R.id.my_device_rel);

        list_view_forward = findViewById(R.id.list_view_forward);
        list_view_forward.addHeaderView(headerView, null, false);
        my_device_rel.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        initHeader();
        initIntentData();
        // The list must be filled before the adapter is built on it, so these steps stay in this
        // order. initIntentData runs first so that msgType and meta are ready before anything can
        // be sent.
        getRecentContactDate();
        adapter = new ForwardFileRecentAdapter(this, list);
        list_view_forward.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Reacts only to a non-null MessageModel whose type is WHAT_NOTIFY_SUCCESS_FORWARD. It
        // toasts success, opens MainActivity and finishes this screen. Other types are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null && messageModel.getType() == HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD) {
                    showSendSuccess(R.string.forward_send);
                    startActivity(new Intent(MergeMsgActivity.this, MainActivity.class));
                    finish();
                }
            }
        });
    }

    private void initIntentData() {
        // Without extras, meta and msgType keep their defaults of null and 0.
        Bundle bundle = getIntent().getExtras();
        if (GeneralUtils.isNotNull(bundle)) {
            meta_str = bundle.getString("meta");
            if (GeneralUtils.isNotNullOrEmpty(meta_str)) {
                meta = JSONObject.parseObject(meta_str, MessageMeta.class);
            }
            msgType = bundle.getInt("msg_type");
        }
    }

    /**
     * Caches the current user id and registers this activity as the action bar listener. Through
     * that listener the back arrow reaches leftBtnClick, which finishes the screen.
     */
    private void initHeader() {
        userId = MTCoreData.getDefault().getUserid();
        mHeader.setTMActionBarListener(this);
        mHeader.setActionLeftVisible(View.VISIBLE);
        mHeader.setActionLeftDrawable(R.drawable.back);
        mHeader.setActionTextTitle(getName());
    }

    @Override
    public void onClick(View v) {
        // Search starts LocalForwardSearchActivity with request code 998, which onActivityResult
        // matches. The own-device row builds a type 4 entry whose id is the current user, with a
        // bundled PC avatar. That entry goes straight to the confirm dialog with no friend or
        // group check.
        switch (v.getId()) {
            case R.id.search_view_forward:
                Intent intent = new Intent(MergeMsgActivity.this, LocalForwardSearchActivity.class);
                intent.putExtra("isfromActivity", "ForwardMsgActivity");
                startActivityForResult(intent, 998);
                break;
            case R.id.my_device_rel:
                ForwardRecentInfo sendDeviceInfo = new ForwardRecentInfo();
                sendDeviceInfo.setType(4);
                sendDeviceInfo.setName("我的电脑");
                sendDeviceInfo.setId(MTCoreData.getDefault().getUserid());
                sendDeviceInfo.setIconUrl("file:///android_asset/avatar/device_PC.png");
                alertSendTipMsg(sendDeviceInfo);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so it is only tracked. Other positions map to index position -
        // 1; for example, position 3 reads list.get(2).
        if (position == 0) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        ForwardRecentInfo recentInfo = list.get(position - 1);
        int type = recentInfo.getType();
        // The list was filtered when it was built, but type 0 entries are checked again as friends
        // and type 1 entries as enabled groups on each click. A failed check shows the
        // forward_object_fail tip instead of the confirm dialog. Other types do nothing.
        if (type == 0) {
            boolean result = MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), recentInfo.getId());
            if (!result) {
                String tipMsg = getResources().getString(R.string.forward_object_fail);
                alertTipMsg(tipMsg);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            alertSendTipMsg(recentInfo);
        } else if (type == 1) {
            boolean result = MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), recentInfo.getId());
            if (!result) {
                String tipMsg = getResources().getString(R.string.forward_object_fail);
                alertTipMsg(tipMsg);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            alertSendTipMsg(recentInfo);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    //获取最近联系人信息
    public List<ForwardRecentInfo> getRecentContactDate() {
        // Appends one entry per conversation with a non-null conversation whose recent contact
        // type is 0 and whose id passes judgeFriendIsExist, or whose type is 1 and whose id passes
        // judgeGroupEnable. All other conversations are skipped. It appends to the field and
        // returns that same list, so each further call adds the entries again.
        List<ConversationInfoModel> conversationList = MTCoreData.getDefault().getAllConversationInfoModel().getConversationList();
        for (ConversationInfoModel info : conversationList) {
            if (GeneralUtils.isNull(info.getConversation())) {
                continue;
            }
            if (info.getConversation().getRecentContactType() == 0) {
                boolean result = (GeneralUtils.isNotNull(info.getConversation()));
                result = result && MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), info.getConversation().getRecentId());
                if (result) {
                    ForwardRecentInfo recentInfo = new ForwardRecentInfo();
                    recentInfo.setIconUrl(info.getConversationHeadUrl());
                    recentInfo.setId(info.getConversation().getRecentId());
                    recentInfo.setName(info.getConversationName());
                    recentInfo.setType(0);
                    list.add(recentInfo);
                }
            } else if (info.getConversation().getRecentContactType() == 1) {
                boolean result = (GeneralUtils.isNotNull(info.getConversation()));
                result = result && MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), info.getConversation().getRecentId());
                if (result) {
                    ForwardRecentInfo recentInfo = new ForwardRecentInfo();
                    recentInfo.setIconUrl(info.getConversationHeadUrl());
                    recentInfo.setId(info.getConversation().getRecentId());
                    recentInfo.setName(info.getConversationName());
                    recentInfo.setType(1);
                    list.add(recentInfo);
                }
            }
        }
        return list;
    }

    public void showSendSuccess(int successResource) {
        mLayerHelper.showToast(successResource);
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.forward_msg);
    }

    @Override
    protected void onDestroy() {
        // Disposed before the base teardown, so a late forward-success event can no longer start
        // MainActivity or finish this activity.
        subscribe.dispose();
        subscribe = null;
        super.onDestroy();
    }

    private void alertSendTipMsg(final ForwardRecentInfo recentInfo) {
        if (GeneralUtils.isNull(recentInfo)) {
            return;
        }
        final int recentType = recentInfo.getType();
        final String chatId = recentInfo.getId();
        // The confirm dialog is built once and reused. Each call replaces its key and button
        // listeners, so OK always acts on the latest recentInfo.
        if (sendDialog == null) {
            sendDialog = new TMAlertDialog(this, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        sendDialog.setCancelable(false);
        sendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes only the first back-key press, so back never closes this non-cancelable
                // dialog. Repeats and other keys are passed on.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        });

        sendDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {

            @Override
            public void clickOk(String userId, int type) {

                // With no network, only a toast appears and nothing is sent or posted.
                if (!NetworkUtil.isNetworkConnected(MergeMsgActivity.this)) {
                    ToastUtil.showOkToast(MergeMsgActivity.this, R.string.network_not_available);
                } else {
                    // Friend and group targets are checked again just before sending. On failure,
                    // the early return skips the success post and shows the tip dialog. Type 4
                    // goes through sendDeviceForwardMsg. Any other type sends nothing but still
                    // reaches the post below.
                    if (recentType == 0) {
                        boolean result = MTCoreData.getDefault().judgeFriendIsExist(DataWatcher.getInstance().getUserId(), chatId);
                        if (!result) {
                            alertTipMsg(getResources().getString(R.string.forward_object_fail));
                            return;
                        } else {
                            sendForwardMsg(recentType, msgType, chatId);
                        }

                    } else if (recentType == 1) {
                        boolean result = MTCoreData.getDefault().judgeGroupEnable(DataWatcher.getInstance().getUserId(), chatId);
                        if (!result) {
                            alertTipMsg(getResources().getString(R.string.forward_object_fail));
                            return;
                        } else {
                            sendForwardMsg(recentType, msgType, chatId);
                        }
                    } else if (recentType == 4) {
                        sendDeviceForwardMsg(recentType, msgType, chatId);
                    }
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD)));
                }
            }

            @Override
            public void clickCancel(int type) {
                // Clearing the field makes the next alertSendTipMsg build a fresh dialog.
                sendDialog.dismiss();
                sendDialog = null;
            }

            @Override
            public void singleOk(String userId, int type) {

            }
        });

        sendDialog.show();
        // The text is set after show() and puts a fixed confirmation label before the target's
        // name.
        sendDialog.setContenViewTextAndColor("确定发给：" + recentInfo.getName(), this.getResources().getColor(R.color.black));
    }

    /**
     * Builds a MessageInfo from the current user, msgType, meta and server time, with an empty
     * text body, and passes it to ChatUtils.sendMessage. The type decides the addressing: 0 sets
     * toUserId, 1 sets toGroupId, and 4 sets the equipment fields without reading id. Any other
     * type adds no addressing.
     */
    public void sendForwardMsg(int type, int msgType, String id) {
        MessageInfo info = new MessageInfo();
        String fromAccount = DataWatcher.getInstance().getUserId();
        info.setMsgType(MTMessageType.parse(msgType));
        info.setFromUserId(fromAccount);
        long serverTimeStamp = TimeHelper.getServerTimeStamp();
        if (type == 0) {
            info.setToUserId(id);
            info.setContactType(0);
        } else if (type == 1) {
            info.setToGroupId(id);
            info.setContactType(1);
        } else if (type == 4) {
            info.setContactType(4);
            info.setFromEquipment(4);
            info.setToEquipment(1);
        }
        info.setMsgMeta(meta);
        info.setMessage("");
        info.setTimestamp(serverTimeStamp);
        info.setResend(false);
        ChatUtils.sendMessage(info);
    }

    /**
     * Has the same message shape as sendForwardMsg. It applies only the type 4 equipment fields,
     * never reads id, and sends through ChatUtils.sendDeviceMessage.
     */
    public void sendDeviceForwardMsg(int type, int msgType, String id) {
        MessageInfo info = new MessageInfo();
        String fromAccount = DataWatcher.getInstance().getUserId();
        info.setMsgType(MTMessageType.parse(msgType));
        info.setFromUserId(fromAccount);
        long serverTimeStamp = TimeHelper.getServerTimeStamp();
        if (type == 4) {
            info.setContactType(4);
            info.setFromEquipment(4);
            info.setToEquipment(1);
        }
        info.setMsgMeta(meta);
        info.setMessage("");
        info.setTimestamp(serverTimeStamp);
        info.setResend(false);
        ChatUtils.sendDeviceMessage(info);
    }

    private void alertTipMsg(String msg) {
        // The dialog is built once, and msg is used only then. Later calls reuse the dialog
        // without changing its text.
        if (dialog == null) {
            dialog = new TMAlertDialog(this, msg, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        });

        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String userId, int type) {
            }

            @Override
            public void clickCancel(int type) {
            }

            // The single button finishes the activity, so a failed target check closes the
            // forwarding screen.
            @Override
            public void singleOk(String userId, int type) {
                finish();
            }
        });

        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the search result. The chosen type and id go straight to sendForwardMsg, with no
        // confirm dialog and no friend or group check. Only types 0, 1 and 4 send, but the success
        // notice is posted for any type.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            SearchResultInfo info = (SearchResultInfo) bundle.get("searchResultInfo");
            int type = info.getType();
            String id = info.getId();
            if (type == 0) {
                sendForwardMsg(type, msgType, id);
            } else if (type == 1) {
                sendForwardMsg(type, msgType, id);
            } else if (type == 4) {
                sendForwardMsg(type, msgType, id);
            }
            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_NOTIFY_SUCCESS_FORWARD)));
        }
    }
}
