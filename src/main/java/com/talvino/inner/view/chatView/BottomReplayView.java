/*
 * Shows the user's quick-reply phrases in a vertical list under an add header. Tapping a phrase
 * sends it as chat text, and a long press offers edit or delete. The phrases are read from
 * MTDtManager at construction and replaced whenever the event bus reports an updated common
 * setting. Deletions are sent out as a user-setting update instead of changing the list directly,
 * so the shown list changes only when that bus message arrives. The bus subscription is made once
 * in init and disposed on detach.
 */
package com.talvino.inner.view.chatView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.zennoza.tm.tminner.android.pojo.CommonSettings;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.dialog.ChatReplayEditDialog;
import com.talvino.inner.view.dialog.ChatReplyMenuDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Settings;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class BottomReplayView extends RecyclerView implements OnItemClickListener, OnItemLongClickListener {

    private List<String> data = new ArrayList<>();
    private BottomReplayAdapter adapter;
    private Disposable subscribe;
    private ChatReplayEditDialog chatReplayEditDialog;
    /**
     * Time of the last accepted tap, used to ignore any tap that follows within 200ms.
     */
    private long currentTimeMillis;
    private BottomReplayViewListener mBottomReplayViewListener;

    public BottomReplayView(Context context) {
        this(context, null);
    }

    public BottomReplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The adapter is built on data, and data is filled only afterwards.
        adapter = new BottomReplayAdapter(R.layout.item_chat_bottom_replay,data);
        View headerView = View.inflate(getContext(),R.layout.item_chat_replay_bottom,null);
        adapter.addHeaderView(headerView);
        List<String> quickReplyList = MTDtManager.getDefault().getQuickReplyList();
        data.addAll(quickReplyList);
        // With the reversed vertical layout, adapter position 0, which is the header, sits at the
        // bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,true);
        linearLayoutManager.setStackFromEnd(true);
        setLayoutManager(linearLayoutManager);
        setAdapter(adapter);
        try {
            // With the header at position 0, index data.size() is the last row, the top of the
            // reversed list. For four phrases it scrolls to position 4.
            scrollToPosition(data.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is six phrases; at six or more a toast is shown instead of the editor.
                // The editor opened here gets no position, unlike the one opened from the
                // long-press menu.
                if (adapter.getData().size() >= 6){
                    ToastUtil.showOkToast(getContext(), "最多添加6条");
                }else {
                    chatReplayEditDialog = new ChatReplayEditDialog();
                    chatReplayEditDialog.show(((Activity) getContext()).getFragmentManager(), "");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel == null){
                    return;
                }
                try {
                    // 1104: quick reply list updated, 1105: save succeeded, 1106: save failed
                    if (messageModel.getType() == HandlerMsg.WHAT_UPDATE_COMMON_SETTING){
                        List<String> quickReplyList = MTDtManager.getDefault().getQuickReplyList();
                        adapter.setNewData(quickReplyList);
                        // Scrolls to the last position, counting the header as position 0.
                        scrollToPosition(adapter.getData().size());
                    }else if (messageModel.getType() == HandlerMsg.WHAT_UPDATE_QUICK_REPLY_SETTING){
                        ToastUtil.showOkToast(getContext(), R.string.save_success);
                    }else if (messageModel.getType() == HandlerMsg.WHAT_UPDATE_QUICK_REPLY_SETTING_ERRO){
                        ToastUtil.showOkToast(getContext(), R.string.network_not_available);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Debounce: a tap within 200ms of the last accepted tap is ignored, and only accepted taps
     * reset the timer. If a tap is accepted at 1000ms, a tap at 1150ms is dropped and one at
     * 1250ms sends. The phrase comes from this view's adapter field, not from the parameter with
     * the same name. It passes through ExpressionsUtils.phraseSendText and
     * ChatUtils.getTextMsgList and then goes to the host, which must be a ChatListActivity. Any
     * exception, including a failed cast, drops the tap silently.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long time = System.currentTimeMillis();
        if (time - currentTimeMillis <= 200){
            Log.i("currentTimeMillis", "onDeleteClick:不满200毫秒 ");
            return;
        }
        currentTimeMillis = time;
        try {
            ((ChatListActivity)getContext()).onSendText(ChatUtils.getTextMsgList(ExpressionsUtils.phraseSendText(this.adapter.getData().get(position))));
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Always consumes the long press and opens an edit and delete menu for the pressed position.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        new ChatReplyMenuDialog().setPosition(position).setMenuClickListener(new ChatReplyMenuDialog.MenuClickListener() {
            @Override
            public void onEditClick(int position) {
                chatReplayEditDialog = new ChatReplayEditDialog();
                chatReplayEditDialog.setPosition(position);
                chatReplayEditDialog.show(((Activity)getContext()).getFragmentManager(),"");
            }

            @Override
            public void onDeleteClick(int position) {
                try {
                    List<String> list = MTDtManager.getDefault().getQuickReplyList();
                    // Works on a copy of the stored list so the manager's list is left unchanged.
                    // A position past the end makes the delete a no-op.
                    List<String> replyLists = new ArrayList<>(list);
                    if (replyLists.size() <= position){
                        return;
                    }
                    replyLists.remove(position);
                    Messages.UpdateUserSettingReq.Builder builder = Messages.UpdateUserSettingReq.newBuilder();
                    Settings userSetting = DBHelper.getDefault().getSettingService().getUserSetting(DataWatcher.getInstance().getUserId());
                    // Existing common-settings JSON is edited in place, so its other keys survive
                    // and only listQuickReply is replaced. With no stored settings, a new
                    // CommonSettings holding just the list is serialized.
                    if (GeneralUtils.isNotNullOrEmpty(userSetting.getCommonSettings())){
                        JSONObject jsonObject = JSON.parseObject(userSetting.getCommonSettings());
                        jsonObject.put("listQuickReply",replyLists);
                        builder.setCommonSettings(jsonObject.toJSONString());
                    }else {
                        CommonSettings commonSettings = new CommonSettings();
                        commonSettings.setListQuickReply(replyLists);
                        builder.setCommonSettings(JSON.toJSONString(commonSettings));
                    }
                    // Only the request is sent here; the shown list changes when the bus next
                    // delivers WHAT_UPDATE_COMMON_SETTING.
                    ChatUtils.updateUserSetting(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show(((Activity)getContext()).getFragmentManager(),"");
        return true;
    }

    /**
     * True only while an editor opened by this view has a dialog that is currently showing.
     */
    public boolean isShowReplayDialog(){
        return chatReplayEditDialog != null && chatReplayEditDialog.getDialog() != null && chatReplayEditDialog.getDialog().isShowing();
    }

    public void setmBottomReplayViewListener(BottomReplayViewListener mBottomReplayViewListener) {
        this.mBottomReplayViewListener = mBottomReplayViewListener;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The subscription is made only in init, so after a detach this view no longer reloads its
        // list from the bus.
        if (subscribe != null){
            subscribe.dispose();
            subscribe = null;
        }
        super.onDetachedFromWindow();
    }

    public interface BottomReplayViewListener{
        void editDismiss();
    }

}
